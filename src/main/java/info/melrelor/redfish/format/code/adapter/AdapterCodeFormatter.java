package info.melrelor.redfish.format.code.adapter;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.ClassMapper.ClassMapping;
import info.melrelor.redfish.format.code.CodeFormatter;
import info.melrelor.redfish.format.code.MethodContentState;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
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
import java.util.Map.Entry;
import java.util.SortedSet;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The formatter for the Redfish 'adapter' code.
 */
public class AdapterCodeFormatter extends CodeFormatter {

	/**
	 * Used to specify which code should be generated.
	 */
	public static enum AdapterCodeMode {

		/** 
		 * The i-face.
		 *<p>
		 * Naming scheme (class name): I<i>ODataType</i>Adapter
		 *<p>
		 * Naming sheme (file name): I<i>ODataType</i>Adapter
		 */
		INTERFACE,

		/** 
		 * The Abstract Adapter.
		 *<p>
		 * Naming scheme (class name): Abstract<i>ODataType</i>Adapter
		 *<p>
		 * Naming sheme (file name): Abstract<i>ODataType</i>Adapter
		 */
		ABSTRACT,

		/** 
		 * The implementation.
		 *<p>
		 * Naming scheme (class name): <i>ODataType</i>Adapter
		 */
		IMPLEMENTATION
	}

	/** The default name for the adapting entity as parameter inside the code (used in method populate()). */
	public static final String ENTITY_PARAM = "entity";


	/** The mode, controlling which type of code should be generated */
	protected AdapterCodeMode codeMode = AdapterCodeMode.INTERFACE;

	/**
	 * Creates an instance of {@link AdapterCodeFormatter}.
	 * @param basePackage the algorithmic base package
	 * @param mapper the mapper
	 */
	public AdapterCodeFormatter(String basePackage, ClassMapper mapper) {

		this(basePackage, mapper, AdapterCodeMode.INTERFACE);
	}

	/**
	 * Creates an instance of {@link AdapterCodeFormatter}.
	 * @param basePackage the algorithmic base package
	 * @param mapper the mapper
	 * @param codeMode the flag determining which code should be generated
	 */
	public AdapterCodeFormatter(String basePackage, ClassMapper mapper, AdapterCodeMode codeMode) {

		super(basePackage, mapper);

		// Output goes to the adapter package in every mode.
		this.outputPackage = this.adapterPackage;
		this.codeMode = codeMode;
	}


	/** 
	 * {@inheritDoc} <p>In this case, <i>Error</i> will be removed.
	 */
	@Override
	protected void processDefinitionsQueue() {

		// Remove 'Error'
		this.definitions.remove(lookupDefintion(new SchemaName("Error", "v1_0_0"), "Error"));

		// Error gets no adapter, because it is removed before the queue is processed.
		super.processDefinitionsQueue();
	}

