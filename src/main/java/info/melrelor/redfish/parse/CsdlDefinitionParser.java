package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.definition.PrimitiveDefinition;
import info.melrelor.redfish.model.property.PrimitiveProperty;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * The CsdlDefinitionParser creates Redfish definitions from Namespaces and their TypeChains.
 *
 */
public class CsdlDefinitionParser {

  protected final CsdlInterpreter csdlInterpreter;
  private final Map<SchemaName, Namespace> namespaces;
  protected final Map<String, Namespace> oemNamespaces;
  protected final FilterParser filterParser;
  protected final OperationsParser operationsParser;

  /**
   * The maps are kept by reference, and parsing fills the Namespace objects inside them, so the
   * caller sees the results through its own maps.
   */
  public CsdlDefinitionParser(CsdlInterpreter csdlInterpreter,
                              Map<SchemaName, Namespace> namespaces, Map<String, Namespace> oemNamespaces,
                              FilterParser filterParser, OperationsParser operationsParser) {
    this.csdlInterpreter = csdlInterpreter;
    this.namespaces = namespaces;
    this.oemNamespaces = oemNamespaces;
    this.filterParser = filterParser;
    this.operationsParser = operationsParser;
  }

  /**
   * Creates Redfish definitions from Namespaces and their TypeChains.
   */
  protected void parse() {
    for (Map.Entry<SchemaName, Namespace> namespaceEntry : namespaces.entrySet()) {
      // The Odata namespace is excluded here because its definitions are built by hand in
      // createOdataDefinitions, not from the CSDL.
      if (!namespaceEntry.getKey().equals(new SchemaName("Odata"))) {
        processNamespaceDefinitions(namespaceEntry.getKey(), namespaceEntry.getValue());
      }
    }

    // Requires an "Odata" entry in namespaces; without one, the first put into the Odata namespace
    // fails with a NullPointerException.
    createOdataDefinitions();
  }

