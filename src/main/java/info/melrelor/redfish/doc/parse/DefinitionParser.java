package info.melrelor.redfish.doc.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.melrelor.redfish.doc.model.EnumDescription;
import info.melrelor.redfish.doc.model.Namespace;
import info.melrelor.redfish.doc.model.Operation;
import info.melrelor.redfish.doc.model.definition.ComplexDefinition;
import info.melrelor.redfish.doc.model.definition.Definition;
import info.melrelor.redfish.doc.model.definition.EnumDefinition;
import info.melrelor.redfish.doc.model.definition.PrimitiveDefinition;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.NotImplementedException;
import org.w3c.dom.Document;

/**
 * The base class for parsing and linking ODATA definitions and namespaces.
 *
 */
public class DefinitionParser {

	/**
	 * The Map to look for JSON Data elements.
	 */
	private Map<String, JsonObject> jsonData;
	
	/**
	 * The Map to look for CSDL Data elements (inc. oem elements).
	 */
	protected Map<String, Document> csdlData;
	
	/**
	 * The Map of all namespaces.
	 */
	private Map<String, Namespace> namespaces;

	/**
	 * The lookup for all OEM namespaces.
	 */
	protected Map<String, Namespace> oemNamespaces;
	
	/**
	 * The parser to look up filter data.
	 */
	protected FilterParser filterParser;
	
