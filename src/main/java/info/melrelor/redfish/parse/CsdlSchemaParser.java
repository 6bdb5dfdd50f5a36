/*
 * Turns a set of CSDL schema files and three JSON side files into a sorted map from schema name to
 * Namespace model object. parse builds the side-file parsers and the CsdlInterpreter, then
 * createNamespaces fills the namespaces field. The definition parser, the property parser and the
 * URL creator then run in that order, and all three are handed the same namespaces map; the first
 * two also share the oemNamespaces map. createNamespaces flags at most one namespace per
 * configured OEM name, adds a bare namespace for each schema name that lacks one, and adds one
 * OData entry. The private print helpers write the resulting tree to standard output.
 */
package info.melrelor.redfish.parse;

import com.google.gson.JsonParser;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.Version;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.definition.PrimitiveDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class CsdlSchemaParser implements ISchemaParser {
	
	/**
	 * Set by parse before createNamespaces runs, because createNamespaces reads its schemas and
	 * latest versions.
	 */
	protected CsdlInterpreter csdlInterpreter;
	
	/**
	 * Holds the TreeMap built by createNamespaces, so iteration follows SchemaName order; the same
	 * instance is passed to every later step.
	 */
	protected Map<SchemaName, Namespace> namespaces;
	/**
	 * parse seeds each configured name with null and createNamespaces replaces the null with the
	 * flagged namespace, so a name still mapped to null matched no schema; the LinkedHashMap keeps
	 * the configured order.
	 */
	protected Map<String, Namespace> oemNamespaces;	//oemNamespaceBaseName -> <latest Namespace>
	
	protected FilterParser filterParser;
	protected UriFilterParser uriFilterParser;
	protected OperationsParser operationsParser;
	
	
	/**
	 * Each call rebuilds every field from scratch, so a second call replaces the earlier result. A
	 * single JsonParser is shared by the three side-file parsers.
	 */
	@Override
	public Map<SchemaName, Namespace> parse(List<Path> csdlSchemaFiles, List<String> oemNamespaceNames, Path filterFile, Path uriFilterFile, Path operationsFile) throws Exception {
		this.oemNamespaces = new LinkedHashMap<>();
		for(String oemNamespaceName : oemNamespaceNames) {
			// A name given twice in oemNamespaceNames collapses into one key.
			this.oemNamespaces.put(oemNamespaceName, null);
		}
		
		JsonParser jsonParser = new JsonParser();
		this.filterParser = new FilterParser(filterFile, jsonParser);
		this.uriFilterParser = new UriFilterParser(uriFilterFile, jsonParser);
		this.operationsParser = new OperationsParser(operationsFile, jsonParser);
		
		// Reads and indexes every schema except the Org.OData ones.
		this.csdlInterpreter = new CsdlInterpreter(csdlSchemaFiles);
		this.namespaces = this.createNamespaces();
		
		// Parse out all the definitions first
		CsdlDefinitionParser definitionParser = new CsdlDefinitionParser(this.csdlInterpreter, this.namespaces, this.oemNamespaces, this.filterParser, this.operationsParser);
		definitionParser.parse();
		
		// Then parse out all the properties and link to definitions
		CsdlPropertyParser propertyParser = new CsdlPropertyParser(this.csdlInterpreter, this.namespaces, this.oemNamespaces, this.filterParser, this.operationsParser);
		propertyParser.parse();
		
		// Create URLs for references
		ReferenceUrlCreator referenceUrlCreator = new ReferenceUrlCreator(this.namespaces, this.uriFilterParser);
		referenceUrlCreator.createUrls();
		
		return this.namespaces;
	}
	
	/**
	 * Prints only namespaces whose version is null, giving each definition's kind and name;
	 * complex definitions are followed by their properties at a four-space indent.
	 */
	private void printDefinitions() {
		for(Map.Entry<SchemaName, Namespace> namespaceEntry : this.namespaces.entrySet()) {
			// Print definitions of unversioned namespaces
			if(namespaceEntry.getValue().getVersion() == null) {
				System.out.println("Namespace: " + namespaceEntry.getKey());
				for(Map.Entry<String, Definition> definitionEntry : namespaceEntry.getValue().entrySet()) {
					if(definitionEntry.getValue() instanceof ComplexDefinition) {
						// When more than one flag is set, Entity wins over Action and Action wins
						// over Complex.
						System.out.println("  " + (((ComplexDefinition) definitionEntry.getValue()).isEntityDefinition() ? "Entity" : ((ComplexDefinition) definitionEntry.getValue()).isAction() ? "Action" : "Complex") + ": " + definitionEntry.getKey());
						
						this.printProperties((ComplexDefinition) definitionEntry.getValue(), "    ");
					}
					if(definitionEntry.getValue() instanceof EnumDefinition) {
						System.out.println("  Enum: " + definitionEntry.getKey());
					}
					if(definitionEntry.getValue() instanceof PrimitiveDefinition) {
						System.out.println("  Primitive: " + definitionEntry.getKey());
					}
				}
			}
		}
	}
	
	/**
	 * Lists the flags of each property and prints them with its kind. Complex and action
	 * properties recurse with two more spaces of indent. The action branch is tested before the
	 * plain reference branch, so an object that matches both prints as Action, and a property of
	 * no listed kind prints nothing.
	 */
	private void printProperties(IPropertyContainer definition, String indent) {
		for(Map.Entry<String, Property> propertyEntry : definition.entrySet()) {
			List<String> attribs = new ArrayList<>();
			if(propertyEntry.getValue().isReadonly()) {
				attribs.add("readonly");
			}
			if(propertyEntry.getValue().isNullable()) {
				attribs.add("nullable");
			}
			if(propertyEntry.getValue().isArray()) {
				attribs.add("array");
			}
			if(propertyEntry.getValue().isRequired()) {
				attribs.add("required");
			}
			if(propertyEntry.getValue().isRequiredOnCreate()) {
				attribs.add("requiredOnCreate");
			}
			if(propertyEntry.getValue().getDeprecated() != null) {
				attribs.add("deprecated");
			}
			
			if(propertyEntry.getValue() instanceof PrimitiveProperty) {
				System.out.println(indent + "+ Primitive: " + propertyEntry.getKey() + " " + (attribs.isEmpty() ? "" : StringUtils.join(attribs)));
			}
			else if(propertyEntry.getValue() instanceof EnumProperty) {
				System.out.println(indent + "+ Enum: " + propertyEntry.getKey() + " " + (attribs.isEmpty() ? "" : StringUtils.join(attribs)));
			}
			else if(propertyEntry.getValue() instanceof ComplexProperty) {
				System.out.println(indent + "+ Complex: " + propertyEntry.getKey() + " " + (attribs.isEmpty() ? "" : StringUtils.join(attribs)));
				
				this.printProperties((ComplexProperty) propertyEntry.getValue(), indent + "  ");
			}
			else if(propertyEntry.getValue() instanceof ReferencingActionProperty) {
				System.out.println(indent + "+ Action: " + propertyEntry.getKey() + " " + (attribs.isEmpty() ? "" : StringUtils.join(attribs)));
				
				this.printProperties((ReferencingActionProperty) propertyEntry.getValue(), indent + "  ");
			}
			else if(propertyEntry.getValue() instanceof ReferencingProperty) {
				System.out.println(indent + "+ Reference: " + propertyEntry.getKey() + " " + (attribs.isEmpty() ? "" : StringUtils.join(attribs)));
			}
		}
	}
	
	
	
	/**
	 * Works in three passes: one Namespace per parsed schema carrying its own and its latest
	 * version, then a bare namespace for each schema name that no parsed schema supplies
	 * unversioned, then a fixed OData entry. Example: schemas Foo.v1_0_0 and Foo.v1_2_0 yield
	 * those two entries plus a new Foo, whose latest version is that of Foo.v1_2_0.
	 */
	protected Map<SchemaName, Namespace> createNamespaces() {
		// Sorted by SchemaName.
		SortedMap<SchemaName, Namespace> namespaces = new TreeMap<>();
		
		// Create a namespace for each schema and add it to the model
		for(SchemaName schemaName : this.csdlInterpreter.getSchemas().keySet()) {
			// Get latest version of the schema
			SchemaName latestNamespaceName = this.csdlInterpreter.getLatestSchemaVersion(schemaName.getName());
			
			// Create namespace model object
			Namespace namespace = new Namespace(schemaName);
			// A blank version string marks an unversioned schema, which keeps a null Version; the
			// OEM check below depends on that.
			if(!schemaName.getVersion().isBlank()) {
				namespace.setVersion(Version.fromString(schemaName.getVersion()));
			}
			// The latest version is looked up by base name, so every version of one schema gets
			// the same latest version.
			if(latestNamespaceName != null && latestNamespaceName.getVersion() != null && !latestNamespaceName.getVersion().isBlank()) {
				namespace.setLatestVersion(Version.fromString(latestNamespaceName.getVersion()));
			}
			
			// Check for oem namespaces here
			if(this.oemNamespaces.containsKey(schemaName.getName())) {
				// Only one namespace per configured OEM name is flagged: the latest version seen,
				// replacing the previous holder in oemNamespaces.
				// The schemas come in no order; an unversioned namespace (null version) is older than
				// any versioned one.
				Namespace oemNamespace = this.oemNamespaces.get(schemaName.getName());
				// The holder is replaced only when this namespace has a version strictly greater
				// than its own; an equal or unversioned later schema leaves the earlier holder
				// flagged.
				if(oemNamespace == null || (namespace.getVersion() != null && namespace.getVersion().compareTo(oemNamespace.getVersion()) > 0)) {
					if(oemNamespace != null) {
						oemNamespace.setOem(false);
					}
					// Mark the latest oem namespace of the current schema
					namespace.setOem(true);
					this.oemNamespaces.put(schemaName.getName(), namespace);
				}
			}
			
			namespaces.put(schemaName, namespace);
		}
		
		// Add namespaces for all schema names that don't exist yet, with link to the latest version of that schema
		SortedMap<SchemaName, Namespace> unversionedNamespaces = new TreeMap<>();
		// New entries go into a separate map and are merged afterwards, because adding to
		// namespaces while iterating over it would throw ConcurrentModificationException.
		for(Map.Entry<SchemaName, Namespace> namespaceEntry : namespaces.entrySet()) {
			SchemaName unversionedSchemaName = new SchemaName(namespaceEntry.getKey().getName());	//Don't add version
			// Every version of a schema maps to the same bare name, so later versions overwrite
			// the pending entry; each carries the same latest version, so the result does not
			// change.
			if(!namespaces.containsKey(unversionedSchemaName)) {
				// Create namespace model object
				Namespace unversionedNamespace = new Namespace(unversionedSchemaName);
				// The bare namespace gets no version of its own, only the latest version of its
				// schema.
				unversionedNamespace.setLatestVersion(namespaceEntry.getValue().getLatestVersion());
				
				unversionedNamespaces.put(unversionedSchemaName, unversionedNamespace);
			}
		}
		
		namespaces.putAll(unversionedNamespaces);
		
		
		// Add odata namespace
		SchemaName odataSchema = new SchemaName("Odata");
		// This is added after the bare-name pass, so it gets no extra entry of its own.
		namespaces.put(odataSchema, new Namespace(odataSchema));
		
		
		return namespaces;
	}
	
}
