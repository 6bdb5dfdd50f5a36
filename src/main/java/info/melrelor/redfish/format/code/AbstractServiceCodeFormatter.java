/*
 * Generates the Java source of a JAX-RS service class, as a list of text lines, for one resource
 * definition. formatClass writes the class annotations and header, then formatMethods emits one
 * endpoint method per URL of the definition through formatMethod. Subclasses supply each method
 * body and the HTTP operation details through the abstract hooks. The same sorted importItems set
 * is passed down every call, and each step adds the imports its emitted text needs.
 * MethodContentState carries variable names from one generated body part to the next.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base for service formatters; a concrete subclass fixes one HTTP operation, whose name
 * becomes both the method annotation and the method-name prefix.
 */
public abstract class AbstractServiceCodeFormatter extends CodeFormatter {

	/**
	 * Generic base class that every generated service extends, parameterized with the resource
	 * entity class and imported from servicePackage.
	 */
	public static final String BASE_SERVICE_CLASS = "BaseService";

	/**
	 * Instantiates a new AbstractServiceCodeFormatter object.
	 * 
	 * @param basePackage the package preceding this formatter's outputPackage
	 * @param mapper the ClassMapper object to use
	 */
	public AbstractServiceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);
		// Generated service classes are placed in the service package, overriding whatever
		// outputPackage held after the superclass constructor ran.
		this.outputPackage = servicePackage;
	}

	@Override
	protected List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {
		List<String> formattedClass = new ArrayList<>();

		// The entity class comes from the definition name, while className names the service class
		// itself.
		String entityClassname = convertToResourceClassName(definition.getName());

		// Add comment describing this class
		String comment = String.format("This is the service class for all URL endpoints belonging to the Resource %1$s", entityClassname);
		formattedClass.addAll(formatAsComment(comment, 0));

		// Add header and import for @Path annotation
		formattedClass.add(String.format("@Path(\"/v\" + %1$s.REDFISH_MAJOR_VERSION)", "Literals"));
		importItems.add("javax.ws.rs.Path");
		importItems.add(utilPackage + "." + "Literals");

		// Add header and import for @Consumes annotation
		formattedClass.add("@Consumes(MediaType.APPLICATION_JSON)");
		importItems.add("javax.ws.rs.Consumes");
		importItems.add("javax.ws.rs.core.MediaType");

		// Add header and import for @Produces annotation
		formattedClass.add("@Produces(MediaType.APPLICATION_JSON)");
		importItems.add("javax.ws.rs.Produces");

		// Add the class header
		formattedClass.add(String.format("public class %1$s extends %2$s<%3$s> {", convertToClassName(className), BASE_SERVICE_CLASS, entityClassname));
		importItems.add(modelPackage + "." + entityClassname);
		importItems.add(servicePackage + "." + BASE_SERVICE_CLASS);

		// Add the methods
		List<String> formattedMethods = formatMethods(definition, className, importItems);
		formattedClass.addAll(formattedMethods);

		// End the class definition
		formattedClass.add("}");

		return formattedClass;
	}

	protected List<String> formatMethods(ComplexDefinition definition, String className, SortedSet<String> importItems) {
		List<String> formattedMethods = new ArrayList<>();

		List<Operation> operations = definition.getOperations();
		// Without operations a warning is printed and no methods are generated.
		if (operations == null || operations.isEmpty()) {
			System.out.println(String.format("Warning: No operations are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}

		// Only entity definitions must have URLs; other definitions go on to the URL loop even
		// when their list is empty, but not without a list.
		if( definition.getUrls() == null || (definition.isEntityDefinition() && definition.getUrls().isEmpty()) ) {
			System.out.println(String.format("Warning: No URLs are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}

		List<ReferenceUrl> urls = definition.getUrls();
		String entityClass = convertToResourceClassName(definition.getName());

		// Each URL produces one method; a non-entity definition with an empty URL list yields no
		// methods and no warning.
		for (ReferenceUrl url : urls) {
			formattedMethods.addAll(formatMethod(definition, url, entityClass, importItems));
		}

		return formattedMethods;
	}

	protected List<String> formatMethod(ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<>();
		String methodDescription = "This is the service endpoint for the request:";
		// The URL-derived postfix is appended to the lower-cased operation name to form the method
		// name.
		String methodPostfix = getMethodPostfixFromUrl(url);
		String requestParam = "@Context final ContainerRequest request";

		// Add method comment
		List<String> comment = new ArrayList<>();
		comment.add(methodDescription);
		comment.add(String.format("%1$s %2$s", getOperationName().toUpperCase(), url.getUrl()));
		comment.add("");
		comment.add("@param request the request handled by this method");

		// Generate method parameters
		StringBuffer methodParams = new StringBuffer();
		methodParams.append(requestParam);
		importItems.add("javax.ws.rs.core.Context");
		importItems.add("org.glassfish.jersey.server.ContainerRequest");

		// Each path parameter keeps its raw name in @PathParam, while its Java name goes through
		// convertToMemberName; the Javadoc lines and the parameters follow the same URL order.
		List<String> pathParams = getPathParamsFromUrl(url);
		for (String pathParam : pathParams) {
			String paramName = convertToMemberName(pathParam);
			comment.add(String.format("@param %1$s the value of the path parameter \"%2$s\"", paramName, pathParam));

			methodParams.append(String.format(", @PathParam(\"%1$s\") final String %2$s", pathParam, paramName));
			importItems.add("javax.ws.rs.PathParam");
		}

		comment.add("");
		comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));

		// With operation "Get" and postfix "Xyz", this gives "public Response getXyz(@Context
		// final ContainerRequest request, ...) {".
		String methodDefinition = String.format("public Response %1$s%2$s(%3$s) {", getOperationName().toLowerCase(), methodPostfix, methodParams.toString());

		formattedMethod.add("");
		formattedMethod.addAll(formatAsComment(comment, 1));

		formattedMethod.add( indent( String.format("@%1$s", getOperationName().toUpperCase()), 1) );
		importItems.add( getOperationAnnotationImport() );

		// @Path is added only when the URL has a part beyond the root; otherwise the method serves
		// the class-level path alone.
		if(url.getUrlRelativeToRoot().length() > 0) {
			formattedMethod.add( indent( String.format("@Path(\"%1$s\")", url.getUrlRelativeToRoot()), 1) );
		}

		formattedMethod.add( indent(methodDefinition, 1) );
		importItems.add("javax.ws.rs.core.Response");

		// The subclass body lines go between the signature and the closing brace written below.
		formattedMethod.addAll( formatMethodContent(definition, url, entityClass, importItems) );

		formattedMethod.add( indent("}", 1) );
		return formattedMethod;
	}

	protected abstract List<String> formatMethodContent(ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems);

	/**
	 * Emits the statements that create the resource adapter and fetch the item or collection from
	 * it. It records the adapter variable, model variable and last property name in state for
	 * later parts of the same body.
	 */
	protected List<String> formatMethodContentGetItemFromAdapterPart(MethodContentState state, ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems) {

		List<String> formattedContent = new ArrayList<>();

		// Generate model class names
		String resourceSingleClass = entityClass;
		// A collection entity such as "FooCollection" is reduced to "Foo", so the mapper is asked
		// for the single element class.
		if(resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapper.ClassMapping modelSingleClassMapping = mapper.mapClass(resourceSingleClass);

		String modelSingleClass = modelSingleClassMapping.getTargetType();
		// An unmapped type falls back to Object.
		if(modelSingleClass == null) {
			modelSingleClass = "Object";
		} else if(modelSingleClass.startsWith("Collection")) {
			modelSingleClass = StringUtils.substringBetween(modelSingleClass, "<", ">");
		}
		// Collection definitions get a wildcard type, for example "Collection<? extends Foo>";
		// others use the single class directly.
		String modelClass = definition.isCollectionDefinition() ? String.format("%1$s<? extends %2$s>", "Collection", modelSingleClass) : modelSingleClass;
		String modelSingleVar = convertToMemberName(modelSingleClass);
		String modelCollectionVar = modelSingleVar + "Collection";

		// Generate resource/adapter names
		String resourceVar = convertToMemberName(entityClass);
		String adapterVar = resourceVar + "Adapter";

		// Get method information
		String methodName = convertToMethodName(getMethodPostfixFromUrl(url), "get", null);	// "getXyz"

		// Get param information
		List<String> methodParams = new ArrayList<>();
		List<String> pathParams = getPathParamsFromUrl(url);
		// The call arguments are built the same way and in the same order as the path parameters
		// in formatMethod, so they match the generated method's parameter names.
		for(String pathParam : pathParams) {
			methodParams.add(convertToMemberName(pathParam));
		}

		// Update our state
		state.setLastAdapterVar(adapterVar);
		// The name is passed through generateLocalVarName together with the set of used names, so
		// repeated parts in one body can avoid name clashes.
		state.setLastModelVar(generateLocalVarName(definition.isCollectionDefinition() ? modelCollectionVar : modelSingleVar, state.getUsedVars()));

		// With an empty property chain, the last property name keeps whatever value state already
		// held.
		if(!url.getPropertyChain().isEmpty()) {
			state.setLastPropertyName(url.getPropertyChain().get(url.getPropertyChain().size()-1).getName());
		}

		// Output code to instantiate the adapter
		formattedContent.addAll( formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2) );

		   // Output code to retrieve the entity from the adapter
		formattedContent.add(
				indent( String.format( "final %1$s %2$s = %3$s.%4$s(%5$s);", modelClass, state.getLastModelVar(), adapterVar, methodName, StringUtils.join(methodParams, ", ")), 2)
			);

		// The element class is imported even for collection definitions; java.util.Collection is
		// added only for those.
		addRealModelImportItem(modelSingleClass, importItems);	// import the single model class
		if(definition.isCollectionDefinition()) {
			importItems.add("java.util.Collection");
		}

		return formattedContent;
	}

	/**
	 * Operation name, written upper-case as the annotation and lower-case as the method-name
	 * prefix.
	 */
	protected abstract String getOperationName();

	/**
	 * Import for the annotation written from getOperationName.
	 */
	protected abstract String getOperationAnnotationImport();

	protected abstract String getMethodReturnComment(String entityClass);

	/**
	 * Mutable scratch state shared across the content parts of one generated method. adapterVars
	 * goes to formatAdapterInstantiation and usedVars to generateLocalVarName; neither set is
	 * cleared here, so a fresh instance is needed per method.
	 */
	protected static class MethodContentState {
		private final Set<String> adapterVars = new HashSet<>();
		private final Set<String> usedVars = new HashSet<>();
		private String lastModelVar;
		private String lastPropertyName;
		private String lastAdapterVar;

		public MethodContentState() {}

		public Set<String> getAdapterVars() {
			return adapterVars;
		}
		public Set<String> getUsedVars() {
			return usedVars;
		}
		public String getLastModelVar() {
			return lastModelVar;
		}
		public void setLastModelVar(String lastModelVar) {
			this.lastModelVar = lastModelVar;
		}
		public String getLastPropertyName() {
			return lastPropertyName;
		}
		public void setLastPropertyName(String lastPropertyName) {
			this.lastPropertyName = lastPropertyName;
		}
		public String getLastAdapterVar() {
			return lastAdapterVar;
		}
		public void setLastAdapterVar(String lastAdapterVar) {
			this.lastAdapterVar = lastAdapterVar;
		}
	}
}