  /**
   * Creates Redfish definitions from the Namespace and its TypeChain.
   *
   * @param namespaceName The SchemaName of the Namespace to be processed.
   * @param namespace     The Namespace to be processed.
   */
  protected void processNamespaceDefinitions(SchemaName namespaceName, Namespace namespace) {
    // TODO maybe there is a better way to obtain the unversioned namespace for filling up the Namespace's definitions?
    Namespace unversionedNamespace = namespaces.get(new SchemaName(namespace.getName()));
    // Every namespace, versioned or not, needs an entry keyed by its bare name; otherwise this
    // throws a NullPointerException carrying both names.
    Objects.requireNonNull(unversionedNamespace,
            String.format("There is no unversioned Namespace %1$s for Namespace %2$s.",
                    namespace.getName(), namespace.getFullName()));

    for (Map.Entry<String, TypeChain> entityTypeChainEntry :
            csdlInterpreter.getEntityTypes(namespaceName).entrySet()) {
      ComplexDefinition definition =
              parseComplexDefinition(entityTypeChainEntry.getValue(), entityTypeChainEntry.getKey(), namespace);
      if (definition != null) {
        namespace.put(entityTypeChainEntry.getKey(), definition);

        // The unversioned namespace also gathers every versioned namespace's definitions. When the
        // unversioned namespace is itself being processed the lookup returns it, and this check
        // avoids a second put.
        if (!unversionedNamespace.equals(namespace)) {
          unversionedNamespace.put(entityTypeChainEntry.getKey(), definition);
        }

        // check if the EntityType is the main type of the Namespace
        if (namespace.getName().equals(definition.getName())) {
          namespace.setEntityDefinition(definition);
          // Every version of the namespace calls this, so the unversioned entity definition ends
          // up as whichever version the map iterated last. linkEntityDefinitionsToLatestVersion
          // later re-points it to the latest version.
          unversionedNamespace.setEntityDefinition(definition);
        }
      }
    }

    for (Map.Entry<String, TypeChain> complexTypeChainEntry :
            csdlInterpreter.getComplexTypes(namespaceName).entrySet()) {
      ComplexDefinition definition =
              parseComplexDefinition(complexTypeChainEntry.getValue(), complexTypeChainEntry.getKey(), namespace);
      if (definition != null) {
        namespace.put(complexTypeChainEntry.getKey(), definition);

        if (!unversionedNamespace.equals(namespace)) {
          unversionedNamespace.put(complexTypeChainEntry.getKey(), definition);
        }
      }
    }

    // Deprecated enums return null and are kept out of both the namespace and its unversioned
    // counterpart.
    for (Map.Entry<String, Node> enumNodeEntry : csdlInterpreter.getEnumTypes(namespaceName).entrySet()) {
      EnumDefinition definition = parseEnumDefinition(enumNodeEntry.getValue(), enumNodeEntry.getKey(), namespace);
      if (definition != null) {
        namespace.put(enumNodeEntry.getKey(), definition);

        if (!unversionedNamespace.equals(namespace)) {
          unversionedNamespace.put(enumNodeEntry.getKey(), definition);
        }
      }
    }

    // A primitive type may come back as an EnumDefinition when it carries Redfish.Enumeration; it
    // is stored under the same name either way.
    for (Map.Entry<String, Node> primitiveNodeEntry : csdlInterpreter.getPrimitiveTypes(namespaceName).entrySet()) {
      Definition definition =
              parsePrimitiveDefinition(primitiveNodeEntry.getValue(), primitiveNodeEntry.getKey(), namespace);
      if (definition != null) {
        namespace.put(primitiveNodeEntry.getKey(), definition);

        if (!unversionedNamespace.equals(namespace)) {
          unversionedNamespace.put(primitiveNodeEntry.getKey(), definition);
        }
      }
    }

    for (Map.Entry<String, Node> actionNodeEntry : csdlInterpreter.getActions(namespaceName).entrySet()) {
      Definition definition = parseActionDefinition(actionNodeEntry.getValue(), actionNodeEntry.getKey(), namespace);
      if (definition != null) {
        namespace.put(actionNodeEntry.getKey(), definition);

        if (!unversionedNamespace.equals(namespace)) {
          unversionedNamespace.put(actionNodeEntry.getKey(), definition);
        }
      }
    }
  }

