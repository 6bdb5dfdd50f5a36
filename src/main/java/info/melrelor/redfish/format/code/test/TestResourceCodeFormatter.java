package info.melrelor.redfish.format.code.test;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.CodeFormatter;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The code formatter for Resource tester classes.
 */
public class TestResourceCodeFormatter extends CodeFormatter {

	/**
	 * The base package name of testNg.
	 */
	public static final String TESTNG_PACKAGE = "org.testng";

	/**
	 * The simple name of the base class.
	 */
	public static final String BASE_RESOURCE_TESTER_CLASS = "AbstractResourceTester";

	/**
	 * The simple name of the base class.
	 */
	public static final String BASE_RESOURCE_COLLECTION_TESTER_CLASS = "AbstractResourceCollectionTester";

	/**
	 * The post fix that is added to the class name.
	 */
	public static final String CLASS_POSTFIX = "Tester";

	/**
	 * The name of the entity parameter in check method.
	 */
	public static final String ENTITY_PARAM = "entity";

	/**
	 * Creates an instance.
	 * @param inputRootPackage the base package of all input classes
	 * @param mapper a mapper between actual @odata.type and actual class to use in implementation
	 */
	public TestResourceCodeFormatter(final String inputRootPackage, final ClassMapper mapper) {
		super(inputRootPackage, mapper);
		// add specific sub package
		this.outputPackage = this.testPackage + "." + "res_tester";
	}

	@Override
	protected void formatAndAddOutputFile(final ComplexDefinition definition, final String fileName, final String title) {
		// do not add the Error class to output
		if (!"Error".equals(definition.getName())) {
			// The Error definition never gets a tester file.
			this.addOutputFile(this.formatDefinition(definition, title), fileName, title);
		}
	}

	@Override
	protected List<String> formatClass(final ComplexDefinition definition, String className, final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		// add formatted comments
		final String description = (definition.getDescription() != null) ? definition.getDescription() : definition.getName();
		formattedClass.addAll(super.formatAsComment(description, 0));

		final String classHeader;

		final String resourceClassName = this.convertToResourceClassName(definition.getName());
		// The incoming className is replaced. The generated name is always the resource class name
		// plus "Tester", which adaptFileName reproduces for the file name.
		className = resourceClassName + TestResourceCodeFormatter.CLASS_POSTFIX;
		ClassMapper.ClassMapping modelClassMapping = null;

		// handle collections differently
		if (definition.isCollectionDefinition()) {
			final String resourceSingleClassName = StringUtils.removeEnd(resourceClassName, "Collection");
			// The mapping is dereferenced without a null check, so the mapper must know every
			// resource class that reaches this formatter.
			modelClassMapping = this.mapper.mapClass(resourceSingleClassName);
			// Indexes are reused to build the generic list. For resource "XCollection" with target
			// type T this yields "XCollectionTester extends AbstractResourceCollectionTester<X,
			// XCollection, T, XAdapter, XCollectionAdapter>".
			classHeader = String.format("%1$s extends %2$s<%3$s, %4$s, %5$s, %3$s%6$s, %4$s%6$s>", className,
					TestResourceCodeFormatter.BASE_RESOURCE_COLLECTION_TESTER_CLASS,
					resourceSingleClassName, resourceClassName, modelClassMapping.getTargetType(), "Adapter");
			importItems.add(this.testPackage + ".util." + TestResourceCodeFormatter.BASE_RESOURCE_COLLECTION_TESTER_CLASS);
			importItems.add(this.modelPackage + "." + resourceSingleClassName);
			importItems.add(this.modelPackage + "." + resourceClassName);
			importItems.add(this.adapterImplPackage + "." + resourceSingleClassName + "Adapter");
			importItems.add(this.adapterImplPackage + "." + resourceClassName + "Adapter");
			this.addRealModelImportItem(modelClassMapping.getTargetType(), importItems);
		} else {
			modelClassMapping = this.mapper.mapClass(resourceClassName);
			// For resource "X" with target type T this yields "XTester extends
			// AbstractResourceTester<X, T, XAdapter>".
			classHeader = String.format("%1$s extends %2$s<%3$s, %4$s, %3$s%5$s>", className, TestResourceCodeFormatter.BASE_RESOURCE_TESTER_CLASS, resourceClassName, modelClassMapping.getTargetType(), "Adapter");
			importItems.add(this.testPackage + ".util." + TestResourceCodeFormatter.BASE_RESOURCE_TESTER_CLASS);
			importItems.add(this.modelPackage + "." + resourceClassName);
			importItems.add(this.adapterImplPackage + "." + resourceClassName + "Adapter");
			this.addRealModelImportItem(modelClassMapping.getTargetType(), importItems);
		}

		// format class header
		formattedClass.add(String.format("public abstract class %1$s {", classHeader));

		// format methods
		formattedClass.addAll(this.formatConstructors(definition, className, modelClassMapping, importItems));
		// checkEntity only calls check methods that formatPropertyMethods emits. Both walk the
		// same entries with the same skipProperty and postfix rules, so changing either side alone
		// breaks the generated class.
		formattedClass.addAll(this.formatCheckEntityMethod(definition, className, modelClassMapping, importItems));
		formattedClass.addAll(this.formatPropertyMethods(definition, definition, resourceClassName, "container", "", modelClassMapping, importItems));

		// format class footer
		formattedClass.add("}");

		return formattedClass;
	}

