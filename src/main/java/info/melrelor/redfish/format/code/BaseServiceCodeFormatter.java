/*
 * Generates the source lines of one generic BaseService class, whose createEntity method builds an
 * entity by reflection and fills in its odata context, id and type fields. format runs the
 * inherited pass first, with the definitions-queue hook left empty, and then adds the BaseService
 * file. The file is built as the class body first and the file frame second, so that every import
 * recorded while writing the class is known before the import block is emitted. The inherited
 * method pipeline is reused with a null definition and a null URL, which formatMethodContent never
 * reads.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Formatter to generate the base service.
 *
 */
public class BaseServiceCodeFormatter extends AbstractServiceCodeFormatter {

	/**
	 * Instantiates a new base service code formatter.
	 *
	 * @param basePackage
	 *            the base package where the generated classes will be placed in
	 *            a folder structure
	 * @param mapper
	 *            the mapper to be used for type and member mappings
	 */
	public BaseServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
		super(basePackage, mapper);
	}

	/**
	 * Output files from the inherited pass and the BaseService file collect in the same
	 * outputFiles map, which is returned as a whole.
	 */
	@Override
	public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
		super.format(namespaces);

		addOutputFile(formatBaseServiceFile(), "BaseService" + getFileExtension(),
				"BaseService");

		return outputFiles;
	}

	@Override
	protected void populateDefinitionsQueue() {
		// This is the base service only.
	}

	/**
	 * Formats the content for the base service file.
	 *
	 * @return the formatted file content
	 */
	protected List<String> formatBaseServiceFile() {
		final SortedSet<String> importItems = new TreeSet<String>();
		final List<String> formattedClass = formatBaseServiceClass(importItems);

		final List<String> formattedFile = new ArrayList<String>();
		formattedFile.add(String.format("package %1$s;", outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	/**
	 * Formats the content for the base service class.
	 *
	 * @param importItems
	 *            the current import items set
	 *
	 * @return the formatted class content
	 */
	protected List<String> formatBaseServiceClass(final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		final List<String> comment = new ArrayList<String>();
		comment.add("This is the base service class");
		formattedClass.addAll(formatAsComment(comment, 0));
		formattedClass.add(String.format("public class %1$s<T extends %2$s> {", "BaseService", "OdataResource"));
		importItems.add(modelPackage + "." + "OdataResource");

		formattedClass.addAll(formatLogger(importItems, false));
		// A null definition is passed because the base service is not tied to any schema
		// definition; "BaseService" takes the place of the entity class name.
		final List<String> formattedMethods = formatMethods(null, "BaseService", importItems);

		formattedClass.addAll(formattedMethods);
		formattedClass.add("}");
		return formattedClass;
	}

	@Override
	protected List<String> formatMethods(final ComplexDefinition definition, final String className,
			final SortedSet<String> importItems) {
		final List<String> formattedMethods = new ArrayList<String>();

		// Only the single createEntity method is generated, so the URL argument is null.
		formattedMethods.addAll(formatMethod(definition, null, className, importItems));

		return formattedMethods;
	}

	@Override
	protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl url,
			final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		formattedMethod.add("");
		List<String> comment = new ArrayList<String>();
		comment.add("Creates an entity of type T with populated odata header fields.");
		comment.add("");
		comment.add(String.format("@see %1$s.%2$s#setOdataContext(String)", modelPackage, "OdataResource"));
		comment.add(String.format("@see %1$s.%2$s#setOdataId(String)", modelPackage, "OdataResource"));
		comment.add(String.format("@see %1$s.%2$s#setOdataType(String)", modelPackage, "OdataResource"));
		comment.add("");
		comment.add("@param request the current request to be handled");
		comment.add("@param entityClass the class of the entity to be created");
		comment.add("");
		comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));
		formattedMethod.addAll(formatAsComment(comment, 1));
		formattedMethod.add(indent(
				"public T createEntity(final ContainerRequest request, final Class<T> entityClass) {", 1));
		// ContainerRequest is the type of the generated request parameter, so it must be imported.
		importItems.add("org.glassfish.jersey.server.ContainerRequest");

		formattedMethod.addAll(formatMethodContent(definition, url, entityClass, importItems));

		formattedMethod.add(indent("}", 1));
		return formattedMethod;
	}

	@Override
	protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url,
			final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();

		// The entity starts as null so that a failed reflective construction leaves it null, skips
		// the header block and is returned as null.
		formattedContent.add(indent("T entity = null;", 2));

		formattedContent.add(indent("try {", 2));
		formattedContent.add(indent("entity = entityClass.getDeclaredConstructor().newInstance();", 3));
		formattedContent.add(indent(
				"} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {",
				2));
		// Only InvocationTargetException needs an import; the other caught exceptions are in
		// java.lang.
		importItems.add("java.lang.reflect.InvocationTargetException");
		// The generated catch block logs through a field named LOG, so the generated class must
		// declare a logger with that name.
		formattedContent.add(indent(String.format("%1$s.catching(e);", "LOG"), 3));
		formattedContent.add(indent("}", 2));

		formattedContent.add(indent("if (entity != null) {", 2));
		// The doubled percent signs survive this outer String.format as single ones, so the
		// generated line keeps its own "%1$s#%2$s.%3$s" pattern; only %1$s here is replaced, by
		// Literals.
		formattedContent.add(indent(String.format(
				"entity.setOdataContext(String.format(\"%%1$s#%%2$s.%%3$s\", %1$s.METADATA_PATH, entity.getRedfishNamespace(), entity.getRedfishType()));",
				"Literals"), 3));
		importItems.add(utilPackage + "." + "Literals");
		// The odata id is the path of the incoming request URI, so it matches the URL the client
		// called.
		formattedContent.add(indent("entity.setOdataId(request.getRequestUri().getPath());", 3));
		// This string is not passed through String.format here, so its placeholders go into the
		// generated code as written; with namespace Chassis, version v1_0_0 and type Chassis it
		// yields "#Chassis.v1_0_0.Chassis", and with an empty version it yields
		// "#Chassis.Chassis".
		formattedContent.add(indent(
				"entity.setOdataType(String.format(\"#%1$s%2$s.%3$s\", entity.getRedfishNamespace(), entity.getRedfishSchemaVersion().length() > 0 ? \".\" + entity.getRedfishSchemaVersion() : \"\", entity.getRedfishType()));",
				3));
		formattedContent.add(indent("}", 2));

		formattedContent.add(indent("return entity;", 2));

		return formattedContent;
	}

	@Override
	protected String getOperationName() {
		return null;
	}

	@Override
	protected String getOperationAnnotationImport() {
		return null;
	}

	@Override
	protected String getMethodReturnComment(final String entityClass) {
		return "the created entity of type T with populated odata header fields";
	}

}
