package info.melrelor.redfish.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.melrelor.redfish.format.DefinitionNotFoundException;
import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.InvalidPropertyDataException;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A property parser.
 */
public class PropertyParser {

	/**
	 * Name of the actions property
	 */
	public static final String ACTIONS_PROPERTY_NAME = "Actions";

	/**
	 * Name of the links property
	 */
	public static final String LINKS_PROPERTY_NAME = "Links";

	/**
	 * Name of the OEM property
	 */
	public static final String OEM_PROPERTY_NAME = "Oem";

	/**
	 * Name of the OEM ID property
	 */
	public static final String OEM_ID = "EID_47597";

	/**
	 * Holds all JSON files by their location
	 */
	private Map<String, JsonObject> jsonData;

	/**
	 * Holds all CSDL files by their location
	 */
	protected Map<String, Document> csdlData;

	/**
	 * The namespaces to parse
	 */
	private Map<String, Namespace> namespaces;

	/**
	 * The namespaces solely representing the OEM definition extensions
	 */
	protected Map<String, Namespace> oemNamespaces;

	/**
	 * The filter parser.
	 */
	protected FilterParser filterParser;

	/**
	 * The operations parser.
	 */
	protected OperationsParser operationsParser;

	/**
	 * Creates an instance of {@link PropertyParser}.
	 *
	 * @param jsonData         Holds all JSON files by their location
	 * @param csdlData         Holds all CSDL files by their location
	 * @param namespaces       The namespaces
	 * @param oemNamespaces    The OEM namespaces
	 * @param filterParser     The filter parser
	 * @param operationsParser The operations parser
	 */
	public PropertyParser(final Map<String, JsonObject> jsonData, final Map<String, Document> csdlData,
			final Map<String, Namespace> namespaces, final Map<String, Namespace> oemNamespaces,
			final FilterParser filterParser, final OperationsParser operationsParser) {
		this.jsonData = jsonData;
		this.csdlData = csdlData;
		this.namespaces = namespaces;
		this.oemNamespaces = oemNamespaces;
		this.filterParser = filterParser;
		this.operationsParser = operationsParser;
	}

	/**
	 * Processes parsing the entities and their properties.
	 */
	protected void parse() {
		for (Map.Entry<String, Namespace> namespaceEntry : namespaces.entrySet()) {
			String namespaceFullName = namespaceEntry.getKey();
			Namespace namespace = namespaceEntry.getValue();

			processNamespaceDefinitions(namespaceFullName, namespace);
		}

		// This runs after all namespaces are parsed, because the OEM steps look up entity Oem,
		// Links and Actions properties created there.
		processOemNamespaces();
	}

	/**
	 * Processes all definitions of a namespace.
	 *
	 * @param namespaceFullName The full name of the namespace to process
	 * @param namespace         The namespace to process (not null)
	 */
	protected void processNamespaceDefinitions(String namespaceFullName, Namespace namespace) {
		JsonObject namespaceMap = jsonData.get(namespaceFullName);
		// Every namespace key needs a JSON document under the same key with a "definitions"
		// object.
		JsonObject definitionsMap = namespaceMap.get("definitions").getAsJsonObject();
		for (Map.Entry<String, JsonElement> definitionEntry : definitionsMap.entrySet()) {
			processDefinitionProperties(definitionEntry.getKey(), definitionEntry.getValue().getAsJsonObject(),
					namespace);
		}
	}

	/**
	 * Parses the properties of a definition.
	 *
	 * @param definitionName The definition to parse
	 * @param definitionMap  The definition to parse (not null)
	 * @param namespace      The namespace of the definition (not null)
	 */
	protected void processDefinitionProperties(String definitionName, JsonObject definitionMap, Namespace namespace) {
		if (definitionMap.has("anyOf")) {
			JsonArray anyOfArray = definitionMap.get("anyOf").getAsJsonArray();
			// Only the last anyOf entry of a definition is used for its properties; the earlier
			// entries are ignored.
			definitionMap = anyOfArray.get(anyOfArray.size() - 1).getAsJsonObject();
		}

		if (!definitionMap.has("properties")) {
			return;
		}

		// The definition must already exist in the namespace as a ComplexDefinition. Properties
		// are added to it, not created here.
		ComplexDefinition containingDefinition = (ComplexDefinition) namespace.get(definitionName);

		JsonObject propertiesMap = definitionMap.get("properties").getAsJsonObject();

		for (Map.Entry<String, JsonElement> propertyEntry : propertiesMap.entrySet()) {
			String propertyName = propertyEntry.getKey();

			// Navigation link annotations are skipped; they are not parsed as properties.
			if (propertyName.endsWith("@odata.navigationLink")) {
				continue;
			}

			JsonObject propertyMap = propertyEntry.getValue().getAsJsonObject();

			Property property = parseProperty(propertyName, propertyMap, containingDefinition, namespace);

			if (property == null) {
				throw new InvalidPropertyDataException("Invalid property data! Property could not be parsed!",
						propertyMap);
			}

			containingDefinition.put(propertyName, property);
		}
	}

