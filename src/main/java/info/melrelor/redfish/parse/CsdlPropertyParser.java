/*
 * Builds the property model of Redfish CSDL schemas by reading Property, NavigationProperty,
 * Parameter and Annotation nodes through CsdlInterpreter and turning them into primitive, enum,
 * complex or referencing Property objects inside ComplexDefinitions. The constructor collects each
 * namespace's entity and complex type chains into complexTypes, and parse then runs fixed phases
 * in order: definition properties, actions of unversioned namespaces, the Odata idRef id property,
 * and the OEM namespaces. The OEM phase grafts OEM extension definitions under the Oem properties
 * of the matching entities. FilterParser assigns a PropertyState to parsed properties, and
 * OperationsParser supplies action responses.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.definition.PrimitiveDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class CsdlPropertyParser {

	public static final String ACTIONS_PROPERTY_NAME = "Actions";

	public static final String LINKS_PROPERTY_NAME = "Links";
	public static final String OEM_PROPERTY_NAME = "Oem";

	/**
	 * Name given to every OEM extension property inserted into an entity's Oem or Links.Oem
	 * property.
	 */
	public static final String OEM_ID = "EID_47597";

	protected final CsdlInterpreter csdlInterpreter;

	/**
	 * Looked up with SchemaName values built from unversioned names, and expected to hold an Odata
	 * namespace with Action, idRef, context, id, type and count definitions, which are fetched
	 * without null checks.
	 */
	private final Map<SchemaName, Namespace> namespaces;
	protected final Map<String, Namespace> oemNamespaces;

	protected final FilterParser filterParser;
	protected final OperationsParser operationsParser;

	/**
	 * Per schema, maps a type name to its TypeChain; built once in the constructor and used by
	 * processNamespaceDefinitions and parseComplexProperty.
	 */
	protected final SortedMap<SchemaName, SortedMap<String, TypeChain>> complexTypes;

	public CsdlPropertyParser(CsdlInterpreter csdlInterpreter, Map<SchemaName, Namespace> namespaces, Map<String, Namespace> oemNamespaces, FilterParser filterParser,
		OperationsParser operationsParser) {

		this.csdlInterpreter = csdlInterpreter;

		this.namespaces = namespaces;
		this.oemNamespaces = oemNamespaces;

		this.filterParser = filterParser;
		this.operationsParser = operationsParser;

		// Must come after the fields above are assigned, because getAllComplexTypes reads
		// namespaces and csdlInterpreter.
		this.complexTypes = this.getAllComplexTypes();

	}

	protected SortedMap<SchemaName, SortedMap<String, TypeChain>> getAllComplexTypes() {
		SortedMap<SchemaName, SortedMap<String, TypeChain>> complexTypes = new TreeMap<>();

		for (SchemaName namespaceName : this.namespaces.keySet()) {
			// The map from getEntityTypes is extended in place and kept, so it must be mutable; a
			// complex type with the same name as an entity type replaces the entity chain through
			// putAll.
			SortedMap<String, TypeChain> namespaceComplexTypes = this.csdlInterpreter.getEntityTypes(namespaceName);
			namespaceComplexTypes.putAll(this.csdlInterpreter.getComplexTypes(namespaceName));

			complexTypes.put(namespaceName, namespaceComplexTypes);
		}
		return complexTypes;
	}

	/**
	 * The phase order matters: getBindingProperty needs the Actions properties and parseAction
	 * needs the Odata Action title and target properties created by the first phase, and
	 * processOemDefinition reads Oem properties that only exist after it.
	 */
	protected void parse() {
		// parse definition properties
		for (Entry<SchemaName, Namespace> namespaceEntry : this.namespaces.entrySet()) {
			this.processNamespaceDefinitions(namespaceEntry.getKey(), namespaceEntry.getValue());
		}

		// parse actions properties
		for (Entry<SchemaName, Namespace> namespaceEntry : this.namespaces.entrySet()) {
			// Only unversioned namespaces (null version) other than Odata get their actions parsed
			// here; OEM namespace actions are handled in processOemNamespaces.
			if (namespaceEntry.getValue().getVersion() == null && !namespaceEntry.getKey().equals(new SchemaName("Odata"))) {
				this.processNamespaceActions(namespaceEntry.getKey(), namespaceEntry.getValue());
			}
		}

		this.createOdataDefinitionProperties();

		this.processOemNamespaces();
	}

	protected void processNamespaceDefinitions(SchemaName namespaceName, Namespace namespace) {
		for (Entry<String, TypeChain> complexTypeChainEntry : this.complexTypes.get(namespaceName).entrySet()) {

			// Names without a ComplexDefinition in the namespace are skipped; entity definitions
			// also receive @odata.context, @odata.id and @odata.type, built from the Odata
			// definitions context, id and type.
			Definition definition = namespace.get(complexTypeChainEntry.getKey());
			if (definition instanceof ComplexDefinition) {
				this.parseDefinitionProperties((ComplexDefinition) definition, complexTypeChainEntry.getValue());

				if (((ComplexDefinition) definition).isEntityDefinition()) {
					this.addOdataProperty((ComplexDefinition) definition, "@odata.context", "context");
					this.addOdataProperty((ComplexDefinition) definition, "@odata.id", "id");
					this.addOdataProperty((ComplexDefinition) definition, "@odata.type", "type");
				}
			}
		}
	}

	/**
	 * Properties of a possibly versioned definition are all written into the unversioned
	 * definition of the same name, found via the namespace's unversioned name, so every version
	 * contributes to one merged definition.
	 */
	protected void parseDefinitionProperties(ComplexDefinition definition, TypeChain typeChain) {
		Namespace unversionedNamespace = this.namespaces.get(new SchemaName(definition.getNamespace().getName()));
		Objects.requireNonNull(unversionedNamespace,
			String.format("There is no unversioned Namespace %1$s for Definition %2$s.", definition.getNamespace().getFullName(), definition.getName()));

		ComplexDefinition unversionedDefinition = (ComplexDefinition) unversionedNamespace.get(definition.getName());
		Objects.requireNonNull(unversionedDefinition,
			String.format("There is no unversioned Definition '%1$s' in unversioned Namespace %2$s.", definition.getName(), unversionedNamespace.getFullName()));

		// Each getParent call yields the next CSDL type node while hasParent is true. Because
		// parseProperty ignores names the container already holds, the first node in the chain
		// that declares a name wins, and names already merged from another version are kept.
		while (typeChain.hasParent()) {
			Node definitionNode = typeChain.getParent();
			// Load properties
			List<Node> propertyNodes = this.csdlInterpreter.getChildNodesByTagName(definitionNode, "Property");
			// NavigationProperty nodes are appended after Property nodes, so a plain Property
			// takes precedence for the same name; the returned list must be mutable.
			propertyNodes.addAll(this.csdlInterpreter.getChildNodesByTagName(definitionNode, "NavigationProperty"));

			for (Node propertyNode : propertyNodes) {
				Property property = this.parseProperty(unversionedDefinition, propertyNode);

				if (property != null) {
					// The state is looked up only after the property is fully built, since
					// lookupPropertyState receives the property itself.
					PropertyState state = this.filterParser.lookupPropertyState(property);
					property.setState(state);

					unversionedDefinition.put(property.getName(), property);

					if (property.isArray()) {
						Property odataCountProperty = this.addOdataProperty(unversionedDefinition, property.getName() + "@odata.count", "count");
						odataCountProperty.setState(state);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the container already has this name, or when the referenced definition is
	 * none of the primitive, enum or complex kinds; missing namespaces or definitions raise a
	 * RuntimeException.
	 */
	protected Property parseProperty(IPropertyContainer container, Node propertyNode) {
		Property property = null;

		String propertyName = this.csdlInterpreter.getAttributeValue(propertyNode, "Name");
		if (!container.containsKey(propertyName)) {

			String odataTypeName = this.csdlInterpreter.getAttributeValue(propertyNode, "Type");

			boolean isArray = false;

			// For "Collection(Resource.Item)" the text between the first "(" and the next ")" is
			// kept, giving isArray true and type "Resource.Item".
			if (odataTypeName.startsWith("Collection(")) {
				isArray = true;
				odataTypeName = StringUtils.substringBetween(odataTypeName, "(", ")");
			}

			OdataType odataType = OdataType.getByOdataName(odataTypeName);
			if (odataType == null) {
				// Not a primitive OData type, look up the schema definition
				String typeNamespaceName = StringUtils.substringBefore(odataTypeName, ".");
				String typeDefinitionName = StringUtils.substringAfterLast(odataTypeName, ".");

				Namespace typeNamespace = this.namespaces.get(new SchemaName(typeNamespaceName));
				if (typeNamespace == null) {
					throw new RuntimeException(String.format("Namespace '%1$s' for type '%2$s' not found.", typeNamespaceName, odataTypeName));
				}

				Definition typeDefinition = typeNamespace.get(typeDefinitionName);
				if (typeDefinition == null) {
					throw new RuntimeException(String.format("Definition '%1$s' not found in namespace '%2$s'.", typeDefinitionName, typeNamespaceName));
				}
				if (typeDefinition instanceof PrimitiveDefinition) {
					property = this.parsePrimitiveProperty(container, propertyNode, propertyName, isArray, ((PrimitiveDefinition) typeDefinition).getType(),
						(PrimitiveDefinition) typeDefinition);
				} else if (typeDefinition instanceof EnumDefinition) {
					property = this.parseEnumProperty(container, propertyNode, propertyName, isArray, (EnumDefinition) typeDefinition);
				} else if (typeDefinition instanceof ComplexDefinition) {
					// Entity types and Resource.Item become references to the definition; all
					// other complex types are inlined as a copy of their properties.
					if (((ComplexDefinition) typeDefinition).isEntityDefinition()) {
						property = this.parseReferencingProperty(container, propertyNode, propertyName, isArray, (ComplexDefinition) typeDefinition);
					} else if ("Resource".equals(typeNamespace.getName()) && "Item".equals(typeDefinitionName)) {
						property = this.parseReferencingProperty(container, propertyNode, propertyName, isArray, (ComplexDefinition) typeDefinition);
					} else {
						property = this.parseComplexProperty(container, propertyNode, propertyName, isArray, (ComplexDefinition) typeDefinition);
					}
				}
			} else {
				property = this.parsePrimitiveProperty(container, propertyNode, propertyName, isArray, odataType, null);
			}

		}
		return property;
	}

	/**
	 * Facets are applied in rising precedence: first from the type definition, then the fixed
	 * date-time format or GUID pattern for those OData types, then Validation and Measures
	 * annotations on the property node itself.
	 */
	protected PrimitiveProperty parsePrimitiveProperty(IPropertyContainer container, Node propertyNode, String propertyName, boolean isArray, OdataType odataType,
		PrimitiveDefinition definition) {
		PrimitiveProperty property = new PrimitiveProperty(this.filterParser);

		if (definition != null) {
			property.setType(definition.getType());

			property.setMinimum(definition.getMinimum());
			property.setMaximum(definition.getMaximum());

			property.setPattern(definition.getPattern());

			property.setUnits(definition.getUnits());

			property.setFormat(definition.getFormat());
		}
		property.setType(odataType);

		if (OdataType.DATE_TIME_OFFSET.equals(odataType)) {
			property.setFormat("date-time");
		} else if (OdataType.GUID.equals(odataType)) {
			property.setPattern("([0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12})");
		}

		for (Node annotationNode : this.csdlInterpreter.getChildNodesByTagName(propertyNode, "Annotation")) {
			if ("Validation.Pattern".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setPattern(this.csdlInterpreter.getAttributeValue(annotationNode, "String"));
			}
			if ("Validation.Minimum".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				// Integer.valueOf throws NumberFormatException if the Int attribute is absent or
				// not an integer.
				property.setMinimum(Integer.valueOf(this.csdlInterpreter.getAttributeValue(annotationNode, "Int")));
			}
			if ("Validation.Maximum".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setMaximum(Integer.valueOf(this.csdlInterpreter.getAttributeValue(annotationNode, "Int")));
			}
			if ("Measures.Unit".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setUnits(this.csdlInterpreter.getAttributeValue(annotationNode, "String"));
			}
			// The format becomes "uri" whenever the annotation is present, whatever its value.
			if ("OData.IsURL".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setFormat("uri");
			}
		}

		// Runs after the facets, so OData.Description and LongDescription annotations here
		// override the descriptions taken from the definition.
		this.addGenericPropertyInfo(property, propertyName, definition, isArray, propertyNode, container);

		return property;
	}

	protected EnumProperty parseEnumProperty(IPropertyContainer container, Node propertyNode, String propertyName, boolean isArray, EnumDefinition definition) {

		EnumProperty property = new EnumProperty(this.filterParser);

		this.addGenericPropertyInfo(property, propertyName, definition, isArray, propertyNode, container);

		property.setReferencedDefinition(definition);
		// The enum items are copied into the property's own map, so later changes to the
		// property's items do not go through the definition's map.
		property.getEnumItems().putAll(definition.getEnumItems());

		return property;
	}

	protected ComplexProperty parseComplexProperty(IPropertyContainer container, Node propertyNode, String propertyName, boolean isArray, ComplexDefinition definition) {
		ComplexProperty property = new ComplexProperty(this.filterParser);

		this.addGenericPropertyInfo(property, propertyName, definition, isArray, propertyNode, container);

		// The definition came from an unversioned namespace, so parseDefinitionProperties fills
		// this same definition before its properties are cloned into the property.
		TypeChain typeChain = this.complexTypes.get(definition.getNamespace().getSchemaName()).get(definition.getName());

		this.parseDefinitionProperties(definition, typeChain);

		this.copyProperties(definition, property);

		return property;
	}

	/**
	 * Deep-copies a container: each property is cloned and re-parented to the target, and nested
	 * complex properties are recursed so their children point to the cloned parent rather than the
	 * source.
	 */
	protected void copyProperties(IPropertyContainer sourceContainer, ComplexProperty targetContainer) {
		for (Entry<String, Property> sourcePropertyEntry : sourceContainer.entrySet()) {
			Property copiedProperty;
			try {
				copiedProperty = sourcePropertyEntry.getValue().clone();
			} catch (CloneNotSupportedException ex) {
				// CloneNotSupportedException is wrapped in an unchecked exception because callers
				// do not declare it.
				throw new RuntimeException(ex);
			}
			copiedProperty.setContainer(targetContainer);
			targetContainer.put(sourcePropertyEntry.getKey(), copiedProperty);

			if (sourcePropertyEntry.getValue() instanceof ComplexProperty && copiedProperty instanceof ComplexProperty) {
				this.copyProperties((ComplexProperty) sourcePropertyEntry.getValue(), (ComplexProperty) copiedProperty);
			}
		}
	}

	/**
	 * Unlike parseComplexProperty, no properties are copied; the property only points at the
	 * referenced definition.
	 */
	protected ReferencingProperty parseReferencingProperty(IPropertyContainer container, Node propertyNode, String propertyName, boolean isArray,
		ComplexDefinition definition) {
		ReferencingProperty property = new ReferencingProperty(this.filterParser);

		this.addGenericPropertyInfo(property, propertyName, definition, isArray, propertyNode, container);

		property.setReferencedDefinition(definition);

		return property;
	}

	protected void processNamespaceActions(SchemaName namespaceName, Namespace namespace) {
		for (Entry<String, Node> actionNodeEntry : this.csdlInterpreter.getActions(namespaceName).entrySet()) {
			// A deprecated action has no definition in the namespace and is left out.
			if (namespace.get(actionNodeEntry.getKey()) == null) {
				continue;
			}
			this.parseAction(namespace, actionNodeEntry.getKey(), actionNodeEntry.getValue());
		}
	}

	/**
	 * The first Parameter is the binding parameter and only selects the Actions property the
	 * action is attached to; every later Parameter becomes a child of the
	 * ReferencingActionProperty.
	 */
	protected void parseAction(Namespace namespace, String actionName, Node actionNode) {
		// Create action definition
		ComplexDefinition baseActionDefinition = (ComplexDefinition) this.namespaces.get(new SchemaName("Odata")).get("Action");

		ComplexDefinition actionDefinition = (ComplexDefinition) namespace.get(actionName);
		// The title and target properties are clones of the Odata Action ones, so each action
		// definition owns its copies.
		PrimitiveProperty titleProperty = ((PrimitiveProperty) baseActionDefinition.get("title")).clone();
		titleProperty.setContainer(actionDefinition);
		actionDefinition.put(titleProperty.getName(), titleProperty);

		PrimitiveProperty targetProperty = ((PrimitiveProperty) baseActionDefinition.get("target")).clone();
		targetProperty.setContainer(actionDefinition);
		actionDefinition.put(targetProperty.getName(), targetProperty);

		ReferencingActionProperty referencingActionProperty = new ReferencingActionProperty(this.filterParser);
		// Process parameters
		ComplexProperty bindingActionsProperty = null;
		for (Node paramNode : this.csdlInterpreter.getChildNodesByTagName(actionNode, "Parameter")) {
			if (bindingActionsProperty == null) {
				bindingActionsProperty = this.getBindingProperty(paramNode);
			} else {
				Property paramProperty = this.parseProperty(referencingActionProperty, paramNode);
				// A parameter is required on create when it is not nullable or carries
				// Redfish.RequiredOnCreate; with no Nullable attribute a scalar parameter counts
				// as nullable, so it stays optional unless annotated.
				paramProperty.setRequiredOnCreate(!paramProperty.isNullable() || paramProperty.isRequiredOnCreate());
				referencingActionProperty.put(paramProperty.getName(), paramProperty);
				paramProperty.setContainer(referencingActionProperty);
			}
		}

		// Add post action property
		String referencingActionPropertyName = String.format("#%1$s.%2$s", bindingActionsProperty.getContainer().getName(), actionName);

		// With no definition passed, only the name, container and annotations of the action node
		// are applied; the nullable value set here is then forced to false.
		this.addGenericPropertyInfo(referencingActionProperty, referencingActionPropertyName, null, false, actionNode, bindingActionsProperty);

		referencingActionProperty.setReferencedDefinition(actionDefinition);
		referencingActionProperty.setNullable(false);
		referencingActionProperty.setContainer(bindingActionsProperty);
		bindingActionsProperty.put(referencingActionProperty.getName(), referencingActionProperty);

		// State and response are looked up only after the property is named and attached to the
		// Actions property, since both lookups receive the finished property.
		PropertyState state = this.filterParser.lookupPropertyState(referencingActionProperty);
		referencingActionProperty.setState(state);

		Response response = this.operationsParser.lookupActionPropertyResponse(referencingActionProperty);
		referencingActionProperty.setResponse(response);

	}

	/**
	 * Resolves a binding parameter to the Actions ComplexProperty of the definition named by the
	 * parameter's Name, in the namespace given by the type's text before the first dot; the type's
	 * last segment must be "Actions" or a RuntimeException is thrown.
	 */
	protected ComplexProperty getBindingProperty(Node paramNode) {
		Objects.requireNonNull(paramNode, "paramNode");

		String paramName = this.csdlInterpreter.getAttributeValue(paramNode, "Name");
		Objects.requireNonNull(paramName, "paramName");

		String paramType = this.csdlInterpreter.getAttributeValue(paramNode, "Type");
		Objects.requireNonNull(paramType, "paramType");

		// A parameter named "Storage" with type "StorageService.v1_0_0.Actions" resolves to the
		// StorageService definition in the StorageService namespace instead.
		if ("Storage".equals(paramName)) {
			if ("StorageService.v1_0_0.Actions".equals(paramType)) {
				// Map the Storage binding to StorageService
				paramName = "StorageService";
			}
		}

		String actionsName = StringUtils.substringAfterLast(paramType, ".");

		if (!ACTIONS_PROPERTY_NAME.equals(actionsName)) {
			throw new RuntimeException(String.format("Wrong type of binding property: '%1$s'", paramType));
		}

		String schemaName = StringUtils.substringBefore(paramType, ".");

		Namespace actionNamespace = this.namespaces.get(new SchemaName(schemaName));
		Objects.requireNonNull(actionNamespace, "actionNamespace");

		Definition actionsPropertyContainer = actionNamespace.get(paramName);
		Objects.requireNonNull(actionsPropertyContainer, "actionsPropertyContainer");

		if (!(actionsPropertyContainer instanceof ComplexDefinition)) {
			throw new RuntimeException(String.format("Wrong type '%1$s' of action container for name '%2$s'", actionsPropertyContainer.getClass().getSimpleName(), paramName));
		}

		Property actionsProperty = ((ComplexDefinition) actionsPropertyContainer).get(ACTIONS_PROPERTY_NAME);
		Objects.requireNonNull(actionsProperty, "actionsProperty");

		if (!(actionsProperty instanceof ComplexProperty)) {
			throw new RuntimeException(String.format("Wrong type '%1$s' of action property for type '%2$s'", actionsProperty.getClass().getSimpleName(), paramType));
		}

		return (ComplexProperty) actionsProperty;
	}

	// Helper methods

	private void addGenericPropertyInfo(Property property, String propertyName, Definition definition, boolean isArray, Node propertyNode, IPropertyContainer container) {
		property.setName(propertyName);
		property.setContainer(container);
		property.setArray(isArray);

		if (definition != null) {
			property.setDescription(definition.getDescription());
			property.setLongDescription(definition.getLongDescription());
			property.setTypeDefinition(definition);
		}

		String nullableValue = this.csdlInterpreter.getAttributeValue(propertyNode, "Nullable");
		// Without a Nullable attribute only non-arrays are nullable; "true" in any case gives
		// true, and any other value, such as "false", gives false.
		property.setNullable((nullableValue == null && !isArray) || "true".equalsIgnoreCase(nullableValue));

		for (Node annotationNode : this.csdlInterpreter.getChildNodesByTagName(propertyNode, "Annotation")) {
			if ("Redfish.Deprecated".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setDeprecated(this.csdlInterpreter.getAttributeValue(annotationNode, "String"));
			}
			if ("OData.Description".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setDescription(this.csdlInterpreter.getAttributeValue(annotationNode, "String"));
			}
			if ("OData.LongDescription".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setLongDescription(this.csdlInterpreter.getAttributeValue(annotationNode, "String"));
			}
			if ("OData.Permissions".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				// Read-only only for OData.Permission/Read; any other permission value, such as
				// ReadWrite, clears the flag.
				property.setReadonly("OData.Permission/Read".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "EnumMember")));
			}
			if ("Redfish.Required".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				// Required and RequiredOnCreate are only ever set to true here, so a value set
				// earlier is never cleared.
				property.setRequired(true);
			}
			if ("Redfish.RequiredOnCreate".equals(this.csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
				property.setRequiredOnCreate(true);
			}
		}

	}

	protected void processOemNamespaces() {
		ComplexProperty oemActionExtensionProperty = new ComplexProperty(this.filterParser);

		oemActionExtensionProperty.setName(OEM_ID);

		// For each OEM namespace, its actions are parsed first, then every non-action
		// ComplexDefinition is grafted onto its entity.
		for (Entry<String, Namespace> oemNamespaceEntry : this.oemNamespaces.entrySet()) {
			this.processNamespaceActions(oemNamespaceEntry.getValue().getSchemaName(), oemNamespaceEntry.getValue());

			for (Entry<String, Definition> oemDefinitionEntry : oemNamespaceEntry.getValue().entrySet()) {
				if (oemDefinitionEntry.getValue() instanceof ComplexDefinition && !((ComplexDefinition) oemDefinitionEntry.getValue()).isAction()) {
					this.processOemDefinition((ComplexDefinition) oemDefinitionEntry.getValue());
				}
			}

		}

	}

	/**
	 * Turns an OEM definition into an OEM_ID child of the matching entity's Oem property,
	 * splitting off its Links part into the entity's Links.Oem when both exist; Links definitions
	 * themselves are skipped.
	 */
	protected void processOemDefinition(ComplexDefinition oemDefinition) {
		if (oemDefinition.getName().equals(LINKS_PROPERTY_NAME)) {
			return;
		}

		Namespace unversionedNamespace = this.namespaces.get(new SchemaName(oemDefinition.getNamespace().getName()));
		Objects.requireNonNull(unversionedNamespace,
			String.format("There is no unversioned Namespace %1$s for Definition %2$s.", oemDefinition.getNamespace().getFullName(), oemDefinition.getName()));

		ComplexDefinition unversionedDefinition = (ComplexDefinition) unversionedNamespace.get(oemDefinition.getName());
		Objects.requireNonNull(unversionedDefinition,
			String.format("There is no unversioned Definition '%1$s' in unversioned Namespace %2$s.", oemDefinition.getName(), unversionedNamespace.getFullName()));

		// The target namespace is the text after the last underscore of the OEM namespace name,
		// e.g. "Abc_Chassis" gives "Chassis", and the entity definition there must share the OEM
		// definition's name.
		String namespaceName = StringUtils.substringAfterLast(oemDefinition.getNamespace().getName(), "_");
		Namespace namespace = this.namespaces.get(new SchemaName(namespaceName));
		Objects.requireNonNull(namespace, "namespace");

		ComplexDefinition entityDefinition = (ComplexDefinition) namespace.get(oemDefinition.getName());
		Objects.requireNonNull(entityDefinition, "entityDefinition");

		ComplexProperty entityOemProperty = (ComplexProperty) entityDefinition.get(OEM_PROPERTY_NAME).getPropertyInfo();
		ComplexProperty entityLinksOemProperty = null;

		// The Links.Oem target is looked up in the definition that holds the Oem property and
		// stays null when Links or its Oem child is missing.
		if (entityOemProperty.getContainer().containsKey(LINKS_PROPERTY_NAME)) {
			ComplexProperty entityLinksProperty = (ComplexProperty) entityOemProperty.getContainer().get(LINKS_PROPERTY_NAME).getPropertyInfo();
			if (entityLinksProperty.containsKey(OEM_PROPERTY_NAME)) {
				entityLinksOemProperty = (ComplexProperty) entityLinksProperty.get(OEM_PROPERTY_NAME).getPropertyInfo();
			}

		}

		ComplexProperty oemExtensionProperty = unversionedDefinition.toProperty();
		oemExtensionProperty.setName(OEM_ID);

		Property oemLinkExtensionProperty = null;
		// The Links part is moved out only when the entity has a Links.Oem to receive it;
		// otherwise it stays inside the Oem extension.
		if (oemExtensionProperty.containsKey(LINKS_PROPERTY_NAME) && entityLinksOemProperty != null) {
			oemLinkExtensionProperty = oemExtensionProperty.remove(LINKS_PROPERTY_NAME);
			oemLinkExtensionProperty.setName(OEM_ID);
		}

		// The extension is only attached when it has at least one child whose state is not
		// REMOVED, e.g. two children both REMOVED leave the entity's Oem untouched.
		boolean oemExtensionPropertyHasOnlyRemovedEntries = true;
		for (Property p : oemExtensionProperty.values()) {
			if (!p.getState().equals(PropertyState.REMOVED)) {
				oemExtensionPropertyHasOnlyRemovedEntries = false;
			}
		}

		if (!oemExtensionProperty.isEmpty() && !oemExtensionPropertyHasOnlyRemovedEntries) {
			entityOemProperty.put(OEM_ID, oemExtensionProperty);
			// The extension and each of its children are re-parented so containers point into the
			// entity's Oem tree.
			oemExtensionProperty.setContainer(entityOemProperty);

			for (Property oemExtensionPropertyProperty : oemExtensionProperty.values()) {
				oemExtensionPropertyProperty.setContainer(oemExtensionProperty);
			}

			entityDefinition.put(OEM_PROPERTY_NAME, entityOemProperty);
		}

		// For a non-entity definition, any ComplexProperty of the namespace's main definition
		// typed by it was copied earlier in parseComplexProperty, so those copies are refreshed to
		// include the new Oem extension.
		if (!entityDefinition.isEntityDefinition()) {
			ComplexDefinition containerDefinition = (ComplexDefinition) namespace.get(namespaceName);
			Objects.requireNonNull(containerDefinition, "containerDefinition");

			for (Property containerDefinitionProperty : containerDefinition.values()) {
				if (containerDefinitionProperty instanceof ComplexProperty) {
					if (entityDefinition.equals(((ComplexProperty) containerDefinitionProperty).getTypeDefinition())) {
						this.copyProperties(entityDefinition, (ComplexProperty) containerDefinitionProperty);
					}
				}
			}
		}

		if (oemLinkExtensionProperty != null) {
			// An empty Links extension leaves the flag true, so it is attached only with at least
			// one child not REMOVED, after which Links.Oem is put back into its container.
			boolean oemLinkExtensionPropertyHasOnlyRemovedEntries = true;
			for (Property p : ((ComplexProperty) oemLinkExtensionProperty.getPropertyInfo()).values()) {
				if (!p.getState().equals(PropertyState.REMOVED)) {
					oemLinkExtensionPropertyHasOnlyRemovedEntries = false;
				}
			}

			if (!oemLinkExtensionPropertyHasOnlyRemovedEntries) {
				entityLinksOemProperty.put(OEM_ID, oemLinkExtensionProperty);
				oemLinkExtensionProperty.setContainer(entityLinksOemProperty);

				entityLinksOemProperty.getContainer().put(OEM_PROPERTY_NAME, entityLinksOemProperty);
			}
		}
	}

	protected void createOdataDefinitionProperties() {
		// Add '@odata.id' to exceptional Definition 'idRef'
		Namespace odataNamepace = this.namespaces.get(new SchemaName("Odata"));

		ComplexDefinition idRefDefinition = (ComplexDefinition) odataNamepace.get("idRef");
		this.addOdataProperty(idRefDefinition, "@odata.id", "id");
	}

	/**
	 * Builds a property from the named Odata definition, renames it, makes primitive ones
	 * read-only and puts it into the container, replacing any property of that name; it is
	 * returned so callers can set its state.
	 */
	protected Property addOdataProperty(IPropertyContainer container, String propertyName, String odataDefinitionName) {

		Namespace odataNamepace = this.namespaces.get(new SchemaName("Odata"));

		Definition odataPropertyDefinition = odataNamepace.get(odataDefinitionName);
		Property odataProperty = odataPropertyDefinition.toProperty();
		odataProperty.setName(propertyName);

		if (odataProperty instanceof PrimitiveProperty) {
			odataProperty.setReadonly(true);
		}

		odataProperty.setContainer(container);
		container.put(odataProperty.getName(), odataProperty);

		return odataProperty;
	}

}
