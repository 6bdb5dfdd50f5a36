/*
 * Generates the Java source of a JAX-RS service class that answers GET requests for the Redfish
 * metadata document by building its CSDL XML when a request arrives. processDefinitionsQueue reads
 * the used CSDL schema files and fills usedReferences and entiyContainerType.
 * formatMetadataDocumentServiceFile then turns that state into literal lines of the generated
 * appendSchemaReferences and appendEntityContainer methods, so it has to run after that state is
 * filled. In the generated class, the endpoint calls buildMetadataDocument, which joins the
 * request's scheme, host and port to the schema download path and appends the references, the
 * entity container and the closing tag.
 */
package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.Version;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.CsdlInterpreter;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Formatter for the service class handling GET requests to the metadata document
 */
public class MetadataGetServiceCodeFormatter extends AbstractServiceCodeFormatter {

    /**
     * Used both as the generated class name and as the base of its output file name.
     */
    public static final String METADATA_DOCUMENT_SERVICE_CLASS = "MetadataGetService";
    /**
     * Appended to the class-level path built from Literals.REDFISH_MAJOR_VERSION, so the endpoint
     * answers on "/v" plus that major version plus "/$metadata".
     */
    public static final String METADATA_DOCUMENT_PATH = "/$metadata";

    /** Namespace names of all OEM specific schema definitions */
    protected final List<String> oemNamespaceNames;

    /**
     * Parsed again by CsdlInterpreter and matched against reference Uris by bare file name only,
     * so two paths with the same file name end up under one entry.
     */
    protected final Collection<Path> usedCsdlSchemaFiles;

    /** Contains mappings between schema files and the included namespaces - name mapped to the namespace alias */
    protected final SortedMap<String, SortedMap<String, String>> usedReferences;

    /**
     * Stays null until an OEM namespace with a ServiceContainer is found. It is written verbatim
     * into the generated Extends attribute, which is left out while it is null.
     */
    protected String entiyContainerType;

    /**
     * usedReferences starts empty, and the generated appendSchemaReferences emits no reference
     * blocks until processDefinitionsQueue fills it.
     */
    public MetadataGetServiceCodeFormatter(final String basePackage, final List<String> oemNamespaceNames, final Collection<Path> usedCsdlSchemaFiles, final ClassMapper mapper) {
        super(basePackage, mapper);
        this.outputPackage = this.servicePackage + ".get";

        this.oemNamespaceNames = oemNamespaceNames;
        this.usedCsdlSchemaFiles = usedCsdlSchemaFiles;
        this.usedReferences = new TreeMap<>();
    }

    /**
     * The returned outputFiles holds what super.format added plus the metadata service file. That
     * file is formatted after super.format returns, so it uses usedReferences and
     * entiyContainerType as they stand at that point.
     */
    @Override
    public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
        super.format(namespaces);

        this.addOutputFile(this.formatMetadataDocumentServiceFile(), METADATA_DOCUMENT_SERVICE_CLASS + this.getFileExtension(), METADATA_DOCUMENT_SERVICE_CLASS);