	/**
	 * Parses a property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null)
	 * @param container    The container of the property to parse (not null)
	 * @param context      The context object for the parsing (not null)
	 * @return The parsed property (not null)
	 */
	protected Property parseProperty(String propertyName, JsonObject propertyMap, IPropertyContainer container,
			Namespace context) {
		boolean nullable = false;
		String reference = null;
		if (propertyMap.has("anyOf")) {
			JsonArray anyOfArray = propertyMap.get("anyOf").getAsJsonArray();
			for (JsonElement anyOfElement : anyOfArray) {
				JsonObject anyOfMap = anyOfElement.getAsJsonObject();
				if (anyOfMap.has("type") && anyOfMap.get("type").getAsString().equals("null")) {
					nullable = true;
				} else if (anyOfMap.has("$ref")) {
					reference = anyOfMap.get("$ref").getAsString();
				} else {
					// Any anyOf entry that is neither the null type nor a $ref replaces the map
					// used for the rest of the parsing. When there are several such entries, the
					// last one wins.
					propertyMap = anyOfMap;
				}
			}
		}

		Property property = null;
		if (propertyMap.has("$ref") || (reference != null)) {
			if (propertyMap.has("$ref")) {
				reference = propertyMap.get("$ref").getAsString();
			}

			// Properties inside a container named "Actions" are parsed as actions, which reads
			// their parameters from CSDL. The "Oem" entry there is an ordinary reference.
			if (container.getName().equals(ACTIONS_PROPERTY_NAME) && !propertyName.equals(OEM_PROPERTY_NAME)) {
				property = parseReferencingActionProperty(propertyName, propertyMap, container, nullable, reference,
						context);
			} else {
				property = parseReferencingProperty(propertyName, propertyMap, container, nullable, reference, context);
			}
		} else if (!propertyMap.has("type")) {
			throw new InvalidPropertyDataException("Invalid property data! Neither '$ref' nor 'type' is present!",
					propertyMap);
		} else {
			List<String> types = new ArrayList<>();
			if (propertyMap.get("type").isJsonArray()) {
				JsonArray typeArray = propertyMap.get("type").getAsJsonArray();
				for (JsonElement typeElement : typeArray) {
					String typeName = typeElement.getAsString();
					if (typeName.equals("null")) {
						nullable = true;
					} else {
						types.add(typeName);
					}
				}
			} else {
				types.add(propertyMap.get("type").getAsString());
			}

			// This list is empty when the type array holds only "null".
			if (types.size() == 0) {
				throw new InvalidPropertyDataException("Invalid property data! No valid type is defined!", propertyMap);
			} else if (types.contains("string") && propertyMap.has("enum")) {
				property = parseEnumProperty(propertyName, propertyMap, container, nullable, types);
			} else if (types.contains("boolean") || types.contains("number") || types.contains("integer") || types.contains("string")) {
				property = parsePrimitiveProperty(propertyName, propertyMap, container, nullable, types);
			} else if (types.contains("object")) {
				property = parseComplexProperty(propertyName, propertyMap, container, nullable, types, context);
			} else if (types.contains("array")) {
				property = parseArrayProperty(propertyName, propertyMap, container, nullable, types, context);
			} else {
				// No parser exists for the given types
				throw new NotImplementedException(
						"No property for types " + Arrays.toString(types.toArray(new String[] {})) + " is implemented!");
			}
		}

		// For arrays this lookup runs twice: once in the recursive call for the items, and again
		// here after the array-level info and flag are set. The later state wins.
		PropertyState state = filterParser.lookupPropertyState(property);
		property.setState(state);

		return property;
	}