  /**
   * Parses a primitive Definition from the typeNode.
   *
   * @param typeNode       The Node from which the Definition shall be parsed.
   * @param definitionName The document name of the Definition to be parsed.
   * @param namespace      The Namespace to which the Definition belongs.
   * @return The parsed Definition, an EnumDefinition for a Redfish.Enumeration, or null if it is deprecated.
   */
  protected Definition parsePrimitiveDefinition(Node typeNode, String definitionName, Namespace namespace) {
    PrimitiveDefinition definition = new PrimitiveDefinition(filterParser);
    definition.setName(definitionName);
    definition.setNamespace(namespace);

    // An UnderlyingType that matches no OdataType aborts the whole parse with a RuntimeException
    // instead of skipping this definition.
    String odataName = csdlInterpreter.getAttributeValue(typeNode, "UnderlyingType");
    OdataType type = OdataType.getByOdataName(odataName);
    if (type == null) {
      throw new RuntimeException(String.format("No primitive type matches OData notation '%1$s'.", odataName));
    }
    definition.setType(type);

    // Annotations are read in document order and the first decisive one ends the method.
    // Redfish.Deprecated anywhere gives null. Redfish.Enumeration returns a separate
    // EnumDefinition, discarding the description, pattern, limits and type gathered so far, and
    // any annotation after it, even Redfish.Deprecated, is never seen.
    for (Node annotationNode : csdlInterpreter.getChildNodesByTagName(typeNode, "Annotation")) {
    	
    	 /*
         * handle Annotation: Redfish.Deprecated
         */
        if ("Redfish.Deprecated".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        	 return null;
        }

    	
      /*
       * handle Annotation: OData.Description
       */
      if ("OData.Description".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }

      /*
       * handle Annotation: OData.LongDescription
       */
      if ("OData.LongDescription".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setLongDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }

      /*
       * handle Annotation: Validation.Pattern
       */
      if ("Validation.Pattern".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setPattern(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }

      /*
       * handle Annotation: Validation.Minimum
       */
      if ("Validation.Minimum".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        // Integer.valueOf throws NumberFormatException when the Int attribute is not a plain
        // integer; the same holds for Validation.Maximum.
        definition.setMinimum(Integer.valueOf(csdlInterpreter.getAttributeValue(annotationNode, "Int")));
      }

      /*
       * handle Annotation: Validation.Maximum
       */
      if ("Validation.Maximum".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setMaximum(Integer.valueOf(csdlInterpreter.getAttributeValue(annotationNode, "Int")));
      }

      /*
       * handle Annotation: Redfish.Enumeration
       */
      if ("Redfish.Enumeration".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        EnumDefinition enumDefinition = new EnumDefinition(filterParser);
        enumDefinition.setName(definitionName);
        enumDefinition.setNamespace(namespace);

        for (Node collectionNode : csdlInterpreter.getChildNodesByTagName(annotationNode, "Collection")) {
          for (Node recordNode : csdlInterpreter.getChildNodesByTagName(collectionNode, "Record")) {
            // get the member name
            String memberName = null;
            // If a record holds several Member PropertyValues the last one wins; a record with
            // none is left out by the null check below.
            for (Node recordPropertyValueNode : csdlInterpreter.getChildNodesByTagName(recordNode, "PropertyValue")) {
              if ("Member".equals(csdlInterpreter.getAttributeValue(recordPropertyValueNode, "Property"))) {
                memberName = csdlInterpreter.getAttributeValue(recordPropertyValueNode, "String");
              }
            }

            // get the member description and long description
            EnumDescription memberDescription = new EnumDescription();
            for (Node recordAnnotationNode : csdlInterpreter.getChildNodesByTagName(recordNode, "Annotation")) {
              if ("OData.Description".equals(csdlInterpreter.getAttributeValue(recordAnnotationNode, "Term"))) {
                memberDescription.setDescription(csdlInterpreter.getAttributeValue(recordAnnotationNode, "String"));
              }
              if ("OData.LongDescription".equals(csdlInterpreter.getAttributeValue(recordAnnotationNode, "Term"))) {
                memberDescription.setLongDescription(csdlInterpreter.getAttributeValue(recordAnnotationNode, "String"));
              }
            }

            // Only records with a Member name become enum items; their descriptions are otherwise
            // lost.
            if (memberName != null) {
              enumDefinition.putEnumItem(memberName, memberDescription);
            }
          }
        }

        return enumDefinition;
      }
    }

    return definition;
  }

  /**
   * Parses a EnumDefinition from the Node typeNode.
   *
   * @param typeNode       The Node from which the EnumDefinition shall be parsed.
   * @param definitionName The document name of the EnumDefinition to be parsed.
   * @param namespace      The Namespace to which the EnumDefinition belongs.
   * @return The parsed EnumDefinition, or null if it is deprecated.
   */
  protected EnumDefinition parseEnumDefinition(Node typeNode, String definitionName, Namespace namespace) {
    EnumDefinition definition = new EnumDefinition(filterParser);
    definition.setName(definitionName);
    definition.setNamespace(namespace);

		/*
		 * parse the annotations of the EnumDefinition first
		 */

    for (Node annotationNode : csdlInterpreter.getChildNodesByTagName(typeNode, "Annotation")) {
      /*
       * handle Annotation: Redfish.Deprecated
       */
      if ("Redfish.Deprecated".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        // deprecated definitions are skipped by the caller
        return null;
      }

      /*
       * handle Annotation: OData.Description
       */
      if ("OData.Description".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }

      /*
       * handle Annotation: OData.LongDescription
       */
      if ("OData.LongDescription".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setLongDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }
    }

		/*
		 * parse the enum members
		 */

    for (Node memberNode : csdlInterpreter.getChildNodesByTagName(typeNode, "Member")) {
      // get the member name
      String memberName = csdlInterpreter.getAttributeValue(memberNode, "Name");

      // get the member description and long description
      EnumDescription memberDescription = new EnumDescription();
      boolean deprecated = false;
      // Description annotations read before a Redfish.Deprecated are dropped along with the
      // member; break only skips the rest of its annotations.
      for (Node annotationNode : csdlInterpreter.getChildNodesByTagName(memberNode, "Annotation")) {
        /*
         * handle Annotation: OData.Description
         */
        if ("OData.Description".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          memberDescription.setDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
        }

        /*
         * handle Annotation: OData.LongDescription
         */
        if ("OData.LongDescription".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          memberDescription.setLongDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
        }

        /*
         * handle Annotation: Redfish.Deprecated
         */
        if ("Redfish.Deprecated".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          // deprecated members are not added
          deprecated = true;
          break;
        }
      }

      if (!deprecated) {
        // The member name comes from the Name attribute and, unlike the Redfish.Enumeration path,
        // is not checked for null.
        definition.putEnumItem(memberName, memberDescription);
      }
    }

    return definition;
  }

  /**
   * Parses a ComplexDefinition from the Node typeNode.
   *
   * @param typeChain      The parsing information of the TypeChain to parse.
   * @param definitionName The document name of the ComplexDefinition to be parsed.
   * @param namespace      The Namespace to which the ComplexDefinition belongs.
   * @return The parsed ComplexDefinition, or null if it is deprecated.
   */
  protected ComplexDefinition parseComplexDefinition(TypeChain typeChain, String definitionName, Namespace namespace) {
    // parse the annotations of the attached types first
    // only the nearer definition should be used -> ComplexDefinition shall be initialized here
    ComplexDefinition definition = new ComplexDefinition(filterParser);
    definition.setName(definitionName);
    definition.setNamespace(namespace);

    boolean descriptionSet = false;
    boolean longDescriptionSet = false;
    boolean additionalPropertiesSet = false;
    // Walks from the nearest type outward, so the nearest description, long description and
    // AdditionalProperties win. getParent must advance the chain, or this loop never ends. Once
    // all three values are found the walk stops, so a Redfish.Deprecated on a more distant type is
    // then not noticed.
    while (typeChain.hasParent() && !(descriptionSet && longDescriptionSet && additionalPropertiesSet)) {
      Node definitionNode = typeChain.getParent();

      for (Node annotationNode : csdlInterpreter.getChildNodesByTagName(definitionNode, "Annotation")) {
        /*
         * handle Annotation: Redfish.Deprecated
         */
        if ("Redfish.Deprecated".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          // deprecated definitions are skipped by the caller
          return null;
        }

        /*
         * handle Annotation: OData.Description
         */
        if (!descriptionSet && "OData.Description"
                .equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          definition.setDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
          descriptionSet = true;
        }

        /*
         * handle Annotation: OData.LongDescription
         */
        if (!longDescriptionSet && "OData.LongDescription"
                .equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          definition.setLongDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
          longDescriptionSet = true;
        }

        /*
         * handle Annotation: OData.AdditionalProperties
         */
        if (!additionalPropertiesSet && "OData.AdditionalProperties"
                .equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
          // Only the literal "true" gives true; any other or absent Bool gives false, yet still
          // counts as set, so outer types cannot change it.
          definition
                  .setAdditionalProperties("true".equals(csdlInterpreter.getAttributeValue(annotationNode, "Bool")));
          additionalPropertiesSet = true;
        }
      }
    }

    // mark the ComplexDefinition with valid Operations
    addOperations(definition);

    return definition;
  }

  /**
   * Every complex definition reaches this method, so all of them allow GET, even when the
   * operations parser knows nothing about the name.
   */
  protected void addOperations(ComplexDefinition definition) {
    // It's always assumed to be possible to GET an object
    definition.addOperation(Operation.GET);

    Set<String> operations = operationsParser.lookupDefinitionOperations(definition.getName());
    // No entry for this name leaves the definition with GET only.
    if (operations == null) {
      return;
    }
    for (String operation : operations) {
      // Entries are matched ignoring case; null and "#"-prefixed entries are ignored, and GET is
      // skipped since it was already added.
      if (operation == null || operation.startsWith("#") || operation.equalsIgnoreCase("GET")) {
        continue;
      }

      if (operation.equalsIgnoreCase("POST")) {
        definition.addOperation(Operation.POST);
      } else if (operation.equalsIgnoreCase("PATCH")) {
        definition.addOperation(Operation.PATCH);
      } else if (operation.equalsIgnoreCase("DELETE")) {
        definition.addOperation(Operation.DELETE);
      } else {
        // An unknown operation is only reported on standard output and does not stop parsing.
        System.out.println(
                String.format("Warning: The operation '%1$s', which is defined for '%2$s', is not supported.",
                        operation, definition.getName()));
      }
    }
  }

  /**
   * Parses a ComplexDefinition from the Action-Node actionNode.
   *
   * @param actionNode     The Node from which the ComplexDefinition shall be parsed.
   * @param actionName     The document name of the ComplexDefinition to be parsed.
   * @param namespace      The Namespace to which the ComplexDefinition belongs.
   * @return The parsed ComplexDefinition, or null if it is deprecated.
   */
  protected ComplexDefinition parseActionDefinition(Node actionNode, String actionName, Namespace namespace) {
    ComplexDefinition definition = new ComplexDefinition(filterParser);
    definition.setName(actionName);

    definition.setNamespace(namespace);

    definition.setAction(true);

		/*
		 * parse the annotations of the complex definition first
		 */

    for (Node annotationNode : csdlInterpreter.getChildNodesByTagName(actionNode, "Annotation")) {
      /*
       * handle Annotation: Redfish.Deprecated
       */
      if ("Redfish.Deprecated".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        // deprecated actions are skipped by the caller
        return null;
      }

      /*
       * handle Annotation: OData.Description
       */
      if ("OData.Description".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }

      /*
       * handle Annotation: OData.LongDescription
       */
      if ("OData.LongDescription".equals(csdlInterpreter.getAttributeValue(annotationNode, "Term"))) {
        definition.setLongDescription(csdlInterpreter.getAttributeValue(annotationNode, "String"));
      }
    }

    return definition;
  }

  /**
   * Must run after parse, since it reads the entity definitions set there; parse does not call it.
   * It overrides the entity definition chosen by iteration order in processNamespaceDefinitions.
   */
  protected void linkEntityDefinitionsToLatestVersion() {
    for (Map.Entry<SchemaName, Namespace> namespaceEntry : namespaces.entrySet()) {
      // Only unversioned namespaces, recognised by a null version, that know a latest version are
      // relinked.
      if (namespaceEntry.getValue().getVersion() == null && namespaceEntry.getValue().getLatestVersion() != null) {
        // get the EntityDefinition from the latest namespace version
        String latestNamespaceFullName = String.format("%1$s.%2$s",
                namespaceEntry.getValue().getName(), namespaceEntry.getValue().getLatestVersion());
        // The key is the name, a dot and the latest version string, so a namespace named "A" whose
        // latest version is "B" looks up "A.B".
        Namespace latestNamespace = namespaces.get(new SchemaName(latestNamespaceFullName));

        // A latest version that names a namespace absent from the map throws a
        // NullPointerException here.
        Objects.requireNonNull(latestNamespace, "latestNamespace");

        // A latest version without a main entity type leaves the unversioned namespace as it is.
        if (latestNamespace.getEntityDefinition() != null) {
          // link EntityDefinition of latestNamespace to the unversioned counterpart
          namespaceEntry.getValue().put(latestNamespace.getEntityDefinition().getName(),
                  latestNamespace.getEntityDefinition());
          namespaceEntry.getValue().setEntityDefinition(latestNamespace.getEntityDefinition());
        }
      }
    }
  }

  /**
   * Creates some OData definitions and puts them into the Odata namespace.
   */
  protected void createOdataDefinitions() {
    Namespace odataNamepace = namespaces.get(new SchemaName("Odata"));

    PrimitiveDefinition contextDefinition = new PrimitiveDefinition(filterParser);
    contextDefinition.setName("context");
    contextDefinition.setDescription("The OData description of a payload.");
    contextDefinition.setLongDescription("The value of this property shall be the context URL that describes "
            + "the resource according to OData-Protocol and shall be of the form defined in the Redfish specification.");
    contextDefinition.setType(OdataType.STRING);
    // The context and id definitions get a "uri" format; type gets none.
    contextDefinition.setFormat("uri");
    contextDefinition.setNamespace(odataNamepace);

    odataNamepace.put(contextDefinition.getName(), contextDefinition);

    PrimitiveDefinition idDefinition = new PrimitiveDefinition(filterParser);
    idDefinition.setName("id");
    idDefinition.setDescription("The unique identifier for a resource.");
    idDefinition.setLongDescription("The value of this property shall be the unique identifier for the resource and "
            + "it shall be of the form defined in the Redfish specification.");
    idDefinition.setType(OdataType.STRING);
    idDefinition.setFormat("uri");
    idDefinition.setNamespace(odataNamepace);

    odataNamepace.put(idDefinition.getName(), idDefinition);

    PrimitiveDefinition typeDefinition = new PrimitiveDefinition(filterParser);
    typeDefinition.setName("type");
    typeDefinition.setDescription("The type of a resource.");
    typeDefinition.setLongDescription("The value of this property shall be an absolute URL that specifies the type "
            + "of the resource and it shall be of the form defined in the Redfish specification.");
    typeDefinition.setType(OdataType.STRING);
    typeDefinition.setNamespace(odataNamepace);

    odataNamepace.put(typeDefinition.getName(), typeDefinition);

    PrimitiveDefinition countDefinition = new PrimitiveDefinition(filterParser);
    countDefinition.setName("count");
    countDefinition.setDescription("The number of items in a collection.");
    countDefinition.setLongDescription(
            "The value of this property shall be an integer representing the number of items in a collection.");
    countDefinition.setType(OdataType.INT32);
    countDefinition.setNamespace(odataNamepace);

    odataNamepace.put(countDefinition.getName(), countDefinition);

    // idRef and Action are built directly, not through parseComplexDefinition, so no Operation is
    // added to them.
    ComplexDefinition idRefDefinition = new ComplexDefinition(filterParser);
    idRefDefinition.setName("idRef");
    idRefDefinition.setDescription("A reference to a resource.");
    idRefDefinition.setLongDescription("The value of this property shall be used for references to a resource.");
    idRefDefinition.setNamespace(odataNamepace);

    odataNamepace.put(idRefDefinition.getName(), idRefDefinition);

    ComplexDefinition actionDefinition = new ComplexDefinition(null);
    actionDefinition.setName("Action");
    actionDefinition.setDescription("A basic action item.");
    actionDefinition.setLongDescription("A basic action item.");
    actionDefinition.setNamespace(odataNamepace);

    odataNamepace.put(actionDefinition.getName(), actionDefinition);

    PrimitiveProperty titleProperty = new PrimitiveProperty(null);
    titleProperty.setName("title");
    titleProperty.setType(OdataType.STRING);
    titleProperty.setDescription("Friendly action name");
    // The container links the property back to the definition that holds it.
    titleProperty.setContainer(actionDefinition);

    actionDefinition.put(titleProperty.getName(), titleProperty);

    PrimitiveProperty targetProperty = new PrimitiveProperty(null);
    targetProperty.setName("target");
    targetProperty.setType(OdataType.STRING);
    targetProperty.setDescription("Link to invoke action");
    targetProperty.setFormat("uri");
    targetProperty.setContainer(actionDefinition);

    actionDefinition.put(targetProperty.getName(), targetProperty);
  }
}