	/**
	 * The parser to look up oepration data.
	 */
	protected OperationsParser operationsParser;
	
	
	/**
	 * Creates a new DefinitionParser.
	 * 
	 * @param jsonData The map of JSON data
	 * @param csdlData The map of CSDL data
	 * @param namespaces The Map of namespaces
	 * @param oemNamespaces The Map of OEM namespaces
	 * @param filterParser The parser to look up filters
	 * @param operationsParser The parser to look up operations
	 */
	public DefinitionParser(
			final Map<String, JsonObject> jsonData,
			final Map<String, Document> csdlData,
			final Map<String, Namespace> namespaces,
			final Map<String, Namespace> oemNamespaces,
			final FilterParser filterParser,
			final OperationsParser operationsParser) {
		this.jsonData = jsonData;
		this.csdlData = csdlData;
		this.namespaces = namespaces;
		this.oemNamespaces = oemNamespaces;
		this.filterParser = filterParser;
		this.operationsParser = operationsParser;
	}
	
	
	/**
	 * Parses all definitions and sets up the many to many links between namespaces and definitions. 
	 */
	protected void parse() {
		// Parse the definitions
		for (final Entry<String, Namespace> namespaceEntry : this.namespaces.entrySet()) {
			// All namespaces are parsed before any linking starts. Linking resolves $ref targets
			// in other namespaces through this.namespaces, so those targets must already exist.
			this.processNamespaceDefinitions(namespaceEntry.getKey(), namespaceEntry.getValue());
		}
		// Set up the namespace-definition links
		this.linkEntityDefinitions();
	}
	
	
	/**
	 * Processes all definitions of a namespace and sets up the first links between the
	 * namespace and the definitions.
	 * 
	 * @param namespaceFullName The namespace's fully qualified name
	 * @param namespace The namespace to process
	 */
	protected void processNamespaceDefinitions(final String namespaceFullName, final Namespace namespace) {
		// Every key in namespaces needs a JSON entry with a "definitions" object. Without one,
		// this throws.
		final JsonObject namespaceMap = this.jsonData.get(namespaceFullName);
		final JsonObject definitionsMap = namespaceMap.get("definitions").getAsJsonObject();

		for (final Entry<String, JsonElement> definitionEntry : definitionsMap.entrySet()) {
			final String definitionName = definitionEntry.getKey();
			// A null result is still stored under its name. That marks a reference-only definition
			// for the linking pass, which treats null entries as unresolved.
			final Definition definition = this.parseDefinition(definitionName, definitionEntry.getValue().getAsJsonObject(), namespace);
			namespace.put(definitionName, definition);
		}
	}
	
	
	/**
	 * Parses a single definition.
	 * 
	 * @param definitionName The name of the definition
	 * @param definitionMap The JsonObject to process
	 * @param namespace The containing namespace
	 * @return The parsed definition
	 */
	protected Definition parseDefinition(
			final String definitionName,
			JsonObject definitionMap,
			final Namespace namespace) {
		// If there is an anyOf, just take the last item
		// TODO: This is seems correct for now, but it could contain the wrong information
		if (definitionMap.has("anyOf")) {
			// Only the last anyOf branch is parsed here. An empty anyOf array would make the index
			// -1 and throw. If the last branch is a $ref without "type", the result is null and
			// linking later resolves the whole anyOf.
			final JsonArray anyOfArray = definitionMap.get("anyOf").getAsJsonArray();
			definitionMap = anyOfArray.get(anyOfArray.size() - 1).getAsJsonObject();
		}
		// TODO: Empty definition, just set null and forget
		if (definitionMap.size() == 0 || !definitionMap.has("type")) {
			namespace.put(definitionName, null);
			// Definitions without "type" (for example a plain $ref) are left null so that
			// linkEntityDefinition fills them in.
			return null;
		}
		
		// Lookup the type
		final String type = definitionMap.get("type").getAsString();
		Definition definition = null;
		
		// Strings may be enum definitions, if so, look if there is an enum property
		if (type.equals("string") && definitionMap.has("enum")) {
			definition = this.parseEnumDefinition(definitionMap);
		} else if (type.equals("boolean") || type.equals("number") || type.equals("integer") || type.equals("string")) {
			definition = this.parsePrimitiveDefinition(definitionMap, type);
		} else if (type.equals("object")) {
			definition = this.parseComplexDefinition(definitionMap, definitionName);
		} else {
			// Only boolean, number, integer, string and object are handled. Any other type, such
			// as array, aborts the whole parse.
			throw new NotImplementedException(String.format("The type '%1$s' is not yet implemented!", type));
		}
		
		if (definition != null) {
			// Name, namespace, readonly and descriptions are set here for every kind, not in the
			// type-specific parsers.
			this.addGenericDefinitionInfo(definition, definitionName, definitionMap, namespace);
		}
		
		return definition;
	}
	
	
	/**
	 * Parses an enum definition, including descriptions and long descriptions of all items.
	 * 
	 * @param definitionMap The current JsonObject
	 * @return The parsed EnumDefinition
	 */
	protected EnumDefinition parseEnumDefinition(final JsonObject definitionMap) {
		final EnumDefinition definition = new EnumDefinition(this.filterParser);
		JsonElement enumNameItem;
		// "enum" must be an array of strings. Both description maps are optional. An enum value
		// missing from them still gets an empty EnumDescription, in array order.
		final JsonArray enumNameArray = definitionMap.get("enum").getAsJsonArray();
		JsonObject enumDescriptionMap = null;
		if (definitionMap.has("enumDescriptions")) {
			enumDescriptionMap = definitionMap.get("enumDescriptions").getAsJsonObject();
		}
		JsonObject enumLongDescriptionMap = null;
		if (definitionMap.has("enumLongDescriptions")) {
			enumLongDescriptionMap = definitionMap.get("enumLongDescriptions").getAsJsonObject();
		}
		
		// Parse all enum value items
		for (final Iterator<JsonElement> enumNameIt = enumNameArray.iterator(); enumNameIt.hasNext();) {
			final EnumDescription enumDescription = new EnumDescription();
			enumNameItem = enumNameIt.next();
			final String enumName = enumNameItem.getAsString();
			if (enumDescriptionMap != null && enumDescriptionMap.has(enumName)) {
				enumDescription.setDescription(enumDescriptionMap.get(enumName).getAsString());
			}
			if (enumLongDescriptionMap != null && enumLongDescriptionMap.has(enumName)) {
				enumDescription.setLongDescription(enumLongDescriptionMap.get(enumName).getAsString());
			}
			definition.putEnumItem(enumName, enumDescription);
		}
		return definition;
	}
	
	
	/**
	 * Parses a primitive definition.
	 * 
	 * @param definitionMap The JsonObject to process
	 * @param type The basic data type (boolean, number, integer or string)
	 * @return The parsed primitive definition
	 */
	protected PrimitiveDefinition parsePrimitiveDefinition(final JsonObject definitionMap, final String type) {
		final PrimitiveDefinition definition = new PrimitiveDefinition(this.filterParser);
		definition.setType(type);
		if (definitionMap.has("units")) {
			definition.setUnits(definitionMap.get("units").getAsString());
		}
		if (definitionMap.has("minimum")) {
			// Bounds are read as int, so a fractional minimum or maximum loses its fraction.
			definition.setMinimum(definitionMap.get("minimum").getAsInt());
		}
		if (definitionMap.has("maximum")) {
			definition.setMaximum(definitionMap.get("maximum").getAsInt());
		}
		if (definitionMap.has("pattern")) {
			definition.setPattern(definitionMap.get("pattern").getAsString());
		}
		if (definitionMap.has("format")) {
			definition.setFormat(definitionMap.get("format").getAsString());
		}
		return definition;
	}
	
	
	/**
	 * Parses a complex definition.
	 * 
	 * @param definitionMap the JsonObject to process
	 * @param definitionName the name of the definition to process
	 * @return the filled complex definition.
	 */
	protected ComplexDefinition parseComplexDefinition(
			final JsonObject definitionMap,
			final String definitionName) {
		final ComplexDefinition definition = new ComplexDefinition(this.filterParser);
		// This is false unless the key is present and true. When present, the value must be a JSON
		// boolean.
		definition.setAdditionalProperties(
				definitionMap.has("additionalProperties") &&
				definitionMap.get("additionalProperties").getAsBoolean());
		
		// Parse the requiredProperties
		if (definitionMap.has("required")) {
			final JsonArray requiredPropertyNameArray = definitionMap.get("required").getAsJsonArray();
			// Iterate the property names, add the ComplexDefinition
			for (final JsonElement requiredPropertyNameElement : requiredPropertyNameArray) {
				definition.addRequiredProperties(requiredPropertyNameElement.getAsString());
			}
		}
		
		// Parse the requiredOnCreate
		if (definitionMap.has("requiredOnCreate")) {
			final JsonArray requiredOnCreatePropertyNameArray = definitionMap.get("requiredOnCreate").getAsJsonArray();
			// Iterate the property names, add the ComplexDefinition
			for (final JsonElement requiredOnCreatePropertyNameElement : requiredOnCreatePropertyNameArray) {
				definition.addRequiredOnCreateProperties(requiredOnCreatePropertyNameElement.getAsString());
			}
		}

		// Each Object definition at least allows GET,
		// Lookup if it also allows other operations
		definition.addOperation(Operation.GET);
		//   Lookup operations (POST, PATCH, DELETE)
		final JsonArray operationsArray = this.operationsParser.lookupDefinitionOperations(definitionName);
		if (operationsArray != null) {
			for (final JsonElement operationElement : operationsArray) {
				final String operation = operationElement.getAsString();
				// GET is implicitly set (see above)
				if (operation == null || operation.equalsIgnoreCase("GET")) {
					continue;
				}
				if (operation.equalsIgnoreCase("POST")) {
					definition.addOperation(Operation.POST);
				} else if (operation.equalsIgnoreCase("PATCH")) {
					definition.addOperation(Operation.PATCH);
				} else if  (operation.equalsIgnoreCase("DELETE")) {
					definition.addOperation(Operation.DELETE);
				} else {
					System.out.println(String.format(
						"Warning: The operation '%1$s', which is defined for '%2$s', is not supported.",
						operation,
						definitionName));
				}
			}
		}
		
		return definition;
	}
	
	
	/**
	 * Adds generic definition information to a definition.
	 * 
	 * @param definition the definition to fill. 
	 * @param definitionName the name of the definition
	 * @param definitionMap the JsonObject to process.
	 * @param namespace the namespace this definition belongs to.
	 */
	protected void addGenericDefinitionInfo(
			final Definition definition,
			final String definitionName,
			final JsonObject definitionMap,
			final Namespace namespace) {
		definition.setName(definitionName);
		definition.setNamespace(namespace);
		
		definition.setReadonly(definitionMap.has("readonly") && definitionMap.get("readonly").getAsBoolean());
		
		// Parse the descriptions
		if (definitionMap.has("description")) {
			definition.setDescription(definitionMap.get("description").getAsString());
		}
		if (definitionMap.has("longDescription")) {
			definition.setLongDescription(definitionMap.get("longDescription").getAsString());
		}
	}
	
	
	/**
	 * Links all definitions to their namespaces.
	 */
	protected void linkEntityDefinitions() {
		for (final Entry<String, Namespace> namespaceEntry : this.namespaces.entrySet()) {
			this.linkNamespaceEntityDefinition(namespaceEntry.getKey(), namespaceEntry.getValue());
		}
	}
	
	
	/**
	 * Links all definitions of a namespace to that namespace.
	 * 
	 * @param namespaceFullName the namespace's fully qualified name
	 * @param namespace the namespace
	 */
	protected void linkNamespaceEntityDefinition(final String namespaceFullName, final Namespace namespace) {
		final JsonObject namespaceMap = this.jsonData.get(namespaceFullName);
		final JsonObject definitionsMap = namespaceMap.get("definitions").getAsJsonObject();

		for (final Entry<String, JsonElement> definitionEntry : definitionsMap.entrySet()) {
			this.linkEntityDefinition(definitionEntry.getKey(), definitionEntry.getValue().getAsJsonObject(), namespace);
		}
	}
	
	
	/**
	 * Links a single definition to a namespace.
	 * 
	 * @param definitionName the name of the definition
	 * @param definitionMap the map holding the definition data
	 * @param namespace the namespace to link to
	 */
	protected void linkEntityDefinition(final String definitionName, final JsonObject definitionMap, final Namespace namespace) {
		// If the definition connection was already processed, do nothing
		if (namespace.get(definitionName) != null) {
			// This is only important for the namespace containing the entry definition
			if (this.isEntityNamespace(namespace)) {
				if (namespace.getName().equals(definitionName)) {
					// This is probably the entry definition namespace
					if (namespace.containsKey(definitionName)) {
						final Definition entityDefinition = namespace.get(definitionName);
						if (entityDefinition != null &&
								entityDefinition instanceof ComplexDefinition) {
							// This requires namespace "odata.4.0.0" with an "idRef" definition to
							// be loaded; otherwise this line throws.
							final ComplexDefinition idRefDefinition = (ComplexDefinition) this.namespaces.get("odata.4.0.0").get("idRef");
							// Add the idRefDefinition to the entity definition, so we can later easily lookup the entity's id.
							((ComplexDefinition) entityDefinition).setIdRefDefinition(idRefDefinition);
							namespace.setEntityDefinition((ComplexDefinition) entityDefinition);
						}
					}
				}
			}
			return;
		}
		// An empty definition object carries nothing to link, so its null placeholder is dropped
		// instead of kept.
		if (definitionMap.size() == 0) {
			namespace.remove(definitionName);
			return;
		}
		// We pick the latest Definition,
		// if there are multiple, some may be empty
		// (The version is only chosen, if it is greater than the other candidate's version,
		//  They are equal, if both are empty, therefore the definition is automatically null.)
		Definition latestDefinition = null;
		// Each anyOf branch must carry "$ref". The comparison is strict, so on equal versions the
		// first resolved branch wins.
		if (definitionMap.has("anyOf")) {
			final JsonArray anyOfArray = definitionMap.get("anyOf").getAsJsonArray();
			Definition definition = null;
			for (final JsonElement element : anyOfArray) {
				definition = UriResolver.resolveUri(element.getAsJsonObject().get("$ref").getAsString(), namespace, this.namespaces);
				// The idRef is used for empty definitions, that is why we ignore it here.
				if (definition == null || definition.getName().equals("idRef")) {
					continue;
				}
				if (latestDefinition == null ||
						latestDefinition.getNamespace().getVersion().compareTo(definition.getNamespace().getVersion()) < 0) {
					latestDefinition = definition;
				}
			}
		} else {
			// Without anyOf, a "$ref" key is required here.
			latestDefinition = UriResolver.resolveUri(definitionMap.get("$ref").getAsString(), namespace, this.namespaces);
		}
		// The same Definition object may now sit under keys in several namespaces, which gives the
		// many-to-many link. The entity check compares the resolved definition's name, not the
		// key.
		if (latestDefinition != null) {
			namespace.put(definitionName, latestDefinition);
			
			if (this.isEntityNamespace(namespace)) {
				if (namespace.getName().equals(latestDefinition.getName())) {
					// Our entry's name is identical to the namespace's name
					if (latestDefinition instanceof ComplexDefinition) {
						namespace.setEntityDefinition((ComplexDefinition) latestDefinition);
					}
				}
			}
		} else {
			namespace.remove(definitionName);
		}
	}


