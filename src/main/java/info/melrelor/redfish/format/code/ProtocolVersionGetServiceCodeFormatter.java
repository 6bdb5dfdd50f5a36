/*
 * Generates one fixed GET service class, ProtocolVersionGetService, whose method returns a small
 * JSON object built from constants in the Literals class. format ignores the schema namespaces and
 * adds this single synthetic file. formatClass, formatMethods, formatMethod and
 * formatMethodContent call each other in that order, passing a null definition and URL because
 * nothing comes from a schema. Each of them adds the imports it needs to one sorted set, and the
 * file header is written from that set only after the class body is complete.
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
 * <pre>
 * Formatter for generating the GET protocol version service.
 * </pre>
 */
public class ProtocolVersionGetServiceCodeFormatter extends AbstractServiceCodeFormatter {

	/** The protocol version formatter class name. */
	public static final String PROTOCOL_VERSION_SERVICE_CLASS = "ProtocolVersionGetService";

	/** The root path of any protocol version request. */
	public static final String PROTOCOL_VERSION_PATH = "/redfish";

	/*
	 * Class construction
	 */

	/**
	 * Creates a new instance of ProtocolVersionGetServiceCodeFormatter.
	 *
	 * @param basePackage the base package.
	 * @param classMapper the class mapper.
	 */
	public ProtocolVersionGetServiceCodeFormatter(final String basePackage, final ClassMapper classMapper) {
		super(basePackage, classMapper);

		// servicePackage is set by the super constructor, so the generated class lands in its
		// ".get" subpackage.
		outputPackage = servicePackage + ".get";
	}

	/*
	 * Service class generation
	 */

	@Override
	public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
		// All additional files are synthetic, and are not based on information from the schema
		addOutputFile(formatProtocolVersionServiceFile(), PROTOCOL_VERSION_SERVICE_CLASS + getFileExtension(), PROTOCOL_VERSION_SERVICE_CLASS);

		// outputFiles holds only the single file added just above.
		return outputFiles;
	}

	protected List<String> formatProtocolVersionServiceFile() {
		final SortedSet<String> importItems = new TreeSet<>();
		// The class is formatted before the header because formatting it is what fills
		// importItems.
		final List<String> formattedClass = formatClass(null, PROTOCOL_VERSION_SERVICE_CLASS, importItems);
		final List<String> formattedFile = new ArrayList<>();
		formattedFile.add(String.format("package %1$s;", outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	@Override
	protected List<String> formatClass(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<>();

		final List<String> comment = new ArrayList<>();
		comment.add("This is the service class for the Redfish protocol version.");
		formattedClass.addAll(formatAsComment(comment, 0));
		// Header content written, now assemble the full class text

		formattedClass.add("@Path(\"\")"); // Note fixed path value
		importItems.add("javax.ws.rs.Path");

		formattedClass.add("@Produces(MediaType.APPLICATION_JSON)"); // Note fixed value
		importItems.add("javax.ws.rs.core.MediaType");
		importItems.add("javax.ws.rs.Produces");

		formattedClass.add(String.format("public class %1$s {", className));
		final List<String> formattedMethods = formatMethods(definition, className, importItems);
		formattedClass.addAll(formattedMethods);

		formattedClass.add("}");

		return formattedClass;
	}

	@Override
	protected List<String> formatMethods(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
		final List<String> formattedMethods = new ArrayList<>();

		// Create a method for the GET item operation
		formattedMethods.addAll(formatMethod(definition, null, className, importItems));

		// Only one method is generated, and it is built from fixed values.
		return formattedMethods;
	}

	@Override
	protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<>();

		// Method comment
		final List<String> comment = new ArrayList<>();
		comment.add("This is the service endpoint for the request:");
		comment.add(String.format("%1$s %2$s", getOperationName().toUpperCase(), PROTOCOL_VERSION_PATH));
		comment.add("");
		comment.add("@param request the request handled by this method");
		comment.add("");
		comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));
		formattedMethod.add("");
		formattedMethod.addAll(formatAsComment(comment, 1));

		// Method signature
		formattedMethod.add(indent(String.format("@%1$s", getOperationName().toUpperCase()), 1));
		importItems.add(getOperationAnnotationImport());
		// Lowercasing "GET" gives the generated method name "getProtocolVersion".
		formattedMethod.add(indent(String.format("public Response %1$sProtocolVersion(@Context final ContainerRequest request) {", getOperationName().toLowerCase()), 1));
		importItems.add("javax.ws.rs.core.Response");
		importItems.add("javax.ws.rs.core.Context");
		importItems.add("org.glassfish.jersey.server.ContainerRequest");
		// Method signature written, now assemble the method body
		formattedMethod.addAll(formatMethodContent(definition, url, entityClass, importItems));

		formattedMethod.add(indent("}", 1));

		return formattedMethod;
	}

	@Override
	protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<>();

		final String literalsClass = "Literals";
		// The %% and \\\" escapes emit String.format("{\"v%1$s\": \"%2$s\"}",
		// Literals.REDFISH_MAJOR_VERSION, Literals.ROOT_PATH) into the generated code; if the
		// major version were 1 and the root path "/redfish/v1/", the body would be {"v1":
		// "/redfish/v1/"}.
		formattedContent.add(indent(String.format("final String responseBody = String.format(\"{\\\"v%%1$s\\\": \\\"%%2$s\\\"}\", %1$s.REDFISH_MAJOR_VERSION, %1$s.ROOT_PATH);", literalsClass), 2));
		importItems.add(utilPackage + "." + literalsClass);

		// Response.ok sets status 200 and uses the string as the entity.
		formattedContent.add(indent("return Response.ok(responseBody).build();", 2));

		return formattedContent;
	}

	/*
	 * Utility methods
	 */

	@Override
	protected String getOperationName() {
		return "GET"; // Method-parameter independent
	}

	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.GET"; // Method-parameter independent
	}

	@Override
	protected String getMethodReturnComment(final String entityClass) {
		// Unlike the POST formatter, the text is fixed and does not use entityClass.
		return "the response containing the requested protocol version";
	}

}
