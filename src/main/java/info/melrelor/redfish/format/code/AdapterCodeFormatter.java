package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.InvalidPropertyException;
import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;
import info.melrelor.redfish.parse.ReferenceUrl;
import info.melrelor.redfish.parse.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Creates Java code for the implementation of interface communication adapters.
 */
public class AdapterCodeFormatter extends CodeFormatter {

	/** The possible modes for generating adapter code. */
	public static enum AdapterCodeMode {
		/** Generate the Adapter interfaces. */
		INTERFACE,
		/** Generate an abstract Adapter implementation class. */
		ABSTRACT,
		/** Generate an Adapter implementation class. */
		IMPLEMENTATION
	}

	/** The current code generation mode. */
	protected AdapterCodeMode codeMode = AdapterCodeMode.INTERFACE;

	/**
	 * Creates a new AdapterCodeFormatter.
	 * 
	 * The initial code generation mode is {@link #codeMode} = {@code AdapterCodeMode.INTERFACE}.
	 * 
	 * @param basePackage the basic package for this formatter
	 * @param mapper the class mapper to be used for class mapping
	 */
	public AdapterCodeFormatter(String basePackage, ClassMapper mapper) {
		this(basePackage, mapper, AdapterCodeMode.INTERFACE);
	}

	/**
	 * Creates a new AdapterCodeFormatter.
	 * 
	 * @param basePackage the basic package for this formatter
	 * @param mapper the class mapper to be used for class mapping
	 * @param codeMode the code generation mode to be used
	 */
	public AdapterCodeFormatter(String basePackage, ClassMapper mapper, AdapterCodeMode codeMode) {
		super(basePackage, mapper);
		// The output package is set after the super constructor, so adapters are written to the
		// adapter package.
		this.outputPackage = adapterPackage;
		this.codeMode = codeMode;
	}

	/** {@inheritDoc} */
	@Override
	protected void processDefinitionsQueue() {
		// Exclude the Error definition
		this.definitions.remove(this.lookupDefintion(new SchemaName("Error", "v1_0_0"), "Error"));

		super.processDefinitionsQueue();
	}

