package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.TypeName;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Collects every non-OData Schema node from the loaded CSDL documents, keyed by SchemaName, and
 * records the highest version seen for each base schema name.
 */
public class CsdlInterpreter extends XmlTraverser {
	
	public static final String RESOURCE_BASE_TYPE = "Resource.v1_0_0.Resource";
	
	protected final Map<SchemaName, Node> schemas;
	protected final Map<String, SchemaName> latestSchemaVersions;
	
	public CsdlInterpreter(Collection<Path> csdlSchemaFiles) throws SAXException, IOException, ParserConfigurationException {
		super(csdlSchemaFiles);
		
		this.schemas = new HashMap<>();
		this.latestSchemaVersions = new HashMap<>();
		// The maps are assigned after super() returns, so parsing runs here rather than from the
		// superclass constructor; getDocuments() is already filled by then.
		this.parseCsdl(csdlSchemaFiles);
	}
	
	
	
	private void parseCsdl(Collection<Path> csdlSchemaFiles) throws SAXException, IOException, ParserConfigurationException {
		// Parse the CSDL files, extract all schemas
		for (Document document : this.getDocuments().values()) {
			// Find schema nodes of the current document
			NodeList schemaNodes = document.getElementsByTagName("Schema");
			for(int i = 0; i < schemaNodes.getLength(); i++) {
				Node schemaNode = schemaNodes.item(i);
				
				// Get Schema namespace
				String schemaFullName = this.getAttributeValue(schemaNode, "Namespace");
				// A Schema without a usable Namespace aborts the whole load instead of being
				// skipped.
				if(schemaFullName == null || schemaFullName.isBlank()) {
					throw new RuntimeException(String.format("No namespace name found for schema '%1$s'.", schemaNode));
				}
				
				// Skip OData schemas
				if(schemaFullName.startsWith("Org.OData")) {
					continue;
				}
				
				// Create schema name object
				SchemaName schemaName = new SchemaName(schemaFullName);
				// If the same SchemaName appears in several documents, the node seen last replaces
				// the earlier one.
				this.schemas.put(schemaName, schemaNode);
				
				// Keep track of all schema version per schema name, store latest versions
				if(!this.latestSchemaVersions.containsKey(schemaName.getName()) || schemaName.compareTo(this.latestSchemaVersions.get(schemaName.getName())) > 0) {
					this.latestSchemaVersions.put(schemaName.getName(), schemaName);
				}
			}
		}
	}
	
	
	
	public Map<SchemaName, Node> getSchemas() {
		return this.schemas;
	}
	
	public Node getSchema(SchemaName schemaName) {
		return this.schemas.get(schemaName);
	}
	
	/**
	 * Returns every loaded schema with the same base name whose version compares at or below the
	 * requested one. The map is sorted by SchemaName, so older versions come first.
	 */
	protected SortedMap<SchemaName, Node> getSchemaInheritanceChain(SchemaName schemaName) {
		Objects.requireNonNull(schemaName, "schemaName");
		
		TreeMap<SchemaName, Node> schemaChain = new TreeMap<>();
		for(Map.Entry<SchemaName, Node> schemaEntry : this.schemas.entrySet()) {
			if(schemaName.getName().equals(schemaEntry.getKey().getName())
				&& schemaName.getVersion().compareTo(schemaEntry.getKey().getVersion()) >= 0) {
				schemaChain.put(schemaEntry.getKey(), schemaEntry.getValue());
			}
		}
		
		return schemaChain;
	}
	
	public SortedMap<String, TypeChain> getEntityTypes(SchemaName schemaName) {
		return this.getTypeChains(schemaName, TypeChain.TypeTag.ENTITY);
	}
	
	public SortedMap<String, TypeChain> getComplexTypes(SchemaName schemaName) {
		return this.getTypeChains(schemaName, TypeChain.TypeTag.COMPLEX);
	}
	
	public SortedMap<String, Node> getEnumTypes(SchemaName schemaName) {
		return this.getTypeNodes(schemaName, TypeChain.TypeTag.ENUM);
	}
	
	public SortedMap<String, Node> getPrimitiveTypes(SchemaName schemaName) {
		return this.getTypeNodes(schemaName, TypeChain.TypeTag.PRIMITIVE);
	}
	
	/**
	 * Walks the inheritance chain in ascending order, so a type redefined in a later version
	 * replaces the earlier chain under the same unqualified name.
	 */
	protected SortedMap<String, TypeChain> getTypeChains(SchemaName schemaName, TypeChain.TypeTag typeTag) {
		Objects.requireNonNull(schemaName, "schemaName");
		Objects.requireNonNull(typeTag, "typeTag");
		
		SortedMap<String, TypeChain> typeChains = new TreeMap<>(); //A map of type name (without schema name) to TypeChain
		
		// Iterate down the schema inheritance chain and build up all the chains
		for(Map.Entry<SchemaName, Node> schemaEntry : this.getSchemaInheritanceChain(schemaName).entrySet()) {
			// Go through the types
			for(Node typeNode : this.getChildNodesByTagName(schemaEntry.getValue(), typeTag.getTagName())) {
				// Get type name
				TypeName typeName = new TypeName(schemaName, this.getAttributeValue(typeNode, "Name"));
				
				// Create or update type chain
				typeChains.put(typeName.getTypeName(), new TypeChain(this, typeTag, typeName, typeNode));	// This will have replaced any previous type chain with that typename
			}
		}
		
		return typeChains;
	}
	
	protected SortedMap<String, Node> getTypeNodes(SchemaName schemaName, TypeChain.TypeTag typeTag) {
		Objects.requireNonNull(schemaName, "schemaName");
		Objects.requireNonNull(typeTag, "typeTag");
		
		SortedMap<String, Node> typeNodes = new TreeMap<>();	//map of type name (without schema name) to type node
		
		// Iterate down the schema inheritance chain and collect all the type nodes
		for(Map.Entry<SchemaName, Node> schemaEntry : this.getSchemaInheritanceChain(schemaName).entrySet()) {
			// Go through the types
			for(Node typeNode : this.getChildNodesByTagName(schemaEntry.getValue(), typeTag.getTagName())) {
				// Get type name
				String typeName = this.getAttributeValue(typeNode, "Name");
				
				// Create or update type node
				typeNodes.put(typeName, typeNode);	// This will have replaced any previous type node with that type name
			}
		}
		
		return typeNodes;
	}
	
	/**
	 * Unlike types, actions come only from the exact schema, with no inheritance chain. An unknown
	 * schema yields an empty map, never null.
	 */
	protected SortedMap<String, Node> getActions(SchemaName schemaName) {
		Objects.requireNonNull(schemaName, "schemaName");
		
		SortedMap<String, Node> actionNodes = new TreeMap<>(); 	//map of action name (without schema name) to action node
		
		// Get schema
		Node schemaNode = this.getSchema(schemaName);
		if(schemaNode != null) {
			// Go through the actions
			for(Node actionNode : this.getChildNodesByTagName(schemaNode, "Action")) {
				// Get action name
				String actionName = this.getAttributeValue(actionNode, "Name");
				
				// Create or update action node
				actionNodes.put(actionName, actionNode);	// This will have replaced any previous action node with that action name
			}
			
			return actionNodes;
		}
		else {
			return actionNodes;
		}
	}
	
	/**
	 * Returns null when no schema with that base name was loaded, which includes all Org.OData
	 * schemas.
	 */
	public SchemaName getLatestSchemaVersion(String baseSchemaName) {
		return this.latestSchemaVersions.get(baseSchemaName);
	}
	
}