	/**
	 * Formats the constructors of the class.
	 * @param definition the definition of the complex type
	 * @param className the name of the class to format
	 * @param mappingInfo the actual class mapping info
	 * @param importItems the import items to add to
	 * @return formatted constructors of the class
	 */
	protected List<String> formatConstructors(final ComplexDefinition definition, final String className, final ClassMapper.ClassMapping mappingInfo, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();
		final int depth = 1;
		final String resourceClassName = this.convertToResourceClassName(definition.getName());
		final List<String> comment = new ArrayList<String>();

		// create constructor
		comment.add("Creates an instance.");
		// The blank line separates the summary from the @param tags in the generated Javadoc.
		comment.add("");
		if (definition.isCollectionDefinition()) {
			comment.add(String.format("@param items the collection of %1$s items (real model) to check against", mappingInfo.getTargetType()));
			comment.add("@param adapter the adapter between the Resource and the real model item");
			comment.add("@param collectionAdapter the adapter between the ResourceCollection and the real model item collection");
		} else {
			comment.add(String.format("@param item the %1$s item (real model) to check against", mappingInfo.getTargetType()));
			comment.add("@param adapter the adapter between the Resource and the real model item");
		}
		formattedContent.add("");
		formattedContent.addAll(super.formatAsComment(comment, depth));

		final StringBuffer params = new StringBuffer();
		if (definition.isCollectionDefinition()) {
			final String resourceSingleClassName = StringUtils.removeEnd(resourceClassName, "Collection");
			// The collection constructor takes an OwnedList of model items bounded by
			// IIdentifiable, which needs both imports.
			params.append(String.format("final %1$s<%2$s, ? extends %3$s> items", "OwnedList", mappingInfo.getTargetType(), "IIdentifiable")).append(", ");
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
			params.append(String.format("final %1$s%2$s adapter", resourceSingleClassName, "Adapter")).append(", ");
			params.append(String.format("final %1$s%2$s collectionAdapter", resourceClassName, "Adapter"));
		} else {
			params.append(String.format("final %1$s item", mappingInfo.getTargetType())).append(", ");
			params.append(String.format("final %1$s%2$s adapter", resourceClassName, "Adapter"));
		}
		formattedContent.add(this.indent(String.format("public %1$s(%2$s) {", className, params), depth));
		final StringBuffer superParams = new StringBuffer();
		if (definition.isCollectionDefinition()) {
			// The super arguments mirror the parameter order above, led by the resource class
			// literal.
			superParams.append(String.format("%1$s.class", resourceClassName)).append(", ");
			superParams.append("items").append(", ");
			superParams.append("adapter").append(", ");
			superParams.append("collectionAdapter");
		} else {
			superParams.append(String.format("%1$s.class", resourceClassName)).append(", ");
			superParams.append("item").append(", ");
			superParams.append("adapter");
		}
		formattedContent.add(this.indent(String.format("super(%1$s);", superParams), depth + 1));
		formattedContent.add(this.indent("}", depth));

		// create constructor with expected HTTP status
		formattedContent.add("");
		// The second constructor reuses the comment list and the params and superParams buffers
		// from the first, extending each with expectedStatus. It must therefore be emitted after
		// the first one, and nothing may be added to these three in between.
		comment.add("@param expectedStatus the HTTP status, that is expected");
		formattedContent.addAll(super.formatAsComment(comment, depth));
		params.append(", ").append("final Status expectedStatus");
		importItems.add("javax.ws.rs.core.Response.Status");
		formattedContent.add(this.indent(String.format("public %1$s(%2$s) {", className, params), depth));
		superParams.append(", ").append("expectedStatus");
		formattedContent.add(this.indent(String.format("super(%1$s);", superParams), depth + 1));
		formattedContent.add(this.indent("}", depth));

		return formattedContent;
	}