	/**
	 * Parses a referencing action type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param reference    The reference to the definition to link (not null, not
	 *                     empty)
	 * @param context      The context object for the parsing (not null)
	 * @return The parsed property (not null)
	 */
	protected ReferencingActionProperty parseReferencingActionProperty(String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable, String reference, Namespace context) {
		ReferencingActionProperty property = new ReferencingActionProperty(filterParser);
		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);

		Definition referencedDefinition = UriResolver.resolveUri(reference, context, namespaces);
		property.setReferencedDefinition(referencedDefinition);

		// An action property name such as "#ComputerSystem.Reset" splits into namespace
		// "ComputerSystem" (the leading '#' is stripped) and action "Reset". Any middle parts are
		// ignored.
		String[] location = StringUtils.split(propertyName, '.');
		String namespaceName = StringUtils.stripStart(location[0], "#");
		String actionName = location[location.length - 1];
		// csdlData is keyed by the bare namespace name, without the '#'.
		Node actionNode = XmlTraverser.getNode(csdlData.get(namespaceName), "Action", actionName);
		List<Node> paramNodes = XmlTraverser.getNodes(actionNode, "Parameter");

		// Leading parameters named after the namespace are binding parameters and are skipped.
		// firstParameter flips only at the first other name, so a later parameter with that name
		// is kept.
		boolean firstParameter = true;
		for (Node paramNode : paramNodes) {
			String paramName = XmlTraverser.getAttributeValue(paramNode, "Name");
			if (firstParameter) {
				if (paramName.equals(namespaceName)) {
					continue;
				} else {
					firstParameter = false;
				}
			}
			if (namespaceName.startsWith("StorageService") && actionName.equals("SetEncryptionKey")) {
				// The Storage parameter of StorageService.SetEncryptionKey is skipped
				if (paramName.equals("Storage")) {
					continue;
				}
			}

			addActionParameterToProperty(property, paramNode);
		}

		Response response = operationsParser.lookupActionPropertyResponse(property);
		property.setResponse(response);

