package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.BaseFormatter;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;
import info.melrelor.redfish.parse.CsdlPropertyParser;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Base of the formatters that generate Java source files: one class per definition, in a package
 * below the base package.
 */
public abstract class CodeFormatter extends BaseFormatter {

	/** The file extension of Java source files. */
	public static final String FILE_EXTENSION = ".java";

	/**
	 * The model classes that keep their definition's name, because the generated code names them
	 * as they are.
	 */
	protected static final List<String> BASE_CLASS_NAMES = Arrays.asList("Resource", "ResourceCollection", "OdataResource", "OdataReference");

	/** The package of the generated classes; each subclass sets its own. */
	protected String outputPackage;

	protected final String modelPackage;
	protected final String adapterPackage;
	protected final String adapterImplPackage;
	protected final String servicePackage;
	protected final String utilPackage;
	protected final String validationPackage;
	protected final String customAnnotationPackage;
	protected final String testPackage;


	/**
	 * Sets the packages of the generated classes below the given base package.
	 *
	 * @param basePackage the package containing all subpackages with generated classes
	 * @param mapper the mapping between the Redfish classes and the 'real' model classes
	 */
	public CodeFormatter(String basePackage, ClassMapper mapper) {
		super(mapper);
		this.modelPackage = basePackage + ".model";
		this.adapterPackage = basePackage + ".adapter";
		this.adapterImplPackage = adapterPackage + ".impl";
		this.servicePackage = basePackage + ".service";
		this.utilPackage = basePackage + ".util";
		this.validationPackage = basePackage + ".validation";
		this.customAnnotationPackage = utilPackage + ".annotation";
		this.testPackage = basePackage;
		this.outputPackage = basePackage;
	}