	/**
	 * Formats the checkEntity method of the class.
	 * @param definition the definition of the complex type
	 * @param className the name of the class to format
	 * @param mappingInfo the actual class mapping info
	 * @param importItems the import items to add to
	 * @return formatted checkEntity method of the class
	 */
	protected List<String> formatCheckEntityMethod(final ComplexDefinition definition, final String className, final ClassMapper.ClassMapping mappingInfo, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();
		final int depth = 1;
		final String resourceClassName = this.convertToResourceClassName(definition.getName());

		formattedContent.add("");
		formattedContent.add(this.indent("@Override", depth));
		formattedContent.add(this.indent(String.format("public void checkEntity(final %1$s %2$s) {", resourceClassName, TestResourceCodeFormatter.ENTITY_PARAM), depth));
		// Properties are read from the entity parameter, and the emitted calls sit at depth 2
		// inside the method body.
		formattedContent.addAll(this.formatPropertyMethodCalls(definition, definition, resourceClassName, TestResourceCodeFormatter.ENTITY_PARAM, "", mappingInfo, importItems));
		formattedContent.add(this.indent("}", depth));

		return formattedContent;

	}

	/**
	 * Formats the identified properties of the given complex definition to method calls.
	 * @param definition the definition of the complex type
	 * @param propertyContainer the container (i.e. ComplexDefinition or ComplexProperty) which holds the properties
	 * @param fieldType the type of the actual resource field
	 * @param paramName the name of the entity parameter
	 * @param methodPostfix the post fix that is added to the method name
	 * @param mappingInfo the actual class mapping info
	 * @param importItems the import items to add to
	 * @return the list of formatted property method calls
	 */
	protected List<String> formatPropertyMethodCalls(final ComplexDefinition definition, final IPropertyContainer propertyContainer, final String fieldType, String paramName, final String methodPostfix, final ClassMapper.ClassMapping mappingInfo, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();
		// A loop is emitted only when the container itself is an array Property. A
		// ComplexDefinition never produces one.
		final boolean arrayProperty = (propertyContainer instanceof Property) && ((Property) propertyContainer).isArray();
		int depth = 2;

		if (arrayProperty) {
			final String iteratorName = paramName;
			// The parameter name arrives as an iterator variable. Dropping the "Iterator" suffix
			// names the element variable, e.g. "portsIterator" becomes "ports".
			paramName = StringUtils.removeEnd(iteratorName, "Iterator");
			// iterate over array
			final String itemType = StringUtils.substringBetween(fieldType, "<", ">");
			formattedContent.add(this.indent(String.format("while (%1$s.hasNext()) {", iteratorName), depth));
			depth++;
			formattedContent.add(this.indent(String.format("final %1$s %2$s = %3$s.next();", itemType, paramName, iteratorName), depth));
		}

		boolean firstLine = true;
		for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			if (!this.skipProperty(propertyEntry.getValue())) {
				// add empty line between properties
				if (!firstLine) {
					formattedContent.add(this.indent("", depth));
				}
				firstLine = false;

				formattedContent.addAll(this.formatPropertyMethodCall(definition, propertyContainer, propertyEntry.getValue(),
						paramName, this.mergeToMethodPostfix(methodPostfix, propertyEntry.getValue()),
						mappingInfo, depth, importItems));
			}
		}