		return property;
	}

	/**
	 * Add a parameter of an action to a property.
	 *
	 * @param container The container to add the parameter to (not null)
	 * @param paramNode The parameter to add (not null)
	 */
	protected void addActionParameterToProperty(ReferencingActionProperty container, Node paramNode) {
		String paramName = XmlTraverser.getAttributeValue(paramNode, "Name");
		String paramType = XmlTraverser.getAttributeValue(paramNode, "Type");
		String nullableAttributeValue = XmlTraverser.getAttributeValue(paramNode, "Nullable");
		// Both "true" (any case) and an empty value count as nullable; any other value makes the
		// parameter required on create.
		boolean paramNullable = "true".equalsIgnoreCase(nullableAttributeValue)
				|| "".equalsIgnoreCase(nullableAttributeValue);

		List<Node> annotationNodes = XmlTraverser.getNodes(paramNode, "Annotation");
		String paramDescription = null;
		String paramLongDescription = null;
		for (Node annotationNode : annotationNodes) {
			String annotationTerm = XmlTraverser.getAttributeValue(annotationNode, "Term");
			String annotationValue = XmlTraverser.getAttributeValue(annotationNode, "String");
			if (annotationTerm.equalsIgnoreCase("OData.Description")) {
				paramDescription = annotationValue;
			} else if (annotationTerm.equalsIgnoreCase("OData.LongDescription")) {
				paramLongDescription = annotationValue;
			}
		}

		Property paramProperty = null;

		boolean collection = false;
		if (paramType.startsWith("Collection")) {
			collection = true;
			// "Collection(" is 11 characters and the end index -1 drops the closing parenthesis,
			// so "Collection(Edm.String)" becomes "Edm.String". The element type then goes through
			// the same mapping, and setArray(collection) marks the result as an array.
			paramType = StringUtils.substring(paramType, 11, -1);
		}
		// Edm.Decimal and Edm.Double become strings with a format, not numbers. Edm.Int64 is the
		// only Edm type mapped to "number".
		if (paramType.equalsIgnoreCase("Edm.Boolean")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("boolean");
			((PrimitiveProperty) paramProperty).setTypes(types);
		} else if (paramType.equalsIgnoreCase("Edm.DateTimeOffset")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("string");
			((PrimitiveProperty) paramProperty).setTypes(types);
			((PrimitiveProperty) paramProperty).setFormat("date-time");
		} else if (paramType.equalsIgnoreCase("Edm.Decimal")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("string");
			((PrimitiveProperty) paramProperty).setTypes(types);
			((PrimitiveProperty) paramProperty).setFormat("decimal");
		} else if (paramType.equalsIgnoreCase("Edm.Double")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("string");
			((PrimitiveProperty) paramProperty).setTypes(types);
			((PrimitiveProperty) paramProperty).setFormat("double");
		} else if (paramType.equalsIgnoreCase("Edm.Guid")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("string");
			((PrimitiveProperty) paramProperty).setTypes(types);
			((PrimitiveProperty) paramProperty)
					.setPattern("([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})");
		} else if (paramType.equalsIgnoreCase("Edm.Int64")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("number");
			((PrimitiveProperty) paramProperty).setTypes(types);
		} else if (paramType.equalsIgnoreCase("Edm.String")) {
			paramProperty = new PrimitiveProperty(filterParser);
			List<String> types = new ArrayList<>(1);
			types.add("string");
			((PrimitiveProperty) paramProperty).setTypes(types);
		} else if (paramType.startsWith("Edm.")) {
			throw new NotImplementedException("The paramter type '" + paramType + "' is not yet implemented!");
		} else {
			// A type "A.B" resolves to namespace "A", definition "B". A type "A.B.C" resolves to
			// namespace "A.B", definition "C".
			String[] paramLocation = StringUtils.split(paramType, '.');
			String paramNamespaceName = paramLocation[0];
			String paramDefinitionName = paramLocation[paramLocation.length - 1];
			if (paramLocation.length == 3) {
				paramNamespaceName += "." + paramLocation[1];
			}
			Definition paramReferenceDefinition = namespaces.get(paramNamespaceName).get(paramDefinitionName);
			if (paramReferenceDefinition == null) {
				throw new DefinitionNotFoundException("Definition could not be found!", paramDefinitionName,
						namespaces.get(paramNamespaceName));
			}
			paramProperty = new ReferencingProperty(filterParser);
			((ReferencingProperty) paramProperty).setReferencedDefinition(paramReferenceDefinition);
		}
		paramProperty.setName(paramName);
		paramProperty.setContainer(container);
		// Action parameters are never readonly or required; requiredOnCreate is the inverse of
		// nullable.
		paramProperty.setReadonly(false);
		paramProperty.setNullable(paramNullable);
		paramProperty.setRequired(false);
		paramProperty.setRequiredOnCreate(!paramNullable);
		paramProperty.setDescription(paramDescription);
		paramProperty.setLongDescription(paramLongDescription);
		paramProperty.setArray(collection);
		container.put(paramName, paramProperty);
	}

	/**
	 * Parses a referencing type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null, not empty)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param reference    The reference to the definition to link (not null, not
	 *                     empty)
	 * @param context      The context object for the parsing (not null)
	 * @return The parsed property (not null)
	 */
	protected ReferencingProperty parseReferencingProperty(String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable, String reference, Namespace context) {
		ReferencingProperty property = new ReferencingProperty(filterParser);
		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);

		Definition referencedDefinition = UriResolver.resolveUri(reference, context, namespaces);
		property.setReferencedDefinition(referencedDefinition);

		return property;
	}

	/**
	 * Parses an enum type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param types        The list of valid types
	 * @return The parsed property (not null)
	 */
	protected EnumProperty parseEnumProperty(String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable, List<String> types) {
		// A "null" type has already been removed, so ["string", "null"] is still accepted as a
		// single-type enum.
		if (types.size() > 1) {
			throw new InvalidPropertyDataException(
					"Invalid property data! A multi type property shall not contain an enum type!", propertyMap);
		}

		EnumProperty property = new EnumProperty(filterParser);
		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);

		JsonArray enumNameArray = propertyMap.get("enum").getAsJsonArray();
		JsonObject enumDescriptionMap = null;
		if (propertyMap.has("enumDescriptions")) {
			enumDescriptionMap = propertyMap.get("enumDescriptions").getAsJsonObject();
		}
		JsonObject enumLongDescriptionMap = null;
		if (propertyMap.has("enumLongDescriptions")) {
			enumLongDescriptionMap = propertyMap.get("enumLongDescriptions").getAsJsonObject();
		}

		for (JsonElement enumNameElement : enumNameArray) {
			EnumDescription enumDescription = new EnumDescription();

			String enumName = enumNameElement.getAsString();

			if ((enumDescriptionMap != null) && enumDescriptionMap.has(enumName)) {
				enumDescription.setDescription(enumDescriptionMap.get(enumName).getAsString());
			}

			if ((enumLongDescriptionMap != null) && enumLongDescriptionMap.has(enumName)) {
				enumDescription.setLongDescription(enumLongDescriptionMap.get(enumName).getAsString());
			}

			property.putEnumItem(enumName, enumDescription);
		}

		return property;
	}

	/**
	 * Parses a primitive type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null, not empty)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param types        The list of valid types
	 * @return The parsed property (not null)
	 */
	protected PrimitiveProperty parsePrimitiveProperty(String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable, List<String> types) {
		PrimitiveProperty property = new PrimitiveProperty(filterParser);

		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);
		property.setTypes(types);

		if (propertyMap.has("units")) {
			property.setUnits(propertyMap.get("units").getAsString());
		}

		if (propertyMap.has("minimum")) {
			property.setMinimum(propertyMap.get("minimum").getAsInt());
		}

		if (propertyMap.has("maximum")) {
			property.setMaximum(propertyMap.get("maximum").getAsInt());
		}

		if (propertyMap.has("pattern")) {
			property.setPattern(propertyMap.get("pattern").getAsString());
		}

		if (propertyMap.has("format")) {
			property.setFormat(propertyMap.get("format").getAsString());
		}

		return property;
	}

	/**
	 * Parses a complex type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null, not empty)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param types        The list of valid types
	 * @param context      The context object for the parsing
	 * @return The parsed property (not null)
	 */
	protected ComplexProperty parseComplexProperty(String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable, List<String> types, Namespace context) {
		if (types.size() > 1) {
			throw new InvalidPropertyDataException(
					"Invalid property data! A multi type property shall not contain an object type!", propertyMap);
		}

		// Object properties without their own "properties" map are rejected instead of being
		// treated as free-form.
		if (!propertyMap.has("properties")) {
			throw new InvalidPropertyDataException(
					"Invalid property data! An object property must contain a 'properties' map!", propertyMap);
		}

		ComplexProperty property = new ComplexProperty(filterParser);
		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);

		// This is true only when the key is present and its value is true.
		property.setAdditionalProperties(propertyMap.has("additionalProperties")
				&& propertyMap.get("additionalProperties").getAsBoolean());

		// The required lists must be filled before the nested properties are parsed.
		// addGenericPropertyInfo reads container.getRequiredProperties() while each nested
		// property is built, so moving this loop below would leave every nested property not
		// required.
		if (propertyMap.has("required")) {
			JsonArray requiredPropertyNameArray = propertyMap.get("required").getAsJsonArray();
			for (JsonElement requiredPropertyNameElement : requiredPropertyNameArray) {
				property.addRequiredProperties(requiredPropertyNameElement.getAsString());
			}
		}
		if (propertyMap.has("requiredOnCreate")) {
			JsonArray requiredOnCreatePropertyNameArray = propertyMap.get("requiredOnCreate").getAsJsonArray();
			for (JsonElement requiredOnCreatePropertyNameElement : requiredOnCreatePropertyNameArray) {
				property.addRequiredOnCreateProperties(requiredOnCreatePropertyNameElement.getAsString());
			}
		}

		JsonObject nestedPropertiesMap = propertyMap.get("properties").getAsJsonObject();
		for (Map.Entry<String, JsonElement> nestedPropertyEntry : nestedPropertiesMap.entrySet()) {
			String nestedPropertyName = nestedPropertyEntry.getKey();

			if (nestedPropertyName.endsWith("@odata.navigationLink")) {
				continue;
			}

			JsonObject nestedPropertyMap = nestedPropertyEntry.getValue().getAsJsonObject();
			Property nestedProperty = parseProperty(nestedPropertyName, nestedPropertyMap, property, context);

			if (nestedProperty == null) {
				throw new InvalidPropertyDataException("Invalid property data! Property could not be parsed!",
						nestedPropertyMap);
			}

			property.put(nestedPropertyName, nestedProperty);
		}

		return property;
	}

	/**
	 * Parses an array type property.
	 *
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null, not empty)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 * @param types        The list of valid types
	 * @param context      The context object for the parsing
	 * @return The parsed property (not null)
	 */
	protected Property parseArrayProperty(String propertyName, JsonObject propertyMap, IPropertyContainer container,
			boolean nullable, List<String> types, Namespace context) {
		if (types.size() > 1) {
			throw new InvalidPropertyDataException(
					"Invalid property data! A multi type property shall not contain an array type!", propertyMap);
		}

		// Without "items" the element type is unknown, so the array is rejected.
		if (!propertyMap.has("items")) {
			throw new InvalidPropertyDataException(
					"Invalid property data! An array property must contain a 'items' map!", propertyMap);
		}

		JsonObject itemsMap = propertyMap.get("items").getAsJsonObject();
		// The array reuses the property parsed from its "items" map rather than wrapping it.
		// addGenericPropertyInfo then overwrites name, container, readonly, nullable, required and
		// descriptions from the array's own map. Item-level values such as readonly are lost
		// unless the array repeats them.
		Property property = parseProperty(propertyName, itemsMap, container, context);
		addGenericPropertyInfo(property, propertyName, propertyMap, container, nullable);
		property.setArray(true);

		return property;
	}

	/**
	 * Adds generic info to a property
	 *
	 * @param property     The property to add to
	 * @param propertyName The name of the property to parse
	 * @param propertyMap  The property to parse (not null, not empty)
	 * @param container    The container of the property to parse (not null)
	 * @param nullable     True, if this property is nullable
	 */
	protected void addGenericPropertyInfo(Property property, String propertyName, JsonObject propertyMap,
			IPropertyContainer container, boolean nullable) {
		property.setName(propertyName);
		property.setContainer(container);
		// When "readonly" is absent, the property is writable.
		property.setReadonly(propertyMap.has("readonly") && propertyMap.get("readonly").getAsBoolean());
		property.setNullable(nullable);
		// Required flags come from the container's lists at the moment of parsing, so a container
		// must fill them first.
		property.setRequired(container.getRequiredProperties().contains(propertyName));
		property.setRequiredOnCreate(container.getRequiredOnCreateProperties().contains(propertyName));

		if (propertyMap.has("deprecated")) {
			property.setDeprecated(propertyMap.get("deprecated").getAsString());
		}

		if (propertyMap.has("description")) {
			property.setDescription(propertyMap.get("description").getAsString());
		}

		if (propertyMap.has("longDescription")) {
			property.setLongDescription(propertyMap.get("longDescription").getAsString());
		}
	}

	/**
	 * Processes the OEM extension definitions.
	 */
	protected void processOemNamespaces() {
		ComplexProperty oemActionExtensionProperty = new ComplexProperty(filterParser);
		oemActionExtensionProperty.setName(OEM_ID);

		for (Map.Entry<String, Namespace> oemNamespaceEntry : oemNamespaces.entrySet()) {
			for (Map.Entry<String, Definition> oemDefinitionEntry : oemNamespaceEntry.getValue().entrySet()) {
				// Enum definitions are skipped. Every other OEM definition is cast to
				// ComplexDefinition.
				if (oemDefinitionEntry.getValue() instanceof EnumDefinition) {
					continue;
				}

				Node actionNode = XmlTraverser.getNode(csdlData.get(oemNamespaceEntry.getKey()), "Action",
						oemDefinitionEntry.getKey());
				// A definition with a matching Action element in its namespace's CSDL is an action
				// extension. All others extend an entity's Oem property.
				if (actionNode != null) {
					processOemAction((ComplexDefinition) oemDefinitionEntry.getValue(), actionNode);
				} else {
					processOemDefinition((ComplexDefinition) oemDefinitionEntry.getValue());
				}
			}
		}
	}

	/**
	 * Processes an OEM extension definition.
	 *
	 * @param oemDefinition The OEM definition to process (not null)
	 */
	protected void processOemDefinition(ComplexDefinition oemDefinition) {
		// An OEM definition named "A" extends the Oem property of entity "A". "A.B" extends the
		// Oem property nested in property "B" of entity "A". Further parts are ignored.
		final String[] oemPropertyLocation = StringUtils.split(oemDefinition.getName(), '.');
		String entityName = oemPropertyLocation[0];
		String entityPropertyName = null;
		if (oemPropertyLocation.length > 1) {
			entityPropertyName = oemPropertyLocation[1];
		}

		// OEM definitions whose entity has no namespace or no definition of the same name are
		// skipped without error.
		Namespace namespace = namespaces.get(entityName);
		if (namespace == null) {
			return;
		}
		ComplexDefinition entityDefinition = (ComplexDefinition) namespace.get(entityName);
		if (entityDefinition == null) {
			return;
		}

		ComplexProperty entityOemProperty = null;
		if (entityPropertyName == null) {
			entityOemProperty = (ComplexProperty) entityDefinition.get(OEM_PROPERTY_NAME).getPropertyInfo();
		} else {
			entityOemProperty = (ComplexProperty) ((ComplexProperty) entityDefinition.get(entityPropertyName)
					.getPropertyInfo()).get(OEM_PROPERTY_NAME).getPropertyInfo();
			// The nested Oem property is re-parented to its enclosing property, so the Links
			// lookup below searches that property's map and not the entity's.
			entityOemProperty.setContainer((ComplexProperty) entityDefinition.get(entityPropertyName).getPropertyInfo());
		}

		ComplexProperty entityLinksOemProperty = null;
		if (entityOemProperty.getContainer().containsKey(LINKS_PROPERTY_NAME)) {
			ComplexProperty entityLinksProperty = (ComplexProperty) entityOemProperty.getContainer()
					.get(LINKS_PROPERTY_NAME).getPropertyInfo();
			if (entityLinksProperty.containsKey(OEM_PROPERTY_NAME)) {
				entityLinksOemProperty = (ComplexProperty) entityLinksProperty.get(OEM_PROPERTY_NAME).getPropertyInfo();
			}
		}

		ComplexProperty oemExtensionProperty = oemDefinition.toProperty();
		oemExtensionProperty.setName(OEM_ID);
		Property oemLinkExtensionProperty = null;
		// Links are moved out of the extension only when the entity has a Links.Oem property to
		// receive them. Otherwise they stay inside the extension.
		if (oemExtensionProperty.containsKey(LINKS_PROPERTY_NAME) && entityLinksOemProperty != null) {
			oemLinkExtensionProperty = oemExtensionProperty.remove(LINKS_PROPERTY_NAME);
			oemLinkExtensionProperty.setName(OEM_ID);
		}

		// An extension with no entries also counts as having only removed entries, so, as with the
		// links below, it is not attached.
		boolean oemExtensionPropertyHasOnlyRemovedEntries = true;
		for (Property p : oemExtensionProperty.values()) {
			if (!p.getState().equals(PropertyState.Removed)) {
				oemExtensionPropertyHasOnlyRemovedEntries = false;
			}
		}

		if (!oemExtensionProperty.isEmpty() && !oemExtensionPropertyHasOnlyRemovedEntries) {
			entityOemProperty.put(OEM_ID, oemExtensionProperty);
			oemExtensionProperty.setContainer(entityOemProperty);
			for (Property oemExtensionPropertyProperty : oemExtensionProperty.values()) {
				oemExtensionPropertyProperty.setContainer(oemExtensionProperty);
			}
			// The Oem property and, for the nested case, the enclosing property are put back under
			// their keys so the containers hold the updated objects.
			entityOemProperty.getContainer().put(OEM_PROPERTY_NAME, entityOemProperty);
			if (entityOemProperty.getContainer() instanceof ComplexProperty) {
				((ComplexProperty) entityOemProperty.getContainer()).getContainer().put(entityPropertyName,
						(ComplexProperty) entityOemProperty.getContainer());
			}
		}

		if (oemLinkExtensionProperty != null) {
			boolean oemLinkExtensionPropertyHasOnlyRemovedEntries = true;
			for (Property p : ((ComplexProperty) oemLinkExtensionProperty.getPropertyInfo()).values()) {
				if (!p.getState().equals(PropertyState.Removed)) {
					oemLinkExtensionPropertyHasOnlyRemovedEntries = false;
				}
			}

			// An empty link extension counts as having only removed entries, so it is not
			// attached.
			if (!oemLinkExtensionPropertyHasOnlyRemovedEntries) {
				entityLinksOemProperty.put(OEM_ID, oemLinkExtensionProperty);
				oemLinkExtensionProperty.setContainer(entityLinksOemProperty);
				entityLinksOemProperty.getContainer().put(OEM_PROPERTY_NAME, entityLinksOemProperty);
			}
		}
	}

	/**
	 * Processes an OEM extension action.
	 *
	 * @param oemDefinition The OEM definition to process (not null)
	 * @param actionNode    The action node to process (not null)
	 */
	protected void processOemAction(ComplexDefinition oemDefinition, Node actionNode) {
		String bound = XmlTraverser.getAttributeValue(actionNode, "IsBound");
		// The attribute must be present and equal "true" in any case.
		if ((bound == null) || !bound.equalsIgnoreCase("true")) {
			throw new InvalidOemActionException("The IsBound Attribute has to be set and set to true!", oemDefinition,
					actionNode);
		}

		List<Node> paramNodes = XmlTraverser.getNodes(actionNode, "Parameter");
		if ((paramNodes == null) || paramNodes.isEmpty()) {
			throw new InvalidOemActionException(
					"The action has no parameters! At least the binding parameter has to be defined.", oemDefinition,
					actionNode);
		}

		// The first parameter is the binding parameter. Its Name must be both a namespace key and
		// the name of an entity definition in that namespace.
		Node bindingParamNode = paramNodes.get(0);
		String entityName = XmlTraverser.getAttributeValue(bindingParamNode, "Name");
		Namespace entityNamespace = namespaces.get(entityName);
		if (entityNamespace == null) {
			throw new InvalidOemActionException("The binding parameter of the action referrs to no valid namespace!.",
					oemDefinition, actionNode);
		}
		ComplexDefinition entityDefinition = (ComplexDefinition) entityNamespace.get(entityName);
		if (entityDefinition == null) {
			throw new InvalidOemActionException("The binding parameter of the action referrs to no valid entity!.",
					oemDefinition, actionNode);
		}

		ComplexProperty entityActionsProperty = null;
		ComplexProperty entityOemActionsProperty = null;
		if (entityDefinition.containsKey(ACTIONS_PROPERTY_NAME)) {
			entityActionsProperty = (ComplexProperty) entityDefinition.get(ACTIONS_PROPERTY_NAME).getPropertyInfo();
			if (entityActionsProperty.containsKey(OEM_PROPERTY_NAME)) {
				entityOemActionsProperty = (ComplexProperty) entityActionsProperty.get(OEM_PROPERTY_NAME)
						.getPropertyInfo();
			}
		}
		if ((entityActionsProperty == null) || (entityOemActionsProperty == null)) {
			throw new InvalidOemActionException(
					"The entity reffered by the binding parameter of the action does not allow OEM actions!.",
					oemDefinition, actionNode);
		}

		// The definition's own metadata is kept, but its properties are cleared, so the extension
		// holds only the action property added below.
		ComplexProperty oemExtensionProperty = (ComplexProperty) oemDefinition.toProperty().getPropertyInfo();
		oemExtensionProperty.setName(OEM_ID);
		oemExtensionProperty.clear();

		ReferencingActionProperty property = new ReferencingActionProperty(filterParser);
		// Namespace "X" and definition "Y" give the name "#X.Y", the same shape that
		// parseReferencingActionProperty splits.
		property.setName(String.format("#%1$s.%2$s", entityNamespace.getName(), oemDefinition.getName()));
		property.setContainer(entityOemActionsProperty);
		property.setReadonly(oemDefinition.isReadonly());
		property.setNullable(false);
		property.setRequired(false);
		property.setRequiredOnCreate(false);
		property.setDeprecated(null);
		property.setDescription(oemDefinition.getDescription());
		property.setLongDescription(oemDefinition.getLongDescription());
		property.setReferencedDefinition(oemDefinition);

		boolean firstParameter = true;
		// Unlike parseReferencingActionProperty, a leading parameter is skipped when its name is
		// any known namespace, not only the binding entity's.
		for (Node paramNode : paramNodes) {
			String paramName = XmlTraverser.getAttributeValue(paramNode, "Name");
			if (firstParameter) {
				if (namespaces.containsKey(paramName)) {
					continue;
				} else {
					firstParameter = false;
				}
			}
			addActionParameterToProperty(property, paramNode);
		}

		// The action is attached only when at least one non-binding parameter was added. An action
		// with only a binding parameter is dropped.
		if ((entityActionsProperty != null) && (entityOemActionsProperty != null) && !property.isEmpty()) {
			oemExtensionProperty.put(property.getName(), property);
			entityOemActionsProperty.put(OEM_ID, oemExtensionProperty);
			entityOemActionsProperty.getContainer().put(OEM_PROPERTY_NAME, entityOemActionsProperty);
		}
	}
}