	/**
	 * Formats the class of a definition.
	 *
	 * @param definition the definition to format
	 * @param className the name of the class
	 * @param importItems the import items, to which the class adds those it needs
	 * @return the lines of the class
	 */
	protected abstract List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems);

	/**
	 * Formats each queued definition into a source file whose class is named like the file.
	 */
	@Override
	protected void processDefinitionsQueue() {
		while (!definitions.isEmpty()) {
			ComplexDefinition definition = definitions.poll();
			if (definition != null) {
				String className = getFileName(definition);
				formatAndAddOutputFile(definition, className + getFileExtension(), className);
			}
		}
	}

	/**
	 * Formats the source file of a definition: the package, the imports the class needs and the
	 * class itself.
	 */
	@Override
	protected List<String> formatDefinition(ComplexDefinition definition, String title) {
		SortedSet<String> importItems = new TreeSet<>();
		// The class is formatted first, since formatting it collects the import items.
		List<String> formattedClass = formatClass(definition, title, importItems);

		List<String> formattedFile = new ArrayList<>();
		formattedFile.add(String.format("package %1$s;", outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);
		return formattedFile;
	}

	/**
	 * @return a blank line followed by one import statement per item, or nothing without items
	 */
	protected List<String> formatImports(SortedSet<String> importItems) {
		List<String> formattedImports = new ArrayList<>();
		if (!importItems.isEmpty()) {
			formattedImports.add("");
			for (String importItem : importItems) {
				formattedImports.add(String.format("import %1$s;", importItem));
			}
		}
		return formattedImports;
	}

	/**
	 * Adds the given class to the import items, without its type arguments.
	 */
	protected void addImportItem(String importItem, SortedSet<String> importItems) {
		importItems.add(StringUtils.substringBefore(importItem, "<"));
	}

	/**
	 * Adds the 'real' model classes of the given type, e.g. "OwnedList&lt;IA, IB&gt;", to the import
	 * items: each class named in it, e.g. "IA" of "OwnedList&lt;? extends IA&gt;", whose full name
	 * the class mapping gives. Others are not added.
	 */
	protected void addRealModelImportItem(String modelClass, SortedSet<String> importItems) {
		for (String typeName : StringUtils.split(StringUtils.defaultString(modelClass), "<>,? ")) {
			String fullType = mapper.mapFullType(typeName);
			if (fullType != null) {
				importItems.add(fullType);
			}
		}
	}

	/**
	 * Formats the field of the logger.
	 *
	 * @param importItems the import items, to which the logger's classes are added
	 * @param classLogger true for a logger shared by all instances of the class
	 * @return the lines of the field
	 */
	protected List<String> formatLogger(SortedSet<String> importItems, boolean classLogger) {
		List<String> formattedLogger = new ArrayList<>();
		formattedLogger.add("");
		formattedLogger.add(indent(classLogger
			? "private static final Logger LOGGER = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());"
			: "private final Logger logger = Logger.getLogger(getClass().getName());", 1));
		importItems.add("java.util.logging.Logger");
		if (classLogger) {
			importItems.add("java.lang.invoke.MethodHandles");
		}
		return formattedLogger;
	}

	/**
	 * Formats the given lines as a Javadoc comment.
	 */
	protected List<String> formatAsComment(List<String> lines, int depth) {
		List<String> formattedComment = new ArrayList<>();
		formattedComment.add(indent("/**", depth));
		for (String line : lines) {
			formattedComment.add(indent(StringUtils.stripEnd(" * " + StringUtils.replace(line, "*/", "*&#47;"), null), depth));
		}
		formattedComment.add(indent(" */", depth));
		return formattedComment;
	}

	/**
	 * Formats the given text, which may be null, as a Javadoc comment.
	 */
	protected List<String> formatAsComment(String text, int depth) {
		return formatAsComment((text != null) ? Arrays.asList(StringUtils.split(text, "\r\n")) : new ArrayList<>(), depth);
	}


	/**
	 * Converts a name into a Java class name: the words of the name, split at every character
	 * that may not stand in an identifier, each capitalized, e.g. "Members@odata.count" gives
	 * "MembersOdataCount". An action's name, e.g. "#Chassis.Reset", gives the action's ("Reset"),
	 * and type arguments are left out.
	 */
	protected String convertToClassName(String name) {
		String cleanedName = StringUtils.substringBefore(name, "<");
		if (cleanedName.startsWith("#")) {
			cleanedName = StringUtils.substringAfterLast(cleanedName, ".");
		}
		StringBuilder className = new StringBuilder();
		for (String word : cleanedName.split("[^A-Za-z0-9_]+")) {
			className.append(StringUtils.capitalize(word));
		}
		return className.toString();
	}

	/**
	 * Converts a name into a Java member name, e.g. "Members@odata.count" gives
	 * "membersOdataCount".
	 */
	protected String convertToMemberName(String name) {
		return StringUtils.uncapitalize(convertToClassName(name));
	}

	/**
	 * Converts a name into a Java method name with the given prefix and postfix, e.g. ("Status",
	 * "get", null) gives "getStatus" and ("Members", null, "Size") gives "membersSize".
	 */
	protected String convertToMethodName(String name, String prefix, String postfix) {
		String methodName = convertToClassName(name) + StringUtils.defaultString(postfix);
		return StringUtils.isEmpty(prefix) ? StringUtils.uncapitalize(methodName) : prefix + methodName;
	}

	/**
	 * Converts the name of a property into a Java method name with the given prefix and postfix.
	 * The names of the properties that hold it come first, so that properties of the same name in
	 * different nested properties get different methods, e.g. ("get", null) gives "getLinksOem"
	 * for the Oem property within Links.
	 */
	protected String convertToMethodName(Property property, String prefix, String postfix) {
		String name = property.getName();
		IPropertyContainer container = property.getContainer();
		while (container instanceof Property) {
			name = convertToClassName(container.getName()) + convertToClassName(name);
			container = ((Property) container).getContainer();
		}
		return convertToMethodName(name, prefix, postfix);
	}

	/**
	 * Converts a name into the name of a Java constant, e.g. "GracefulRestart" gives
	 * "GRACEFUL_RESTART".
	 */
	protected String convertToConstantName(String name) {
		String constantName = StringUtils.join(name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").split("[^A-Za-z0-9]+"), "_").toUpperCase();
		return Character.isDigit(constantName.charAt(0)) ? "_" + constantName : constantName;
	}

	/**
	 * Converts the name of a definition into the name of its model class: "Chassis" gives
	 * "ChassisResource" and "ChassisCollection" gives "ChassisResourceCollection". The base classes
	 * keep their names.
	 */
	protected String convertToResourceClassName(String name) {
		String className = convertToClassName(name);
		if (BASE_CLASS_NAMES.contains(className)) {
			return className;
		}
		if (className.endsWith("Collection")) {
			return StringUtils.removeEnd(className, "Collection") + "ResourceCollection";
		}
		return className + "Resource";
	}

	/**
	 * Makes an English plural singular, e.g. "Members" gives "Member", "Chassis" stays.
	 */
	protected String makeSingular(String name) {
		if (StringUtils.endsWith(name, "ies")) {
			return StringUtils.removeEnd(name, "ies") + "y";
		}
		if (StringUtils.endsWithAny(name, "sses", "xes", "ches", "shes")) {
			return StringUtils.removeEnd(name, "es");
		}
		if (StringUtils.endsWith(name, "s") && !StringUtils.endsWithAny(name, "ss", "is", "us")) {
			return StringUtils.removeEnd(name, "s");
		}
		return name;
	}


	/**
	 * Creates a local variable name from the given name that no other local variable uses yet,
	 * e.g. "chassis2" when "chassis" is used, and marks it as used.
	 */
	protected String generateLocalVarName(String name, Set<String> usedVars) {
		String varName = name;
		for (int i = 2; usedVars.contains(varName); i++) {
			varName = name + i;
		}
		usedVars.add(varName);
		return varName;
	}

	/**
	 * @return the 'real' model class of the single items of the given resource class, e.g. of
	 *         "ChassisResourceCollection" that of "ChassisResource"
	 */
	protected String getModelSingleClass(String resourceClass) {
		return mapper.mapClass(StringUtils.removeEnd(resourceClass, "Collection")).getTargetType();
	}

	/**
	 * @return the 'real' model class of the given resource class, with wildcard type arguments,
	 *         e.g. "OwnedList&lt;? extends IA, ? extends IB&gt;"
	 */
	protected String getModelClass(String resourceClass) {
		return mapper.mapClass(resourceClass).getTargetType().replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ")
			.replace("? extends ? extends", "? extends").replace("? extends ?", "?");
	}

	/**
	 * Calculates the Java type of the field that holds the given property in the model class:
	 * the Java type of a primitive, the nested enum or class of an enumeration or complex type
	 * (qualified by the classes that hold it, e.g. "ChassisResource.Location"), an OdataReference
	 * for a reference to a resource, and a Collection of those for an array.
	 *
	 * @param property the property
	 * @param propertyContainer the property container hosting the property
	 * @param importItems the import items, to which the classes the type needs are added; may be
	 *            null
	 * @param nestedProperties the nested classes to declare, by class name, to which a nested class
	 *            of the property is added; may be null
	 * @param nestedEnums the nested enums to declare, by name, to which a nested enum of the
	 *            property is added; may be null
	 * @return the Java type
	 */
	protected String calculateFieldType(Property property, IPropertyContainer propertyContainer, SortedSet<String> importItems,
		Map<String, Property> nestedProperties, Map<String, EnumProperty> nestedEnums) {
		Property propertyInfo = property.getPropertyInfo();
		String fieldType;
		if (property instanceof ReferencingProperty && !(property instanceof ReferencingActionProperty)) {
			// The resource collection's own Members refer to its type parameter R. References to
			// anything but an entity, e.g. Resource.Item, refer to some Resource.
			Definition referencedDefinition = ((ReferencingProperty) property).getReferencedDefinition();
			String resourceClass = "Resource";
			if (referencedDefinition == null || referencedDefinition.getName() == null) {
				resourceClass = "R";
			}
			else if (referencedDefinition instanceof ComplexDefinition && ((ComplexDefinition) referencedDefinition).isEntityDefinition()) {
				resourceClass = convertToResourceClassName(referencedDefinition.getName());
			}
			fieldType = String.format("OdataReference<? extends %1$s>", resourceClass);
		}
		else if (propertyInfo instanceof PrimitiveProperty) {
			fieldType = convertToJavaType(((PrimitiveProperty) propertyInfo).getType(), propertyInfo.isNullable() || propertyInfo.isArray());
		}
		else if (propertyInfo instanceof EnumProperty) {
			String enumClass = convertToClassName(((EnumProperty) propertyInfo).getReferencedDefinition().getName());
			if (nestedEnums != null) {
				nestedEnums.put(enumClass, (EnumProperty) propertyInfo);
			}
			fieldType = getNestedClassPrefix(property) + enumClass;
		}
		else {
			String nestedClass = getNestedClassName(property);
			if (nestedProperties != null) {
				nestedProperties.put(nestedClass, property);
			}
			fieldType = getNestedClassPrefix(property) + nestedClass;
		}

		if (propertyInfo.isArray()) {
			fieldType = String.format("Collection<%1$s>", fieldType);
			if (importItems != null) {
				importItems.add("java.util.Collection");
			}
		}
		return fieldType;
	}

	/**
	 * @return the name of the nested class that the model class declares for a complex property:
	 *         that of its type, or its own for an OEM extension or a property without a type
	 */
	protected String getNestedClassName(Property property) {
		String className = property.getPropertyInfo().getName();
		if (!CsdlPropertyParser.OEM_ID.equals(className) && property.getTypeDefinition() != null) {
			className = property.getTypeDefinition().getName();
		}
		return convertToClassName(className);
	}

	/**
	 * @return the classes that hold the nested class or enum of the given property, each followed
	 *         by a dot, e.g. "ChassisResource.Actions.Reset.Parameters." for a parameter of an action
	 */
	protected String getNestedClassPrefix(Property property) {
		StringBuilder prefix = new StringBuilder();
		IPropertyContainer container = property.getContainer();
		while (container instanceof Property) {
			if (container instanceof ReferencingActionProperty) {
				prefix.insert(0, "Parameters.");
			}
			prefix.insert(0, getNestedClassName((Property) container) + ".");
			container = ((Property) container).getContainer();
		}
		if (container instanceof ComplexDefinition) {
			prefix.insert(0, ("Action".equals(container.getName()) ? "Action" : convertToResourceClassName(container.getName())) + ".");
		}
		return prefix.toString();
	}


	/**
	 * @return the part of the names of the methods that serve the given URL: its tokens below the
	 *         root, each word capitalized, e.g. "ChassisChassisID" for
	 *         "/redfish/v1/Chassis/{ChassisID}", and "ServiceRoot" for the root
	 */
	protected String getMethodPostfixFromUrl(ReferenceUrl url) {
		List<String> tokens = url.getUrlTokens();
		return (tokens.size() > 2) ? convertToClassName(StringUtils.join(tokens.subList(2, tokens.size()), "/")) : "ServiceRoot";
	}

	/**
	 * @return the names of the path parameters of the given URL in their order, e.g. "ChassisID"
	 *         for "/redfish/v1/Chassis/{ChassisID}"
	 */
	protected List<String> getPathParamsFromUrl(ReferenceUrl url) {
		List<String> pathParams = new ArrayList<>();
		for (String token : url.getUrlTokens()) {
			if (token.startsWith("{")) {
				pathParams.add(StringUtils.substringBetween(token, "{", "}"));
			}
		}
		return pathParams;
	}

	/**
	 * Formats the creation of the adapter of the given resource class, unless the method has
	 * created it already. The adapter's variable is named after the resource class, e.g.
	 * "chassisResourceAdapter".
	 *
	 * @param resourceClass the resource class
	 * @param adapterVars the adapter variables of the method, to which the new one is added
	 * @param importItems the import items
	 * @param indent the indentation depth
	 * @return the lines of code, none if the adapter was created before
	 */
	protected List<String> formatAdapterInstantiation(String resourceClass, Set<String> adapterVars, SortedSet<String> importItems, int indent) {
		List<String> formattedContent = new ArrayList<>();
		String adapterClass = resourceClass + "Adapter";
		String adapterVar = convertToMemberName(adapterClass);
		if (adapterVars.add(adapterVar)) {
			formattedContent.add(indent(String.format("final %1$s %2$s = new %1$s();", adapterClass, adapterVar), indent));
			importItems.add(adapterImplPackage + "." + adapterClass);
		}
		return formattedContent;
	}

	/**
	 * Formats the lookup of the 'real' model item that the given URL addresses: starting from the
	 * service root's, the adapter of each resource on the way gets the next one, the member of a
	 * collection by its path parameter. A POST creates in or acts on the item that the URL's last
	 * token leads to, so the lookup stops before that token.<p>The state then holds the variable
	 * of the item and that of its resource's adapter, and the URL's last property.
	 *
	 * @param state the state of the method
	 * @param url the URL
	 * @param operationName the operation of the method, e.g. "GET" or "POST"
	 * @param importItems the import items
	 * @return the lines of code
	 */
	protected List<String> formatMethodContentGetItemPart(MethodContentState state, ReferenceUrl url, String operationName, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		List<Property> propertyChain = url.getPropertyChain();
		int steps = "POST".equalsIgnoreCase(operationName) ? propertyChain.size() - 1 : propertyChain.size();

		state.getUsedVars().add("request");
		for (String pathParam : getPathParamsFromUrl(url)) {
			state.getUsedVars().add(convertToMemberName(pathParam));
		}

		String resourceClass = convertToResourceClassName("ServiceRoot");
		String modelVar = generateLocalVarName(convertToMemberName("ServiceRoot"), state.getUsedVars());
		formattedContent.add(indent(String.format("final %1$s %2$s = ServiceHelper.getCluster();", getModelClass(resourceClass), modelVar), 2));
		importItems.add(utilPackage + ".ServiceHelper");
		addRealModelImportItem(mapper.mapClass(resourceClass).getTargetType(), importItems);

		for (int i = 0; i < steps; i++) {
			Property property = propertyChain.get(i);
			String adapterVar = convertToMemberName(resourceClass + "Adapter");
			formattedContent.addAll(formatAdapterInstantiation(resourceClass, state.getAdapterVars(), importItems, 2));

			ComplexDefinition definition = url.getDefinitionChain().get(i);
			resourceClass = convertToResourceClassName(definition.getName());
			String itemVar = generateLocalVarName(convertToMemberName(definition.getName()), state.getUsedVars());
			String urlToken = url.getUrlTokens().get(i + 2);
			// A token in braces names the member of the collection that the property holds
			String getter = urlToken.startsWith("{")
				? String.format("%1$s(%2$s, %3$s)", convertToMethodName(property, "get", "Member"), modelVar, convertToMemberName(urlToken))
				: String.format("%1$s(%2$s)", convertToMethodName(property, "get", null), modelVar);
			formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.%4$s;", getModelClass(resourceClass), itemVar, adapterVar, getter), 2));
			addRealModelImportItem(mapper.mapClass(resourceClass).getTargetType(), importItems);
			modelVar = itemVar;
		}

		formattedContent.addAll(formatAdapterInstantiation(resourceClass, state.getAdapterVars(), importItems, 2));
		state.setLastAdapterVar(convertToMemberName(resourceClass + "Adapter"));
		state.setLastModelVar(modelVar);
		if (!propertyChain.isEmpty()) {
			state.setLastProperty(propertyChain.get(propertyChain.size() - 1));
		}
		return formattedContent;
	}


	/**
	 * @return the Java type for values of the given OData type; a wrapper type if the value may
	 *         be null
	 */
	protected String convertToJavaType(OdataType type, boolean nullable) {
		switch (type) {
			case BOOLEAN:
				return nullable ? "Boolean" : "boolean";
			case BYTE:
			case SBYTE:
				return nullable ? "Byte" : "byte";
			case INT16:
				return nullable ? "Short" : "short";
			case INT32:
				return nullable ? "Integer" : "int";
			case INT64:
				return nullable ? "Long" : "long";
			case SINGLE:
				return nullable ? "Float" : "float";
			case DECIMAL:
			case DOUBLE:
				return nullable ? "Double" : "double";
			default:
				return "String";
		}
	}

	/**
	 * @return a Java literal for a value of the given OData type, fitting both the primitive and
	 *         the wrapper type of {@link #convertToJavaType(OdataType, boolean)}
	 */
	protected String getDefaultValueForRedfishType(OdataType type) {
		switch (type) {
			case BOOLEAN:
				return "false";
			case BYTE:
			case SBYTE:
			case INT16:
			case INT32:
				return "0";
			case INT64:
				return "0L";
			case SINGLE:
				return "0.0f";
			case DECIMAL:
			case DOUBLE:
				return "0.0";
			default:
				return "null";
		}
	}


	@Override
	protected String getFileExtension() {
		return FILE_EXTENSION;
	}

	@Override
	protected String getWhitespace() {
		return " ";
	}

	@Override
	protected String getLinebreak() {
		return "\n";
	}

	/**
	 * Escapes the text for a Java string literal.
	 */
	@Override
	protected String escape(String text) {
		return StringEscapeUtils.escapeJava(text);
	}
}