	/** {@inheritDoc} */
	@Override
	protected String adaptFileName(String fileName) {
		String prefix = "";
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			prefix = "I";
		} else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			prefix = "Abstract";
		}
		// The file name prefix encodes the mode: resource class X gives "IXAdapter",
		// "AbstractXAdapter" or "XAdapter". The class headers below derive the related interface
		// and superclass names from this pattern.
		return String.format("%1$s%2$s%3$s", prefix, this.convertToResourceClassName(fileName), "Adapter");
	}

	/** {@inheritDoc} */
	@Override
	protected List<String> formatClass(ComplexDefinition definition, String className,
			final SortedSet<String> importItems) {
		if (definition.isCollectionDefinition()) {
			return this.formatCollectionTypeClass(definition, className, importItems);
		} else {
			return this.formatSingleTypeClass(definition, className, importItems);
		}
	}

	/** 
	 * Creates the text lines for the Java code of an Adapter interface or class for the given definition
	 * as well as collects all import statements.
	 * 
	 * @param definition definition which describes the Interface. Expects an REST resource definition not a property/attribute definition.
	 * @param className Translated name of the class to be created.
	 * @param importItems the import items; adds all imports for the class, including the ones which are specific for the adapter.
	 * @return the Java code for the adapter
	 */
	protected List<String> formatSingleTypeClass(ComplexDefinition definition, String className,
			final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping paramClassMapping = this.mapper.mapClass(resourceClass);
		String paramClass = paramClassMapping.getTargetType();
		if (paramClass == null) {
			paramClass = "Object";
			System.out.println(String.format(
					"Warning: No mapping for class %1$s was found! 'Object' was used as mapping.", resourceClass));
		}

		// Generic arguments are dropped for the comment text: "Collection<X>" gives "Collection".
		String paramClassUngeneric = StringUtils.substringBefore(paramClass, "<");

		// ---Comment block for complete class
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("This is the adapter between the Redfish type %1$s and the 'real' model type %2$s.",
				resourceClass, paramClassUngeneric));
		formattedClass.addAll(this.formatAsComment(comment, 0));

		// Class header
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedClass.add(String.format("public interface %1$s extends %2$s<%3$s, %4$s> {", className, "Adapter", resourceClass, paramClass));
			importItems.add(modelPackage + "." + resourceClass);
			this.addRealModelImportItem(paramClass, importItems);
		} else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			// The interface name is found by replacing the first "Abstract" in className with "I".
			// This relies on className carrying the prefix from adaptFileName.
			String adapterInterface = RegExUtils.replaceFirst(className, "Abstract", "I");
			formattedClass.add(String.format("public abstract class %1$s implements %2$s {", className, adapterInterface));
			importItems.add(adapterPackage + "." + adapterInterface);
		} else {
			// The implementation extends the abstract class, whose name is "Abstract" plus this
			// class name.
			String abstractClass = "Abstract" + className;
			formattedClass.add(String.format("public class %1$s extends %2$s {", className, abstractClass));
			importItems.add(adapterPackage + "." + abstractClass);
			// Only the implementation class gets a logger and a populate method.
			formattedClass.addAll(this.formatLogger(importItems, true));
			formattedClass.addAll(this.formatPopulateMethod(definition, resourceClass, paramClass, importItems));
		}

		formattedClass.addAll(this.formatMethods(definition, definition, importItems));

		// Class footer
		formattedClass.add("}");

		return formattedClass;
	}

	/**
	 * Creates the populate() method of the adapter.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param resourceClass the name of the resource class
	 * @param paramClass the name of the 'real' model class
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code for the populate() method of the adapter
	 */
	protected List<String> formatPopulateMethod(final ComplexDefinition definition, final String resourceClass,
			final String paramClass, final SortedSet<String> importItems) {
		List<String> formattedMethod = new ArrayList<String>();

		String paramVar = this.convertToMemberName(paramClass);
		String resourceVar = this.convertToMemberName(resourceClass);

		formattedMethod.add("");
		// ---Method comment
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Populates the given %1$s with data from the 'real' model represented by the given %2$s.", resourceClass, paramClass));
		comment.add("");
		comment.add(String.format("@param %1$s the %2$s to be populated", resourceVar, resourceClass));
		comment.add(String.format("@param %1$s the %2$s from the 'real' model", paramVar, paramClass));
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method signature
		formattedMethod.add(this.indent("@Override", 1));
		formattedMethod.add(this.indent(String.format("public void populate(final %1$s %2$s, final %3$s %4$s) {",
				resourceClass, resourceVar, paramClass, paramVar), 1));
		importItems.add(modelPackage + "." + resourceClass);
		this.addRealModelImportItem(paramClass, importItems);

		// Basic properties from definition
		String id = (paramClass.equals("Object") || paramClass.equals("File")) ? "\"TO_BE_REPLACED\"" : String.format("%1$s.getId()", paramVar);
		formattedMethod.add(this.indent(String.format("%1$s.setId(%2$s);", resourceVar, id), 2));
		formattedMethod.add(this.indent(String.format("%1$s.setName(\"%2$s\");", resourceVar, definition.getName()),
				2));
		// A missing description falls back to the definition name.
		String description = definition.getDescription() != null ? definition.getDescription() : definition.getName();
		formattedMethod.add(this.indent(String.format("%1$s.setDescription(\"%2$s\");", resourceVar, description),
				2));

		// TODO implement method body
		formattedMethod.add(this.indent("// TODO Auto-generated method stub", 2));

		formattedMethod.addAll(this.formatPopulateMethodProperties(definition, definition, resourceVar, paramClass, paramVar, "", importItems));

		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	};

	/**
	 * Creates instructions for the properties of the populate method.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param propertyContainer the {@link IPropertyContainer} with the properties to format
	 * @param resourceVar the name of the resource object or property
	 * @param paramClass the name of the 'real' model class
	 * @param paramVar the name of the 'real' model object or property
	 * @param prefix prefix to add to the method name
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code instructions for the single properties of the populate method
	 */
	protected List<String> formatPopulateMethodProperties(final ComplexDefinition definition,
			final IPropertyContainer propertyContainer, final String resourceVar, final String paramClass,
			final String paramVar, final String prefix, final SortedSet<String> importItems) {
		List<String> formattedProperties = new ArrayList<String>();

		for (Property property : propertyContainer.values()) {
			// Entries that are removed, that have an '@' in the name, and Id, Name and Description
			// are skipped here. The last three are already set by formatPopulateMethod, and
			// emitting them again would produce duplicate setter calls.
			if (!property.getState().equals(PropertyState.Removed) && !property.getName().contains("@")
					&& !property.getName().equals("Id") && !property.getName().equals("Name")
					&& !property.getName().equals("Description")) {
				formattedProperties.addAll(this.formatPopulateMethodProperty(definition, property, resourceVar,
						paramClass, paramVar, prefix, importItems));
			}
		}

		return formattedProperties;
	}

	/**
	 * Creates instructions for a single property.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param property the {@link Property} with the properties to format
	 * @param resourceVar the name of the resource object or property
	 * @param paramClass the name of the 'real' model class
	 * @param paramVar the name of the 'real' model object or property
	 * @param prefix prefix to add to the method name
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 */
	@SuppressWarnings("deprecation")
	protected List<String> formatPopulateMethodProperty(final ComplexDefinition definition, final Property property,
			final String resourceVar, final String paramClass, final String paramVar, final String prefix,
			final SortedSet<String> importItems) {
		List<String> formattedProperty = new ArrayList<String>();

		final Property propertyInfo = property.getPropertyInfo();
		String propertyName = property.getName();

		// The add method uses the singular form of the property name, while the getter and setter
		// use the name as is.
		String setMethodName = this.convertToMethodName(propertyName, "set", null);
		String getMethodName = this.convertToMethodName(propertyName, "get", null);
		String addMethodName = this.convertToMethodName(this.makeSingular(propertyName), "add", null);

		if (propertyInfo instanceof PrimitiveProperty) {
			// PrimitiveProperty
			OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
			String value = this.getDefaultValueForRedfishType(redfishType);

			// A container holding exactly the two properties "target" and "title" is filled
			// specially. "target" gets a formatted URL, and "title" gets the container's own name
			// instead of a type default.
			if (property.getContainer() instanceof ComplexDefinition
					&& ((ComplexDefinition) property.getContainer()).size() == 2
					&& ((ComplexDefinition) property.getContainer()).get("target") != null
					&& ((ComplexDefinition) property.getContainer()).get("title") != null) {
				if (propertyName.equals("target")) {
					// Format target URL
					ReferenceUrl url =  ((ComplexDefinition) property.getContainer()).getUrls().isEmpty() ? null : ((ComplexDefinition) property.getContainer()).getUrls().get(0);
					if (url == null) {
						// The fallback URL chains the root, a "TO_BE_REPLACED" segment and an
						// "{ObjectID}" placeholder. The placeholder yields one "null" or resolved
						// argument in the generated format call.
						url = new ReferenceUrl(new ReferenceUrl(new ReferenceUrl(), "TO_BE_REPLACED", null, null), "{ObjectID}", null,
								null);
					}
					Map<String, String> classVarPairs = new HashMap<String, String>();
					classVarPairs.put(paramClass, paramVar);
					String urlFormatParameters = this.generateStringFormatUrl(url, classVarPairs);
					value = String.format("String.format(\"%1$s\", %2$s)", url.getUrl(true), urlFormatParameters);
					importItems.add(utilPackage + "." + "Literals");
				} else {
					// Use parent property name as value
					value = String.format("\"%1$s\"", property.getContainer().getName());
				}
			}

			// Array-typed primitives are filled through the singular add method with one default
			// value, not through a setter.
			if (propertyInfo.isArray()) {
				// Collection<> of primitive types
				formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(%4$s);", resourceVar, prefix, addMethodName,
					/* TODO generate real value instead of default value */
					value), 2));
			} else {
				formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(%4$s);", resourceVar, prefix, setMethodName,
					/* TODO generate real value instead of default value */
					value), 2));
			}
		} else if (propertyInfo instanceof EnumProperty) {
			// EnumProperty
			formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(null);", resourceVar, prefix, setMethodName),
			/* TODO generate real value instead of null */
			2));
		} else if (propertyInfo instanceof ComplexProperty) {
			// ComplexProperty
			ComplexProperty complexPropertyInfo = (ComplexProperty) propertyInfo;

			// Get referenced properties if available
			ComplexDefinition referencedDefinition = complexPropertyInfo.getReferencedEntityDefinition();
			// If the complex info has no referenced entity definition, a direct reference to the
			// OdataReference definition is used instead.
			if (referencedDefinition == null && property instanceof ReferencingProperty
					&& ((ReferencingProperty) property).getReferencedDefinition() != null
					&& ((ReferencingProperty) property).getReferencedDefinition().getName()
							.equals("OdataReference")) {
				referencedDefinition = (ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition();
			}
			if (referencedDefinition != null) {
				// Process references according to the definition for the referenced object
				// Get model class from reference mapping
				ClassMapper.ClassMapping propertyModelClassMapping = this.mapper
						.mapClass(this.convertToResourceClassName(referencedDefinition.getName()));
				String propertyModelClass = "Object";
				if (propertyModelClassMapping != null) {
					propertyModelClass = propertyModelClassMapping.getTargetType();
				}
				String propertyModelVar = this.convertToMemberName(this.makeSingular(complexPropertyInfo.getName()));
				// Get URL data
				ReferenceUrl url = ((ReferencingProperty) property).getUrl();
				if (url == null) {
					url = new ReferenceUrl(new ReferenceUrl(new ReferenceUrl(), "TO_BE_REPLACED", null, null), "{ObjectID}", null, null);
				}
				// Both entries share one map keyed by class name. If the referenced model class
				// equals paramClass, the second put overwrites the first and paramVar is used for
				// that placeholder.
				Map<String, String> classVarPairs = new HashMap<String, String>();
				classVarPairs.put(propertyModelClass, propertyModelVar);
				classVarPairs.put(paramClass, paramVar);
				String urlFormatParameters = this.generateStringFormatUrl(url, classVarPairs);
				// Generate call
				boolean isPropertyModelVarUsed = complexPropertyInfo.isNullable()
						|| urlFormatParameters.contains(String.format(", %1$s.", propertyModelVar));
				if (complexPropertyInfo.isArray()) {
					formattedProperty.add(this.indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {", propertyModelClass,
						propertyModelVar, getMethodName, paramVar), 2));
					// The generated line ends with a comment showing the URL relative to the root.
					formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(new OdataReference(String.format(\"%4$s\", %5$s))); // %6$s", resourceVar,
						prefix, addMethodName, url.getUrl(true), urlFormatParameters, url.getUrlRelativeToRoot()), 3));
					importItems.add(modelPackage + "." + "OdataReference");
					importItems.add(utilPackage + "." + "Literals");
					formattedProperty.add(this.indent("}", 2));
				} else {
					// The local is declared only if it is used, and only when the property is
					// nullable or the referenced definition is not a collection definition.
					if (isPropertyModelVarUsed && (complexPropertyInfo.isNullable() || !referencedDefinition.isCollectionDefinition())) {
						formattedProperty.add(this.indent(String.format("%1$s %2$s = this.%3$s(%4$s);", propertyModelClass,
								propertyModelVar, getMethodName, paramVar), 2));
					}
					if (complexPropertyInfo.isNullable()) {
						formattedProperty.add(this.indent(String.format("if (%1$s != null) {", propertyModelVar),
								2));
					}
					formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(new OdataReference(String.format(\"%4$s\", %5$s))); // %6$s", resourceVar,
						prefix, setMethodName, url.getUrl(true), urlFormatParameters, url.getUrlRelativeToRoot()),
								complexPropertyInfo.isNullable() ? 3 : 2));
					if (complexPropertyInfo.isNullable()) {
						formattedProperty.add(this.indent("}", 2));
					}
					importItems.add(modelPackage + "." + "OdataReference");
					importItems.add(utilPackage + "." + "Literals");
				}
			} else {
				if (!complexPropertyInfo.isEmpty()) {
					if (complexPropertyInfo.isArray()) {
						// Collection<> of properties
						String propertyModelVar = this.convertToMemberName(propertyName);
						// Array-typed complex properties are built into a fresh local, filled by
						// recursion with an empty prefix, and then added to the outer object.
						formattedProperty.add(this.indent(String.format("%1$s %2$s = new %1$s();", this.calculateFieldType(complexPropertyInfo),
							propertyModelVar), 2));
						formattedProperty.addAll(this.formatPopulateMethodProperties(definition, complexPropertyInfo,
								propertyModelVar, paramClass, paramVar, "", importItems));
						formattedProperty.add(this.indent(String.format("%1$s%2$s.%3$s(%4$s);", resourceVar, prefix, addMethodName,
							propertyModelVar), 2));
					} else {
						// Single properties
						String prefixGetMethodName = this.convertToMethodName(propertyName, "get", null);
						// Nested single properties keep the outer resource variable and extend the
						// call chain. Prefix "" and property "Status" give ".getStatus()", which
						// produces lines such as "res.getStatus().setX(...)".
						String newPrefix = String.format("%1$s.%2$s()", prefix, prefixGetMethodName);
						formattedProperty.addAll(this.formatPopulateMethodProperties(definition, complexPropertyInfo, resourceVar,
								paramClass, paramVar, newPrefix, importItems));
					}
				}
			}
		} else {
			// getPropertyInfo() resolves references, so only Primitive, Enum and Complex infos are
			// expected here; anything else aborts generation.
			throw new InvalidPropertyException(
					"No Property with type ReferencingProperty should occur here, because it is the calculated property info!",
					propertyInfo);
		}

		return formattedProperty;
	}

	/**
	 * Creates the String.format instructions for this url
	 * 
	 * @param url the {@link ReferenceUrl} to format
	 * @param classVarPairs Map which associates class names with their coresponding variable names
	 */
	protected String generateStringFormatUrl(ReferenceUrl url, Map<String, String> classVarPairs) {
		StringBuffer urlFormatParameters = new StringBuffer();

		// The generated argument list always starts with Literals.ROOT_PATH and then gets one
		// entry per "{...}" token, in URL order. For two placeholders where only the second one's
		// class is in classVarPairs, the result is "Literals.ROOT_PATH, null, x.getId()". The
		// argument count therefore always matches the placeholder count of url.getUrl(true).
		urlFormatParameters.append("Literals");
		urlFormatParameters.append(".ROOT_PATH");

		List<String> tokenChain = url.getUrlTokens();
		List<ComplexDefinition> definitionChain = url.getDefinitionChain();

		ListIterator<String> chainIterator = tokenChain.listIterator();
		int currentIndex = -1;
		while (chainIterator.hasNext()) {
			currentIndex = chainIterator.nextIndex();
			String token = chainIterator.next();
			if (token.startsWith("{")) {
				// URL token i pairs with definition chain entry i-2; the first two tokens have no
				// entry in the chain. A placeholder in either of the first two positions would
				// make the index negative.
				ComplexDefinition definitionToken = definitionChain.get(currentIndex-2);
				String modelParamClass = "Object";
				if (definitionToken != null) {
					ClassMapper.ClassMapping modelParamClassMapping = this.mapper
							.mapClass(this.convertToResourceClassName(definitionToken.getName()));
					modelParamClass = modelParamClassMapping.getTargetType();
				}
				urlFormatParameters.append(", ");
				boolean appended = false;
				// The keys are class names, so at most one entry can match and the map's iteration
				// order does not affect the result.
				for (Map.Entry<String, String> classVarPairEntry : classVarPairs.entrySet()) {
					String className = classVarPairEntry.getKey();
					String varName = classVarPairEntry.getValue();
					if (modelParamClass.equals(className)) {
						// Use toString or getId() to get variable
						urlFormatParameters.append(String.format("%1$s.%2$s()", varName,
								!className.equals("Object") && !className.equals("File") ? "getId" : "toString"));
						appended = true;
						break;
					}
				}
				// An unmatched placeholder still gets an argument ("null") so that the
				// String.format call in the generated code keeps its argument count.
				if (!appended) {
					urlFormatParameters.append("null");
				}
			}
		}

		return urlFormatParameters.toString();
	}

	/** 
	 * Creates the text lines for some parts of the Java code for an AbstractAdapter or AdapterImplementation for the given definition, containing the methods from the Interface,
	 * as well as collects all required import statements.
	 * 
	 * @param definition definition which describes the Interface. Expects an REST resource definition not a property/attribute definition.
	 * @param propertyContainer the {@link IPropertyContainer} with the properties to format
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code lines containing the methods of the Interface
	 */
	protected List<String> formatMethods(final ComplexDefinition definition, final IPropertyContainer propertyContainer,
			final SortedSet<String> importItems) {
		final List<String> formattedMethods = new ArrayList<String>();

		// URI resolver methods are generated for INTERFACE and ABSTRACT only. Property getters,
		// CRUD and action methods are generated for INTERFACE and IMPLEMENTATION only. The
		// abstract class thus implements just the resolvers and leaves everything else to the
		// implementation class.
		if (!AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			// Resolvers are produced only at the top level, where the container is a definition,
			// and only if that definition has at least one URL.
			if (propertyContainer instanceof ComplexDefinition && !definition.getUrls().isEmpty()) {
				// Special methods for all URI resolvers
				formattedMethods.addAll(this.formatUriResolverMethods(definition, importItems));
			}
		}

		if (!AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			// Create getter methods for each property
			for (final Property property : propertyContainer.values()) {
				// Skip all properties which are not to be processed
				if (!this.skipProperty(property)) {
					// skipProperty has already rejected every property whose info is not a
					// ComplexProperty, so this cast holds for everything reaching this point.
					final ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();
					
					// References to entities, OdataReference or Item get their own getter methods.
					// Any other complex property is recursed into so its nested references end up
					// as methods of this same adapter.
					if (propertyInfo.isEntityReferenceProperty() || (property instanceof ReferencingProperty
							&& ((ReferencingProperty)property).getReferencedDefinition() != null
							&& (((ReferencingProperty)property).getReferencedDefinition().getName().equals("OdataReference")
							|| ((ReferencingProperty)property).getReferencedDefinition().getName().equals("Item")))) {
						// ComplexProperty (or nullable EntityProperty) => get property methods
						formattedMethods.addAll(this.formatPropertyMethods(definition, property, importItems));
					} else {
						// The recursion passes the property info as the container, so the CRUD and
						// action block below does not repeat for nested levels that are not
						// ComplexDefinitions.
						formattedMethods.addAll(this.formatMethods(definition, propertyInfo, importItems));
					}
				}
			}

			// CRUD operations
			if (propertyContainer instanceof ComplexDefinition) {
				List<Operation> operations = definition.getOperations();
				if (operations != null && operations.contains(Operation.PATCH)) {
					// Update (PATCH operation)
					formattedMethods.addAll(this.formatPatchItemMethod(definition, importItems));
				}
				if (operations != null && operations.contains(Operation.DELETE)) {
					// Delete
					formattedMethods.addAll(this.formatDeleteItemMethod(definition, importItems));
				}
				// Actions
				if (definition.hasActions()) {
					for (ReferencingActionProperty actionProperty : definition.getActionProperties()) {
						formattedMethods.addAll(this.formatActionMethod(definition, actionProperty, importItems));
					}
				}
			}
		}

		return formattedMethods;
	}

	/**
	 * Creates Java code methods for EntityReferenceProperty properties of a referencing object.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param property the {@link Property} for which to create methods
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatPropertyMethods(final ComplexDefinition definition, final Property property,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		final ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();

		// Determine class and var names for method parameters
		final String definitionResourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapper.ClassMapping paramClassMapping = this.mapper.mapClass(definitionResourceClass);
		String paramClass = paramClassMapping.getTargetType();
		if (paramClass == null) {
			paramClass = "Object";
			System.out.println(String.format(
					"Warning: No mapping for class %1$s was found! 'Object' was used as mapping.", definitionResourceClass));
		}
		String paramVar = this.convertToMemberName(paramClass);

		ComplexDefinition referencedDefinition = propertyInfo.getReferencedEntityDefinition();
		if (referencedDefinition == null && property instanceof ReferencingProperty
				&& ((ReferencingProperty) property).getReferencedDefinition() != null
				&& (((ReferencingProperty) property).getReferencedDefinition().getName().equals("OdataReference")
				|| ((ReferencingProperty) property).getReferencedDefinition().getName().equals("Item"))) {
			referencedDefinition = (ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition();
		}

		// Get model class from property mapping
		String resourceClass = this.convertToResourceClassName(referencedDefinition.getName());
		ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = "Object";
		if (modelClassMapping != null) {
			modelClass = modelClassMapping.getTargetType();
		}

		// Collection-valued properties, or references to collection definitions, get a collection
		// getter, a member getter and possibly an add method. All other properties get one single
		// getter.
		if (propertyInfo.isArray() || referencedDefinition.isCollectionDefinition()) {
			// The "Collection<...>" wrapper is reduced to the element type while nested generics
			// are kept: "Collection<List<X>>" gives "List<X>".
			if (modelClass.startsWith("Collection")) {
				modelClass = StringUtils.substringBeforeLast(StringUtils.substringAfter(modelClass, "<"), ">");
			}

			// Real method name
			if (this.mapper.isReturnValueDefined(definition.getName(), propertyInfo.getName())) {
				modelClass = this.mapper.mapReturnValue(definition.getName(), propertyInfo.getName(), false);
			}

			formattedMethod.addAll(this.formatGetCollectionPropertyMethod(propertyInfo, modelClass, paramClass,
					paramVar, importItems));

			// Get item from collection
			formattedMethod.addAll(this.formatGetItemFromCollectionPropertyMethod(propertyInfo, modelClass, paramClass,
					paramVar, importItems));

			// CRUD operations for members
			List<Operation> operations = referencedDefinition.getOperations();
			// An add method is generated only if the referenced collection definition allows POST.
			if (operations!= null && operations.contains(Operation.POST)) {
				// Add item
				formattedMethod.addAll(this.formatAddItemToCollectionPropertyMethod(property, modelClass, paramClass, paramVar, importItems));
			}

		} else {
			// Real method name
			if (this.mapper.isReturnValueDefined(definition.getName(), propertyInfo.getName())) {
				modelClass = this.mapper.mapReturnValue(definition.getName(), propertyInfo.getName(), false);
			}

			formattedMethod.addAll(this.formatGetSinglePropertyMethod(propertyInfo, modelClass, paramClass, paramVar,
					importItems));
		}

		return formattedMethod;
	}

	/**
	 * Creates Java code methods for a single EntityReferenceProperty property of a referencing object.
	 * 
	 * @param propertyInfo the {@link ComplexProperty} for which to create a method
	 * @param modelClass the name of the model class to which the new property should be mapped
	 * @param paramClass the name of the model class to which the given parameter should be mapped
	 * @param paramVar the name of the parameter
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatGetSinglePropertyMethod(final ComplexProperty propertyInfo, final String modelClass,
			final String paramClass, final String paramVar, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String propertyName = propertyInfo.getName();
		String modelVar = this.convertToMemberName(propertyName);
		String methodName = this.convertToMethodName(propertyName, "get", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");
		String paramClassUngeneric = StringUtils.substringBefore(paramClass, "<");

		// ---Comment block for properties getter
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Gets the %1$s of the given %2$s (both 'real' model).", modelClassUngeneric,
				paramClassUngeneric));
		if (!propertyInfo.isNullable()) {
			comment.add("The return value can not be {@code null}.");
		}
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to get the %3$s from", paramVar, paramClassUngeneric,
				modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@return the %1$s of the given %2$s%3$s", modelClassUngeneric, paramClassUngeneric,
				propertyInfo.isNullable() ? " or {@code null}" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method name
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			// These methods come from the interface, so @Override is emitted only in
			// IMPLEMENTATION mode; the abstract class does not generate them.
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(
				String.format("public %1$s %2$s(final %3$s %4$s)%5$s",
						modelClass, methodName, paramClass, paramVar, AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),
				1));
		this.addRealModelImportItem(modelClass, importItems);
		this.addRealModelImportItem(paramClass, importItems);

		// Method body
		// TODO implement method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("%1$s %2$s = null;", modelClass, modelVar), 2));
			formattedMethod.add(this.indent("try {", 2));
			String nullablePrefix = String.format("%1$s == null ? null : ", paramVar);
			formattedMethod.add(this.indent(String.format("//%1$s = %2$s.%3$s();", modelVar, paramVar, methodName), 3));
			formattedMethod.add(this.indent("// TODO implement/check getting item from real model", 3));
			formattedMethod.add(this.indent(String.format("%1$s = %2$s%3$s.class.newInstance(); // dummy code", modelVar,
					propertyInfo.isNullable() ? "" : nullablePrefix, modelClass), 3));
			formattedMethod.add(this.indent("}", 2));
			formattedMethod.add(this.indent("catch (Exception ex) {", 2));
			// For a nullable property the generated code logs the exception and returns whatever
			// was assigned, possibly null. A non-nullable property turns the failure into a
			// ResourceNotFoundException.
			if (propertyInfo.isNullable()) {
				formattedMethod.add(this.indent(String.format("%1$s.catching(ex);", "LOG"), 3));
			} else {
				formattedMethod.add(
						this.indent(
								String.format("throw new ResourceNotFoundException(%1$s.class, false, %2$s.class, null, ex);", modelClass, paramClass),
								3));
				importItems.add(utilPackage + ".ResourceNotFoundException");
			}
			formattedMethod.add(this.indent("}", 2));

			// A non-nullable getter must not return null, so a null result after the try block is
			// turned into a ResourceNotFoundException as well.
			if (!propertyInfo.isNullable()) {
				formattedMethod.add(this.indent("", 2));
				formattedMethod.add(this.indent(String.format("if (%1$s == null) {", modelVar), 2));
				formattedMethod.add(this.indent(
						String.format("throw new ResourceNotFoundException(%1$s.class, false, %2$s.class);", modelClass,
								paramClass),
						3));
				importItems.add(utilPackage + ".ResourceNotFoundException");
				formattedMethod.add(this.indent("}", 2));
			}

			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent(String.format("return %1$s;", modelVar), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates Java code methods for a single EntityReferenceProperty property which is a collection of the given referencing object.
	 * 
	 * @param propertyInfo the {@link ComplexProperty} for which to create a method
	 * @param modelClass the name of the model class to which the new property should be mapped
	 * @param paramClass the name of the model class to which the given parameter should be mapped
	 * @param paramVar the name of the parameter
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatGetCollectionPropertyMethod(final ComplexProperty propertyInfo,
			final String modelClass, final String paramClass, final String paramVar,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String propertyName = propertyInfo.getName();
		String modelVar = this.convertToMemberName(propertyName);
		String methodName = this.convertToMethodName(propertyName, "get", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");
		String paramClassUngeneric = StringUtils.substringBefore(paramClass, "<");

		// ---Comment block for properties getter
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Gets the %1$s collection of the given %2$s (both 'real' model).",
				modelClassUngeneric, paramClassUngeneric));
		if (!propertyInfo.isNullable()) {
			comment.add("The return value can not be {@code null}.");
		}
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to get the %3$s collection from", paramVar, paramClassUngeneric,
				modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@return the %1$s collection of the given %2$s%3$s", modelClassUngeneric,
				paramClassUngeneric, propertyInfo.isNullable() ? " or {@code null}" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method name
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(
				String.format("public %1$s<? extends %2$s> %3$s(final %4$s %5$s)%6$s",
						"Collection", modelClass, methodName, paramClass, paramVar, AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),
				1));
		importItems.add("java.util.Collection");
		this.addRealModelImportItem(modelClass, importItems);
		this.addRealModelImportItem(paramClass, importItems);

		// Method body
		// TODO implement method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(
					String.format("%1$s<%2$s> %3$s = null;", "Collection", modelClass, modelVar), 2));
			formattedMethod.add(this.indent("try {", 2));
			formattedMethod.add(this.indent(String.format("//%1$s = ServiceHelper.getValues(%2$s.%3$s(), true);", modelVar,
					paramVar, methodName), 3));
			formattedMethod.add(this.indent("// TODO implement/check getting collection from real model", 3));
			String nullablePrefix = String.format("%1$s == null ? null : ", paramVar);
			formattedMethod.add(this.indent(String.format("%1$s = %2$snew ArrayList<%3$s>(); // dummy code", modelVar,
					propertyInfo.isNullable() ? "" : nullablePrefix, modelClass), 3));
			importItems.add("java.util.ArrayList");
			formattedMethod.add(this.indent("}", 2));
			formattedMethod.add(this.indent("catch (Exception ex) {", 2));
			// A nullable collection getter falls back to an empty list after logging, so it
			// returns a list even when the lookup fails.
			if (propertyInfo.isNullable()) {
				formattedMethod.add(this.indent(String.format("%1$s.catching(ex);", "LOG"), 3));
				formattedMethod.add(this.indent(String.format("%1$s = new ArrayList<%2$s>();", modelVar, modelClass), 3));
			} else {
				formattedMethod.add(
						this.indent(
								String.format("throw new ResourceNotFoundException(%1$s.class, true, %2$s.class, null, ex);", modelClass, paramClass),
								3));
				importItems.add(utilPackage + ".ResourceNotFoundException");
			}
			formattedMethod.add(this.indent("}", 2));

			if (!propertyInfo.isNullable()) {
				formattedMethod.add(this.indent("", 2));
				formattedMethod.add(this.indent(String.format("if (%1$s == null) {", modelVar), 2));
				formattedMethod.add(this.indent(
						String.format("throw new ResourceNotFoundException(%1$s.class, true, %2$s.class);", modelClass,
								paramClass),
						3));
				importItems.add(utilPackage + ".ResourceNotFoundException");
				formattedMethod.add(this.indent("}", 2));
			}

			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent(String.format("return %1$s;", modelVar), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates the Java code method for getting a single item (identified by its ID) from a collection property of the given referencing object.
	 * 
	 * @param propertyInfo the {@link ComplexProperty} for which to create a method
	 * @param modelClass the name of the model class to which the new property should be mapped
	 * @param paramClass the name of the model class to which the given parameter should be mapped
	 * @param paramVar the name of the parameter
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatGetItemFromCollectionPropertyMethod(final ComplexProperty propertyInfo,
			final String modelClass, final String paramClass, final String paramVar,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String propertyName = propertyInfo.getName();
		String modelVar = this.convertToMemberName(modelClass);
		// The member name derived from the model class can equal the parameter name when both use
		// the same class, so the local is renamed to avoid a clash.
		if (modelVar.equals(paramVar)) {
			// Avoid naming conflict with param
			modelVar = "result";
		}
		// A trailing '_' is dropped before "Id" is appended, so "foo_" gives "fooId" and "result"
		// gives "resultId".
		String idParamName = StringUtils.removeEnd(modelVar, "_") + "Id";
		String methodName = this.convertToMethodName(propertyName, "get", "Member");
		String collectionMethodName = this.convertToMethodName(propertyName, "get", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");
		String paramClassUngeneric = StringUtils.substringBefore(paramClass, "<");

		// ---Comment block for this getter method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Gets the %1$s (identified by {@code %2$s}) of the given %3$s (both 'real' model).",
				modelClassUngeneric, idParamName, paramClassUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to get the %3$s from", paramVar, paramClassUngeneric,
				modelClassUngeneric));
		comment.add(String.format("@param %1$s the identifier of the %2$s", idParamName, modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@return the %1$s (identified by {@code %2$s}) of the given %3$s", modelClassUngeneric,
				idParamName, paramClassUngeneric));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method name
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(
				String.format("public %1$s %2$s(final %3$s %4$s, final String %5$s)%6$s",
						modelClass, methodName, paramClass, paramVar, idParamName, AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),
				1));
		this.addRealModelImportItem(modelClass, importItems);
		this.addRealModelImportItem(paramClass, importItems);

		// Method body
		// TODO implement method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("%1$s %2$s = null;", modelClass, modelVar), 2));
			formattedMethod.add(this.indent("try {", 2));
			formattedMethod.add(this.indent(String.format("//Mutable%1$s.checkIdFormat(%2$s);", modelClass, idParamName), 3));
			formattedMethod.add(this.indent("//", 3));
			formattedMethod.add(this.indent(String.format("//if (!%1$s.startsWith(%2$s.getId())) {", idParamName, paramVar), 3));
			formattedMethod.add(this.indent(String.format("//throw new IllegalArgumentException(\"The %1$s ID part of the %2$s ID does not match the %1$s ID of the requested %2$s.\");", paramClass, modelClass), 4));
			formattedMethod.add(this.indent("//}", 3));
			formattedMethod.add(this.indent("//", 3));
			String addressVarName = StringUtils.removeEnd(modelVar, "_") + "Address";
			formattedMethod.add(this.indent(String.format("//final int %1$s = Mutable%2$s.getAddressFromId(%3$s);", addressVarName, modelClass, idParamName), 3));
			formattedMethod.add(this.indent(String.format("//%1$s = %2$s.%3$s(%4$s);", modelVar, paramVar, methodName, addressVarName), 3));
			formattedMethod.add(this.indent("// TODO implement/check getting item from real model", 3));
			formattedMethod.add(this.indent(String.format("%1$s = %2$s == null ? null : %3$s.class.newInstance(); // dummy code", modelVar, paramVar, modelClass), 3));
			formattedMethod.add(this.indent("}", 2));
			// The IllegalArgumentException handler must be generated before the generic Exception
			// handler. Otherwise the generated code does not compile, because the narrower catch
			// would be unreachable.
			formattedMethod.add(this.indent("catch (IllegalArgumentException ex) {", 2));
			formattedMethod.add(this.indent(String.format("throw new IllegalIdFormatException(%1$s.class, %2$s, ex);", modelClass, idParamName), 3));
			importItems.add(utilPackage + ".IllegalIdFormatException");
			formattedMethod.add(this.indent("}", 2));
			formattedMethod.add(this.indent("catch (Exception ex) {", 2));
			formattedMethod.add(this.indent(String.format("throw new ResourceNotFoundException(%1$s.class, false, %2$s, null, ex);", modelClass, idParamName), 3));
			importItems.add(utilPackage + ".ResourceNotFoundException");
			formattedMethod.add(this.indent("}", 2));

			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent(String.format("if (%1$s == null) {", modelVar), 2));
			// When nothing was found, the generated exception receives the whole collection from
			// the matching collection getter as context.
			formattedMethod.add(
					this.indent(
							String.format("throw new ResourceNotFoundException(%1$s.class, false, %2$s, this.%3$s(%4$s));", modelClass,
									idParamName, collectionMethodName, paramVar),
							3));
			importItems.add(utilPackage + ".ResourceNotFoundException");
			formattedMethod.add(this.indent("}", 2));
	
			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent(String.format("return %1$s;", modelVar), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates Java code methods for adding a new single EntityReferenceProperty member property (to the given referencing object).
	 * 
	 * @param property the {@link Property} for which to create methods
	 * @param modelClass the name of the model class to which the new property should be mapped
	 * @param paramClass the name of the model class to which the given parameter should be mapped
	 * @param paramVar the name of the parameter
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatAddItemToCollectionPropertyMethod(final Property property,
			final String modelClass, final String paramClass, final String paramVar,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		final ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();

		String propertyName = propertyInfo.getName();
		String methodName = this.convertToMethodName(this.makeSingular(propertyName), "add", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");

		// ---Comment block for this add method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Adds a new %1$s to the given %2$s (both 'real' model).", modelClassUngeneric,
				paramClass));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to add the %3$s to", paramVar, paramClass, modelClassUngeneric));

		// Gather additional parameters
		StringBuffer methodParams = new StringBuffer();
		methodParams.append(String.format("final %1$s %2$s", paramClass, paramVar));
		ComplexDefinition referencedCollectionDefinition = propertyInfo.getReferencedEntityDefinition();
		// For collection definitions the constructor-like parameters come from the definition of
		// the "Members" element. That property must be a ReferencingProperty whose referenced
		// definition is a ComplexDefinition.
		if (referencedCollectionDefinition != null && referencedCollectionDefinition.isCollectionDefinition()) {
			// Get definition for Members element of collection definition
			ReferencingProperty membersProperty = (ReferencingProperty) referencedCollectionDefinition.get("Members");
			ComplexDefinition membersDefinition = (ComplexDefinition) membersProperty.getReferencedDefinition();
			List<VariableInfo> variables = new ArrayList<VariableInfo>();
			this.fetchVariables(membersDefinition, variables, importItems);
			for (VariableInfo variable : variables) {
				comment.add(String.format("@param %1$s %2$s%3$s", variable.getName(), variable.getDescription(),
						variable.isNullable() || !variable.isRequiredOnCreate() ? " (Value may be null)" : ""));
				methodParams.append(String.format(", final %1$s %2$s", variable.getType(), variable.getName()));
			}
		}

		comment.add("");
		comment.add(String.format("@return the %1$s added to the given %2$s", modelClassUngeneric, paramClass));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));

		// Method signature
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(
				this.indent(String.format("public %1$s %2$s(%3$s)%4$s", modelClass, methodName, methodParams.toString(),
						AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"), 1));
		this.addRealModelImportItem(modelClass, importItems);
		this.addRealModelImportItem(paramClass, importItems);

		// Method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			// TODO implement method body; Remove the dummy line:
			// Replace the value for return of the following statement with a reasonable value or variable!
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates the patch method for the given definition.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code for the patch method.
	 */
	protected List<String> formatPatchItemMethod(final ComplexDefinition definition, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		String paramVar = this.convertToMemberName(modelClass);
		// The method name is built from the model class, for example "patch" plus the class name.
		String methodName = this.convertToMethodName(modelClass, "patch", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");

		// ---Comment block for this patch method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Patches a %1$s ('real' model) with the given parameters.", modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to be patched with the given parameters", paramVar, modelClassUngeneric));

		// Gather additional parameters
		StringBuffer methodParams = new StringBuffer();
		methodParams.append(String.format("final %1$s %2$s", modelClass, paramVar));
		List<VariableInfo> variables = new ArrayList<VariableInfo>();
		this.fetchVariables(definition, variables, importItems);
		for (VariableInfo variable : variables) {
			comment.add(String.format("@param %1$s %2$s%3$s", variable.getName(), variable.getDescription(),
					variable.isNullable() || !variable.isRequiredOnCreate() ? " (Value may be null)" : ""));
			methodParams.append(String.format(", final %1$s %2$s", variable.getType(), variable.getName()));
		}

		comment.add("");
		comment.add(String.format("@return the patched %1$s", modelClassUngeneric));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));

		// Method signature
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(
				this.indent(String.format("public %1$s %2$s(%3$s)%4$s", modelClass, methodName, methodParams.toString(),
						AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"), 1));
		this.addRealModelImportItem(modelClass, importItems);

		// Method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			// TODO implement method body; Remove the dummy line:
			// Replace the value for return of the following statement with a reasonable value or variable!
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates the delete method for the given definition.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code for the delete method.
	 */
	protected List<String> formatDeleteItemMethod(final ComplexDefinition definition, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		String paramVar = this.convertToMemberName(modelClass);
		String methodName = this.convertToMethodName(modelClass, "delete", null);
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");

		// ---Comment block for this delete method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Deletes a %1$s ('real' model).", modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to be deleted", paramVar, modelClassUngeneric));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));

		// Method signature
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(
				String.format("public void %1$s(%2$s)%3$s", methodName, String.format("final %1$s %2$s", modelClass, paramVar),
						AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),
				1));

		// Method body
		// TODO implement method body
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates Java code methods for an action property of the given referencing object.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param actionProperty the {@link ReferencingActionProperty} for which to create methods
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code corresponding to the PropertyInfo-Object.
	 */
	protected List<String> formatActionMethod(ComplexDefinition definition, ReferencingActionProperty actionProperty,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());
		String modelSingleClass = this.getModelSingleClass(resourceClass);
		// The action name is the part after the last dot, so "A.B" gives "B".
		String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");
		ComplexDefinition actionHandlerResource = null;

		// Get ActionHandler
		List<ComplexDefinition> definitionsChain = actionProperty.getUrl().getDefinitionChain();
		// The definition chain is walked from the end to find the nearest enclosing non-collection
		// definition, skipping the action's own definition.
		ListIterator<ComplexDefinition> chainIterator = definitionsChain.listIterator(definitionsChain.size());
		while (chainIterator.hasPrevious()) {
			actionHandlerResource = chainIterator.previous();

			// Skip the action definition itself
			if (actionHandlerResource.equals(actionProperty.getReferencedDefinition())) {
				continue;
			}

			// On collection definition continue search for last non-collection definition
			if (!actionHandlerResource.isCollectionDefinition()) {
				break;
			}
			// The reset matters: if only collection definitions remain, the loop ends with null
			// and the ServiceRootResource mapping becomes the handler.
			actionHandlerResource = null;
		}

		// Without an enclosing non-collection resource, the class mapped for "ServiceRootResource"
		// handles the action.
		String actionHandlerName = this.mapper.mapClass("ServiceRootResource").getTargetType();
		if (actionHandlerResource != null) {
			actionHandlerName = this.getModelSingleClass(
					this.convertToResourceClassName(actionHandlerResource.getName()));
		}

		// Define default values
		String paramVar = "actionHandler";
		String methodName = this.convertToMethodName(modelSingleClass, StringUtils.uncapitalize(actionName), null);
		String resultClass = actionHandlerName;

		// Find action result type based on the "Location" header
		// TODO generalize handling of possible action result types
		Response response = actionProperty.getResponse();
		// Only the first header named "Location" (case-insensitive) changes the result type. A
		// return value mapping for the action takes precedence over the header's value.
		for (Map.Entry<String, String> headerEntry : response.getHeaders().entrySet()) {
			if (!"Location".equalsIgnoreCase(headerEntry.getKey())) {
				continue;
			}
			// Find real Model class for Location header link
			if (this.mapper.isReturnValueDefined(definition.getName(), actionName)) {
				resultClass = this.mapper.mapReturnValue(definition.getName(), actionName, false);
			} else {
				resultClass = headerEntry.getValue();
			}
			break;
		}

		// ---Comment block for this single action method
		List<String> comment = new ArrayList<String>();
		comment.add(actionProperty.getReferencedDefinition().getDescription());
		comment.add("");

		// Gather additional parameters
		StringBuffer methodParams = new StringBuffer();
		comment.add(String.format("@param %1$s the handler for the action", paramVar));
		methodParams.append(String.format("final %1$s %2$s", actionHandlerName, paramVar));
		this.addRealModelImportItem(actionHandlerName, importItems);

		comment.add("@param params the action parameters");
		// The parameter type is the nested Parameters class of the action, imported from
		// "<resource>.Actions.<action>" in the model package.
		methodParams.append(String.format(", final %1$s.Parameters params", actionName));
		importItems.add(String.format("%1$s.%2$s.Actions.%3$s", modelPackage, resourceClass, actionName));

		comment.add("");
		comment.add(String.format("@return the %1$s affected by the action", resultClass));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));

		// Method signature
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(
				this.indent(String.format("public %1$s %2$s(%3$s)%4$s", resultClass, methodName, methodParams.toString(),
						AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"), 1));

		// Method body
		// TODO implement method body; Remove the dummy line:
		// Replace the value for return of the following statement with a reasonable value or variable!
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates the urlResolver-methods for the Interface.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code for the urlResolver methods
	 */
	protected List<String> formatUriResolverMethods(final ComplexDefinition definition, final SortedSet<String> importItems) {
		final List<String> formattedMethods = new ArrayList<String>();

		// Special methods for URI resolvers
		if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			// Get by Url method
			formattedMethods.addAll(this.formatGetByUrlMethod(definition, importItems));
		}

		// Special methods for all URIs of the resolver
		for (ReferenceUrl url : definition.getUrls()) {
			formattedMethods.addAll(this.formatGetItemMethod(definition, url, importItems));
		}

		return formattedMethods;
	}

	/**
	 * Creates Java method code for retrieving an item by its URL.
	 * May only be called for a {@link ComplexDefinition} which represents a resource or resource collection.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code lines corresponding to the PropertyInfo-Object
	 */
	protected List<String> formatGetByUrlMethod(final ComplexDefinition definition, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}

		// Calculate type for return value and other required classnames
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ");
		String resourceSingleClass = resourceClass;
		// Collection resources are resolved to their element type by name, so "XCollection" is
		// looked up as "X".
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapper.ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		String modelSingleClassUngeneric = StringUtils.substringBefore(modelSingleClass, "<");
		String modelVar = this.convertToMemberName(modelClass);

		// ---Comment block for this getByUrl method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Resolves a given URI to a %1$s%2$s ('real' model).", modelSingleClassUngeneric,
				definition.isCollectionDefinition() ? " collection" : ""));
		comment.add("");
		comment.add("@param uri the URI to be resolved");

		comment.add("");
		comment.add(String.format("@return the resolved %1$s%2$s if a match was found, <code>null</code> otherwise",
				modelSingleClassUngeneric, definition.isCollectionDefinition() ? " collection" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method name
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		// Interfaces get a bare signature ending in ";"; the other modes open a body.
		formattedMethod.add(
				this.indent(String.format("public %1$s getByUri(final String uri)%2$s", modelClass,
						AdapterCodeMode.INTERFACE.equals(this.codeMode) ? ";" : " {"), 1));
		this.addRealModelImportItem(modelSingleClass, importItems);
		// Collection definitions return a Collection type, so java.util.Collection is imported.
		if (definition.isCollectionDefinition()) {
			importItems.add("java.util.Collection");
		}

		// Method body
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("%1$s %2$s = null;", modelClass, modelVar), 2));
			formattedMethod.add(this.indent("", 2));
	
			// Gather method call content
			List<String> formattedPatternMatching = new ArrayList<String>();
			boolean uriTokensNecessary = false;
			ListIterator<ReferenceUrl> urlIterator = definition.getUrls().listIterator();
			boolean firstUrl = true;
			while (urlIterator.hasNext()) {
				ReferenceUrl url = urlIterator.next();
				// Each URL after the first becomes an "else if", so the generated code uses the
				// first URL pattern that matches; the order of getUrls() decides ties.
				formattedPatternMatching.add(this.indent(String.format("%1$sif (Pattern.matches(\"%2$s\", relativeUri)) {",
						firstUrl ? "" : "else ", RegExUtils.replaceAll(url.getUrlRelativeToRoot(), "\\{\\w+\\}", "[\\\\\\\\w-]+")),
						2));
				importItems.add("java.util.regex.Pattern");
	
				List<String> tokenChain = url.getUrlTokens();
				// TODO determine if collection or collection member
				List<String> methodParams = new ArrayList<String>();
				for (int i = 0; i < tokenChain.size(); i++) {
					String token = tokenChain.get(i);
					if (token.startsWith("{")) {
						// Token i of the URL lands at uriTokens[i-2]. The generated code strips
						// Literals.ROOT_PATH and then splits on "/", so this relies on the root
						// path covering exactly the first two URL tokens. It is the same offset
						// that generateStringFormatUrl uses against the definition chain.
						methodParams.add(String.format("uriTokens[%1$d]", i - 2));
						uriTokensNecessary = true;
					}
				}
				// The method name comes from the same expression as in formatGetItemMethod, which
				// keeps each generated call pointing at a generated getter.
				String methodName = this.convertToMethodName(this.getMethodPostfixFromUrl(url), "get", null);
				formattedPatternMatching.add(this.indent(String.format("%1$s = this.%2$s(%3$s);", modelVar, methodName,
						StringUtils.join(methodParams, ", ")), 3));
	
				formattedPatternMatching.add(this.indent("}", 2));
				firstUrl = false;
			}
	
			// The root path is removed before matching, so the patterns are compared against the
			// URL relative to the root.
			formattedMethod.add(this.indent(String.format("final String relativeUri = StringUtils.removeStart(uri, %1$s.ROOT_PATH);", "Literals"),
					2));
			importItems.add("org.apache.commons.lang3.StringUtils");
			importItems.add(utilPackage + "." + "Literals");
			// uriTokens is declared only if at least one URL has a placeholder, so no unused local
			// is generated. StringUtils.split treats adjacent separators as one and yields no
			// empty tokens.
			if (uriTokensNecessary) {
				formattedMethod.add(this.indent("final String[] uriTokens = StringUtils.split(relativeUri, \"/\");", 2));
				importItems.add("org.apache.commons.lang3.StringUtils");
				formattedMethod.add(this.indent("", 2));
			}
			formattedMethod.addAll(formattedPatternMatching);
			formattedMethod.add(this.indent("", 2));
			formattedMethod.add(this.indent(String.format("return %1$s;", modelVar), 2));
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates Java method code for resolving an item by its URL.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param url the URL of this method
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code lines corresponding to the PropertyInfo-Object
	 */
	protected List<String> formatGetItemMethod(final ComplexDefinition definition, final ReferenceUrl url,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}

		// Calculate type for return value and other required classnames
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ");
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapper.ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		String modelSingleClassUngeneric = StringUtils.substringBefore(modelSingleClass, "<");
		String methodName = this.convertToMethodName(this.getMethodPostfixFromUrl(url), "get", null);

		// ---Comment block for this single getter method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Retrieves a %1$s%2$s by the given parameters.", modelSingleClassUngeneric,
				definition.isCollectionDefinition() ? " collection" : ""));
		// Document URI of method
		comment.add(String.format("Corresponds to URL: %1$s", url.getUrl()));
		comment.add("");

		// Gather parameters
		List<String> methodParams = new ArrayList<String>();
		// Each path parameter becomes a String parameter of the getter, in the order returned for
		// the URL.
		List<String> pathParams = this.getPathParamsFromUrl(url);
		if (!pathParams.isEmpty()) {
			for (String pathParam : pathParams) {
				String paramName = this.convertToMemberName(pathParam);
				comment.add(String.format("@param %1$s the ID corresponding to the path parameter \"%2$s\"", paramName,
						pathParam));
				methodParams.add(String.format("final String %1$s", paramName));
			}
			comment.add("");
		}
		comment.add(String.format("@return the %1$s%2$s identified by the parameters", modelSingleClassUngeneric,
				definition.isCollectionDefinition() ? " collection" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method name
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}

		formattedMethod.add(this.indent(String.format("public %1$s %2$s(%3$s)%4$s", modelClass, methodName,
				StringUtils.join(methodParams, ", "), AdapterCodeMode.INTERFACE.equals(this.codeMode) ? ";" : " {"),
				1));
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add("java.util.Collection");
		}

		// Method body
		// TODO implement method body
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			// The "IRECSCluster" model class gets a fixed return through ServiceHelper instead of
			// the generated lookup chain.
			if ("IRECSCluster".equals(modelClass)) {
			// Special handling for the cluster model class
			formattedMethod.add(this.indent("return ServiceHelper.getCluster();", 2));
			addImportItem(utilPackage + ".ServiceHelper", importItems);
			} else {
				// The state collects the generated lookup steps; its last model variable is the
				// value the method returns.
				AbstractServiceCodeFormatter.MethodContentState state = new AbstractServiceCodeFormatter.MethodContentState();
				formattedMethod.addAll(this.formatMethodContentGetItemPart(state, url, "GET", importItems));
				formattedMethod.add(this.indent("", 2));
				formattedMethod.add(this.indent(String.format("return %1$s; // NOPMD", state.getLastModelVar()), 2));
			}
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Creates a list with property name and corresponding java type for the ComplexProperty.
	 * 
	 * @param propertyContainer the {@link IPropertyContainer} to be processed
	 * @param variables the list of the single entries of this object to be returned and filled for future usage
	 * @param importItems the import items; adds the ones required by the variable types.
	 * @return the filled List with property name and corresponding java type for the referencing Object.
	 */
	protected List<VariableInfo> fetchVariables(IPropertyContainer propertyContainer, List<VariableInfo> variables,
			final SortedSet<String> importItems) {
		// Fetch variables for single properties
		for (Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			Property property = propertyEntry.getValue();
			Property propertyInfo = property.getPropertyInfo();
			String propertyName = property.getName();
			String variableName = this.convertToMemberName(propertyName);

			// Filter properties
			if (propertyInfo.getState().equals(PropertyState.Removed) || propertyInfo.isReadonly()) {
				continue;
			}
			// OData annotations such as "@odata.id" are never parameters.
			if (propertyName.startsWith("@odata.")) {
				continue;
			}

			// Fetch property variables
			if (propertyInfo instanceof ComplexProperty) {
				// Links to other entity resources are passed as URI strings: "xUris" as
				// Collection<String> for arrays, "xUri" as String otherwise.
				if (property instanceof ReferencingProperty
						&& ((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition
						&& ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).isEntityDefinition()) {
					// Special handling for links to other resources
					if (property.isArray()) {
						variables.add(new VariableInfo(String.format("%1$sUris", variableName), String.format("%1$s<String>", "Collection"),
								propertyInfo.getDescription(),  propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
								String.format("new %1$s<String>()", "ArrayList")));
						importItems.add("java.util.Collection");
						// ArrayList appears only in the implementation's default value code, so it
						// is imported only in that mode.
						if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
							importItems.add("java.util.ArrayList");
						}
					} else {
						variables.add(new VariableInfo(String.format("%1$sUri", variableName), "String",
								property.getDescription(), property.isNullable(), property.isRequiredOnCreate(), "null"));
					}
					continue;
				}

				List<VariableInfo> nestedVariables = new ArrayList<VariableInfo>();
				// The "Actions" container is not flattened into parameters.
				if (!"Actions".equals(propertyName)) {
					for (Map.Entry<String, Property> nestedPropertyEntry : ((ComplexProperty) propertyInfo).entrySet()) {
						// Nested containers are flattened recursively into one parameter list, and
						// leaves are converted by fetchVariable.
						if (nestedPropertyEntry.getValue() instanceof IPropertyContainer) {
							fetchVariables((IPropertyContainer) nestedPropertyEntry.getValue(), nestedVariables, importItems);
						} else {
							fetchVariable(nestedPropertyEntry.getValue(), nestedVariables);
						}
					}
				}

				if (!nestedVariables.isEmpty()) {
					variables.addAll(nestedVariables);
				}
			} else {
				fetchVariable(property, variables);
			}
		}

		return variables;
	}

	/**
	 * Creates a java type for the {@link Property}.
	 * 
	 * @param property the {@link Property} to be processed
	 * @param variables the list of the single entries of this object to be returned and filled for future usage
	 * @return a variables object for the Java type of the {@link Property}.
	 */
	protected List<VariableInfo> fetchVariable(Property property, List<VariableInfo> variables) {
		Property propertyInfo = property.getPropertyInfo();

		// Filter property variables
		if (propertyInfo.getState().equals(PropertyState.Removed) || propertyInfo.isReadonly() || propertyInfo instanceof IPropertyContainer) {
			return variables;
		}

		String type = "String";
		String variableName = this.convertToMemberName(property.getName());
		String defaultValue = "null";

		if (propertyInfo instanceof PrimitiveProperty) {
			OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
			// The second argument is true when the property may be null or is optional on create.
			type = this.convertToJavaType(redfishType, propertyInfo.isNullable() || !propertyInfo.isRequiredOnCreate());
			defaultValue = this.getDefaultValueForRedfishType(redfishType);
		}

		// Add property variable and *Specified flag
		variables.add(new VariableInfo(variableName, type, property.getDescription(), property.isNullable(),
				property.isRequiredOnCreate(), defaultValue));
		// Each parameter is paired with a boolean flag, for example "name" and "nameSpecified".
		// The flag lets callers tell an explicit value apart from a parameter that was not given.
		variables.add(new VariableInfo(String.format("%1$sSpecified", variableName), "boolean",
				String.format("Indicates whether the parameter '%1$s' was explicitly specified.", variableName), false,
				true, "false"));

		return variables;
	}

	/** 
	 * Creates the text lines for the Java code of an Adapter interface or class for the given collection-type definition
	 * as well as collects all import statements.
	 * May only be called with definitions which are marked as 'collection' definitions.
	 * 
	 * @param definition definition which describes the Interface. Expects an REST resource definition not a property/attribute definition.
	 * @param className Translated name of the class to be created.
	 * @param importItems the import items; adds all imports for the class, including the ones which are specific for the adapter.
	 * @return the Java code for the adapter
	 */
	protected List<String> formatCollectionTypeClass(final ComplexDefinition definition, final String className,
			final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());

		// Get real model class
		ClassMapper.ClassMapping paramClassMapping = this.mapper.mapClass(resourceClass);
		String paramClass = paramClassMapping.getTargetType();
		// The element type is taken from inside the outer generic brackets: "Collection<Disk>"
		// gives "Disk". Without a mapping, or without type arguments, it is "Object".
		String paramSingleClassname = StringUtils.defaultIfEmpty(StringUtils.substringBeforeLast(StringUtils.substringAfter(paramClass, "<"), ">"), "Object");
		String paramSingleClassnameUngeneric = StringUtils.substringBefore(paramSingleClassname, "<");
		if (paramClass == null) {
			paramClass = "Object";
			System.out.println(String.format(
					"Warning: No mapping for class %1$s was found! 'Object' was used as mapping.", resourceClass));
		}

		// ---Comment block for this adapter class
		List<String> comment = new ArrayList<String>();
		comment.add(String.format(
				"This is the adapter beween the Redfish type %1$s and the Collection of the 'real' model type %2$s.",
				resourceClass, paramSingleClassnameUngeneric));
		formattedClass.addAll(this.formatAsComment(comment, 0));

		// Class header
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedClass.add(
					String.format("public interface %1$s extends %2$s<%3$s, %4$s<? extends %5$s>> {", className,
							"CollectionAdapter", resourceClass, "Collection", paramSingleClassname));
			importItems.add(modelPackage + "." + resourceClass);
			importItems.add("java.util.Collection");
			this.addRealModelImportItem(paramSingleClassname, importItems);
		} else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			String adapterInterface = RegExUtils.replaceFirst(className, "Abstract", "I");
			formattedClass.add(String.format("public abstract class %1$s implements %2$s {", className,
					adapterInterface));
			importItems.add(adapterPackage + "." + adapterInterface);
		} else {
			String abstractClass = "Abstract" + className;
			formattedClass.add(String.format("public class %1$s extends %2$s {", className, abstractClass));
			importItems.add(adapterPackage + "." + abstractClass);
			formattedClass.addAll(this.formatLogger(importItems, true));
			formattedClass.addAll(this.formatPopulateCollectionMethod(definition, resourceClass, paramClass, paramSingleClassname, importItems));
		}

		// Class content
		formattedClass.addAll(this.formatMethods(definition, definition, importItems));

		// Class footer
		formattedClass.add("}");

		return formattedClass;
	}

	/**
	 * Creates the populate-method for collection-type-Objects.
	 * 
	 * @param definition the {@link ComplexDefinition} for the Java class to be formatted
	 * @param resourceClass the name of the resource class
	 * @param paramClass the name of the 'real' model class
	 * @param paramSingleClassname the name of the 'real' model class of the collection elements
	 * @param importItems the import items; adds the ones which are specific for the adapter.
	 * @return the Java code lines corresponding to the PropertyInfo-Object
	 */
	protected List<String> formatPopulateCollectionMethod(final ComplexDefinition definition,
			final String resourceClass, final String paramClass, final String paramSingleClassname,
			final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		String resourceVar = this.convertToMemberName(resourceClass);
		String paramSingleVar = convertToMemberName(paramSingleClassname);
		String paramCollectionVar = paramSingleVar + "Collection";
		String paramSingleClassnameUngeneric = StringUtils.substringBefore(paramSingleClassname, "<");

		formattedMethod.add("");

		// ---Comment block for this populate method
		List<String> comment = new ArrayList<String>();
		comment.add(String.format(
				"Populates the given %1$s with data from the model represented by the given collection of %2$s.",
				resourceClass, paramSingleClassnameUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s the %2$s to be populated", resourceVar, resourceClass));
		comment.add(String.format("@param %1$s the collection of %2$s from the 'real' model", paramCollectionVar,
				paramSingleClassnameUngeneric));
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Method signature
		formattedMethod.add(this.indent("@Override", 1));
		formattedMethod.add(this.indent(String.format("public void populate(final %1$s %2$s, final %3$s<? extends %4$s> %5$s) {",
				resourceClass, resourceVar, "Collection", paramSingleClassname, paramCollectionVar), 1));
		importItems.add(modelPackage + "." + resourceClass);
		importItems.add("java.util.Collection");
		this.addRealModelImportItem(paramSingleClassname, importItems);

		// Basic members from definition
		formattedMethod
				.add(this.indent(String.format("%1$s.setName(\"%2$s\");", resourceVar, definition.getName()),
						2));
		String description = definition.getDescription() != null ? definition.getDescription() : definition.getName();
		formattedMethod.add(this.indent(String.format("%1$s.setDescription(\"%2$s\");", resourceVar, description),
				2));

		// TODO implement method body
		formattedMethod.add(this.indent(
				String.format("for (final %1$s %2$s : %3$s) {", paramSingleClassname, paramSingleVar, paramCollectionVar),
				2));
		// Object and File elements get an ID built from toString() with a "_TO_BE_REPLACED" suffix
		// appended.
		String id = (paramSingleClassname.equals("Object") || paramSingleClassname.equals("File")) ? String.format("%1$s.toString()", paramSingleVar) + " + \"_TO_BE_REPLACED\"" : String.format("%1$s.getId()", paramSingleVar);
		// Only the first URL of the definition is used; an empty URL list throws
		// IndexOutOfBoundsException here.
		String url = definition.getUrls().get(0).getUrlRelativeToRoot();
		// "%%" leaves "%1$s" and "%2$s" in the generated code. For a relative URL U this yields
		// String.format("%1$sU/%2$s", Literals.ROOT_PATH, id).
		formattedMethod.add(this.indent(String.format("%1$s.addMember(new %2$s(String.format(\"%%1$s%3$s/%%2$s\", %4$s.ROOT_PATH, %5$s)));", resourceVar, "OdataReference", url, "Literals", id), 3));
		importItems.add(modelPackage + "." + "OdataReference");
		importItems.add(utilPackage + "." + "Literals");
		formattedMethod.add(this.indent("}", 2));

		// Actions
		Property actionsProperty = definition.get("Actions");
		if (actionsProperty != null) {
			ComplexProperty actionsPropertyInfo = (ComplexProperty) actionsProperty.getPropertyInfo();
			for (Property actionProperty : actionsPropertyInfo.values()) {
				// Only action references that skipProperty keeps are given a target and title in
				// the generated code.
				if (actionProperty instanceof ReferencingActionProperty && !this.skipProperty(actionProperty)) {
					String methodName = this.convertToMethodName(actionProperty.getName(), "get", null);
					url = ((ReferencingActionProperty) actionProperty).getUrl().getUrl(true);
					String target = String.format("String.format(\"%1$s\", %2$s.ROOT_PATH)", url, "Literals"); 
					formattedMethod.add(this.indent(String.format("%1$s.getActions().%2$s().setTarget(%3$s);", resourceVar, methodName, target), 2));
					formattedMethod.add(this.indent(String.format("%1$s.getActions().%2$s().setTitle(\"%3$s\");",
							resourceVar, methodName,
							((ReferencingActionProperty) actionProperty).getReferencedDefinition().getName()),
							2));
				}
			}
		}

		formattedMethod.add(this.indent("// TODO Auto-generated method stub", 2));

		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	}

	/**
	 * Checks wether the given {@link Property} should be processed or should be skipped.
	 * 
	 * @param property the {@link Property} to be processed
	 * @return <code>true</code> if the {@link Property} should be skipped, <code>false</code> otherwise
	 */
	protected boolean skipProperty(Property property) {
		// Removed
		if (property.getState().equals(PropertyState.Removed)) {
			return true;
		}

		// Remove OdataLinks if applicable
		if (property.getContainer().getName().equals("OdataResource")) {
			if (property.getName().equals("Oem")) {
				return true;
			}
		} else if (!property.getContainer().getName().equals("OdataReference")
				&& property.getName().startsWith("@odata.")) {
			return true;
		}

		// Skip oem, members, members@odata.count and members<>@odata.links if applicable
		if (property.getContainer().getName().equals("Resource") && property.getName().equals("Oem")) {
			return true;
		}
		if (!property.getContainer().getName().equals("ResourceCollection")
				&& property.getContainer() instanceof ComplexDefinition
				&& ((ComplexDefinition) property.getContainer()).isCollectionDefinition()) {
			if (property.getName().equals("Oem")) {
				return true;
			}
			if (property.getName().startsWith("Members")) {
				return true;
			}
		}

		// Remove Id, Name and Description for non-Resource and non-ResourceCollection objects
		if (!property.getContainer().getName().equals("OdataResource") && !property.getContainer().getName().equals("Resource") && !property.getContainer().getName().equals("ResourceCollection") && (property.getName().equals("Id")
				|| property.getName().equals("Description") || property.getName().equals("Name"))) {
			return true;
		}

		// Filter property types
		if (property instanceof ReferencingProperty
				&& ((ReferencingProperty) property).getReferencedDefinition() instanceof EnumDefinition) {
			return true;
		}

		// Skip all properties which are not complex
		Property propertyInfo = property.getPropertyInfo();
		// Callers cast getPropertyInfo() to ComplexProperty after this check, so non-complex
		// properties must be skipped here.
		if (!(propertyInfo instanceof ComplexProperty)) {
			return true;
		}

		return false;
	}

}