	@Override
	protected String adaptFileName(String fileName) {

		String prefix = "";
		// IMPLEMENTATION keeps the empty prefix, so resource name R gives 'IRAdapter',
		// 'AbstractRAdapter' or 'RAdapter'.
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			prefix = "I";
		}
		else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			prefix = "Abstract";
		}
		return String.format("%1$s%2$s%3$s", prefix, this.convertToResourceClassName(fileName), "Adapter");
	}

	/**
	 * Create the adapter class, using a slightly different naming scheme.
	 * @param definition the definition of the entity.
	 * @param codeMode the code mode (determining which class should be taken for processing)
	 * @param fullQualified the flag, determining whether the name should include the package or not
	 * @return the short/full qualified name of the generated class
	 */
	protected String getAdapterClassName(ComplexDefinition definition, AdapterCodeMode codeMode, boolean fullQualified) {

		String prefix, packagePrefix;
		// INTERFACE and ABSTRACT classes belong to adapterPackage, and implementations to
		// adapterImplPackage.
		if (AdapterCodeMode.INTERFACE.equals(codeMode)) {
			prefix = "I"; 
			packagePrefix = fullQualified ? this.adapterPackage + "." : "";
		} 
		else if (AdapterCodeMode.ABSTRACT.equals(codeMode)) {
			prefix = "Abstract"; 
			packagePrefix = fullQualified ? this.adapterPackage + "." : "";
		}
		else {
			prefix = ""; 
			packagePrefix = fullQualified ? this.adapterImplPackage + "." : "";
		}
		return String.format("%1$s%2$s%3$s%4$s", packagePrefix, prefix, this.convertToResourceClassName(definition.getName()), "Adapter");
	}

	/** {@inheritDoc}
	 */
	@Override
	protected List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {

		if (definition.isCollectionDefinition()) {
			return formatCollectionTypeClass(definition, className, importItems);
		}

		return formatSingleTypeClass(definition, className, importItems);
	}

	/**
	 * Formats a single resource output class.
	 * @param definition the {@link ComplexDefinition}
	 * @param className the class name
	 * @param importItems the list of imported (required) packages
	 * @return the formatted single class (as list)
	 * @see #formatClass(ComplexDefinition, String, SortedSet)
	 * @see #formatCollectionTypeClass(ComplexDefinition,String,SortedSet)
	 */
	protected List<String> formatSingleTypeClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {

		List<String> formattedClass = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		// A missing mapping does not stop generation: the mapper answers 'Object' for a resource
		// class that the mapping file does not name.
		if (modelClass == null) {
			modelClass = "Object"; // Special handling
			System.out.println(String.format("Warning: No mapping for class %1$s was found! 'Object' was used as mapping.", resourceClass));
		}
		// Strips type arguments for the comment text, so 'OwnedList<IA, IB>' gives 'OwnedList'.
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");

		// Create comment
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("This is the adapter between the Redfish type %1$s and the 'real' model type %2$s.",
				resourceClass, modelClassUngeneric));
		formattedClass.addAll(formatAsComment(comment, 0));
		// Create base class 
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedClass.add(String.format("public interface %1$s extends %2$s<%3$s, %4$s> {",
					className, "Adapter", resourceClass, modelClass));
			importItems.add(this.modelPackage + "." + resourceClass);
			this.addRealModelImportItem(modelClass, importItems);
		}
		else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			// className is 'Abstract...Adapter' as built by adaptFileName. Its first 'Abstract'
			// becomes 'I', which names the interface generated in INTERFACE mode.
			String adapterInterface = RegExUtils.replaceFirst(className, "Abstract", "I");
			formattedClass.add(String.format("public abstract class %1$s implements %2$s {", className, adapterInterface));
			importItems.add(this.adapterPackage + "." + adapterInterface);
			formattedClass.addAll(this.formatCreateEntityMethod(definition, resourceClass, modelClass, importItems));
			formattedClass.addAll(this.formatPopulateMethod(definition, resourceClass, modelClassMapping, importItems));
		}
		else {
			// The implementation extends the abstract class of the same resource, named by the
			// ABSTRACT-mode scheme.
			String abstractClass = "Abstract" + className;
			formattedClass.add(String.format("public class %1$s extends %2$s {", className, abstractClass));
			importItems.add(this.adapterPackage + "." + abstractClass);
			formattedClass.addAll(this.formatLogger(importItems, true));
			formattedClass.addAll(this.formatGetOdataIdMethod(definition, modelClass, importItems));
		}
		// Property methods and the remaining methods are appended in every mode, and each mode
		// emits its own part of them.
		formattedClass.addAll(this.formatPropertyMethods(definition, definition, resourceClass, "container", modelClassMapping, importItems));
		formattedClass.addAll(this.formatMethods(definition, definition, importItems));
		formattedClass.add("}");

		return formattedClass;
	}

	/**
	 * Formats the "getOdataId" method in one step.
	 * @param definition the {@link ComplexDefinition}
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatSingleTypeClass(ComplexDefinition, String, SortedSet)
	 * @see #formatCollectionTypeClass(ComplexDefinition, String, SortedSet)
	 */
	protected List<String> formatGetOdataIdMethod(ComplexDefinition definition, String modelClass, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		String paramClass = modelClass;
		if (definition.isCollectionDefinition()) {
			paramClass = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelClass, "IIdentifiable");
		}
		String paramVar = (definition.isCollectionDefinition()) ? "items" : "item";

		// Prepare
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Gets the OdataId of the %1$s.", paramClass));
		comment.add("");
		comment.add(String.format("@param %1$s the %2$s from the 'real' model", paramVar, paramClass));
		comment.add("");
		comment.add(String.format("@return the OdataId of the %1$s", paramClass));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Create base identation
		formattedMethod.add(this.indent("@Override", 1));
		formattedMethod.add(this.indent(String.format("public String getOdataId(final %1$s %2$s) {", paramClass, paramVar), 1));
		if (definition.isCollectionDefinition()) {
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}
		this.addRealModelImportItem(modelClass, importItems);
		// A null item, or an empty collection, gives a null OdataId.
		String condition = String.format("%1$s == null", paramVar);
		if (definition.isCollectionDefinition()) {
			condition += String.format(" || %1$s.isEmpty()", paramVar);
		}
		formattedMethod.add(this.indent(String.format("if (%1$s) {", condition), 2));
		formattedMethod.add(this.indent("return null;", 3));
		formattedMethod.add(this.indent("}", 2));
		formattedMethod.add(this.indent("// TODO implement/check getting OdataId from real model", 2));

		// Add for all urls
		Map<String, String> classVarPairs = new HashMap<String, String>();
		// generateStringFormatUrl looks up variables by the model type of each URL parameter. Only
		// a parameter whose mapped type equals paramClass receives this variable; all others
		// become 'null'.
		classVarPairs.put(paramClass, paramVar);

		for (ReferenceUrl url : definition.getUrls()) {
			String urlFormatParameters = this.generateStringFormatUrl(url, classVarPairs);
			formattedMethod.add(this.indent(String.format("//return String.format(\"%1$s\", %2$s); // %3$s",
					url.getUrl(true), urlFormatParameters, url.getUrl()), 2));
		}

		// Complete code
		formattedMethod.add(this.indent("return null;", 2));
		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	}

	/**
	 * Formats the "getOdataReference" method.
	 * @param definition the {@link ComplexDefinition}
	 * @param paramClass the parameter class
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 */
	protected List<String> formatGetOdataReferenceMethod(ComplexDefinition definition, String paramClass, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		String paramVar = (definition.isCollectionDefinition()) ? "items" : "item";

		// Prepare
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Gets the %1$s (with OdataId) of the %2$s.", "OdataReference", paramClass));
		comment.add("");
		comment.add(String.format("@param %1$s the %2$s from the 'real' model", paramVar, paramClass));
		comment.add("");
		comment.add(String.format("@return the %1$s of the %2$s", "OdataReference", paramClass));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Create base identation
		formattedMethod.add(this.indent("@Override", 1));
		// Every '<' gains '? extends ', so 'OwnedList<IA, IIdentifiable>' becomes 'OwnedList<?
		// extends IA, IIdentifiable>'.
		formattedMethod.add(this.indent(String.format("public %1$s getOdataReference(final %2$s %3$s) {", "OdataReference", StringUtils.replace(paramClass, "<", "<? extends "), paramVar), 1));
		importItems.add(this.modelPackage + "." + "OdataReference");
		String condition = String.format("%1$s == null", paramVar);
		if (definition.isCollectionDefinition()) {
			condition += String.format(" || %1$s.isEmpty()", paramVar);
		}
		formattedMethod.add(this.indent(String.format("if (%1$s) {", condition), 2));
		formattedMethod.add(this.indent("return null;", 3));
		formattedMethod.add(this.indent("}", 2));
		formattedMethod.add(this.indent(String.format("final %1$s odataReference = new %1$s();", "OdataReference"), 2));
		formattedMethod.add(this.indent(String.format("// TODO implement/check getting %1$s from real model", "OdataReference"), 2));

		// Add for all urls
		Map<String, String> classVarPairs = new HashMap<String, String>();
		classVarPairs.put(paramClass, paramVar);

		for (ReferenceUrl url : definition.getUrls()) {
			String urlFormatParameters = this.generateStringFormatUrl(url, classVarPairs);
			String odataId = String.format("String.format(\"%1$s\", %2$s)", url.getUrl(true), urlFormatParameters);
			formattedMethod.add(this.indent(String.format("//odataReference.setOdataId(%1$s);", odataId), 2));
		}

		// Complete code
		formattedMethod.add(this.indent("", 2));
		formattedMethod.add(this.indent("return odataReference;", 2));
		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	}

	/**
	 * Formats the "populate" method.
	 * @param definition the {@link ComplexDefinition}
	 * @param resourceClass the class name on 'Resource' side
	 * @param modelClassMapping the {@link ClassMapping} for the class name on 'real' model side
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see AdapterCodeFormatter#formatClass(ComplexDefinition,String,SortedSet)
	 */
	protected List<String> formatPopulateMethod(ComplexDefinition definition, String resourceClass, ClassMapping modelClassMapping, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		// Only one trailing 'Collection' is removed, so 'PortCollection' gives 'Port'.
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		if (modelSingleClass == null) {
			modelSingleClass = "Object";
		}

		String modelClass = modelSingleClass;
		if (definition.isCollectionDefinition()) {
			modelClass = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelSingleClass, "IIdentifiable");
		}
		String modelVar = (definition.isCollectionDefinition()) ? "items" : "item";

		formattedMethod.add("");
		// Prepare
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Populates the given %1$s with data from the 'real' model represented by the given %2$s.", resourceClass, modelClass));
		comment.add("");
		comment.add(String.format("@param %1$s the %2$s to be populated", "entity", resourceClass));
		comment.add(String.format("@param %1$s the %2$s from 'real' model", modelVar, modelClass));
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Create base structure
		formattedMethod.add(this.indent("@Override", 1));
		formattedMethod.add(this.indent(String.format("public void populate(final %1$s %2$s, final %3$s %4$s) {", resourceClass, "entity", modelClass, modelVar), 1));
		importItems.add(this.modelPackage + "." + resourceClass);
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}
		// Format property methods
		formattedMethod.addAll(this.formatPropertyMethodCalls(definition, definition, "entity", resourceClass, modelClassMapping, 2, importItems));
		// Complete method
		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	}

	/**
	 * Formats the calls of the property methods for all properties of the given container.
	 * @param definition the resource/complex definition
	 * @param propertyContainer the entity definition containing properties
	 * @param subjectVar the name of a variable (containing class), representing the container of the property
	 * @param resourceClass the class name on 'Resource' side
	 * @param modelClassMapping the {@link ClassMapping} for the class name on 'real' model side
	 * @param depth the number of indentions
	 * @param importItems the list of imported (required) packages
	 * @return the formatted property method calls (as list)
	 */
	protected List<String> formatPropertyMethodCalls(ComplexDefinition definition, IPropertyContainer propertyContainer, String subjectVar, String resourceClass, ClassMapping modelClassMapping, int depth, SortedSet<String> importItems) {

		List<String> formattedContent = new ArrayList<String>();

		for (Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			// This is the same filter as in formatPropertyMethods, so each setter call refers to a
			// getter generated for the same property.
			if (!this.skipPopulateProperty(propertyEntry.getValue())) {
				formattedContent.addAll(formatPropertyMethodCall(definition, propertyContainer, propertyEntry.getValue(), subjectVar, modelClassMapping, depth, importItems));
			}
		}
		return formattedContent;
	}

	/**
	 * Formats the call of the property method for a single property.
	 * @param definition the resource/complex definition
	 * @param propertyContainer the entity definition containing the property
	 * @param property the property
	 * @param subjectVar the name of a variable (containing class), representing the container of the property
	 * @param modelClassMapping the {@link ClassMapping} for the class name on 'real' model side
	 * @param depth the number of indentions
	 * @param importItems the list of imported (required) packages
	 * @return the formatted property method call (as list)
	 * @see #formatPropertyMethodCalls(ComplexDefinition,IPropertyContainer,String,String,ClassMapping,int,SortedSet)
	 */
	protected List<String> formatPropertyMethodCall(ComplexDefinition definition,
			IPropertyContainer propertyContainer, Property property,
			String subjectVar, ClassMapping modelClassMapping, int depth, SortedSet<String> importItems) {

		List<String> formattedContent = new ArrayList<String>();

		// The argument is 'items' for collections and 'item' otherwise, matching the parameter
		// name of populate.
		String itemName = (definition.isCollectionDefinition()) ? "items" : "item";

		// Getters of boolean fields start with 'is', matched case-insensitively so 'Boolean'
		// counts too. Array setters are 'addAll...', and referencing properties are read through
		// the '...Ref' getter.
		String propertyType = this.calculateFieldType(property, propertyContainer, null, null, null);
		String getMethodPrefix = (propertyType.equalsIgnoreCase("boolean")) ? "is" : "get";
		String setMethodName = this.convertToMethodName(property.getName(), property.isArray() ? "addAll" : "set", null);
		String getMethodName = this.convertToMethodName(property, getMethodPrefix, property instanceof ReferencingProperty ? "Ref" : null);

		// Invoke set method
		formattedContent.add(this.indent(String.format("%1$s.%2$s(this.%3$s(%4$s));",
				subjectVar, setMethodName, getMethodName, itemName), depth));

		return formattedContent;
	}

	/**
	 * Creates the comma separated parameter list, used for the invokation of the String format method to calculate the URL.<p>For each URL parameter, a fitting variable is looked up in the given class/variable pairs.
	 * @param url the URL
	 * @param classVarPairs the map containing class name/variable pairs (present/available inside method)
	 * @return the comma separated parameter list
	 * @see #formatGetOdataIdMethod(ComplexDefinition, String, SortedSet)
	 * @see #formatGetOdataReferenceMethod(ComplexDefinition,String,SortedSet)
	 */
	protected String generateStringFormatUrl(ReferenceUrl url, Map<String, String> classVarPairs) {

		// The first format argument is always Literals.ROOT_PATH. Each '{' token then adds one
		// argument in token order, or 'null' when no variable fits, so the count always equals one
		// plus the number of parameters. Example: parameters at token indices 3 and 5, with only
		// the first fitting, give 'Literals.ROOT_PATH, item.getId(), null'.
		StringBuffer urlFormatParameters = new StringBuffer();
		urlFormatParameters.append("Literals");
		urlFormatParameters.append(".ROOT_PATH");

		List<String> tokenChain = url.getUrlTokens();
		List<ComplexDefinition> definitionChain = url.getDefinitionChain();

		ListIterator<String> chainIterator = tokenChain.listIterator();

		// Walk thru whole chain, fetching all parameters
		int currentIndex = -1;
		while (chainIterator.hasNext()) {
			// Step one level down
			currentIndex = chainIterator.nextIndex();
			String token = chainIterator.next();
			// Check for URL parameter
			if (token.startsWith("{")) {
				// Token i pairs with definitionChain entry i - 2. For example, a parameter at
				// token index 4 is typed by definition index 2. A parameter token at index 0 or 1
				// makes this get() throw IndexOutOfBoundsException.
				ComplexDefinition definitionToken = definitionChain.get(currentIndex - 2);
				String modelParamClass = "Object"; // Fallback, if no definition is known
				if (definitionToken != null) {
					ClassMapping modelParamClassMapping = this.mapper.mapClass(this.convertToResourceClassName(definitionToken.getName()));
					modelParamClass = modelParamClassMapping.getTargetType();
				}
				urlFormatParameters.append(", ");
				boolean appended = false;
				// Check for fitting parameter
				for (Entry<String, String> classVarPairEntry : classVarPairs.entrySet()) {
					String className = classVarPairEntry.getKey();
					String varName = classVarPairEntry.getValue();
					// Types are compared as exact strings. For a collection the only key is the
					// full OwnedList type text, so only a parameter mapped to exactly that text
					// receives the variable.
					if (modelParamClass.equals(className)) {
						// Object and File have no getId(), so their text form is used for the URL
						// segment.
						urlFormatParameters.append(String.format("%1$s.%2$s()", varName, (className.equals("Object") || className.equals("File")) ? "toString" : "getId"));
						appended = true;
						break;
					}
				}
				// A literal 'null' keeps the argument count equal to the number of placeholders in
				// the URL format string.
				if (!appended) {
					urlFormatParameters.append("null");
				}
			}
		}

		return urlFormatParameters.toString();
	}

	/** 
	 * Formats all methods of the complex type.
	 * @param definition the definition of the referenced property (used for type)
	 * @param propertyContainer a class field or more specific type, used (by the inherited class for example)
	 * @param importItems the list of imported (required) packages
	 * @return the formatted methods (as list)
	 * @see #formatClass(ComplexDefinition, String, SortedSet)
	 */
	protected List<String> formatMethods(ComplexDefinition definition, IPropertyContainer propertyContainer, SortedSet<String> importItems) {

		List<String> formattedMethods = new ArrayList<String>();

		// URI resolver methods (not for the implementation, only if there are any URLs)
		if ( !AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) &&
				(propertyContainer instanceof ComplexDefinition) && 
				!definition.getUrls().isEmpty() ) {

			formattedMethods.addAll(this.formatUriResolverMethods(definition, importItems));
		}

		// The abstract class gets no nested, operation or action methods. The interface declares
		// them and the implementation gives them bodies.
		if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			// Skip all further methods
			return formattedMethods;
		}

		// Loop thru all properties, creating methods
		for (Property property : propertyContainer.values()) {
			if (!this.skipProperty(property)) {
				// The cast holds because skipProperty has already rejected every property whose
				// info is not a ComplexProperty.
				ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();
				if (!propertyInfo.isEntityReferenceProperty()) {
					// References to OdataReference or Item are not descended into. Every other
					// property is, including referencing ones without a referenced definition.
					if (!(property instanceof ReferencingProperty) ||
							(((ReferencingProperty) property).getReferencedDefinition() == null) ||
							!(((ReferencingProperty) property).getReferencedDefinition().getName().equals("OdataReference")
									|| ((ReferencingProperty) property).getReferencedDefinition().getName().equals("Item"))) {
						// Skip references to OdataReference and Item
						formattedMethods.addAll(this.formatMethods(definition, propertyInfo, importItems));
					}
				}
			}
		}

		// Create actions methods, when end of type reached
		if (propertyContainer instanceof ComplexDefinition) {

			// Operation methods follow in the order PATCH, POST, DELETE. A null operation list
			// yields none of them.
			List<Operation> operations = definition.getOperations();
			if (operations != null && operations.contains(Operation.PATCH)) {
				formattedMethods.addAll(this.formatPatchItemMethod(definition, importItems));
			}
			if (operations != null && operations.contains(Operation.POST)) {
				formattedMethods.addAll(this.formatPostItemMethod(definition, importItems));
			}
			if (operations != null && operations.contains(Operation.DELETE)) {
				formattedMethods.addAll(this.formatDeleteItemMethod(definition, importItems));
			}

			if (definition.hasActions()) { 
				for (ReferencingActionProperty actionProperty : definition.getActionProperties()) {
					formattedMethods.addAll(this.formatActionMethod(definition, actionProperty, importItems));	
				}
			}
		}

		return formattedMethods;
	}

	/**
	 * Formats the property methods for all properties of the given container.<p>This method works recursive (if a complex type has properties, that are complex types too).
	 * @param definition the resource/complex definition
	 * @param propertyContainer the entity definition containing properties
	 * @param paramType the type of the input parameter
	 * @param paramName the name of the input parameter 
	 * @param modelClassMapping the {@link ClassMapping} for the class name on 'real' model side
	 * @param importItems the list of imported (required) packages
	 * @return the formatted property methods (as list)
	 */
	protected List<String> formatPropertyMethods(ComplexDefinition definition,
			IPropertyContainer propertyContainer,
			String paramType, String paramName,
			ClassMapping modelClassMapping, SortedSet<String> importItems) {

		List<String> formattedContent = new ArrayList<String>();

		// Loop thru all properties, creating methods
		for (Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			if (!this.skipPopulateProperty(propertyEntry.getValue())) {
				formattedContent.addAll(this.formatPropertyMethod(definition, propertyEntry.getValue(), propertyContainer, paramType, paramName, modelClassMapping, importItems));
			}
		}

		return formattedContent;
	}

	/** 
	 * Formats the conversion method for a single property.<p>If the property is an array or a referencing property, the get method didn't return the fitting result as needed for the set method in the <i>populate</i> property (so a new method will be generated).<p>If the property is a complex property, the methods for its nested properties are formatted recursively.
	 * @param definition the calling definition (used for return property mapping)
	 * @param property the property
	 * @param propertyContainer the container of the property (requiered for fetching the type of the property)
	 * @param paramType the type of the input parameter
	 * @param paramName the name of the input parameter 
	 * @param modelClassMapping class mapping info
	 * @param importItems the list of imported (required) packages
	 * @return the method code (including new lines)
	 */
	protected List<String> formatPropertyMethod(ComplexDefinition definition, Property property, IPropertyContainer propertyContainer, String paramType, String paramName, ClassMapping modelClassMapping, SortedSet<String> importItems) {

		// Which methods a property yields depends on codeMode and on the kind of property: array,
		// complex, action, reference or plain. Each branch writes only the part that belongs to
		// the current mode.
		List<String> formattedContent = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		if (modelSingleClass == null) {
			modelSingleClass = "Object";
		}

		Property propertyInfo = property.getPropertyInfo();

		String propertyType = this.calculateFieldType(property, propertyContainer, null, null, null);
		String methodPrefix = (propertyType.equalsIgnoreCase("boolean")) ? "is" : "get";
		String methodName = this.convertToMethodName(property, methodPrefix, null);

		String methodReturnType = propertyType;
		String itemType;
		String itemName;
		// This is the owner parameter. For collections it is 'final OwnedList<? extends M, ?
		// extends IIdentifiable> items'; otherwise it is 'final T item', with T the mapped target
		// type.
		if (definition.isCollectionDefinition()) {
			itemType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelSingleClass, "IIdentifiable");
			itemName = "items";
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}
		else {
			itemType = modelClassMapping.getTargetType();
			itemName = "item";
		}
		String itemParam = String.format("final %1$s %2$s", itemType, itemName);

		// Creating methods
		if (property.isArray()) {
			String modelItemType = null;
			String resourceItemType = null;
			if (property instanceof ReferencingProperty) {
				String getItemMethodName = this.convertToMethodName(property, "get", null);
				// The resource item type is read from the field type, e.g. 'ChassisResource' from
				// 'Collection<OdataReference<? extends ChassisResource>>'.
				resourceItemType = StringUtils.substringBetween(methodReturnType, "<? extends ", ">");
				ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
				// If a class mapping exists, normal processing
				if (resourceItemMapping != null) {
					modelItemType = resourceItemMapping.getTargetType(); 
					// The Ref signature is built from the resource-side field type before
					// methodReturnType is switched to the model collection type below. The plain
					// collection getter declared afterwards uses the switched type, so this order
					// matters.
					String getCollectionRefMethodSignature = String.format("%1$s %2$sRef(%3$s)",
							methodReturnType, methodName, itemParam);
					if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
						List<String> comment = new ArrayList<String>();
						comment.add(String.format("Gets the collection of ODATA references for the property %1$s from the real model %2$s.", property.getName(), itemName));
						comment.add("");
						comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
						comment.add("");
						comment.add(String.format("@return the collection of ODATA references for the property %1$s from the real model %2$s", property.getName(), itemName));
						formattedContent.add("");
						formattedContent.addAll(this.formatAsComment(comment, 1));
						formattedContent.add(this.indent(String.format("public %1$s;", getCollectionRefMethodSignature), 1));
						importItems.add("java.util.Collection");
						importItems.add(this.modelPackage + "." + "OdataReference");
						importItems.add(this.modelPackage + "." + resourceItemType);
					}
					else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {

						String modelItemVar = this.convertToMemberName(this.makeSingular(property.getName()));
						List<String> comment = new ArrayList<String>();
						comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
						formattedContent.add("");
						formattedContent.addAll(this.formatAsComment(comment, 1));
						formattedContent.add(this.indent("@Override", 1));
						formattedContent.add(this.indent(String.format("public %1$s {", getCollectionRefMethodSignature), 1));
						importItems.add("java.util.Collection");
						importItems.add(this.modelPackage + "." + "OdataReference");
						importItems.add(this.modelPackage + "." + resourceItemType);
						String collectionVar = modelItemVar + "Refs";
						// Turns the declared type into its constructor call: 'Collection<X>' gives
						// 'new ArrayList<X>()'. Only the first occurrence of 'Collection' is
						// replaced.
						formattedContent.add(this.indent(String.format("final %1$s %2$s = new %3$s();", methodReturnType, collectionVar, RegExUtils.replaceFirst(methodReturnType, "Collection", "ArrayList")), 2));
						importItems.add("java.util.ArrayList");

						// The generated code creates a new item adapter on each call, taken from
						// the implementation package.
						String adapterType = String.format("%1$sAdapter", resourceItemType);
						String adapterVar = this.convertToMemberName(adapterType);
						formattedContent.add(this.indent(String.format("final %1$s %2$s = new %1$s();", adapterType, adapterVar), 2));

						// The loop reads the plain collection getter, which returns model items,
						// and converts each one to an OdataReference through the item adapter.
						formattedContent.add(this.indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {",
								modelItemType, modelItemVar, getItemMethodName, itemName), 2));
						this.addRealModelImportItem(modelItemType, importItems);
						formattedContent.add(this.indent(String.format("%1$s.add(%2$s.getOdataReference(%3$s));", collectionVar, adapterVar, modelItemVar), 3));
						formattedContent.add(this.indent("}", 2));
						formattedContent.add(this.indent(String.format("return %1$s;", collectionVar), 2));
						importItems.add(this.adapterImplPackage + "." + adapterType);
						formattedContent.add(this.indent("}", 1));
					}
					// From here on the plain getter returns model items, e.g. 'Collection<?
					// extends M>' for model item type M.
					methodReturnType = String.format("%1$s<? extends %2$s>", "Collection", modelItemType);
				}
				else { // If not, alternative processing
					// Without a class mapping, the element type must come from the return value
					// mapping. A missing entry aborts generation with a RuntimeException naming
					// the definition and the property.
					modelItemType = this.mapper.mapReturnValue(definition.getName(), property.getName(), false);
					if (modelItemType == null) {
						throw new RuntimeException(String.format("No return type mapped for %1$s.%2$s.", definition.getName(), property.getName()));
					}
					// No item resource class is known on this path. The generic 'Resource' model
					// class is imported and used in the generated exceptions.
					resourceItemType = "Resource";
					String getCollectionRefMethodSignature = String.format("%1$s %2$sRef(%3$s)",
							methodReturnType, methodName, itemParam);
					// Only INTERFACE and IMPLEMENTATION switch methodReturnType on this path.
					// ABSTRACT emits no plain collection getter, so it does not need the switched
					// type.
					if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
						List<String> comment = new ArrayList<String>();
						comment.add(String.format("Gets the collection of ODATA references for the property %1$s from the real model %2$s.", property.getName(), itemName));
						comment.add("");
						comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
						comment.add("");
						comment.add(String.format("@return the collection of ODATA references for the property %1$s from the real model %2$s", property.getName(), itemName));
						formattedContent.add("");
						formattedContent.addAll(this.formatAsComment(comment, 1));
						formattedContent.add(this.indent(String.format("public %1$s;", getCollectionRefMethodSignature), 1));
						importItems.add("java.util.Collection");
						importItems.add(this.modelPackage + "." + "OdataReference");
						importItems.add(this.modelPackage + "." + resourceItemType);
						methodReturnType = String.format("%1$s<? extends %2$s>", "Collection", modelItemType);
						this.addRealModelImportItem(modelItemType, importItems);
					}
					else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
						List<String> comment = new ArrayList<String>();
						comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
						formattedContent.add("");
						formattedContent.addAll(this.formatAsComment(comment, 1));
						formattedContent.add(this.indent(String.format("public %1$s {", getCollectionRefMethodSignature), 1));
						importItems.add("java.util.Collection");
						importItems.add(this.modelPackage + "." + "OdataReference");
						importItems.add(this.modelPackage + "." + resourceItemType);
						methodReturnType = String.format("%1$s<? extends %2$s>", "Collection", modelItemType);
						this.addRealModelImportItem(modelItemType, importItems);
						formattedContent.add(this.indent("// TODO implement 0", 2));
						formattedContent.add(this.indent("return null;", 2));
						formattedContent.add(this.indent("}", 1));
					}
				}
			}
			String getCollectionMethodSignature = String.format("%1$s %2$s(%3$s)",
					methodReturnType, methodName, itemParam);

			// The plain collection getter is declared in the interface and given a body in the
			// implementation. The abstract class does not implement it.
			if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("Gets the %1$s for the property %2$s from the real model %3$s.", methodReturnType, property.getName(), itemName));
				comment.add("");
				comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
				comment.add("");
				comment.add(String.format("@return the %1$s for the property %2$s from the real model %3$s", methodReturnType, property.getName(), itemName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent(String.format("public %1$s;", getCollectionMethodSignature), 1));
				importItems.add("java.util.Collection");
				if (modelItemType != null) {
					this.addRealModelImportItem(modelItemType, importItems);
				}
				if (methodReturnType.contains(resourceClass)) {
					this.addImportItem(this.modelPackage + "." + resourceClass, importItems);
				}
			}
			else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent("@Override", 1));
				formattedContent.add(this.indent(String.format("public %1$s {", getCollectionMethodSignature), 1));
				importItems.add("java.util.Collection");
				if (modelItemType != null) {
					this.addRealModelImportItem(modelItemType, importItems);
				}
				if (methodReturnType.contains(resourceClass)) {
					this.addImportItem(this.modelPackage + "." + resourceClass, importItems);
				}
				formattedContent.add(this.indent("// TODO implement 1", 2));
				formattedContent.add(this.indent("return null;", 2));
				formattedContent.add(this.indent("}", 1));
			}

			// Member lookup methods exist only when a model item type is known, which is the case
			// only for referencing arrays.
			if (modelItemType != null) {
				String getMemberMethodSignature = String.format("%1$s %2$sMember(%3$s, final String memberId)",
						modelItemType, methodName, itemParam);
				// 'get' is replaced once, so a getter named getPorts yields checkPortsMemberId.
				String checkMemberIdMethodName = String.format("%1$sMemberId", RegExUtils.replaceFirst(methodName, "get", "check"));
				if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
					// Get member	
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("Gets the member with the given ID of the collection property %1s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
					comment.add("@param memberId the ID of the member");
					comment.add("");
					comment.add(String.format("@return the member with the given ID of the collection property %1s from the real model %2$s", property.getName(), itemName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public %1$s;", getMemberMethodSignature), 1));
					// Check memberId
					comment = new ArrayList<String>();
					comment.add(String.format("Checks, if the given memberId is valid for the collection property %1s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add("@param memberId the ID of the member");
					comment.add("");
					comment.add("@throws InvalidIdFormatException if the ID is not wellformed");
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public void %1$s(final String memberId);", checkMemberIdMethodName), 1));
				}
				else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
					// Get member
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent("@Override", 1));
					formattedContent.add(this.indent(String.format("public %1$s {", getMemberMethodSignature), 1));
					// Check for memberId validity					
					formattedContent.add(this.indent("try {", 2));
					formattedContent.add(this.indent(String.format("this.%1$s(memberId);", checkMemberIdMethodName), 3));
					formattedContent.add(this.indent("}", 2));
					formattedContent.add(this.indent("catch (InvalidIdFormatException ex) {", 2));
					importItems.add("info.melrelor.recs.model.util.InvalidIdFormatException");
					formattedContent.add(this.indent(String.format("throw new ResourceNotFoundException(%1$s.class, false, memberId, null, ex);", resourceItemType), 3));
					importItems.add(this.modelPackage + "." + resourceItemType);
					importItems.add(this.utilPackage + "." + "ResourceNotFoundException");
					formattedContent.add(this.indent("}", 2));
					// Loop and search
					String modelItemVar = this.convertToMemberName(this.makeSingular(modelItemType));
					formattedContent.add(this.indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {",
							modelItemType, modelItemVar, methodName, itemName), 2));
					this.addRealModelImportItem(modelItemType, importItems);
					formattedContent.add(this.indent(String.format("if (%1$s.getId().equals(memberId)) {", modelItemVar), 3));
					formattedContent.add(this.indent(String.format("return %1$s;", modelItemVar), 4));
					formattedContent.add(this.indent("}", 3));
					formattedContent.add(this.indent("}", 2));
					// Error handling					
					formattedContent.add(this.indent(String.format("throw new ResourceNotFoundException(%1$s.class, false, memberId);", resourceItemType), 2));
					importItems.add(this.modelPackage + "." + resourceItemType);
					importItems.add(this.utilPackage + "." + "ResourceNotFoundException");
					formattedContent.add(this.indent("}", 1));
				}
				else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
					// Check memberId
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), checkMemberIdMethodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public void %1$s(final String memberId) {", checkMemberIdMethodName), 1));
					String mutabelModelItemType = RegExUtils.replaceFirst(modelItemType, "I", "Mutable");
					formattedContent.add(this.indent(String.format("//%1$s.checkIdFormat(memberId);", mutabelModelItemType), 2));
					formattedContent.add(this.indent("}", 1));
				}
			}
		}
		else if (property instanceof ComplexProperty) {
			String getPropertyMethodSignature = String.format("%1$s %2$s(%3$s)",
					methodReturnType, methodName, itemParam);

			if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("Gets the %1$s for the property %2$s from the real model %3$s.", methodReturnType, property.getName(), itemName));
				comment.add("");
				comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
				comment.add("");
				comment.add(String.format("@return the %1$s for the property %2$s from the real model %3$s", methodReturnType, property.getName(), itemName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent(String.format("public %1$s;", getPropertyMethodSignature), 1));
			}
			else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent("@Override", 1));
				formattedContent.add(this.indent(String.format("public %1$s {", getPropertyMethodSignature), 1));
				formattedContent.add(this.indent(String.format("final %1$s property = new %1$s();", methodReturnType), 2));
				for (Entry<String, Property> propertyEntry : ((ComplexProperty) property).entrySet()) {
					Property nestedProperty = propertyEntry.getValue();
					if (!this.skipPopulateProperty(nestedProperty)) {
						String nestedPropertyType = this.calculateFieldType(nestedProperty, (ComplexProperty) property, null, null, null);
						String nestedGetMethodPrefix = (nestedPropertyType.equalsIgnoreCase("boolean")) ? "is" : "get";
						// Action properties are read through their plain getter. Other referencing
						// properties are read through the 'Ref' variant, which yields an
						// OdataReference.
						boolean isReferencingProperty = nestedProperty instanceof ReferencingProperty && !(nestedProperty instanceof ReferencingActionProperty);
						String setMethodName = this.convertToMethodName(nestedProperty.getName(), nestedProperty.isArray() ? "addAll" : "set", null);
						String getMethodName = this.convertToMethodName(nestedProperty, nestedGetMethodPrefix, isReferencingProperty ? "Ref" : null);
						formattedContent.add(this.indent(String.format("property.%1$s(this.%2$s(%3$s));",
								setMethodName, getMethodName, itemName), 2));
					}
				}
				formattedContent.add(this.indent("return property;", 2));
				formattedContent.add(this.indent("}", 1));
			}

			// Go one level deeper
			formattedContent.addAll(formatPropertyMethods(definition,
					(ComplexProperty) property,
					paramType + "." + this.convertToClassName(property.getName()),
					this.convertToMemberName(property.getName()),
					modelClassMapping, importItems));
		}
		else if (property instanceof ReferencingActionProperty) {
			String getActionMethodSignature = String.format("%1$s %2$s(%3$s)",
					methodReturnType, methodName, itemParam);

			if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("Gets the %1$s for the action property %2$s from the real model %3$s.", methodReturnType, property.getName(), itemName));
				comment.add("");
				comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
				comment.add("");
				comment.add(String.format("@return the %1$s for the action property %2$s from the real model %3$s", methodReturnType, property.getName(), itemName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent(String.format("public %1$s;", getActionMethodSignature), 1));
			}
			else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
				// The action name is the part after the last dot, so 'A.B.Reset' gives 'Reset'.
				String actionName = StringUtils.substringAfterLast(propertyInfo.getName(), ".");
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent("@Override", 1));
				formattedContent.add(this.indent(String.format("public %1$s {", getActionMethodSignature), 1));
				formattedContent.add(this.indent(String.format("final %1$s action = new %1$s();", methodReturnType), 2));
				// The doubled percent survives this format as a single one. For definition name D
				// and action name A, the generated line reads String.format("%1$s/Actions/D.A",
				// this.getOdataId(item)), so the action target is derived from the entity's own
				// OdataId.
				formattedContent.add(this.indent(String.format("action.setTarget(String.format(\"%%1$s/Actions/%1$s.%2$s\", this.getOdataId(%3$s)));", definition.getName(), actionName, itemName), 2));
				formattedContent.add(this.indent(String.format("action.setTitle(\"%1$s\");", actionName), 2));
				formattedContent.add(this.indent("return action;", 2));
				formattedContent.add(this.indent("}", 1));
			}
		}
		else if (property instanceof ReferencingProperty) {
			String getItemMethodName = this.convertToMethodName(property, "get", null);
			// The resource item type is read from the field type, so 'T<? extends R>' gives 'R'.
			// Commons Lang returns null when the field type has no such part.
			String resourceItemType = StringUtils.substringBetween(methodReturnType, "<? extends ", ">");
			ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
			if (resourceItemMapping != null) {
				String getCollectionRefMethodSignature = String.format("%1$s %2$sRef(%3$s)",
						methodReturnType, methodName, itemParam);
				if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("Gets ODATA reference for the property %1$s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
					comment.add("");
					comment.add(String.format("@return the ODATA reference for the property %1$s from the real model %2$s", property.getName(), itemName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public %1$s;", getCollectionRefMethodSignature), 1));
					importItems.add(this.modelPackage + "." + "OdataReference");
					importItems.add(this.modelPackage + "." + resourceItemType);
				}
				else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent("@Override", 1));
					formattedContent.add(this.indent(String.format("public %1$s {", getCollectionRefMethodSignature), 1));
					importItems.add(this.modelPackage + "." + "OdataReference");
					importItems.add(this.modelPackage + "." + resourceItemType);
					String adapterType = String.format("%1$sAdapter", resourceItemType);
					String getOdataReferenceCall = String.format("return new %1$s().getOdataReference(this.%2$s(%3$s));", adapterType, getItemMethodName, itemName);
					formattedContent.add(this.indent(getOdataReferenceCall, 2));
					importItems.add(this.adapterImplPackage + "." + adapterType);
					formattedContent.add(this.indent("}", 1));
				}
				// After the Ref method, the plain getter returns the mapped model type instead of
				// the resource-side reference.
				methodReturnType = resourceItemMapping.getTargetType(); 
			}
			else { // If no type mapping exists, maybe there is a special return type mapper
				String getItemOrOwnedCollectionMethodSignature = String.format("%1$s %2$sRef(%3$s)",
						methodReturnType, methodName, itemParam);
				if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("Gets ODATA reference for the property %1$s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
					comment.add("");
					comment.add(String.format("@return the ODATA reference for the property %1$s from the real model %2$s", property.getName(), itemName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public %1$s;", getItemOrOwnedCollectionMethodSignature), 1));
					importItems.add(this.modelPackage + "." + "OdataReference");
					importItems.add(this.modelPackage + "." + resourceItemType);
				}
				else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent("@Override", 1));
					formattedContent.add(this.indent(String.format("public %1$s {", getItemOrOwnedCollectionMethodSignature), 1));
					importItems.add(this.modelPackage + "." + "OdataReference");
					importItems.add(this.modelPackage + "." + resourceItemType);
					formattedContent.add(this.indent("// TODO implement 2", 2));
					formattedContent.add(this.indent("return null;", 2));
					formattedContent.add(this.indent("}", 1));
				}
				methodReturnType = this.mapper.mapReturnValue(definition.getName(), property.getName(), false);
			}

			// Either branch can leave the return type null. In that case generation stops here,
			// naming the definition and the property.
			if (methodReturnType == null) {
				throw new RuntimeException(String.format("No return type mapped for %1$s.%2$s.", definition.getName(), property.getName()));
			}
			String modelType;
			if (methodReturnType.startsWith("OwnedList")) {
				// Example: a mapped target 'OwnedList<IA, IB>', or the mapped return value
				// 'OwnedList<? extends IA, ? extends IB>' of a class without a mapping, yields
				// modelType 'IA', the text after the first '<' and before the last comma, without
				// its bound. The getter then returns
				// 'OwnedList<? extends IA, ? extends T>', where T is the owner parameter type.
				modelType = StringUtils.removeStart(StringUtils.substringBeforeLast(StringUtils.substringAfter(methodReturnType, "<"), ","), "? extends ");
				methodReturnType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelType, itemType);
			}
			else {
				modelType = methodReturnType;
			}

			String getItemOrOwnedCollectionMethodSignature = String.format("%1$s %2$s(%3$s)",
					methodReturnType, methodName, itemParam);
			if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("Gets the %1$s for the property %2$s from the real model %3$s.", methodReturnType, property.getName(), itemName));
				comment.add("");
				comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
				comment.add("");
				comment.add(String.format("@return the %1$s for the property %2$s from the real model %3$s", methodReturnType, property.getName(), itemName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent(String.format("public %1$s;", getItemOrOwnedCollectionMethodSignature), 1));
				// Return type imports
				if (methodReturnType.startsWith("OwnedList")) {
					importItems.add(this.utilPackage + "." + "OwnedList");
				}
				this.addRealModelImportItem(modelType, importItems);
			}
			else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent("@Override", 1));
				formattedContent.add(this.indent(String.format("public %1$s {", getItemOrOwnedCollectionMethodSignature), 1));
				// Return type imports
				if (methodReturnType.startsWith("OwnedList")) {
					importItems.add(this.utilPackage + "." + "OwnedList");
					this.addRealModelImportItem("IIdentifiable", importItems);
				}
				this.addRealModelImportItem(modelType, importItems);
				formattedContent.add(this.indent("// TODO implement 3", 2));
				formattedContent.add(this.indent("return null;", 2));
				formattedContent.add(this.indent("}", 1));
			}

			// Member lookup methods are generated only when the property's return type is an
			// OwnedList.
			if (methodReturnType.startsWith("OwnedList")) {

				String getMemberMethodSignature = String.format("%1$s %2$sMember(%3$s, final String memberId)",
						modelType, methodName, itemParam);
				String checkMemberIdMethodName = String.format("%1$sMemberId", RegExUtils.replaceFirst(methodName, "get", "check"));
				if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
					// Get member	
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("Gets the member with the given ID of the collection property %1s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
					comment.add("@param memberId the ID of the member");
					comment.add("");
					comment.add(String.format("@return the member with the given ID of the collection property %1s from the real model %2$s", property.getName(), itemName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public %1$s;", getMemberMethodSignature), 1));
					// Check memberId
					comment = new ArrayList<String>();
					comment.add(String.format("Checks, if the given memberId is valid for the collection property %1s from the real model %2$s.", property.getName(), itemName));
					comment.add("");
					comment.add("@param memberId the ID of the member");
					comment.add("");
					comment.add("@throws InvalidIdFormatException if the ID is not wellformed");
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public void %1$s(final String memberId);", checkMemberIdMethodName), 1));
				}
				else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
					// Get member
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent("@Override", 1));
					formattedContent.add(this.indent(String.format("public %1$s {", getMemberMethodSignature), 1));
					// Check for memberId validity
					formattedContent.add(this.indent("try {", 2));
					formattedContent.add(this.indent(String.format("this.%1$s(memberId);", checkMemberIdMethodName), 3));
					formattedContent.add(this.indent("}", 2));
					formattedContent.add(this.indent("catch (InvalidIdFormatException ex) {", 2));
					importItems.add("info.melrelor.recs.model.util.InvalidIdFormatException");
					formattedContent.add(this.indent(String.format("throw new ResourceNotFoundException(%1$s.class, false, memberId, null, ex);", resourceItemType), 3));
					importItems.add(this.modelPackage + "." + resourceItemType);
					importItems.add(this.utilPackage + "." + "ResourceNotFoundException");
					formattedContent.add(this.indent("}", 2));
					// Loop and search
					String modelItemVar = this.convertToMemberName(this.makeSingular(modelType));
					formattedContent.add(this.indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {",
							modelType, modelItemVar, methodName, itemName), 2));
					this.addRealModelImportItem(modelType, importItems);
					formattedContent.add(this.indent(String.format("if (%1$s.getId().equals(memberId)) {", modelItemVar), 3));
					formattedContent.add(this.indent(String.format("return %1$s;", modelItemVar), 4));
					formattedContent.add(this.indent("}", 3));
					formattedContent.add(this.indent("}", 2));
					// Error handling					
					formattedContent.add(this.indent(String.format("throw new ResourceNotFoundException(%1$s.class, false, memberId);", resourceItemType), 2));
					importItems.add(this.modelPackage + "." + resourceItemType);
					importItems.add(this.utilPackage + "." + "ResourceNotFoundException");
					formattedContent.add(this.indent("}", 1));
				}
				else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
					// Check memberId
					List<String> comment = new ArrayList<String>();
					comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), checkMemberIdMethodName));
					formattedContent.add("");
					formattedContent.addAll(this.formatAsComment(comment, 1));
					formattedContent.add(this.indent(String.format("public void %1$s(final String memberId) {", checkMemberIdMethodName), 1));
					String mutabelModelItemType = RegExUtils.replaceFirst(modelType, "I", "Mutable");
					formattedContent.add(this.indent(String.format("//%1$s.checkIdFormat(memberId);", mutabelModelItemType), 2));
					formattedContent.add(this.indent("}", 1));
				}
			}
		}
		else { // Normal property
			String getSingleMethodSignature = String.format("%1$s %2$s(%3$s)",
					methodReturnType, methodName, itemParam);

			if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("Gets the property %1$s from the real model %2$s.", property.getName(), itemName));
				comment.add("");
				comment.add(String.format("@param %1$s the real model %1$s containing the data", itemName, property.getName()));
				comment.add("");
				comment.add(String.format("@return the property %1$s from the real model %2$s", property.getName(), itemName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent(String.format("public %1$s;", getSingleMethodSignature), 1));
			}
			else if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
				String returnValue = "null";
				// A primitive return type needs a literal of its own kind for the generated code
				// to compile: false, 0 or 0.0. All other types return null.
				if ("boolean".equals(methodReturnType)) {
					returnValue = "false";
				}
				else if ("byte".equals(methodReturnType) || "short".equals(methodReturnType)
						|| "int".equals(methodReturnType) || "long".equals(methodReturnType)) {
					returnValue = "0";
				}
				else if ("float".equals(methodReturnType) || "double".equals(methodReturnType)) {
					returnValue = "0.0";
				}
				else if (methodReturnType.startsWith(resourceClass)) {
					this.addImportItem(this.modelPackage + "." + resourceClass, importItems);
				}
				List<String> comment = new ArrayList<String>();
				comment.add(String.format("@see %1$s#%2$s", this.getAdapterClassName(definition, AdapterCodeMode.INTERFACE, true), methodName));
				formattedContent.add("");
				formattedContent.addAll(this.formatAsComment(comment, 1));
				formattedContent.add(this.indent("@Override", 1));
				formattedContent.add(this.indent(String.format("public %1$s {", getSingleMethodSignature), 1));
				formattedContent.add(this.indent("// TODO implement 4", 2));
				formattedContent.add(this.indent(String.format("return %1$s;", returnValue), 2));
				formattedContent.add(this.indent("}", 1));
			}
		}

		return formattedContent;
	}

	/** 
	 * Formats the POST method, used to add a new item (e.g. to a resource collection).
	 * @param definition the definition of the referenced property (used for type)
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatMethods(ComplexDefinition, IPropertyContainer, SortedSet)
	 */
	protected List<String> formatPostItemMethod(ComplexDefinition definition, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		// POST applies to collections only. For any other definition this IllegalArgumentException
		// stops generation.
		if (!definition.isCollectionDefinition()) {
			throw new IllegalArgumentException("A POST should only happen at a ResourceCollection");
		}

		// The item definition is found by stripping one trailing 'Collection' from the name, so
		// 'XCollection' becomes 'X', and then looking it up in namespaces.
		SchemaName singleDefinitionName = new SchemaName(StringUtils.removeEnd(definition.getName(), "Collection"));
		ComplexDefinition singleDefinition = this.namespaces.get(singleDefinitionName).getEntityDefinition();

		String resourceClass = this.convertToResourceClassName(singleDefinition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		String providerVar = "provider";
		String methodName = this.convertToMethodName(modelClass, "create", null);

		// Prepare
		List<String> comment = new ArrayList<String>();
		// Prepare comment/method title
		comment.add(String.format("Adds a %1$s ('real' model) with the given parameters.", modelClass));
		comment.add("");
		comment.add(String.format("@param %1$s The %2$s, the collection of the item belongs to", providerVar, "IIdentifiable"));
		StringBuffer methodParams = new StringBuffer();
		// Add the parent parameter
		methodParams.append(String.format("final %1$s %2$s", "IIdentifiable", providerVar));
		this.addRealModelImportItem("IIdentifiable", importItems);
		// Get/Prepare all variables
		List<VariableInfo> variables = new ArrayList<VariableInfo>();
		this.fetchVariables(singleDefinition, variables, importItems);
		// Loop all variables
		for (VariableInfo variable : variables) {
			// A parameter is documented as non-null only if it is both non-nullable and required
			// on create.
			comment.add(String.format("@param %1$s %2$s%3$s", variable.getName(), variable.getDescription(),
					(!variable.isNullable() && variable.isRequiredOnCreate()) ? "" : " (Value may be null)"));
			methodParams.append(String.format(", final %1$s %2$s", variable.getType(), variable.getName()));
		}
		comment.add("");
		comment.add(String.format("@return the created %1$s", modelClass));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Only IMPLEMENTATION gets @Override and a body. Otherwise the signature ends in ';' as an
		// interface declaration, because formatMethods returns before this point in ABSTRACT mode.
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(String.format("public %1$s %2$s(%3$s)%4$s",
				modelClass, methodName, methodParams.toString(), 
				AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),1));
		this.addRealModelImportItem(modelClass, importItems);
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			// Basic closing
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/** 
	 * Formats the PATCH method, used to update an existing item (e.g. in a resource collection).
	 * @param definition the definition of the referenced property (used for type)
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatMethods(ComplexDefinition, IPropertyContainer, SortedSet)
	 */
	protected List<String> formatPatchItemMethod(ComplexDefinition definition, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		// For a collection definition this is the mapped collection type, so the patched parameter
		// has the whole collection type.
		String modelSingleClass = modelClass; 

		String paramVar = (definition.isCollectionDefinition()) ? "items" : "item";
		String methodName = this.convertToMethodName(modelSingleClass, "patch", null);

		// Prepare
		List<String> comment = new ArrayList<String>();
		// Prepare comment/method title
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");
		comment.add(String.format("Patches a %1$s ('real' model) with the given parameters.", modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to be patched with the given parameters", paramVar, modelClassUngeneric));
		StringBuffer methodParams = new StringBuffer();
		methodParams.append(String.format("final %1$s %2$s", modelSingleClass, paramVar));
		// Get/Prepare all variables
		List<VariableInfo> variables = new ArrayList<VariableInfo>();
		// Unlike POST, the parameters come from this definition itself, not from an item
		// definition.
		this.fetchVariables(definition, variables, importItems);
		// Loop all variables
		for (VariableInfo variable : variables) {
			comment.add(String.format("@param %1$s %2$s%3$s", variable.getName(), variable.getDescription(),
					(!variable.isNullable() && variable.isRequiredOnCreate()) ? "" : " (Value may be null)"));
			methodParams.append(String.format(", final %1$s %2$s", variable.getType(), variable.getName()));
		}
		comment.add("");
		comment.add(String.format("@return the patched %1$s", modelClassUngeneric));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(String.format("public %1$s %2$s(%3$s)%4$s",
				modelSingleClass, methodName, methodParams.toString(), 
				AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),1));
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			// Basic closing
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/** 
	 * Formats the DELETE method, used to delete an existing item (e.g. in a resource collection).
	 * @param definition the definition of the referenced property (used for type)
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatMethods(ComplexDefinition, IPropertyContainer, SortedSet)
	 */
	protected List<String> formatDeleteItemMethod(ComplexDefinition definition, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		String modelSingleClass = modelClass; 

		String paramVar = (definition.isCollectionDefinition()) ? "items" : "item";
		String methodName = this.convertToMethodName(modelSingleClass, "delete", null);

		// Prepare
		List<String> comment = new ArrayList<String>();
		// Prepare comment/method title
		String modelClassUngeneric = StringUtils.substringBefore(modelClass, "<");
		comment.add(String.format("Deletes a %1$s ('real' model).", modelClassUngeneric));
		comment.add("");
		comment.add(String.format("@param %1$s %2$s to be deleted", paramVar, modelClassUngeneric));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(String.format("public void %1$s(%2$s)%3$s",
				methodName, String.format("final %1$s %2$s", modelSingleClass, paramVar), 
				AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),1));
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("", 2));
			// Basic closing
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/** 
	 * Formats the action method.
	 * @param definition the enclosing entity definition
	 * @param actionProperty the {@link ReferencingActionProperty} to be formatted
	 * @param importItems the list of imported (required) packages
	 * @return the formatted methods (as list)
	 * @see #formatMethods(ComplexDefinition, IPropertyContainer, SortedSet)
	 */
	protected List<String> formatActionMethod(ComplexDefinition definition, ReferencingActionProperty actionProperty, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		// Get infos
		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		// Adds wildcards to the type arguments, so 'OwnedList<IA, IB>' becomes 'OwnedList<?
		// extends IA, ? extends IB>'. The lookahead leaves a first argument that already starts
		// with '?' untouched.
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ");

		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();

		String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");

		ComplexDefinition actionHandlerResource = null;

		List<ComplexDefinition> definitionsChain = actionProperty.getUrl().getDefinitionChain();
		ListIterator<ComplexDefinition> chainIterator = definitionsChain.listIterator(definitionsChain.size());

		// Walk backward thru the chain, searching for the corresponding resource
		while (chainIterator.hasPrevious()) {
			actionHandlerResource = chainIterator.previous();
			if (actionHandlerResource.equals(actionProperty.getReferencedDefinition())) {
				continue;
			}
			if (!actionHandlerResource.isCollectionDefinition()) {
				break;
			}
			actionHandlerResource = null;
		}
		// This is the default handler type, the model type mapped for ServiceRootResource, used
		// when the chain yields no handler resource.
		String actionHandlerName = this.mapper.mapClass("ServiceRootResource").getTargetType();
		if (actionHandlerResource != null) {
			actionHandlerName = this.getModelSingleClass(this.convertToResourceClassName(actionHandlerResource.getName()));
		}

		String paramVar = "actionHandler";
		// The method name combines the single model class with the action name, uncapitalized.
		String methodName = this.convertToMethodName(modelSingleClass, StringUtils.uncapitalize(actionName), null);

		// Prepare
		List<String> comment = new ArrayList<String>();
		String resultClass = actionHandlerName;
		Response response = actionProperty.getResponse();
		// Only the first Location header counts, matched case-insensitively. With one, the return
		// value mapping for definition and action is used if defined, and the header value
		// otherwise. Without one, the action returns the handler type.
		for (Entry<String, String> headerEntry : response.getHeaders().entrySet()) {
			if ("Location".equalsIgnoreCase(headerEntry.getKey())) {
				if (this.mapper.isReturnValueDefined(definition.getName(), actionName)) {
					resultClass = this.mapper.mapReturnValue(definition.getName(), actionName, false);
				}
				else { // If no mapping exists, use the header value as fallback
					resultClass = headerEntry.getValue();
				}
				break;
			}
		}
		// Prepare comment/method title
		comment.add(actionProperty.getReferencedDefinition().getDescription());
		comment.add("");
		// Add handler parameter items (URI parameter)
		StringBuffer methodParams = new StringBuffer();
		comment.add(String.format("@param %1$s the handler for the action", paramVar));
		methodParams.append(String.format("final %1$s %2$s", actionHandlerName, paramVar));
		this.addRealModelImportItem(actionHandlerName, importItems);
		// Add body parameter items
		comment.add("@param params the action parameters");
		methodParams.append(String.format(", final %1$s.Parameters params", actionName));
		// Parameters is a nested class of the resource model class. With model package m, resource
		// R and action A, the import is 'm.R.Actions.A'. When the action sits in a property, it is
		// 'm.R.' plus the property type name plus '.A'.
		String actionsToken = (actionProperty.getContainer() instanceof Property) ? ((Property) actionProperty.getContainer()).getTypeDefinition().getName() : "Actions";
		importItems.add(String.format("%1$s.%2$s.%3$s.%4$s", this.modelPackage, resourceClass, actionsToken, actionName));
		// Add return value
		comment.add("");
		comment.add(String.format("@return the %1$s affected by the action", resultClass));
		this.addRealModelImportItem(resultClass, importItems);
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", 1));
		}
		formattedMethod.add(this.indent(String.format("public %1$s %2$s(%3$s)%4$s",
				resultClass, methodName, methodParams.toString(), 
				AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode) ? " {" : ";"),1));
		if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("return %1$s;", "null"), 2));
			// Basic closing
			formattedMethod.add(this.indent("}", 1));
		}

		return formattedMethod;
	}

	/**
	 * Formats the "getByUri" (only for the abstract class) and the "get<i>ODataType</i>" methods in one step.
	 * @param definition the {@link ComplexDefinition}
	 * @param importItems the list of imported (required) packages
	 * @return the formatted methods (as list)
	 * @see #formatMethods(ComplexDefinition, IPropertyContainer, SortedSet)
	 */
	protected List<String> formatUriResolverMethods(ComplexDefinition definition, SortedSet<String> importItems) {

		List<String> formattedMethods = new ArrayList<String>();

		// Standard URI resolver method
		if (AdapterCodeMode.ABSTRACT.equals(this.codeMode) ) {
			// Normal/reference type
			formattedMethods.addAll(this.formatGetByUrlMethod(definition, importItems));

		}
		// Loop thru all URLs 
		for (ReferenceUrl url : definition.getUrls()) {
			// Create specific method for URL
			formattedMethods.addAll(this.formatGetItemMethod(definition, url, importItems));
		}

		return formattedMethods;
	}

	/**
	 * Formats the "getByUri" method in one step.
	 * @param definition the {@link ComplexDefinition}
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatUriResolverMethods(ComplexDefinition, SortedSet)
	 */
	protected List<String> formatGetByUrlMethod(ComplexDefinition definition, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();
		int depth = 1;

		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		// This is the same wildcarding as in formatActionMethod, plus two cleanups for arguments
		// that already were wildcards. 'X<A, ?>' first becomes 'X<? extends A, ? extends ?>' and
		// then 'X<? extends A, ?>'. 'X<A, ? extends B>' has its doubled '? extends' collapsed to
		// 'X<? extends A, ? extends B>'.
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ").
				replace("? extends ? extends", "? extends").replace("? extends ?", "?");
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		String modelSingleClassUngeneric = StringUtils.substringBefore(modelSingleClass, "<");
		String modelVar = this.convertToMemberName(modelClass);

		// Prepare
		List<String> comment = new ArrayList<String>();
		// Prepare comment/method title
		comment.add(String.format("Resolves a given URI to a %1$s%2$s ('real' model).", modelSingleClassUngeneric, definition.isCollectionDefinition() ? " collection" : ""));
		comment.add("");
		comment.add("@param uri the URI to be resolved");
		comment.add("");
		comment.add(String.format("@return the resolved %1$s%2$s as Optional (will be empty, if no match was found)", modelSingleClassUngeneric, definition.isCollectionDefinition() ? " collection" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", depth));
		}
		formattedMethod.add(this.indent(String.format("public Optional<%1$s> getByUri(final String uri)%2$s",
				modelClass, AdapterCodeMode.INTERFACE.equals(this.codeMode) ? ";" : " {"), depth));
		importItems.add("java.util.Optional");
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}

		// Add for all urls
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent(String.format("%1$s %2$s = null;", modelClass, modelVar), 2));
			formattedMethod.add(this.indent("", 2));
			// A blank URI skips all matching, so the generated method returns Optional.empty().
			formattedMethod.add(this.indent("if (!StringUtils.isBlank(uri)) {", 2));
			importItems.add("org.apache.commons.lang3.StringUtils");
			// Create pattern matching
			List<String> formattedPatternMatching = new ArrayList<String>();
			// The matching lines are buffered rather than emitted directly. Only after the loop is
			// it known whether uriTokens is needed, and its declaration has to come before them in
			// the generated method.
			boolean uriTokensNecessary = false;
			ListIterator<ReferenceUrl> urlIterator = definition.getUrls().listIterator();
			boolean firstUrl = true;
			while (urlIterator.hasNext()) {
				ReferenceUrl url = urlIterator.next();
				// URLs are tried in getUrls() order as an else-if chain, so the first pattern that
				// fits wins. Pattern.matches must match the whole relative URI. Each {param}
				// becomes a character class: the eight backslashes in this source are four in the
				// string, the regex replacement halves them to two, and the generated string
				// literal halves them again. The generated code therefore matches [\w-\.]+, that
				// is word characters, hyphens and dots.
				formattedPatternMatching.add(this.indent(String.format("%1$sif (Pattern.matches(\"%2$s\", relativeUri)) {",
						firstUrl ? "" : "else ", RegExUtils.replaceAll(url.getUrlRelativeToRoot(), "\\{\\w+\\}", "[\\\\\\\\w-\\\\\\\\.]+")), 3));
				importItems.add("java.util.regex.Pattern");
				List<String> tokenChain = url.getUrlTokens();
				List<String> methodParams = new ArrayList<String>();
				for (int i = 0; i < tokenChain.size(); i++) {
					String token = tokenChain.get(i);
					// Check for URL parameter
					if (token.startsWith("{")) {
						// URL token i is read from uriTokens[i - 2]. This is the same offset of
						// two that generateStringFormatUrl uses for the definition chain, and both
						// must stay in step. A parameter token at index 0 or 1 would give a
						// negative index in the generated code.
						methodParams.add(String.format("uriTokens[%1$d]", i - 2));
						uriTokensNecessary = true;
					}
				}
				String methodName = this.convertToMethodName(getMethodPostfixFromUrl(url), "get", null);
				formattedPatternMatching.add(this.indent(String.format("%1$s = this.%2$s(%3$s);",
						modelVar, methodName, StringUtils.join(methodParams, ", ")), 4));
				formattedPatternMatching.add(this.indent("}", 3));
				firstUrl = false;
			}
			// Minimize URI
			formattedMethod.add(this.indent(String.format("final String relativeUri = StringUtils.removeStart(uri, %1$s.ROOT_PATH);", "Literals"), 3));
			importItems.add("org.apache.commons.lang3.StringUtils");
			importItems.add(this.utilPackage + "." + "Literals");
			if (uriTokensNecessary) {
				// StringUtils.split drops empty tokens, so a leading or doubled '/' in relativeUri
				// does not shift the token indices.
				formattedMethod.add(this.indent("final String[] uriTokens = StringUtils.split(relativeUri, \"/\");", 3));			
				importItems.add("org.apache.commons.lang3.StringUtils");
				formattedMethod.add(this.indent("", 3));
			}
			formattedMethod.addAll(formattedPatternMatching);		
			formattedMethod.add(this.indent("}", 2));
			// Add result
			formattedMethod.add(this.indent("", 2));
			// When no pattern matched the variable is still null, and ofNullable turns that into
			// Optional.empty().
			formattedMethod.add(this.indent(String.format("return Optional.ofNullable(%1$s);", modelVar), 2));
			importItems.add("java.util.Optional");
			// Basic closing
			formattedMethod.add(this.indent("}", depth));
		}

		return formattedMethod;
	}

	/**
	 * Formats the "get" method for a specific URL in one step (with an implementation, if this class isn't the interface).<p>The item part is always resolved with the HTTP method GET.
	 * @param definition the {@link ComplexDefinition}
	 * @param url the {@link ReferenceUrl}
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatUriResolverMethods(ComplexDefinition, SortedSet)
	 */
	protected List<String> formatGetItemMethod(ComplexDefinition definition, ReferenceUrl url, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();
		int depth = 1;

		String resourceClass = this.convertToResourceClassName(definition.getName());
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (modelClass == null) {
			modelClass = "Object";
		}
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ").
				replace("? extends ? extends", "? extends").replace("? extends ?", "?");
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		String modelSingleClassUngeneric = StringUtils.substringBefore(modelSingleClass, "<");
		String methodName = this.convertToMethodName(getMethodPostfixFromUrl(url), "get", null);

		// Prepare
		List<String> comment = new ArrayList<String>();
		// Prepare comment/method title
		comment.add(String.format("Retrieves a %1$s%2$s by the given parameters.", modelSingleClassUngeneric, definition.isCollectionDefinition() ? " collection" : ""));
		comment.add(String.format("Corresponds to URL: %1$s", url.getUrl()));
		comment.add("");
		List<String> methodParams = new ArrayList<String>();
		List<String> pathParams = getPathParamsFromUrl(url);
		// Each path parameter becomes a String parameter named after it, in URL order.
		if (!pathParams.isEmpty()) {
			for (String pathParam : pathParams) {
				String paramName = this.convertToMemberName(pathParam);
				comment.add(String.format("@param %1$s the ID corresponding to the path parameter \"%2$s\"", paramName, pathParam));
				methodParams.add(String.format("final String %1$s", paramName));
			}
			comment.add("");
		}
		comment.add(String.format("@return the %1$s%2$s identified by the parameters", modelSingleClassUngeneric, definition.isCollectionDefinition() ? " collection" : ""));
		formattedMethod.add("");
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			formattedMethod.add(this.indent("@Override", depth));
		}
		formattedMethod.add(this.indent(String.format("public %1$s %2$s(%3$s)%4$s",
				modelClass, methodName, StringUtils.join(methodParams, ", "), 
				AdapterCodeMode.INTERFACE.equals(this.codeMode) ? ";" : " {"), depth));

		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}

		if (!AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			// Special hack: if this is a RECSCluster: use ServiceHelper
			if ("RECSCluster".equals(modelClass)) {
				formattedMethod.add(this.indent("return ServiceHelper.getCluster();", 2));
				this.addImportItem(this.utilPackage + ".ServiceHelper", importItems);
			}
			else { // Normal implementation
				// Add for specific URL
				MethodContentState state = new MethodContentState();
				formattedMethod.addAll(this.formatMethodContentGetItemPart(state, url, "GET", importItems));
				formattedMethod.add(this.indent("", 2));
				formattedMethod.add(this.indent(String.format("return %1$s; // NOPMD", state.getLastModelVar()), 2));
			}
			// Complete code
			formattedMethod.add(this.indent("}", depth));
		}

		return formattedMethod;
	}

	/**
	 * Fetches all necessary variables (and collection references) from the given property container.<p>For each variable (property), it will be checked, if it is writable and not of the type {@link PropertyState#REMOVED}.
	 * @param propertyContainer the given property container (containing all properties, that should be fetched)
	 * @param variables the list which the fetched variables will be added to
	 * @param importItems the list of imported (required) packages
	 * @return the list which the fetched variables will be added to
	 */
	protected List<VariableInfo> fetchVariables(IPropertyContainer propertyContainer, List<VariableInfo> variables, SortedSet<String> importItems) {

		for (Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			Property property = propertyEntry.getValue();
			Property propertyInfo = property.getPropertyInfo();
			String propertyName = property.getName();
			// The names of the properties that hold this one come first, e.g. 'linksOemPeer', so
			// that properties of the same name in different nested properties give different
			// parameters.
			String variableName = this.convertToMethodName(property, null, null);
			// Only properties a client may set become parameters. Removed, read-only and '@odata.'
			// properties are left out.
			if (!(propertyInfo.getState().equals(PropertyState.REMOVED)) && !propertyInfo.isReadonly()
					&& !propertyName.startsWith("@odata.")) {
				if (propertyInfo instanceof ComplexProperty) {
					// References to entity definitions become URI strings instead of nested
					// values. For variable name v, an array gives 'vUris' (Collection<String>,
					// default new ArrayList<String>()) and a single reference gives 'vUri'
					// (String, default null).
					if (property instanceof ReferencingProperty && ( ((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition) && 
							((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).isEntityDefinition()) {
						if (property.isArray()) {
							// Add variable for reference-properties
							variables.add(new VariableInfo(
									String.format("%1$sUris", variableName), 
									String.format("%1$s<String>", "Collection"),
									propertyInfo.getDescription(),
									propertyInfo.isNullable(),
									propertyInfo.isRequiredOnCreate(), 
									String.format("new %1$s<String>()", "ArrayList")));
							importItems.add("java.util.Collection");
							if (AdapterCodeMode.IMPLEMENTATION.equals(this.codeMode)) {
								importItems.add("java.util.ArrayList");
							}
						}
						else {
							// Add variable for reference-properties
							variables.add(new VariableInfo(
									String.format("%1$sUri", variableName), 
									"String",
									property.getDescription(),
									property.isNullable(),
									property.isRequiredOnCreate(),
									"null"));
						}
					}
					else {
						// Continue parsing (but store all fetched properties)
						List<VariableInfo> nestedVariables = new ArrayList<VariableInfo>();

						// The Actions property is not descended into, so it adds no parameters.
						// Nested variables are added flat, under their names with the containers'
						// names in front; nested references give URI variables as above.
						if (!"Actions".equals(propertyName)) {
							fetchVariables((ComplexProperty) propertyInfo, nestedVariables, importItems);
						}
						// Add only if variables were found/added
						if (!nestedVariables.isEmpty()) {
							variables.addAll(nestedVariables);
						}
					}
				}
				else {
					fetchVariable(property, variables);
				}
			}
		}
		return variables;
	}

	/**
	 * Gets and adds the given property to the list of variables.
	 * @param property the given property
	 * @param variables the list which the fetched variables will be added to
	 * @return the list which the fetched variables will be added to
	 */
	protected List<VariableInfo> fetchVariable(Property property, List<VariableInfo> variables) {

		Property propertyInfo = property.getPropertyInfo();

		// This is the same filter as in fetchVariables, minus the '@odata.' check. Containers
		// yield nothing here.
		if (!(propertyInfo.getState().equals(PropertyState.REMOVED)) && !propertyInfo.isReadonly()) {
			if (!(propertyInfo instanceof IPropertyContainer)) {
				String type = "String";
				String variableName = this.convertToMethodName(property, null, null);
				String defaultValue = "null";
				if (propertyInfo instanceof PrimitiveProperty) {
					OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
					// The flag is true when the value may be absent, that is, when it is nullable
					// or not required on create.
					type = convertToJavaType(redfishType, propertyInfo.isNullable() || !propertyInfo.isRequiredOnCreate());
					defaultValue = getDefaultValueForRedfishType(redfishType);
				}
				variables.add(new VariableInfo(variableName, type, property.getDescription(), property.isNullable(), property.isRequiredOnCreate(), defaultValue));
				// Every scalar parameter gets a companion boolean 'vSpecified' with default false,
				// so an omitted value can be told apart from an explicit null.
				variables.add(new VariableInfo(String.format("%1$sSpecified", variableName), "boolean", 
						String.format("Indicates whether the parameter '%1$s' was explicitly specified.", variableName), false, true, "false"));
			}
		}
		return variables;
	}

	/**
	 * Formats a collection type output class.
	 * @param definition the {@link ComplexDefinition}
	 * @param className the class name
	 * @param importItems the list of imported (required) packages
	 * @return the formatted collection class
	 * @see #formatClass(ComplexDefinition, String, SortedSet)
	 * @see #formatSingleTypeClass(ComplexDefinition, String, SortedSet)
	 */
	protected List<String> formatCollectionTypeClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {

		List<String> formattedClass = new ArrayList<String>();

		String resourceCollectionClass = this.convertToResourceClassName(definition.getName());
		String resourceClass = StringUtils.removeEnd(resourceCollectionClass, "Collection");
		// The model mapping is looked up under the collection name, not the item name.
		ClassMapping modelClassMapping = this.mapper.mapClass(resourceCollectionClass);
		String modelClass = modelClassMapping.getTargetType();
		// From 'OwnedList<IA, IB>' this takes 'IA'; a mapping without type arguments, such as the
		// 'Object' of a class that is not mapped, gives 'Object'.
		String modelSingleClassname = StringUtils.defaultIfEmpty(StringUtils.substringAfter(StringUtils.substringBeforeLast(modelClass, ","), "<"), "Object");
		if (modelClass == null) {
			modelClass = "Object"; // Special handling
			System.out.println(String.format("Warning: No mapping for class %1$s was found! 'Object' was used as mapping.", resourceClass));
		}

		// Create comment
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("This is the adapter between the Redfish type %1$s and the Collection of the 'real' model type %2$s.",
				resourceCollectionClass, modelSingleClassname));
		formattedClass.addAll(formatAsComment(comment, 0));
		// Create base class 
		if (AdapterCodeMode.INTERFACE.equals(this.codeMode)) {
			// The type arguments are the item resource class, the collection resource class and
			// the model item class.
			formattedClass.add(String.format("public interface %1$s extends %2$s<%3$s, %4$s, %5$s> {",
					className, "CollectionAdapter", resourceClass, resourceCollectionClass, modelSingleClassname));
			importItems.add(this.modelPackage + "." + resourceClass);
			importItems.add(this.modelPackage + "." + resourceCollectionClass);
			this.addRealModelImportItem(modelSingleClassname, importItems);
		}
		else if (AdapterCodeMode.ABSTRACT.equals(this.codeMode)) {
			String adapterInterface = RegExUtils.replaceFirst(className, "Abstract", "I");
			formattedClass.add(String.format("public abstract class %1$s implements %2$s {", className, adapterInterface));
			importItems.add(this.adapterPackage + "." + adapterInterface);
			formattedClass.addAll(this.formatCreateEntityMethod(definition, resourceCollectionClass, modelClass, importItems));
			formattedClass.addAll(this.formatPopulateMethod(definition, resourceCollectionClass, modelClassMapping, importItems));
		}
		else {
			String abstractClass = "Abstract" + className;
			formattedClass.add(String.format("public class %1$s extends %2$s {", className, abstractClass));
			importItems.add(this.adapterPackage + "." + abstractClass);
			formattedClass.addAll(this.formatLogger(importItems, true));
			// Only the item class is passed here. formatGetOdataIdMethod wraps it into OwnedList<?
			// extends M, ? extends IIdentifiable> itself.
			formattedClass.addAll(this.formatGetOdataIdMethod(definition, modelSingleClassname, importItems));
		}
		formattedClass.addAll(this.formatPropertyMethods(definition, definition, resourceCollectionClass, "container", modelClassMapping, importItems));
		formattedClass.addAll(this.formatMethods(definition, definition, importItems));
		formattedClass.add("}");

		return formattedClass;
	}

	/**
	 * Formats the "createAndPopulateEntity" method.
	 * @param definition the {@link ComplexDefinition}
	 * @param resourceClass the class name on 'Resource' side
	 * @param entityClass the class/return type name on 'real' model side
	 * @param importItems the list of imported (required) packages
	 * @return the formatted method (as list)
	 * @see #formatSingleTypeClass(ComplexDefinition, String, SortedSet)
	 * @see #formatCollectionTypeClass(ComplexDefinition,String, SortedSet)
	 */
	protected List<String> formatCreateEntityMethod(ComplexDefinition definition, String resourceClass, String entityClass, SortedSet<String> importItems) {

		List<String> formattedMethod = new ArrayList<String>();

		// Prepare data
		String resourceSingleClass = resourceClass;
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		if (modelSingleClass == null) {
			modelSingleClass = "Object";
		}
		String modelClass = modelSingleClass; 
		if (definition.isCollectionDefinition()) {
			modelClass = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelSingleClass, "IIdentifiable");
		}
		String modelVar = (definition.isCollectionDefinition()) ? "items" : "item";

		formattedMethod.add("");
		// Prepare
		List<String> comment = new ArrayList<String>();
		comment.add(String.format("Creates an entity of type %1$s with populated odata header fields.", resourceClass));
		comment.add("");
		comment.add(String.format("@see %1$s.%2$s#setOdataContext(String)", this.modelPackage, "OdataResource"));
		comment.add(String.format("@see %1$s.%2$s#setOdataId(String)", this.modelPackage, "OdataResource"));
		comment.add(String.format("@see %1$s.%2$s#setOdataType(String)", this.modelPackage, "OdataResource"));
		comment.add("");
		comment.add(String.format("@param %1$s the real model item", modelVar));
		comment.add("");
		comment.add(String.format("@return the created entity of type %1$s with populated odata header fields", resourceClass));
		formattedMethod.addAll(this.formatAsComment(comment, 1));
		// Create base structure
		formattedMethod.add(this.indent("@Override", 1));
		formattedMethod.add(this.indent(String.format("public %1$s createAndPopulateEntity(final %2$s %3$s) {", resourceClass, modelClass, modelVar), 1));
		importItems.add(this.modelPackage + "." + resourceClass);
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}
		// The OData header fields are set before populate runs. setOdataId uses this adapter's
		// getOdataId for the same model item.
		formattedMethod.add(this.indent(String.format("final %1$s entity = new %1$s();", resourceClass), 2));
		// '%%' yields a single '%' here, so the generated code formats METADATA_PATH, namespace
		// and type as METADATA_PATH + '#' + namespace + '.' + type.
		formattedMethod.add(this.indent(String.format("entity.setOdataContext(String.format(\"%%1$s#%%2$s.%%3$s\", %1$s.METADATA_PATH, entity.getRedfishNamespace(), entity.getRedfishType()));", "Literals"), 2));
		importItems.add(this.utilPackage + "." + "Literals");
		formattedMethod.add(this.indent(String.format("entity.setOdataId(this.getOdataId(%1$s));", modelVar), 2));
		// This literal does not pass through String.format here, so its '%1$s' markers reach the
		// generated code unchanged. The generated value reads '#Ns.v1_0_0.Type', or '#Ns.Type'
		// when the schema version has length zero.
		formattedMethod.add(this.indent("entity.setOdataType(String.format(\"#%1$s%2$s.%3$s\", entity.getRedfishNamespace(), entity.getRedfishSchemaVersion().length() > 0 ? \".\" + entity.getRedfishSchemaVersion() : \"\", entity.getRedfishType()));", 2));
		formattedMethod.add(this.indent(String.format("this.populate(entity, %1$s);", modelVar), 2));
		formattedMethod.add(this.indent("", 2));
		formattedMethod.add(this.indent("return entity;", 2));
		// Basic closing
		formattedMethod.add(this.indent("}", 1));

		return formattedMethod;
	}

	/**
	 * Checks, if a {@link Property} can be skipped/ignored (out of various reasons).
	 * @param property the {@link Property} to be checked
	 * @return true, if the property should be skipped
	 */
	protected boolean skipProperty(Property property) {

		if (property.getState().equals(PropertyState.REMOVED)) {
			// Skip removed properties
			return true;
		}

		// Skip odata properties
		if (property.getContainer().getName().equals("OdataResource")) {
			if (property.getName().equals("Oem")) {
				return true;
			}
		}
		else if (!property.getContainer().getName().equals("OdataReference") && property.getName().startsWith("@odata.")) {
			return true;
		}
		// Skip inherited "Oem" property
		if (property.getContainer().getName().equals("Resource") &&
				property.getName().equals("Oem")) {
			return true;
		}
		// Only check inherit properties for ComplexDefinitions
		if (!property.getContainer().getName().equals("ResourceCollection") &&
				property.getContainer() instanceof ComplexDefinition && 
				((ComplexDefinition) property.getContainer()).isCollectionDefinition()) {
			if (property.getName().equals("Oem")) {
				return true;
			}
			if (property.getName().startsWith("Members")) {
				return true;
			}
		}
		// Skip inherited standard (abstract) property fields for non-abstract and non-containers
		if ( !property.getContainer().getName().equals("OdataResource") &&
				!property.getContainer().getName().equals("Resource") &&
				!property.getContainer().getName().equals("ResourceCollection") &&
				(property.getName().equals("Id") ||
						property.getName().equals("Description") ||
						property.getName().equals("Name") )
				) {
			return true;
		}
		// Any property typed with an EnumDefinition
		if ( (property instanceof ReferencingProperty) && 
				(((ReferencingProperty) property).getReferencedDefinition() instanceof EnumDefinition) ) {
			return true;
		}

		// Skip any non complex type properties
		Property propertyInfo = property.getPropertyInfo();
		// From here on only complex properties pass, which formatMethods relies on when it casts
		// getPropertyInfo() to ComplexProperty.
		if (!(propertyInfo instanceof ComplexProperty)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks, if a {@link Property} can be skipped when populating.
	 *<p>Might be overridden.
	 * @param property the {@link Property} to be checked
	 * @return true, if the property should be skipped
	 */
	protected boolean skipPopulateProperty(Property property) {

		if (property.getState().equals(PropertyState.REMOVED)) {
			// Skip removed properties
			return true;
		}
		IPropertyContainer container = property.getContainer();
		String containerName = container.getName();	
		String propertyName = property.getName();

		// Skip odata properties
		if (containerName.equals("@Message.ExtendedInfo") && propertyName.equals("Oem")) {
			return true;
		}
		else if (!containerName.equals("OdataReference") && (propertyName.contains("@odata."))) {
			return true;
		}

		return false;
	}
}