	/**
	 * Checks, if the passed namespace is a namespace containing an entry definition.
	 * 
	 * @param namespaceToCheck the namespace to check for.
	 * @return true, if the passed namespace is an entry namespace, false otherwise.
	 */
	protected boolean isEntityNamespace(final Namespace namespaceToCheck) {
		// Each namespace ending with Collection is automatically an entity namespace
		if (namespaceToCheck.getName().endsWith("Collection")) {
			return true;
		}

		// Check, if our namespace is not empty and not a "Resource" namespace
		// (the latter should not be an entity namespace, since
		// @odata.id is not directly present in a resource namespace's definition properties)
		if (namespaceToCheck == null || namespaceToCheck.size() == 0 || namespaceToCheck.getFullName().startsWith("Resource")) {
			return false;
		}

		// Check, if our namespace contains a definition whose name is our namespace's name
		if (!namespaceToCheck.containsKey(namespaceToCheck.getName())) {
			return false;
		}
		final Definition definition = namespaceToCheck.get(namespaceToCheck.getName());
		
		// Check, if the namespace which belongs to the definition we contains the definition
		// and is not null or empty
		if (definition == null) {
			return false;
		}
		// The definition may have been linked in from another namespace. The JSON checks below
		// therefore use that namespace's names, not namespaceToCheck's.
		final Namespace namespace = definition.getNamespace();
		if (namespace == null || namespace.size() == 0) {
			return false;
		}

		// Check, if the JsonMap contains the definition
		final String namespaceFullName = namespace.getFullName();
		final String namespaceName = namespace.getName();
		if (!this.jsonData.containsKey(namespaceFullName)) {
			return false;
		}
		final JsonObject namespaceMap = this.jsonData.get(namespaceFullName);
		if (namespaceMap == null || !namespaceMap.has("definitions")) {
			return false;
		}

		final JsonObject definitionsMap = namespaceMap.get("definitions").getAsJsonObject();
		if (definitionsMap == null || !definitionsMap.has(namespaceName)) {
			return false;
		}
		
		// Check, if the definition defines @odata.id
		if (definitionsMap == null || !definitionsMap.has(namespaceName) || !definitionsMap.get(namespaceName).isJsonObject()
				|| !definitionsMap.get(namespaceName).getAsJsonObject().has("properties") || !definitionsMap.get(namespaceName).getAsJsonObject().get("properties").isJsonObject()
				|| !definitionsMap.get(namespaceName).getAsJsonObject().get("properties").getAsJsonObject().has("@odata.id")) {
			return false;
		}

		// If all conditions were met, our namespace is an entityNamespace
		return true;
	}
}