        return this.outputFiles;
    }

    /**
     * XML documents are serialized directly.
     * Instead of the definitions, the used schema documents need to be parsed and the namespace references need to be determined.
     */
    @Override
    protected void processDefinitionsQueue() {
        // A parse failure is only printed, and the loop over usedCsdlSchemaFiles below still runs,
        // so usedReferences can then hold only the entries derived from file names.
        try {
            // search the service entity container of the OEM namespaces
            final CsdlInterpreter interpreter = new CsdlInterpreter(this.usedCsdlSchemaFiles);
            // The labelled loop stops at the first ServiceContainer found, in the iteration order
            // of interpreter.getSchemas(). For a matching schema whose full name is F, the field
            // becomes "F.ServiceContainer".
            outer:
            for (final Entry<SchemaName, Node> namespaceNodeEntry : interpreter.getSchemas().entrySet()) {
                for (final String oemNamespace : this.oemNamespaceNames) {
                    // OEM names are compared with the unversioned name of the schema, while the
                    // stored type uses getFullName.
                    if (oemNamespace.equals(namespaceNodeEntry.getKey().getName())) {
                        final List<Node> entityContainerNodes = interpreter.getChildNodesByTagName(namespaceNodeEntry.getValue(), "EntityContainer");
                        for (final Node entityContainerNode : entityContainerNodes) {
                            if ("ServiceContainer".equals(interpreter.getAttributeValue(entityContainerNode, "Name"))) {
                                this.entiyContainerType = namespaceNodeEntry.getKey().getFullName() + "." + "ServiceContainer";
                                break outer;
                            }
                        }
                    }
                }
            }

            // collect the references between schema files and namespaces
            for (final Entry<String, Document> documentEntry : interpreter.getDocuments().entrySet() ) {
                // DOM matches the literal qualified name "edmx:Reference", so references written
                // with another prefix are not found.
                final NodeList references = documentEntry.getValue().getElementsByTagName("edmx:Reference"); // document contains a single <edmx:Reference> element for each referenced file
                for (int i = 0; i < references.getLength(); i++) {
                    final Node reference = references.item(i);
                    final String uri = interpreter.getAttributeValue(reference, "Uri");
                    final String referencedFileName = StringUtils.substringAfterLast(uri, "/");

                    // References to files outside usedCsdlSchemaFiles are dropped, so the
                    // generated document only points to files that are downloadable.
                    for (final Path referencedSchemaFile : this.usedCsdlSchemaFiles) {
                        if (referencedFileName.equals(referencedSchemaFile.getFileName().toString())) {
                            // The existing map is reused so that includes from several documents
                            // referencing the same file are merged. A repeated namespace keeps the
                            // alias it was put with last.
                            SortedMap<String, String> includedNamespaces = this.usedReferences.get(referencedFileName);
                            if (includedNamespaces == null) {
                                includedNamespaces = new TreeMap<>();
                            }

                            final List<Node> includes = interpreter.getChildNodesByTagName(reference, "edmx:Include");
                            for (final Node include : includes) {
                                final String namespaceFullName = interpreter.getAttributeValue(include, "Namespace");
                                final String alias = interpreter.getAttributeValue(include, "Alias"); // can be null
                                // A missing or empty alias is stored as null, which later selects
                                // the include template without an Alias attribute.
                                includedNamespaces.put(namespaceFullName, (alias != null && alias.length() > 0) ? alias : null);
                            }

                            // The put is needed for a newly created map and only rewrites the same
                            // reference for an existing one.
                            this.usedReferences.put(referencedFileName, includedNamespaces);
                        }
                    }
                }
            }
        } catch (final ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }

        // add the namespace defined by each used schema file, identified by the file name
        outer:
        for (final Path file : this.usedCsdlSchemaFiles) {
            final String fileName = file.getFileName().toString();
            final String namespaceName = StringUtils.substringBeforeLast(fileName, "_");
            for (final Entry<SchemaName, Namespace> namespaceEntry : this.namespaces.entrySet()) {
                final Namespace namespace = namespaceEntry.getValue();
                // Only the first matching namespace is used, because continue outer moves on to
                // the next file.
                if (namespaceName.equals(namespace.getName())) {
                    SortedMap<String, String> includedNamespaces = this.usedReferences.get(fileName);
                    if (includedNamespaces == null) {
                        includedNamespaces = new TreeMap<>();
                    }

                    // Adds the unversioned namespace and, when a latest version V is known, the
                    // versioned name "N.V". Both have no alias, so they are merged into any
                    // includes already collected from references.
                    includedNamespaces.put(namespaceName, null);
                    final Version latestVersion = namespace.getLatestVersion();
                    if (latestVersion != null) {
                        includedNamespaces.put(String.format("%1$s.%2$s", namespaceName, latestVersion.toString()), null);
                    }

                    this.usedReferences.put(fileName, includedNamespaces);
                    continue outer;
                }
            }
        }
    }

    /**
     * Imports are collected while the class body is formatted, so the class is built before the
     * import block that precedes it in the output. Output order is package, imports, blank line,
     * class.
     */
    protected List<String> formatMetadataDocumentServiceFile() {
        final SortedSet<String> importItems = new TreeSet<>();

        // No ComplexDefinition exists for this class, and null is passed down through
        // formatMethods, formatMethod and formatMethodContent, none of which reads it here.
        final List<String> classeFormatted = this.formatClass(null, METADATA_DOCUMENT_SERVICE_CLASS, importItems);

        final List<String> formatted = new ArrayList<>();
        formatted.add(String.format("package %1$s;", this.outputPackage));
        formatted.addAll(this.formatImports(importItems));
        formatted.add("");
        formatted.addAll(classeFormatted);

        return formatted;
    }

    @Override
    protected List<String> formatClass(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // class documentation
        final List<String> classJavadoc = new ArrayList<>();
        classJavadoc.add("This is the service class for the Redfish Metadata document.");
        formatted.addAll(this.formatAsComment(classJavadoc, 0));

        // @Path annotation for class
        formatted.add(String.format("@Path(\"/v\" + %1$s.REDFISH_MAJOR_VERSION)", "Literals"));
        importItems.add("javax.ws.rs.Path");
        importItems.add(this.utilPackage + "." + "Literals");

        // @Produces annotation
        formatted.add("@Produces(MediaType.APPLICATION_XML)");
        importItems.add("javax.ws.rs.core.MediaType");
        importItems.add("javax.ws.rs.Produces");

        formatted.add(String.format("public class %1$s {", className));

        final List<String> formattedMethods = this.formatMethods(definition, className, importItems);
        formatted.addAll(formattedMethods);

        formatted.add("}");

        return formatted;
    }

    @Override
    protected List<String> formatMethods(final ComplexDefinition definition, final String className, final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        formatted.addAll(this.formatMethod(definition, null, className, importItems));
        formatted.addAll(this.formatBuildMetadataDocumentMethod(importItems));
        formatted.addAll(this.formatAppendSchemaReferencesMethod(importItems));
        formatted.addAll(this.formatAppendEntityContainerMethod(importItems));
        formatted.addAll(this.formatAppendLineMethod(importItems));

        return formatted;
    }

    @Override
    protected List<String> formatMethod(final ComplexDefinition definition, final ReferenceUrl referenceUrl, final String entityClass, final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // method documentation
        final List<String> methodJavadoc = new ArrayList<>();
        methodJavadoc.add("This is the service endpoint for the request:");
        // The "/redfish/v1" prefix is fixed text in the Javadoc, while the real path comes from
        // the annotations built from Literals.
        methodJavadoc.add(String.format("%1$s /redfish/v1%2$s", this.getOperationName().toUpperCase(), METADATA_DOCUMENT_PATH));
        methodJavadoc.add("");
        methodJavadoc.add("@param request the request handled by this method");
        methodJavadoc.add("");
        methodJavadoc.add(String.format("@return %1$s", this.getMethodReturnComment(entityClass)));

        formatted.add("");
        formatted.addAll(this.formatAsComment(methodJavadoc, 1));

        // @GET annotation for method
        formatted.add(this.indent(String.format("@%1$s", this.getOperationName().toUpperCase()), 1));
        importItems.add(this.getOperationAnnotationImport());

        // @Path annotation for method
        formatted.add(this.indent(String.format("@Path(\"%1$s\")", METADATA_DOCUMENT_PATH), 1));
        formatted.add(this.indent(String.format("public Response %1$sMetadataDocument(@Context final ContainerRequest request) {", this.getOperationName().toLowerCase()), 1));
        importItems.add("javax.ws.rs.core.Response");
        importItems.add("javax.ws.rs.core.Context");
        importItems.add("org.glassfish.jersey.server.ContainerRequest");

        // method content
        final List<String> methodContents = this.formatMethodContent(definition, referenceUrl, entityClass, importItems);
        formatted.addAll(methodContents);

        // end method
        formatted.add(this.indent("}", 1));

        return formatted;
    }

    @Override
    protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl referenceUrl, final String entityClass, final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        formatted.add(this.indent("return Response.ok(this.buildMetadataDocument(request)).build();", 2));

        return formatted;
    }

    /**
     * The generated method writes, in order: the XML declaration, the opening Edmx tag, the
     * references, a blank line, the entity container and the closing Edmx tag. appendLine ends
     * each line with CRLF.
     */
    protected List<String> formatBuildMetadataDocumentMethod(final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // method documentation
        final List<String> methodJavadoc = new ArrayList<>();
        methodJavadoc.add("Builds the metadata document from the given CSDL schema files and returns it");
        methodJavadoc.add("");
        methodJavadoc.add("@param request the request");
        methodJavadoc.add("");
        methodJavadoc.add("@return the metadata document");

        formatted.add("");
        formatted.addAll(this.formatAsComment(methodJavadoc, 1));

        formatted.add(this.indent("protected String buildMetadataDocument(final ContainerRequest request) {", 1));
        importItems.add("org.glassfish.jersey.server.ContainerRequest");
        formatted.add(this.indent("final StringBuilder builder = new StringBuilder();", 2));
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("this.appendLine(builder, \"<?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?>\", 0);", 2));
        // "%%1$s" turns into "%1$s" after this String.format, so the generated code formats
        // Literals.ODATA_VERSION into the Version attribute at run time.
        formatted.add(this.indent(String.format("this.appendLine(builder, String.format(\"<edmx:Edmx xmlns:edmx=\\\"http://docs.oasis-open.org/odata/ns/edmx\\\" Version=\\\"%%1$s\\\">\", %1$s.ODATA_VERSION), 0);", "Literals"), 2));
        importItems.add(this.utilPackage + "." + "Literals");
        formatted.add(this.indent("", 2));

        formatted.add(this.indent(String.format("final String absoluteCsdlSchemaUri = String.format(\"%%1$s://%%2$s:%%3$s%%4$s\", request.getBaseUri().getScheme(), request.getBaseUri().getHost(), request.getBaseUri().getPort(), %1$s.REDFISH_CSDL_SCHEMA_DOWNLOAD_PATH);", "Literals"), 2));
        formatted.add(this.indent("this.appendSchemaReferences(builder, absoluteCsdlSchemaUri);", 2));
        formatted.add(this.indent("", 2));

        // An empty content at indent 1 still writes one tab before the CRLF.
        formatted.add(this.indent("this.appendLine(builder, \"\", 1);", 2)); // blank line
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("this.appendEntityContainer(builder);", 2));
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("this.appendLine(builder, \"</edmx:Edmx>\", 0);", 2));
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("return builder.toString();", 2));
        formatted.add(this.indent("}", 1));

        return formatted;
    }

    /**
     * The loop over usedReferences runs at generation time, so the generated method has no loop:
     * it holds one literal block per file, in sorted file order, with includes in sorted namespace
     * order.
     */
    protected List<String> formatAppendSchemaReferencesMethod(final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // method documentation
        final List<String> methodJavadoc = new ArrayList<>();
        methodJavadoc.add("Appends all references to the used namespaces to the StringBuilder and returns it.");
        methodJavadoc.add("");
        methodJavadoc.add("@param builder the StringBuilder");
        methodJavadoc.add("@param absoluteCsdlSchemaUri the absolute URL to the download folder of the CSDL files");
        methodJavadoc.add("");
        methodJavadoc.add("@return the StringBuilder with the appended references");

        formatted.add("");
        formatted.addAll(this.formatAsComment(methodJavadoc, 1));

        formatted.add(this.indent("protected StringBuilder appendSchemaReferences(StringBuilder builder, String absoluteCsdlSchemaUri) {", 1));
        // This line is not passed through String.format here, so its single "%1$s" stays in the
        // generated code and is filled with the file name there. The resulting Uri is
        // absoluteCsdlSchemaUri + "/" + file name.
        formatted.add(this.indent("final String referenceOpenTagTemplate = \"<edmx:Reference Uri=\\\"\" + absoluteCsdlSchemaUri + \"/%1$s\\\">\";", 2));
        formatted.add(this.indent("final String includeTagTemplate = \"<edmx:Include Namespace=\\\"%1$s\\\"/>\";", 2));
        formatted.add(this.indent("final String includeAliasTagTemplate = \"<edmx:Include Namespace=\\\"%1$s\\\" Alias=\\\"%2$s\\\"/>\";", 2));
        formatted.add(this.indent("final String referenceCloseTag = \"</edmx:Reference>\";", 2));
        formatted.add(this.indent("", 2));

        for (final Entry<String, SortedMap<String, String>> fileNamespaceEntry : this.usedReferences.entrySet()) {
            formatted.add(this.indent(String.format("this.appendLine(builder, String.format(referenceOpenTagTemplate, \"%1$s\"), 1);", fileNamespaceEntry.getKey()), 2));

            for (final Entry<String, String> namespaceAliasEntry : fileNamespaceEntry.getValue().entrySet()) {
                // A null alias selects the plain include template, and a non-null one selects the
                // template with the Alias attribute.
                if (namespaceAliasEntry.getValue() == null) {
                    formatted.add(this.indent(String.format("this.appendLine(builder, String.format(includeTagTemplate, \"%1$s\"), 2);", namespaceAliasEntry.getKey()), 2));
                } else {
                    formatted.add(this.indent(String.format("this.appendLine(builder, String.format(includeAliasTagTemplate, \"%1$s\", \"%2$s\"), 2);", namespaceAliasEntry.getKey(), namespaceAliasEntry.getValue()), 2));
                }
            }

            formatted.add(this.indent("this.appendLine(builder, referenceCloseTag, 1);", 2));
            formatted.add(this.indent("", 2));
        }

        formatted.add(this.indent("return builder;", 2));
        formatted.add(this.indent("}", 1));

        return formatted;
    }

    /**
     * The container name is always "Service". Once entiyContainerType is set to T, the generated
     * line reads <EntityContainer Name="Service" Extends="T"/>, and without it the Extends
     * attribute is left out.
     */
    protected List<String> formatAppendEntityContainerMethod(final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // method documentation
        final List<String> methodJavadoc = new ArrayList<>();
        methodJavadoc.add("Appends the EntityContainer to the StringBuilder and returns it.");
        methodJavadoc.add("");
        methodJavadoc.add("@param builder the StringBuilder");
        methodJavadoc.add("");
        methodJavadoc.add("@return the StringBuilder with the appended EntityContainer");

        formatted.add("");
        formatted.addAll(this.formatAsComment(methodJavadoc, 1));

        formatted.add(this.indent("protected StringBuilder appendEntityContainer(StringBuilder builder) {", 1));
        formatted.add(this.indent("this.appendLine(builder, \"<edmx:DataServices>\", 1);", 2));
        formatted.add(this.indent("this.appendLine(builder, \"<Schema xmlns=\\\"http://docs.oasis-open.org/odata/ns/edm\\\" Namespace=\\\"Service\\\">\", 2);", 2));

        formatted.add(this.indent(String.format("this.appendLine(builder, \"<EntityContainer Name=\\\"Service\\\"%1$s/>\", 3);",
                this.entiyContainerType == null ? "" : String.format(" Extends=\\\"%1$s\\\"", this.entiyContainerType)), 2));
        importItems.add(this.utilPackage + "." + "Literals");

        formatted.add(this.indent("this.appendLine(builder, \"</Schema>\", 2);", 2));
        formatted.add(this.indent("this.appendLine(builder, \"</edmx:DataServices>\", 1);", 2));
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("return builder;", 2));
        formatted.add(this.indent("}", 1));

        return formatted;
    }

    /**
     * The generated appendLine writes one tab per indent level, then the content, then CRLF. An
     * indent of zero or less writes no tabs.
     */
    protected List<String> formatAppendLineMethod(final SortedSet<String> importItems) {
        final List<String> formatted = new ArrayList<>();

        // method documentation
        final List<String> methodJavadoc = new ArrayList<>();
        methodJavadoc.add("Appends an indented line to the StringBuilder and returns it.");
        methodJavadoc.add("");
        methodJavadoc.add("@param builder the StringBuilder");
        methodJavadoc.add("@param content the content to append");
        methodJavadoc.add("@param indent the indention depth");
        methodJavadoc.add("");
        methodJavadoc.add("@return the StringBuilder with the appended content");

        formatted.add("");
        formatted.addAll(this.formatAsComment(methodJavadoc, 1));

        formatted.add(this.indent("protected StringBuilder appendLine(StringBuilder builder, String content, int indent) {", 1));
        formatted.add(this.indent("for (int i = 0; i < indent; i++) {", 2));
        formatted.add(this.indent("builder.append(\"\\t\");", 3));
        formatted.add(this.indent("}", 2));
        formatted.add(this.indent("builder.append(content);", 2));
        formatted.add(this.indent("builder.append(\"\\r\\n\");", 2));
        formatted.add(this.indent("", 2));

        formatted.add(this.indent("return builder;", 2));
        formatted.add(this.indent("}", 1));

        return formatted;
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
        return "the response containing the requested metadata document";
    }
}
