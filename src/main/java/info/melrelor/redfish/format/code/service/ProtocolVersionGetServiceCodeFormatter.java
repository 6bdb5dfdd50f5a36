/*
 * Generates the source of a single JAX-RS service class that answers a GET request with a JSON
 * body naming the protocol major version and its root path, independent of any parsed schema.
 * format builds that one file and registers it as the only output this formatter adds. The class,
 * method and body builders each append the imports they need to one shared sorted set, so the
 * file's import block can only be written after the whole class text exists. The definition and
 * URL passed down through the builders are null.
 */
package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.code.ClassMapper;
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

public class ProtocolVersionGetServiceCodeFormatter extends AbstractServiceCodeFormatter {

   public static final String PROTOCOL_VERSION_SERVICE_CLASS = "ProtocolVersionGetService";

   public static final String PROTOCOL_VERSION_PATH = "/redfish";

   public ProtocolVersionGetServiceCodeFormatter(final String basePackage,
         final ClassMapper mapper) {
      super(basePackage, mapper);
      // Places the generated class in the get subpackage of the service package.
      this.outputPackage = this.servicePackage + ".get";
   }

   @Override
   public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces)
         throws IOException {

      // The namespaces are not read, so every call adds the same single file under the class name
      // plus the file extension.
      this.addOutputFile(this.formatProtocolVersionServiceFile(),
                         PROTOCOL_VERSION_SERVICE_CLASS + this.getFileExtension(),
                         PROTOCOL_VERSION_SERVICE_CLASS);

      return this.outputFiles;
   }

   protected List<String> formatProtocolVersionServiceFile() {
      final SortedSet<String> importItems = new TreeSet<>();

      // The class is built before the imports are formatted because building it is what fills
      // importItems; reversing the two would emit an incomplete import block.
      final List<String> formattedClass =
            this.formatClass(null, PROTOCOL_VERSION_SERVICE_CLASS, importItems);

      final List<String> formattedFile = new ArrayList<>();
      formattedFile.add(String.format("package %1$s;", this.outputPackage));
      formattedFile.addAll(this.formatImports(importItems));
      formattedFile.add("");
      formattedFile.addAll(formattedClass);

      return formattedFile;
   }

   @Override
   protected List<String> formatClass(final ComplexDefinition definition, final String className,
         final SortedSet<String> importItems) {

      final List<String> formattedClass = new ArrayList<>();

      final List<String> comment = new ArrayList<>();
      comment.add("This is the service class for the Redfish protocol version.");
      formattedClass.addAll(this.formatAsComment(comment, 0));

      // An empty path maps the class to the root of the application path rather than to a schema
      // URL.
      formattedClass.add("@Path(\"\")");
      importItems.add("javax.ws.rs.Path");
      formattedClass.add("@Produces(MediaType.APPLICATION_JSON)");
      importItems.add("javax.ws.rs.core.MediaType");
      importItems.add("javax.ws.rs.Produces");

      formattedClass.add(String.format("public class %1$s {", className));

      final List<String> formattedMethods = this.formatMethods(definition, className, importItems);
      formattedClass.addAll(formattedMethods);

      formattedClass.add("}");

      return formattedClass;
   }

   @Override
   protected List<String> formatMethods(final ComplexDefinition definition, final String className,
         final SortedSet<String> importItems) {

      final List<String> formattedMethods = new ArrayList<>();

      // Exactly one method is generated, with a null URL because the endpoint does not come from a
      // schema reference.
      formattedMethods.addAll(this.formatMethod(definition, null, className, importItems));

      return formattedMethods;
   }

   @Override
   protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl url,
         final String entityClass, final SortedSet<String> importItems) {

      final List<String> formattedMethod = new ArrayList<>();

      final List<String> comment = new ArrayList<>();
      comment.add("This is the service endpoint for the request:");
      // The operation name is upper-cased for the doc comment and the annotation but lower-cased
      // in the method name, so GET yields @GET and getProtocolVersion.
      comment.add(String.format("%1$s /redfish", this.getOperationName().toUpperCase()));
      comment.add("");
      comment.add("@param request the request handled by this method");
      comment.add("");
      comment.add(String.format("@return %1$s", this.getMethodReturnComment(entityClass)));

      formattedMethod.add("");
      formattedMethod.addAll(this.formatAsComment(comment, 1));

      formattedMethod.add(this.indent(String.format("@%1$s", this.getOperationName().toUpperCase()), 1));
      importItems.add(this.getOperationAnnotationImport());
      formattedMethod.add(this.indent(String.format("public Response %1$sProtocolVersion(@Context final ContainerRequest request) {",
                                                     this.getOperationName().toLowerCase()),
                                       1));
      importItems.add("javax.ws.rs.core.Response");
      importItems.add("javax.ws.rs.core.Context");
      importItems.add("org.glassfish.jersey.server.ContainerRequest");

      formattedMethod.addAll(this.formatMethodContent(definition, url, entityClass, importItems));

      formattedMethod.add(this.indent("}", 1));

      return formattedMethod;
   }

   @Override
   protected List<String> formatMethodContent(final ComplexDefinition definition,
         final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {

      final List<String> formattedContent = new ArrayList<>();

      // The doubled %% survive this outer format as single %, so the generated code formats the
      // body at request time from the Literals constants; with a major version of 1 and a root
      // path of /x/ it produces {"v1": "/x/"}.
      formattedContent.add(this.indent(String.format("final String responseBody = String.format(\"{\\\"v%%1$s\\\": \\\"%%2$s\\\"}\", %1$s.REDFISH_MAJOR_VERSION, %1$s.ROOT_PATH);",
                                                      "Literals"),
                                       2));
      importItems.add(this.utilPackage + "." + "Literals");
      // Returns status 200 with the formatted JSON string as the entity.
      formattedContent.add(this.indent("return Response.ok(responseBody).build();", 2));

      return formattedContent;
   }

   @Override
   protected String getOperationName() {
      return "GET";
   }

   @Override
   protected String getOperationAnnotationImport() {
      return "javax.ws.rs.GET";
   }

   @Override
   protected String getMethodReturnComment(final String entityClass) {
      return "the response containing the requested protocol version";
   }
}
