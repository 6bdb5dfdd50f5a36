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

import org.apache.commons.lang3.StringUtils;

/**
 * This {@link CodeFormatter} is responsible for formatting the java code for the
 * GET method handling the GET request for the odata document.
 *
 * @see CodeFormatter
 *
 */
public class OdataGetServiceCodeFormatter extends AbstractServiceCodeFormatter {
   /**
    * the name of the class implementing the service
    */
   public static final String ODATA_DOCUMENT_SERVICE_CLASS = "OdataGetService";
   /**
    * the path to get to the odata document
    */
   public static final String ODATA_DOCUMENT_PATH = "odata";


   /**
    * a SortedSet containing all paths for all Resources that are on the same path level as the service entry points
    */
   protected final SortedSet<String> serviceEntryPointURLs;


   /**
    * Creates a new OdataGetServiceCodeFormatter using the given basePackage as the base package for the generated
    * service classes. The {@link ClassMapper} mapper will be used to resolve types.
    *
    * @param basePackage
    *    the base package for the generated service classes
    * @param mapper
    *    a ClassMapper to resolve class types
    */
   public OdataGetServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
      // The entry points are kept in a TreeSet. URLs stay sorted, and a URL found in several
      // definitions is stored only once. This gives the generated service root list a stable
      // order.
      super(basePackage, mapper);
      this.outputPackage = this.servicePackage + ".get";
      this.serviceEntryPointURLs = new TreeSet<String>();
   }

   /**
    * This method processes all definitions and additionally generates the source code for the OdataGetService file.
    *
    * @see AbstractCodeFormatter#format(Map)
    * @see info.melrelor.redfish.format.code.CodeFormatter#format(java.util.Map)
    */
   @Override
   public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
      // Processing the definitions fills serviceEntryPointURLs through processDefinitionsQueue.
      // The odata file reads that set, so it is generated only after this call.
      super.format(namespaces);

      // generate file for OdataGetService
      this.addOutputFile(formatOdataDocumentServiceFile(), OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS + getFileExtension(), OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS);

      // This override's processing writes no files of its own; the odata service file is the one
      // added above.
      return this.outputFiles;
   }

   /**
    * This method processes the queued ComplexDefinitions and collects the urls of all service entry points.
    *
    * @see AbstractCodeFormatter#processDefinitionsQueue()
    */
   @Override
   protected void processDefinitionsQueue() {
      // Drains the queue completely. Null definitions, null url lists, null ReferenceUrls and null
      // url strings are skipped without error. Only URLs are collected here.
      while(!this.definitions.isEmpty()) {
         final ComplexDefinition definition = this.definitions.poll();
         if(definition != null && definition.getUrls() != null) {
            for(final ReferenceUrl referenceUrl : definition.getUrls()) {
               if(referenceUrl != null) {
                  final String url = referenceUrl.getUrl();
                  // StringUtils.substringAfter returns an empty string when the separator is
                  // absent, so a URL without "/redfish/v1/" also passes. Examples:
                  // "/redfish/v1/Systems" leaves "Systems" and is kept. "/redfish/v1/Systems/{id}"
                  // leaves "Systems/{id}" and is dropped. "/redfish/v1" has no trailing separator
                  // and is kept, which is how the service root enters the set.
                  if(url != null && !StringUtils.substringAfter(url, "/redfish/v1/").contains("/")) { // only Resources that are a direct child of /redfish/v1 are service entry points.
                     this.serviceEntryPointURLs.add(url);
                     // Only the first qualifying URL of each definition is recorded; later URLs of
                     // the same definition are ignored even if they also qualify.
                     break; // one matching url per definition is enough
                  }
               }
            }
         }
      }
   }

   /**
    * formats the java file representing the OdataGetService.
    *
    * @return the java file code
    */
   protected List<String> formatOdataDocumentServiceFile() {
      final SortedSet<String> importItems = new TreeSet<String>();
      // The class is formatted before the file header, so every import it registers in importItems
      // is present when formatImports runs. No definition exists for this service, hence null.
      final List<String> formattedClass = formatClass(null, OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS, importItems);

      final List<String> formattedFile = new ArrayList<String>();
      formattedFile.add(String.format("package %1$s;", this.outputPackage));
      formattedFile.addAll(formatImports(importItems));
      formattedFile.add("");
      formattedFile.addAll(formattedClass);

      return formattedFile;
   }

   /**
    * formats the java class representing the OdataGetService.
    *
    * @param definition
    *    the definition for which the java code class is generated
    * @param className
    *    the name of the class
    * @param importItems
    *    a collection of import items
    * @return the code lines of the java class
    */
   @Override
   protected List<String> formatClass(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
      final List<String> formattedClass = new ArrayList<String>();

      final List<String> comment = new ArrayList<String>();
      comment.add("This is the service class for the Redfish Odata document.");
      formattedClass.addAll(formatAsComment(comment, 0));

      // The generated class path is built by concatenating "/v" and
      // Literals.REDFISH_MAJOR_VERSION. The method-level path "odata" is added beneath it.
      formattedClass.add(String.format("@Path(\"/v\" + %1$s.REDFISH_MAJOR_VERSION)", "Literals"));
      importItems.add("javax.ws.rs.Path");
      importItems.add(this.utilPackage + "." + "Literals");

      formattedClass.add("@Produces(MediaType.APPLICATION_JSON)");
      importItems.add("javax.ws.rs.core.MediaType");
      importItems.add("javax.ws.rs.Produces");

      formattedClass.add(String.format("public class %1$s {", className));

      final List<String> formattedMethods = formatMethods(definition, className, importItems);
      formattedClass.addAll(formattedMethods);

      formattedClass.add("}");

      return formattedClass;
   }

   /**
    * This method formats the methods of the OdataGetService: the GET request handler and its helper methods.
    *
    * @param definition
    *    the ComplexDefinition for which the methods should be formatted
    * @param className
    *    the name of the defining class
    * @param importItems
    *    a collection of items that need to be imported
    * @return a list of code lines of the java file
    */
   @Override
   protected List<String> formatMethods(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
      final List<String> formattedMethods = new ArrayList<String>();

      // add handler for GET request
      formattedMethods.addAll(formatMethod(definition, null, className, importItems));

      // add helper methods
      formattedMethods.addAll(formatBuildOdataDocumentMethod(importItems));
      formattedMethods.addAll(formatGetServiceRootItemsMethod(importItems));

      return formattedMethods;
   }

   /**
    * Builds the method handling the GET request for the odata document.
    *
    * @param definition
    *    the defining ComplexDefinition
    * @param url
    *    the ReferenceUrl that is targeted
    * @param entityClass
    *    the class representing the definition targeted by the url
    * @param importItems
    *    the import for this file
    * @return the code lines of the method handling the GET request for the odata document.
    */
   @Override
   protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {
      // Definition and url are not used. entityClass reaches only getMethodReturnComment, which
      // ignores it.
      final List<String> formattedMethod = new ArrayList<String>();

      final List<String> comment = new ArrayList<String>();
      comment.add("This is the service endpoint for the request:");
      comment.add(String.format("%1$s /redfish/v1/%2$s", getOperationName().toUpperCase(), OdataGetServiceCodeFormatter.ODATA_DOCUMENT_PATH));
      comment.add("");
      comment.add("@param request the request handled by this method");
      comment.add("");
      comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));
      formattedMethod.add("");
      formattedMethod.addAll(formatAsComment(comment, 1));

      formattedMethod.add(indent(String.format("@%1$s", getOperationName().toUpperCase()), 1));
      importItems.add(getOperationAnnotationImport());

      formattedMethod.add(indent(String.format("@Path(\"%1$s\")", OdataGetServiceCodeFormatter.ODATA_DOCUMENT_PATH), 1));

      // The method name starts with the lowercased operation, giving getOdataDocument for GET.
      formattedMethod.add(indent(String.format("public Response %1$sOdataDocument(@Context final ContainerRequest request) {", getOperationName().toLowerCase()), 1));
      importItems.add("javax.ws.rs.core.Response");
      importItems.add("javax.ws.rs.core.Context");
      importItems.add("org.glassfish.jersey.server.ContainerRequest");

      formattedMethod.addAll(formatMethodContent(definition, url, entityClass, importItems));

      formattedMethod.add(indent("}", 1));

      return formattedMethod;
   }

   /**
    * This method generates the content of the method handling the GET request for the odata document.
    *
    * @param definition
    *    the defining ComplexDefinition
    * @param url
    *    the ReferenceUrl that is targeted by the request handled in this method
    * @param entityClass
    *    the class of the definition for which the entity is modeled
    * @param importItems
    *    the needed imports for this file
    * @return the method content as code lines
    */
   @Override
   protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass,
         final SortedSet<String> importItems) {
      final List<String> formattedContent = new ArrayList<String>();

      // The whole body delegates to the generated buildOdataDocument. No imports beyond those
      // added by formatMethod are needed.
      formattedContent.add(indent("return Response.ok(this.buildOdataDocument()).build();", 2));

      return formattedContent;
   }

   /**
    * Builds a method that can be used to generate the odata document. the method contains some static code.
    *
    * @param importItems
    *    the imports for the file at this point
    * @return the method content as code lines
    */
   protected List<String> formatBuildOdataDocumentMethod(final SortedSet<String> importItems) {
      final List<String> formattedMethod = new ArrayList<String>();

      final List<String> comment = new ArrayList<String>();
      comment.add("Builds the odata document and returns it");
      comment.add("");
      comment.add("@return the odata document");
      formattedMethod.add("");
      formattedMethod.addAll(formatAsComment(comment, 1));

      formattedMethod.add(indent("protected String buildOdataDocument() {", 1));

      formattedMethod.add(indent("final StringBuilder builder = new StringBuilder();", 2));
      formattedMethod.add(indent("", 2));
      // The generated method writes {"@odata.context": "<METADATA_PATH>","value": [<items>]}. With
      // no entry points, StringUtils.join yields an empty string and the value array is [].
      formattedMethod.add(indent("builder.append('{');", 2));
      // %%1$s survives this format call as %1$s. The generated line therefore reads
      // String.format("\"@odata.context\": \"%1$s\",", Literals.METADATA_PATH), and the path is
      // inserted at run time.
      formattedMethod.add(indent(String.format("builder.append(String.format(\"\\\"@odata.context\\\": \\\"%%1$s\\\",\", %1$s.METADATA_PATH));", "Literals"), 2));
      importItems.add(this.utilPackage + "." + "Literals");
      formattedMethod.add(indent("builder.append(\"\\\"value\\\": [\");", 2));
      // Each item is already a complete JSON object string, so only commas are added between
      // items.
      formattedMethod.add(indent("builder.append(StringUtils.join(this.getServiceRootItems(), \",\"));", 2));
      importItems.add("org.apache.commons.lang3.StringUtils");
      formattedMethod.add(indent("builder.append(']');", 2));
      formattedMethod.add(indent("builder.append('}');", 2));
      formattedMethod.add(indent("", 2));
      formattedMethod.add(indent("return builder.toString();", 2));

      formattedMethod.add(indent("}", 1));

      return formattedMethod;
   }

   /**
    * Builds a method that can be used to generate the part of the json that represents the Redfish service entry
    * points. The method content is generated dynamically on the basis of the collection of service entry points
    * provided by the serviceEntryPointURLs set.
    *
    * @param importItems
    *    the imports of the file at this point
    * @return the method content as code lines
    */
   protected List<String> formatGetServiceRootItemsMethod(final SortedSet<String> importItems) {
      final List<String> formattedMethod = new ArrayList<String>();

      final List<String> comment = new ArrayList<String>();
      comment.add("Builds a List containing an entry for the service root and each resource that "
            + "is a direct child of the service root.");
      comment.add("");
      comment.add("@return a List containig the entry points of the Redfish service");
      formattedMethod.add("");
      formattedMethod.addAll(formatAsComment(comment, 1));

      formattedMethod.add(indent("protected List<String> getServiceRootItems() {", 1));

      formattedMethod.add(indent("final List<String> serviceRootItems = new ArrayList<String>();", 2));
      importItems.add("java.util.List");
      importItems.add("java.util.ArrayList");
      formattedMethod.add(indent("", 2));

      // The entries are fixed string literals written at generation time, in the sorted order of
      // the set. The generated method does not compute them at run time.
      for(final String serviceEntryPointURL : this.serviceEntryPointURLs) {
         // Example: "/redfish/v1/Systems" becomes serviceRootItems.add("{\"name\":
         // \"Systems\",\"kind\": \"Singleton\",\"url\": \"/redfish/v1/Systems\"}"). Escaping is
         // needed because the JSON quotes sit inside a Java string literal.
         formattedMethod.add(indent(String.format("serviceRootItems.add(\"%1$s\");", escape(serviceEntryPointToJson(serviceEntryPointURL))), 2));
      }

      formattedMethod.add(indent("", 2));
      formattedMethod.add(indent("return serviceRootItems;", 2));

      formattedMethod.add(indent("}", 1));

      return formattedMethod;
   }

   /**
    * Converts a service endpoint url to a json string representing the service endpoint.
    *
    * @param serviceEntryPointURL
    *    the url of this service endpoint
    * @return a json string representing the given service endpoint
    */
   protected String serviceEntryPointToJson(final String serviceEntryPointURL) {
      final StringBuilder builder = new StringBuilder();
      // The name is the last path segment. The service root "/redfish/v1" yields "v1", which is
      // reported as "Service".
      final String name = StringUtils.substringAfterLast(serviceEntryPointURL, "/");
      builder.append('{');
      builder.append(String.format("\"name\": \"%1$s\",", "v1".equals(name) ? "Service" : name));
      builder.append("\"kind\": \"Singleton\",");
      builder.append(String.format("\"url\": \"%1$s\"", serviceEntryPointURL));
      builder.append('}');

      return builder.toString();
   }

   /**
    * Escapes a string so it can be used in constructing the json string. To be able to insert the json in java sourcecode strings all
    * quotes need to be escaped.
    *
    * @param content
    *    the string to escape
    * @return the escaped string
    */
   @Override
   protected String escape(final String content) {
      // Only double quotes are escaped. A null content yields an empty string instead of an
      // exception.
      return content != null ? StringUtils.replace(content, "\"", "\\\"") : "";
   }

   /**
    * returns the http operation that the generated method is responsible for. returns GET for this code formatter.
    *
    * @return GET
    */
   @Override
   protected String getOperationName() {
      return "GET";
   }

   /**
    * This method returns the import that is needed to get an annotation of the
    * operation this code formatter is responsible for. For this code formatter,
    * the returned annotation is javax.ws.rs.GET.
    *
    * @return the full ClassName of the annotation needed for the operation of this code formatter
    */
   @Override
   protected String getOperationAnnotationImport() {
      return "javax.ws.rs.GET";
   }

   /**
    * returns the comment for the return value of the generated method.
    * For this code formatter, this is always 'the response containing the requested odata document'.
    *
    * @param entityClass
    *    the entity class for which the method retrieves the response
    * @return the comment for the return value of the generated method
    */
   @Override
   protected String getMethodReturnComment(final String entityClass) {
      return "the response containing the requested odata document";
   }
}
