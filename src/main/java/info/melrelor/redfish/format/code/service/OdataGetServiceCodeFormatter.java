/*
 * Generates the source of one JAX-RS class that answers GET on the odata path with the Redfish
 * service document. processDefinitionsQueue drains the inherited definitions queue. From each
 * definition it keeps the first URL that is the service root or lies one level below it, storing
 * it in a sorted set that the formatting methods later read. format calls the inherited format
 * first and only then builds the single file. formatClass writes the annotations and the class
 * declaration, and formatMethods adds the endpoint followed by two helper methods. The
 * getServiceRootItems helper is emitted with one literal JSON entry per collected URL, so the set
 * must be filled before formatOdataDocumentServiceFile runs, or the generated list comes out
 * empty.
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

import org.apache.commons.lang3.StringUtils;

public class OdataGetServiceCodeFormatter extends AbstractServiceCodeFormatter {

    /**
     * The name of the odata document service
     */
    public static final String ODATA_DOCUMENT_SERVICE_CLASS = "OdataGetService";

    /**
     * The path to the odata document
     */
    public static final String ODATA_DOCUMENT_PATH = "odata";

    /**
     * Sorted set of URLs to add to the odata document
     */
    protected final SortedSet<String> serviceEntryPointURLs;

    /**
     * Constructor
     * 
     * @param basePackage the base package
     * @param classMapper the classMapper
     */
    public OdataGetServiceCodeFormatter(final String basePackage, final ClassMapper classMapper) {
        super(basePackage, classMapper);
        // Assigned after super so that the servicePackage value it reads is already set; generated
        // classes land in its get sub-package.
        this.outputPackage = this.servicePackage + ".get";
        // TreeSet drops duplicate URLs and keeps them in lexicographic order, so the generated
        // list is stable; for example /redfish/v1 sorts before /redfish/v1/Chassis.
        this.serviceEntryPointURLs = new TreeSet<>();
    }

    @Override
    public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
        // The odata file is added only after the inherited step, so that it reflects the URLs
        // gathered into serviceEntryPointURLs.
        super.format(namespaces);

        this.addOutputFile(this.formatOdataDocumentServiceFile(),
                OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS + this.getFileExtension(),
                OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS);

        return this.outputFiles;
    }

    /**
      * Processes all ComplexDefinition entries of the given definitions queue.
      * Collects the first URL of each definition that is the service root or a direct child of it.
      */
    @Override
    protected void processDefinitionsQueue() {
        // Polling until empty consumes each queued definition once and leaves the queue empty.
        while (!this.definitions.isEmpty()) {
            final ComplexDefinition definition = this.definitions.poll();
            // Null definitions and definitions without a URL list contribute nothing.
            if (definition != null && definition.getUrls() != null) {
                for (final ReferenceUrl url : definition.getUrls()) {
                    if (url != null) {
                        final String urlString = url.getUrl();
                        if (urlString != null) {
                            // substringAfter returns an empty string when the prefix is absent, so
                            // the root /redfish/v1 (no trailing slash) yields an empty rest and
                            // passes the check below, as does any URL lacking that prefix.
                            final String rest = StringUtils.substringAfter(urlString, "/redfish/v1/");
                            // Keeps only URLs at most one level below the root:
                            // /redfish/v1/Systems gives rest Systems and is kept, while
                            // /redfish/v1/Systems/{id} gives Systems/{id} and is skipped.
                            if (!rest.contains("/")) {
                                this.serviceEntryPointURLs.add(urlString);
                                // Only the first qualifying URL of a definition is taken; later
                                // URLs of the same definition are ignored even if they would
                                // qualify.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats the odata document and returns it as a list of strings
     * 
     * @return odata document file contents
     */
    protected List<String> formatOdataDocumentServiceFile() {
        final SortedSet<String> importItems = new TreeSet<>();
        // formatClass fills importItems as a side effect, so it has to run before formatImports
        // below or the generated imports would be incomplete.
        final List<String> directives = this.formatClass(null, OdataGetServiceCodeFormatter.ODATA_DOCUMENT_SERVICE_CLASS, importItems);

        final List<String> formattedFile = new ArrayList<>();

        // Write package name
        formattedFile.add(String.format("package %1$s;", this.outputPackage));

        // Write imports
        formattedFile.addAll(this.formatImports(importItems));

        // Write source code
        formattedFile.add("");
        formattedFile.addAll(directives);

        return formattedFile;
    }

    /**
     * Called with a null definition; the definition is only passed on down to formatMethodContent,
     * which does not use it.
     */
    @Override
    protected List<String> formatClass(final ComplexDefinition definition, final String className,
            final SortedSet<String> importItems) {
        final List<String> formattedClass = new ArrayList<>();

        // Write class comment
        final List<String> comment = new ArrayList<>();
        comment.add("This is the service class for the Redfish Odata document.");
        formattedClass.addAll(this.formatAsComment(comment, 0));

        // Write class level jax-rs annotations
        formattedClass.add(String.format("@Path(\"/v\" + %1$s.REDFISH_MAJOR_VERSION)", "Literals"));
        importItems.add("javax.ws.rs.Path");
        importItems.add(this.utilPackage + "." + "Literals");
        formattedClass.add("@Produces(MediaType.APPLICATION_JSON)");
        importItems.add("javax.ws.rs.core.MediaType");
        importItems.add("javax.ws.rs.Produces");

        // Write class declaration
        final String declaration = String.format("public class %1$s {", className);
        formattedClass.add(declaration);

        // Format service methods
        final List<String> methods = this.formatMethods(definition, className, importItems);
        formattedClass.addAll(methods);

        // Write final closing bracket for the class
        formattedClass.add("}");

        return formattedClass;
    }


    /**
     * The endpoint comes first, followed by buildOdataDocument and getServiceRootItems, which the
     * generated endpoint and builder call; the definition passed in is forwarded unchanged and the
     * url is null because there is only one fixed path.
     */
    @Override
    protected List<String> formatMethods(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
        final List<String> methods = new ArrayList<>();

        // Format odata GET
        methods.addAll(this.formatMethod(definition, null, className, importItems));

        // Format additional helper methods
        methods.addAll(this.formatBuildOdataDocumentMethod(importItems));
        methods.addAll(this.formatGetServiceRootItemsMethod(importItems));

        return methods;
    }

    @Override
    protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass,
            final SortedSet<String> importItems) {
        final List<String> directives = new ArrayList<>();

        // Write method comment
        final List<String> comment = new ArrayList<>();
        comment.add("This is the service endpoint for the request:");
        comment.add(String.format("%1$s /redfish/v1%2$s", this.getOperationName().toUpperCase(),
                OdataGetServiceCodeFormatter.ODATA_DOCUMENT_PATH));
        comment.add("");
        comment.add("@param request the request handled by this method");
        comment.add("");
        comment.add(String.format("@return %1$s", this.getMethodReturnComment(entityClass)));
        directives.add("");
        directives.addAll(this.formatAsComment(comment, 1));

        // write jax-rs annotations
        directives.add(this.indent(String.format("@%1$s", this.getOperationName().toUpperCase()), 1));
        importItems.add(this.getOperationAnnotationImport());
        directives.add(this.indent(String.format("@Path(\"%1$s\")", OdataGetServiceCodeFormatter.ODATA_DOCUMENT_PATH), 1));

        // Write method declaration
        final String methodName = String.format("%1$sOdataDocument", this.getOperationName().toLowerCase());
        directives.add(this.indent(String.format("public Response %1$s(@Context final ContainerRequest request) {", methodName),
                1));
        importItems.add("javax.ws.rs.core.Response");
        importItems.add("javax.ws.rs.core.Context");
        importItems.add("org.glassfish.jersey.server.ContainerRequest");

        // Write method contents
        directives.addAll(this.formatMethodContent(definition, url, entityClass, importItems));

        // Write method closing bracket
        directives.add(this.indent("}", 1));

        return directives;
    }

    @Override
    protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url,
            final String entityClass, final SortedSet<String> importItems) {
        final List<String> directives = new ArrayList<>();

        // Write return statement
        directives.add(this.indent("return Response.ok(this.buildOdataDocument()).build();", 2));

        return directives;
    }

    /**
     * Formats the method used to build the odata document
     * 
     * @param importItems the list of known imports
     * @return lines containing the method
     */
    protected List<String> formatBuildOdataDocumentMethod(final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<>();

        // Write method comment
        final List<String> comment = new ArrayList<>();
        comment.add("Builds the odata document and returns it");
        comment.add("");
        comment.add("@return the odata document");
        formattedMethod.add("");
        formattedMethod.addAll(this.formatAsComment(comment, 1));

        // Write method declaration
        formattedMethod.add(this.indent("protected String buildOdataDocument() {", 1));

        // Write method contents
        formattedMethod.add(this.indent("final StringBuilder builder = new StringBuilder();", 2));
        formattedMethod.add(this.indent("", 2));
        formattedMethod.add(this.indent("builder.append('{');", 2));
        // The doubled %% survives this String.format as a single %1$s in the generated line, which
        // the generated code fills with Literals.METADATA_PATH at run time.
        formattedMethod.add(this
                .indent(String.format(
                "builder.append(String.format(\"\\\"@odata.context\\\": \\\"%%1$s\\\",\", %1$s.METADATA_PATH));",
                "Literals"), 2));
        importItems.add(this.utilPackage + "." + "Literals");
        formattedMethod.add(this.indent("builder.append(\"\\\"value\\\": [\");", 2));
        // The generated document has the form {"@odata.context": "<metadata path>","value":
        // [item,item]}; the items are joined with commas, and an empty list gives value [].
        formattedMethod.add(this.indent("builder.append(StringUtils.join(this.getServiceRootItems(), \",\"));", 2));
        // The generated code uses commons-lang3 StringUtils, so its fully qualified name is
        // recorded as an import.
        importItems.add(StringUtils.class.getName());
        formattedMethod.add(this.indent("builder.append(']');", 2));
        formattedMethod.add(this.indent("builder.append('}');", 2));
        formattedMethod.add(this.indent("", 2));
        formattedMethod.add(this.indent("return builder.toString();", 2));

        // Write method closing bracket
        formattedMethod.add(this.indent("}", 1));

        return formattedMethod;
    }

    /**
     * Formats the method used to determine the service root items
     * 
     * @param importItems the list of known imports
     * @return lines containing the method
     */
    protected List<String> formatGetServiceRootItemsMethod(final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<>();

        // Write method comment
        final List<String> comment = new ArrayList<>();
        comment.add(
                "Builds a List containing an entry for the service root and each resource that is a direct child of the service root.");
        comment.add("");
        comment.add("@return a List containig the entry points of the Redfish service");
        formattedMethod.add("");
        formattedMethod.addAll(this.formatAsComment(comment, 1));

        // Write method declaration
        formattedMethod.add(this.indent("protected List<String> getServiceRootItems() {", 1));

        // Write method content
        formattedMethod.add(this.indent("final List<String> serviceRootItems = new ArrayList<String>();", 2));
        // List and ArrayList are imported for the generated method body, not for this formatter.
        importItems.add(List.class.getName());
        importItems.add(ArrayList.class.getName());
        formattedMethod.add(this.indent("", 2));
        // One add statement is written per collected URL, in the set's sorted order; an empty set
        // produces a method that returns an empty list.
        for (final String serviceEntryPointURL : this.serviceEntryPointURLs) {
            // Each entry is first built as JSON, then its quotes are escaped so it can sit inside
            // a Java string literal in the generated code.
            formattedMethod.add(this.indent(String.format("serviceRootItems.add(\"%1$s\");",
                    this.escape(this.serviceEntryPointToJson(serviceEntryPointURL))), 2));
        }
        formattedMethod.add(this.indent("", 2));
        formattedMethod.add(this.indent("return serviceRootItems;", 2));

        // Write method closing bracket
        formattedMethod.add(this.indent("}", 1));

        return formattedMethod;
    }

    /**
     * Generates an service root item entry string in JSON format
     * 
     * @param serviceEntryPointURL the URL of the service entry point
     * @return JSON entry string
     */
    protected String serviceEntryPointToJson(final String serviceEntryPointURL) {
        final StringBuilder stringBuilder = new StringBuilder();

        // The last path segment names the entry; for /redfish/v1 that segment is v1, which the
        // next step replaces with Service.
        final String name = StringUtils.substringAfterLast(serviceEntryPointURL, "/");
        stringBuilder.append('{');
        // Example: /redfish/v1/Systems gives {"name": "Systems","kind": "Singleton","url":
        // "/redfish/v1/Systems"}; every entry is labelled Singleton.
        stringBuilder.append(String.format("\"name\": \"%1$s\",", "v1".equals(name) ? "Service" : name));
        stringBuilder.append("\"kind\": \"Singleton\",");
        stringBuilder.append(String.format("\"url\": \"%1$s\"", serviceEntryPointURL));
        stringBuilder.append('}');

        return stringBuilder.toString();
    }

    @Override
    protected String escape(final String content) {
        // Each double quote becomes a backslash followed by a quote; null yields an empty string
        // rather than an exception.
        return (content != null) ? StringUtils.replace(content, "\"", "\\\"") : "";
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
        return "the response containing the requested odata document";
    }

}