		if (arrayProperty) {
			depth--;
			formattedContent.add(this.indent("}", depth));
		}

		return formattedContent;
	}

	/**
	 * Formats the given property as a method call.
	 * @param definition the definition of the complex type
	 * @param propertyContainer the container (i.e. ComplexDefinition or ComplexProperty) which holds the properties
	 * @param property the property to format
	 * @param paramName the name of the entity parameter
	 * @param methodPostfix the post fix that is added to the method name
	 * @param mappingInfo the actual class mapping info
	 * @param importItems the import items to add to
	 * @param depth the depth for code indention
	 * @return the list of formatted property method calls
	 */
	protected List<String> formatPropertyMethodCall(final ComplexDefinition definition, final IPropertyContainer propertyContainer, final Property property, final String paramName, final String methodPostfix, final ClassMapper.ClassMapping mappingInfo, final int depth, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();
		final Property propertyInfo = property.getPropertyInfo();

		final String checkParamType = this.calculateFieldType(property, propertyContainer, null, null, null);
		// Boolean-typed properties, matched case-insensitively, are read through an "is" getter.
		// All others use "get".
		final String methodPrefix = checkParamType.equalsIgnoreCase("boolean") ? "is" : "get";
		String checkSubject = null;
		if (property.isArray()) {
			// check array size
			checkSubject = paramName;
			// Arrays are checked by comparing the element count with the @odata.count value
			// exposed by the resource.
			final String getSizeMethod = super.convertToMethodName(propertyInfo.getName(), null, "Size");
			final String getOdataCountMethod = super.convertToMethodName(propertyInfo.getName(), "get", "OdataCount");
			formattedContent.add(this.indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", paramName, getSizeMethod, getOdataCountMethod), depth));
			importItems.add("org.testng.Assert");
		} else {
			checkSubject = String.format("%1$s.%2$s()", paramName, super.convertToMethodName(propertyInfo.getName(), methodPrefix, null));

			// Nullable properties get no not-null assertion, so their check methods can receive
			// null.
			if (!property.isNullable()) {
				// check property for not null
				formattedContent.add(this.indent(String.format("Assert.assertNotNull(%1$s);", checkSubject), depth));
				importItems.add("org.testng.Assert");
			}
		}

		// call check method
		final StringBuffer params = new StringBuffer();
		params.append(TestResourceCodeFormatter.ENTITY_PARAM).append(", ");
		params.append(checkSubject).append(", ");
		// Collection testers compare against the owned list of model items; single testers compare
		// against one item.
		params.append(definition.isCollectionDefinition() ? "this.items" : "this.item");
		// The check call must match the method built in formatPropertyMethod. It uses the same
		// merged postfix, the same "Ref" suffix rule (see the suffix added there), and the
		// argument order entity, subject, item(s).
		formattedContent.add(this.indent(String.format("this.%1$s(%2$s);", super.convertToMethodName(methodPostfix, "check",
				StringUtils.startsWith(checkParamType, "OdataReference") ? "Ref" : null), params), depth));

		return formattedContent;
	}

	protected List<String> formatPropertyMethods(final ComplexDefinition definition, final IPropertyContainer propertyContainer, final String paramType, final String paramName, final String methodPostfix, final ClassMapper.ClassMapping mappingInfo, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();

		for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			if (!this.skipProperty(propertyEntry.getValue())) {
				formattedContent.addAll(this.formatPropertyMethod(definition,
						propertyEntry.getValue(), propertyContainer, paramType, paramName, this.mergeToMethodPostfix(methodPostfix, propertyEntry.getValue()), mappingInfo, importItems));
			}
		}

		return formattedContent;
	}

	protected List<String> formatPropertyMethod(final ComplexDefinition definition, final Property property, final IPropertyContainer propertyContainer, final String paramType, final String paramName, final String methodPostfix, final ClassMapper.ClassMapping mappingInfo, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();
		final String resourceClassName = this.convertToResourceClassName(definition.getName());
		final int depth = 1;

		final Property propertyInfo = property.getPropertyInfo();

		// create method name
		String checkMethodName = super.convertToMethodName(methodPostfix, "check", null);

		// create method params
		final StringBuffer params = new StringBuffer();
		params.append(String.format("final %1$s %2$s", resourceClassName,
				TestResourceCodeFormatter.ENTITY_PARAM)).append(", ");
		String checkParamName = super.convertToMemberName(propertyInfo.getName());

		final String propertyType = this.calculateFieldType(property, propertyContainer, null, null, null);
		String checkParamType = propertyType;

		// Array properties hand the check method the enclosing object rather than the array. This
		// matches formatPropertyMethodCall, which passes paramName as the subject for arrays. At
		// top level that is the resource, typed as paramType and named "container".
		if (property.isArray()) {
			checkParamType = paramType;
			checkParamName = paramName;
		}

		// check OdataReference object first
		final boolean isReferenceType = StringUtils.startsWith(checkParamType, "OdataReference");
		// The "Ref" suffix goes on both the method name and the parameter name. The call side
		// appends the same suffix to the method name only when the type starts with
		// "OdataReference", so both tests must stay identical.
		if (isReferenceType) {
			checkMethodName += "Ref";
			checkParamName += "Ref";
		}

		final String checkParam = String.format("final %1$s %2$s", checkParamType, checkParamName);
		params.append(checkParam).append(", ");
		final String itemType;
		final String itemName;
		// This must agree with the constructor parameters, because the generated methods read
		// this.items or this.item.
		if (definition.isCollectionDefinition()) {
			itemType = String.format("%1$s<%2$s, ? extends %3$s>", "OwnedList", mappingInfo.getTargetType(), "IIdentifiable");
			importItems.add(this.utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
			itemName = "items";
		} else {
			itemType = mappingInfo.getTargetType();
			itemName = "item";
		}
		final String itemParam = String.format("final %1$s %2$s", itemType, itemName);
		params.append(itemParam);
		final String checkMethodSignature = String.format("void %1$s(%2$s)", checkMethodName, params);

		formattedContent.add("");

		// create check method
		if (property.isArray()) {
			// handle array
			final String resourceItemType = StringUtils.removeStart(StringUtils.substringBetween(propertyType, "<", ">"), String.format("%1$s<? extends ", "OdataReference"));
			final ClassMapper.ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
			final String getMethodName = super.convertToMethodName(methodPostfix, "get", null);
			// With a mapping, each expected model item is turned into a reference by the adapter
			// and must be contained in the resource's array. Without one, the check is left
			// abstract for the subclass.
			if (resourceItemMapping != null) {
				// actual mapping exists
				checkParamType = resourceItemMapping.getTargetType();
				formattedContent.add(this.indent(String.format("public %1$s {", checkMethodSignature), depth));
				final String adapterType = String.format("%1$s%2$s", resourceItemType, "Adapter");
				final String adapterVar = super.convertToMemberName(adapterType);
				final String loopItemVar = super.convertToMemberName(checkParamType);
				formattedContent.add(this.indent(String.format("final %1$s %2$s = new %1$s();", adapterType, adapterVar), depth + 1));
				importItems.add(this.adapterImplPackage + "." + adapterType);
				formattedContent.add(this.indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {", checkParamType, loopItemVar, getMethodName,
						itemName), depth + 1));
				this.addRealModelImportItem(checkParamType, importItems);
				// The contains method is named after the singular form of the property name.
				final String containsMethodName = super.convertToMethodName(super.makeSingular(propertyInfo.getName()), "contains", null);
				formattedContent.add(this.indent(String.format("Assert.assertTrue(%1$s.%2$s(%3$s.getOdataReference(%4$s)));",
						paramName, containsMethodName, adapterVar, loopItemVar), depth + 2));
				importItems.add("org.testng.Assert");
				formattedContent.add(this.indent("}", depth + 1));
				formattedContent.add(this.indent("}", depth));
			} else {
				// check for primitive type first
				if (property instanceof PrimitiveProperty) {
					// simple return type
					checkParamType = resourceItemType;
				} else {
					// no actual mapping exists
					checkParamType = this.mapper.mapReturnValue(definition.getName(), property.getName(), false);
					this.addRealModelImportItem(checkParamType, importItems);
				}
				formattedContent.add(this.indent(String.format("public abstract %1$s;", checkMethodSignature), depth));
			}

			formattedContent.add(this.indent("", depth));

			// add method to get array items
			final String returnType;
			// Primitive, Object and ISensorValueProvider elements are returned as a plain
			// Collection. All other element types are returned as an OwnedList bounded by
			// IIdentifiable.
			if ((property instanceof PrimitiveProperty)
					|| "Object".equals(checkParamType)
					|| "ISensorValueProvider".equals(checkParamType)) {
				returnType = String.format("%1$s<? extends %2$s>", "Collection", checkParamType);
				importItems.add("java.util.Collection");
			} else {
				returnType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", checkParamType, "IIdentifiable");
				importItems.add(this.utilPackage + "." + "OwnedList");
				this.addRealModelImportItem("IIdentifiable", importItems);
			}
			// The subclass supplies the expected model elements through this abstract getter.
			formattedContent.add(this.indent(String.format("public abstract %1$s %2$s(%3$s);", returnType, getMethodName,
					itemParam), depth));
		} else if (property instanceof ComplexProperty) {
			// format additional method
			formattedContent.add(this.indent(String.format("public %1$s {", checkMethodSignature), depth));
			formattedContent.addAll(this.formatPropertyMethodCalls(definition, (ComplexProperty) property,
					checkParamType, checkParamName, methodPostfix, mappingInfo, importItems));
			formattedContent.add(this.indent("}", depth));

			// add check methods for the inner properties
			formattedContent.addAll(this.formatPropertyMethods(definition, (ComplexProperty) property, paramType + "." + super.convertToClassName(property.getName()),
					super.convertToMemberName(property.getName()), methodPostfix, mappingInfo, importItems));
		} else if (property instanceof ReferencingActionProperty) {
			// format additional method
			formattedContent.add(this.indent(String.format("public %1$s {", checkMethodSignature), depth));
			// Action properties are delegated to checkAction together with the entity.
			formattedContent.add(this.indent(String.format("this.checkAction(entity, %1$s);", checkParamName), depth + 1));
			formattedContent.add(this.indent("}", depth));
		} else if (isReferenceType) {
			// The referenced type sits between "<? extends " and ">", e.g. "OdataReference<?
			// extends Manager>" gives "Manager".
			final String resourceItemType = StringUtils.substringBetween(checkParamType, "<? extends ", ">");
			final ClassMapper.ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
			if (resourceItemMapping != null) {
				// actual mapping exists
				checkParamType = resourceItemMapping.getTargetType();
				formattedContent.add(this.indent(String.format("public %1$s {", checkMethodSignature), depth));
				importItems.add(this.modelPackage + "." + "OdataReference");
				importItems.add(this.modelPackage + "." + resourceItemType);
				// check for odataReference
				final String adapterType = String.format("%1$s%2$s", resourceItemType, "Adapter");
				final String getMethodName = super.convertToMethodName(methodPostfix, "get", null);
				final String expectedParam = String.format("new %1$s().getOdataReference(this.%2$s(%3$s))", adapterType, getMethodName, itemName);
				importItems.add(this.adapterImplPackage + "." + adapterType);
				// For OwnedList targets the element model type is the second target type, so such
				// a mapping must list at least two types.
				if (checkParamType.startsWith("OwnedList")) {
					importItems.add(this.utilPackage + "." + "OwnedList");
					this.addRealModelImportItem("IIdentifiable", importItems);
					final String modelType = resourceItemMapping.getTargetTypes().get(1);
					this.addRealModelImportItem(modelType, importItems);
					checkParamType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelType, "IIdentifiable");
				} else {
					this.addRealModelImportItem(checkParamType, importItems);
				}
				// The reference in the resource must equal the reference the adapter derives from
				// the expected model item.
				formattedContent.add(this.indent(String.format("Assert.assertEquals(%1$s, %2$s);", checkParamName, expectedParam), depth + 1));
				importItems.add("org.testng.Assert");
				formattedContent.add(this.indent("}", depth));

				// add method to get the actual model item
				formattedContent.add(this.indent("", depth));
				formattedContent.add(this.indent(String.format("public abstract %1$s %2$s(%3$s);",
						checkParamType, getMethodName, itemParam), depth));
			} else {
				// no actual mapping exists
				formattedContent.add(this.indent(String.format("public abstract %1$s;", checkMethodSignature), depth));
				importItems.add(this.modelPackage + "." + "OdataReference");
				importItems.add(this.modelPackage + "." + resourceItemType);
			}
		} else {
			// simple case
			formattedContent.add(this.indent(String.format("public %1$s {", checkMethodSignature), depth));
			final String getMethodName = super.convertToMethodName(methodPostfix, "get", null);
			final String expectedParam = String.format("this.%1$s(%2$s)", getMethodName, itemName);
			formattedContent.add(this.indent(String.format("Assert.assertEquals(%1$s, %2$s);", checkParamName, expectedParam), depth + 1));
			importItems.add("org.testng.Assert");
			formattedContent.add(this.indent("}", depth));

			// add method to get the actual model item
			formattedContent.add(this.indent("", depth));
			// The subclass supplies the expected model value that the simple check compares
			// against.
			formattedContent.add(this.indent(String.format("public abstract %1$s %2$s(%3$s);",
					checkParamType, getMethodName, itemParam), depth));
		}

		return formattedContent;
	}

	/**
	 * The property name is merged after the accumulated outer postfix. Nested check methods
	 * therefore carry the names of all enclosing properties, outermost first.
	 */
	protected String mergeToMethodPostfix(final String methodPostfix, final Property property) {
		return super.convertToMethodName(property.getName(), methodPostfix, null);
	}

	/**
	 * Checks, whether the given property should be skipped.
	 * @param property the property to check.
	 * @return <i>true</i> if the property should be skipped
	 */
	protected boolean skipProperty(final Property property) {
		// Removed properties are never checked.
		if (property.getState().equals(PropertyState.REMOVED)) {
			return true;
		}
		final IPropertyContainer container = property.getContainer();
		final String containerName = container.getName();
		final String propertyName = property.getName();
		// The Oem property of @Message.ExtendedInfo is not checked.
		if (containerName.equals("@Message.ExtendedInfo") && propertyName.equals("Oem")) {
			return true;
		}
		// OData annotations are skipped everywhere except inside OdataReference, whose content
		// consists of such annotations.
		if (!containerName.equals("OdataReference") && propertyName.startsWith("@odata.")) {
			return true;
		}
		// Id is never checked.
		if (propertyName.equals("Id")) {
			return true;
		}
		// Members entries of collection definitions are skipped. Only a ComplexDefinition
		// container can be a collection here.
		if ((container instanceof ComplexDefinition)
				&& ((ComplexDefinition) container).isCollectionDefinition()
				&& propertyName.startsWith("Members")) {
			return true;
		}
		return false;
	}

	@Override
	protected String adaptFileName(final String classFileName) {
		// This must produce the same name as formatClass, because a public Java class has to live
		// in a file of that name.
		return this.convertToResourceClassName(classFileName) + TestResourceCodeFormatter.CLASS_POSTFIX;
	}

}
