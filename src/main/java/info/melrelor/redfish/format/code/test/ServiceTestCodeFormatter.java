package info.melrelor.redfish.format.code.test;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.ClassMapper.ClassMapping;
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
import java.util.Map.Entry;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Code formatter for the service tests.
 */
public class ServiceTestCodeFormatter extends CodeFormatter {

    /** The package, where the test code shall go to. */
    public final String serviceTestPackage;

    /** The package, where the test framework is located. */
    public static final String TESTNG_PACKAGE = "org.testng";

    /** The name of the base class for testing resources. */
    public static final String BASE_RESOURCE_TESTER_CLASS = "AbstractResourceTester";

    /** The name of the base class for testing resource collections. */
    public static final String BASE_RESOURCE_COLLECTION_TESTER_CLASS = "AbstractResourceCollectionTester";

    /** The postfix for the generated tester classes. */
    public static final String CLASS_POSTFIX = "Tester";

    /** The name of the entity field. */
    public static final String ENTITY_PARAM = "entity";

    /**
     * Constructor.
     *
     * @param basePackage the package where to generate the source code to.
     * @param mapper the class mapper
     */
    public ServiceTestCodeFormatter(final String basePackage, final ClassMapper mapper) {
        super(basePackage, mapper);
        // Both packages derive from testPackage set by the super constructor, and outputPackage
        // needs serviceTestPackage first. For example, "x.test" gives "x.test.service" and then
        // "x.test.service.res_tester".
        this.serviceTestPackage = this.testPackage + ".service";
        this.outputPackage = this.serviceTestPackage + ".res_tester";
    }

    /**
     * Formats the given definition and, if necessary, adds the resulting file data to the list of output files.
     *
     * @param definition the definition to generate code for
     * @param existingFileName the already existing file name of the definition, or <code>null</code> if there is none
     * @param outFileName the designated file name; might be <code>null</code> if the name has to be generated
     */
    @Override
    protected void formatAndAddOutputFile(final ComplexDefinition definition, final String existingFileName,
        final String outFileName) {

        final String name = definition.getName();
        // No tester file is generated for the "Error" definition; every other definition is
        // formatted and added.
        if (!"Error".equals(name)) {
            this.addOutputFile(this.formatDefinition(definition, outFileName), existingFileName, outFileName);
        }
    }

    /**
     * Formats the body of the class and provides the corresponding importItems.
     *
     * @param definition the definition to generate the class from
     * @param defName the name of this definition
     * @param importItems the list of imports (dependencies)
     * @return the code
     */
    @Override
    protected List<String> formatClass(
        final ComplexDefinition definition, final String defName, final SortedSet<String> importItems) {

        final List<String> formattedClass = new ArrayList<>();

        String classToken = null;
        final String resourceClassName = this.convertToResourceClassName(definition.getName());
        final String className = resourceClassName + CLASS_POSTFIX;
        ClassMapping modelClassMapping = null;
        if (definition.isCollectionDefinition()) {
            // Strips only a trailing "Collection", e.g. "ThingCollection" gives "Thing". A name
            // without that suffix stays unchanged, so the single and collection class names would
            // then be equal.
            final String resourceSingleClassName = StringUtils.removeEnd(resourceClassName, "Collection");
            // A mapping is required here, because its target type is dereferenced right away to
            // form the real-model type argument.
            modelClassMapping = this.mapper.mapClass(resourceSingleClassName);
            // Positional arguments reuse the class names. For "ThingCollection" with model target
            // type T this gives "ThingCollectionTester extends
            // AbstractResourceCollectionTester<Thing, ThingCollection, T, ThingAdapter,
            // ThingCollectionAdapter>".
            classToken = String.format("%1$s extends %2$s<%3$s, %4$s, %5$s, %3$s%6$s, %4$s%6$s>", className,
                BASE_RESOURCE_COLLECTION_TESTER_CLASS, resourceSingleClassName, resourceClassName,
                modelClassMapping.getTargetType(), "Adapter");
            importItems.add(this.serviceTestPackage + ".util." + BASE_RESOURCE_COLLECTION_TESTER_CLASS);
            importItems.add(this.modelPackage + "." + resourceSingleClassName);
            importItems.add(this.modelPackage + "." + resourceClassName);
            importItems.add(this.adapterImplPackage + "." + resourceSingleClassName + "Adapter");
            importItems.add(this.adapterImplPackage + "." + resourceClassName + "Adapter");
            this.addRealModelImportItem(modelClassMapping.getTargetType(), importItems);
        } else {
            modelClassMapping = this.mapper.mapClass(resourceClassName);
            classToken = String.format("%1$s extends %2$s<%3$s, %4$s, %3$s%5$s>", className,
                BASE_RESOURCE_TESTER_CLASS, resourceClassName, modelClassMapping.getTargetType(), "Adapter");
            importItems.add(this.serviceTestPackage + ".util." + BASE_RESOURCE_TESTER_CLASS);
            importItems.add(this.modelPackage + "." + resourceClassName);
            importItems.add(this.adapterImplPackage + "." + resourceClassName + "Adapter");
            this.addRealModelImportItem(modelClassMapping.getTargetType(), importItems);
        }

        // The class is emitted as abstract because the property methods below declare abstract
        // getters that a hand-written subclass has to supply.
        formattedClass.add(String.format("public abstract class %1$s {", classToken));

        formattedClass.addAll(this.formatConstructors(definition, className, modelClassMapping, importItems));
        formattedClass.addAll(this.formatCheckEntityMethod(definition, className, modelClassMapping, importItems));
        formattedClass.addAll(this.formatPropertyMethods(definition, definition, resourceClassName, "container",
            "", modelClassMapping, importItems));

        formattedClass.add("}");

        return formattedClass;
    }

    /**
     * Format all constructors of this tester.
     *
     * @param definition the definition containing all code constructions
     * @param className the name of the class to format
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param importItems the list of imports (dependencies)
     * @return the code of all constructors
     */
    protected List<String> formatConstructors(final ComplexDefinition definition, final String className,
        final ClassMapping modelClassMapping, final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();
        final int depth = 1;

        final String resourceClassName = this.convertToResourceClassName(definition.getName());
        final List<String> comment = new ArrayList<>();
        if (definition.isCollectionDefinition()) {
            comment.add(String.format("@param items the collection of %1$s items (real model) to check against",
                modelClassMapping.getTargetType()));
            comment.add("@param adapter the adapter between the Resource and the real model item");
            comment.add("@param collectionAdapter the adapter between "
                + "the ResourceCollection and the real model item collection");
        } else {
            comment.add(String.format("@param item the %1$s item (real model) to check against",
                modelClassMapping.getTargetType()));
            comment.add("@param adapter the adapter between the Resource and the real model item");
        }

        formattedContent.add("");
        formattedContent.addAll(formatAsComment(comment, depth));

        final StringBuffer params = new StringBuffer();
        if (definition.isCollectionDefinition()) {
            final String resourceSingleClassName = StringUtils.removeEnd(resourceClassName, "Collection");
            params.append(String.format("final %1$s<%2$s, ? extends %3$s> items", "OwnedList",
                modelClassMapping.getTargetType(), "IIdentifiable")).append(", ");
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
            params.append(String.format("final %1$s%2$s adapter", resourceSingleClassName, "Adapter"))
                .append(", ");
            params
                .append(String.format("final %1$s%2$s collectionAdapter", resourceClassName, "Adapter"));
        } else {
            params.append(String.format("final %1$s item", modelClassMapping.getTargetType())).append(", ");
            params.append(String.format("final %1$s%2$s adapter", resourceClassName, "Adapter"));
        }
        formattedContent.add(indent(String.format("public %1$s(%2$s) {", className, params), depth));

        final StringBuffer superParams = new StringBuffer();
        if (definition.isCollectionDefinition()) {
            superParams.append(String.format("%1$s.class", resourceClassName)).append(", ");
            superParams.append("items").append(", ");
            superParams.append("adapter").append(", ");
            superParams.append("collectionAdapter");
        } else {
            superParams.append(String.format("%1$s.class", resourceClassName)).append(", ");
            superParams.append("item").append(", ");
            superParams.append("adapter");
        }
        formattedContent.add(indent(String.format("super(%1$s);", superParams), depth + 1));

        formattedContent.add(indent("}", depth));
        formattedContent.add("");

        // The comment list is extended rather than rebuilt, so the second constructor's Javadoc
        // repeats every parameter of the first one and adds expectedStatus. It must come after the
        // first constructor's comment has been formatted.
        comment.add("@param expectedStatus the HTTP status, that is expected");

        formattedContent.addAll(formatAsComment(comment, depth));
        // params is appended to in place, so the second constructor takes the first one's
        // parameters plus a trailing Status. Emitting it earlier would give both constructors the
        // extra parameter.
        params.append(", ").append("final Status expectedStatus");
        importItems.add("javax.ws.rs.core.Response.Status");
        formattedContent.add(indent(String.format("public %1$s(%2$s) {", className, params), depth));

        // superParams grows the same way, e.g. super(Thing.class, item, adapter) becomes
        // super(Thing.class, item, adapter, expectedStatus).
        superParams.append(", ").append("expectedStatus");
        formattedContent.add(indent(String.format("super(%1$s);", superParams), depth + 1));

        formattedContent.add(indent("}", depth));

        return formattedContent;
    }

    /**
     * Format the checkEntity method of this tester.
     *
     * @param definition the definition containing all code constructions
     * @param className the name of the class to format
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param importItems the list of imports (dependencies)
     * @return the code of the checkEntity method
     */
    protected List<String> formatCheckEntityMethod(
        final ComplexDefinition definition, final String className, final ClassMapping modelClassMapping,
        final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();
        final int depth = 1;

        final String resourceClassName = this.convertToResourceClassName(definition.getName());

        formattedContent.add("");
        formattedContent.add(indent("@Override", depth));
        formattedContent.add(
            indent(String.format("public void checkEntity(final %1$s %2$s) {", resourceClassName, ENTITY_PARAM),
                depth));
        formattedContent.addAll(this.formatPropertyMethodCalls(definition, definition, resourceClassName,
            ENTITY_PARAM, "", modelClassMapping, importItems));
        formattedContent.add(indent("}", depth));

        return formattedContent;
    }

    /**
     * Format the calls to all check methods of this property container.
     *
     * @param definition the definition containing all code constructions
     * @param propertyContainer the property container to generate the methods for
     * @param fieldType the name of the type to calculate the method for
     * @param fieldName the name of the object to calculate the method for
     * @param methodPostfix the optional postfix to directly append to the method name (if it denominates the array
     *                      method, for example)
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param importItems the list of imports (dependencies)
     * @return the code of the method calls belonging to this container
     */
    protected List<String> formatPropertyMethodCalls(
        final ComplexDefinition definition, final IPropertyContainer propertyContainer, final String fieldType,
        final String fieldName, final String methodPostfix, final ClassMapping modelClassMapping,
        final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        final boolean arrayProperty =
            (propertyContainer instanceof Property) && (((Property) propertyContainer).isArray());
        int depth = 2;

        String paramName = fieldName;

        if (arrayProperty) {
            final String iteratorName = paramName;
            // For an array container the field name is expected to be an iterator variable ending
            // in "Iterator". For example, "portsIterator" with type "Iterator<Port>" yields "final
            // Port ports = portsIterator.next();" inside a while loop.
            paramName = StringUtils.removeEnd(iteratorName, "Iterator");

            // Only the text between the first "<" and the next ">" is taken, so a nested generic
            // element type would be cut at its first ">".
            final String itemType = StringUtils.substringBetween(fieldType, "<", ">");

            formattedContent.add(indent(String.format("while (%1$s.hasNext()) {", iteratorName), depth));
            ++depth;
            formattedContent.add(
                indent(String.format("final %1$s %2$s = %3$s.next();", itemType, paramName, iteratorName),
                    depth));
        }

        boolean firstLine = true;

        for (final Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
            // The same skipProperty filter is used in formatPropertyMethods, which keeps the
            // generated calls and the generated check methods aligned one to one.
            if (this.skipProperty(propertyEntry.getValue())) {
                continue;
            }

            // The separator goes only between emitted calls. firstLine is cleared after the skip
            // check, so skipped properties never produce blank lines.
            if (!firstLine) {
                formattedContent.add(indent("", depth));
            }
            firstLine = false;

            formattedContent.addAll(this.formatPropertyMethodCall(definition, propertyContainer,
                propertyEntry.getValue(), paramName, this.convertToMethodName(propertyEntry.getValue(), null, null),
                modelClassMapping, depth, importItems));
        }

        if (arrayProperty) {
            --depth;
            formattedContent.add(indent("}", depth));
        }

        return formattedContent;
    }

    /**
     * Format the call to the check methods of the given property.
     *
     * @param definition the definition containing all code constructions
     * @param propertyContainer the property container to generate the methods for
     * @param property the property to create the check method for
     * @param fieldName the name of the object to calculate the method for
     * @param methodPostfix the optional postfix to directly append to the method name (if it denominates the array
     *                      method, for example)
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param depth the indentation level of the code fragment
     * @param importItems the list of imports (dependencies)
     * @return the code of this method
     */
    protected List<String> formatPropertyMethodCall(
        final ComplexDefinition definition, final IPropertyContainer propertyContainer, final Property property,
        final String fieldName, final String methodPostfix, final ClassMapping modelClassMapping, final int depth,
        final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        final Property propertyInfo = property.getPropertyInfo();

        String checkParamType = this.calculateFieldType(property, propertyContainer, null, null, null);
        // equalsIgnoreCase makes both boolean and Boolean getters use the "is" prefix.
        final String methodPrefix = checkParamType.equalsIgnoreCase("boolean") ? "is" : "get";
        String checkSubject = null;
        // For arrays the check receives the owning object rather than the list. The generated
        // check calls that object's contains method, and the size getter is asserted against the
        // OData count.
        if (property.isArray()) {
            checkSubject = fieldName;
            final String getSizeMethod = this.convertToMethodName(propertyInfo.getName(), null, "Size");
            final String getOdataCountMethod =
                this.convertToMethodName(propertyInfo.getName(), "get", "OdataCount");

            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", fieldName,
                getSizeMethod, getOdataCountMethod), depth));
            importItems.add(TESTNG_PACKAGE + ".Assert");
        } else {
            checkSubject = String.format("%1$s.%2$s()", fieldName,
                this.convertToMethodName(propertyInfo.getName(), methodPrefix, null));
            // The not-null assertion is emitted only for non-nullable scalar properties; nullable
            // ones go straight to the check call.
            if (!property.isNullable()) {
                formattedContent.add(indent(String.format("Assert.assertNotNull(%1$s);", checkSubject), depth));
                importItems.add(TESTNG_PACKAGE + ".Assert");
            }
        }

        final StringBuffer params = new StringBuffer();
        params.append(ENTITY_PARAM).append(", ");
        params.append(checkSubject).append(", ");
        params.append(definition.isCollectionDefinition() ? "this.items" : "this.item");

        // Reference types are recognised purely by the "OdataReference" prefix of the computed
        // type string.
        final boolean isReferenceType = StringUtils.startsWith(checkParamType, "OdataReference");
        // The name built here has to match the one formatPropertyMethod gives the generated check
        // method: the postfix with a "check" prefix, plus "Ref" for reference types. The third
        // argument, this.items or this.item, must match the item parameter that
        // formatPropertyMethod declares for collection and single definitions.
        formattedContent.add(indent(
            String.format("this.%1$s(%2$s);", this.convertToMethodName(methodPostfix, "check",
                isReferenceType ? "Ref" : null), params),
            depth));

        final String checkMembersMethodName = this.convertToMethodName(property, "check", "Members");
        final String checkGetMethodName = this.convertToMethodName(property, "checkGet", null);

        if (property.isArray()) {
            // This takes the text between the first "<" and the next ">", then drops a leading
            // reference wrapper. For example, "List<OdataReference<? extends Thing>>" gives
            // "OdataReference<? extends Thing", which becomes "Thing", while "List<String>" gives
            // "String".
            String resourceItemType = StringUtils.substringBetween(checkParamType, "<", ">");
            resourceItemType = StringUtils.removeStart(resourceItemType,
                String.format("%1$s<? extends ", "OdataReference"));
            ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
            if (resourceItemMapping != null) {
                checkParamType = resourceItemMapping.getTargetType();
            } else {
                if (property instanceof PrimitiveProperty) {
                    checkParamType = resourceItemType;
                } else {
                    checkParamType = this.mapper.mapReturnValue(definition.getName(), property.getName(), false);
                    this.addRealModelImportItem(checkParamType, importItems);
                }
            }

            // This exclusion list must be the same as the one formatPropertyMethod uses to decide
            // whether a checkXxxMembers method is generated. If the two differ, the generated
            // tester calls a method that does not exist, or never calls one that does.
            if (!((property instanceof PrimitiveProperty) || ("Object".equals(checkParamType))
                || ("IHistoricalSensorValueProvider".equals(checkParamType))
                || ("Fan".equals(checkParamType)))) {
                formattedContent.add(indent(String.format("this.%1$s(%2$s);", checkMembersMethodName, params),
                    depth));
            }

            formattedContent.add(indent(String.format("this.%1$s(%2$s);", checkGetMethodName, params),
                depth));
        } else {
            if (isReferenceType) {
                // For "OdataReference<? extends Thing>" this yields "Thing". Without a class
                // mapping no further calls are emitted, matching the abstract check that
                // formatPropertyMethod generates in that case.
                final String resourceItemType = StringUtils.substringBetween(checkParamType, "<? extends ",
                    ">");
                final ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
                if (resourceItemMapping != null) {
                    // A Members check is called only when the mapped target is an OwnedList, the
                    // same condition formatPropertyMethod uses before generating it.
                    if (resourceItemMapping.getTargetType().startsWith("OwnedList")) {
                        formattedContent.add(indent(String.format("this.%1$s(%2$s);", checkMembersMethodName, params),
                            depth));
                    }
                    formattedContent.add(indent(String.format("this.%1$s(%2$s);", checkGetMethodName, params),
                        depth));
                }
            }
        }

        return formattedContent;
    }

    /**
     * Format all check methods of this property container.
     *
     * @param definition the definition containing all code constructions
     * @param propertyContainer the property container to generate the methods for
     * @param fieldType the name of the type to calculate the method for
     * @param fieldName the name of the object to calculate the method for
     * @param methodPostfix the optional postfix to directly append to the method name (if it denominates the array
     *                      method, for example)
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param importItems the list of imports (dependencies)
     * @return the code of the methods belonging to this container
     */
    protected List<String> formatPropertyMethods(
        final ComplexDefinition definition, final IPropertyContainer propertyContainer, final String fieldType,
        final String fieldName, final String methodPostfix, final ClassMapping modelClassMapping,
        final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        for (final Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
            if (this.skipProperty(propertyEntry.getValue())) {
                continue;
            }

            formattedContent.addAll(this.formatPropertyMethod(definition, propertyEntry.getValue(),
                propertyContainer, fieldType, fieldName,
                this.convertToMethodName(propertyEntry.getValue(), null, null), modelClassMapping, importItems));
        }

        return formattedContent;
    }

    /**
     * Format the check method of the given property.
     *
     * @param definition the definition containing all code constructions
     * @param propertyContainer the property container to generate the methods for
     * @param property the property to create the check method for
     * @param fieldType the name of the type to calculate the method for
     * @param fieldName the name of the object to calculate the method for
     * @param methodPostfix the optional postfix to directly append to the method name (if it denominates the array
     *                      method, for example)
     * @param modelClassMapping the class mapper for the main model class, belonging to this (collection) definition
     * @param importItems the list of imports (dependencies)
     * @return the code of the method belonging to this property
     */
    protected List<String> formatPropertyMethod(
        final ComplexDefinition definition, final Property property, final IPropertyContainer propertyContainer,
        final String fieldType, final String fieldName, final String methodPostfix,
        final ClassMapping modelClassMapping, final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        final String resourceClassName = this.convertToResourceClassName(definition.getName());

        final int depth = 1;

        final Property propertyInfo = property.getPropertyInfo();

        String checkMethodName = this.convertToMethodName(methodPostfix, "check", null);

        final StringBuffer params = new StringBuffer();

        params.append(String.format("final %1$s %2$s", resourceClassName, ENTITY_PARAM)).append(", ");

        String checkParamName = this.convertToMemberName(propertyInfo.getName());
        final String propertyType = this.calculateFieldType(property, propertyContainer, null, null, null);
        String checkParamType = propertyType;
        // For arrays the check parameter uses the caller's field name and type, i.e. the object
        // holding the array, not the array itself. At the top level that is the resource class
        // with the name "container".
        if (property.isArray()) {
            checkParamName = fieldName;
            checkParamType = fieldType;
        }

        // For arrays this tests the container type, not the element type, so the "Ref" suffix
        // depends on the container.
        final boolean isReferenceType = StringUtils.startsWith(checkParamType, "OdataReference");
        if (isReferenceType) {
            checkMethodName += "Ref";
            checkParamName += "Ref";
        }

        final String checkParam = String.format("final %1$s %2$s", checkParamType, checkParamName);
        params.append(checkParam).append(", ");

        String itemType = null;
        String itemName = null;
        if (definition.isCollectionDefinition()) {
            itemType = String.format("%1$s<%2$s, ? extends %3$s>", "OwnedList", modelClassMapping.getTargetType(),
                "IIdentifiable");
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
            itemName = "items";
        } else {
            itemType = modelClassMapping.getTargetType();
            itemName = "item";
        }

        final String itemParam = String.format("final %1$s %2$s", itemType, itemName);
        params.append(itemParam);

        final String checkMethodSignature = String.format("void %1$s(%2$s)", checkMethodName, params);
        final String getMethodName = this.convertToMethodName(methodPostfix, "get", null);

        formattedContent.add("");

        if (property.isArray()) {
            String resourceItemType = StringUtils.substringBetween(propertyType, "<", ">");
            resourceItemType = StringUtils.removeStart(resourceItemType,
                String.format("%1$s<? extends ", "OdataReference"));
            ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
            // With a class mapping a concrete check is generated that looks up every model item
            // via the abstract getter and asserts the container holds its reference. Without one
            // the check stays abstract.
            if (resourceItemMapping != null) {
                checkParamType = resourceItemMapping.getTargetType();

                formattedContent.add(indent(String.format("public %1$s {", checkMethodSignature), 1));

                final String adapterType = String.format("%1$sAdapter", resourceItemType);
                final String adapterVar = this.convertToMemberName(adapterType);
                final String loopItemVar = this.convertToMemberName(checkParamType);

                formattedContent
                    .add(indent(String.format("final %1$s %2$s = new %1$s();", adapterType, adapterVar), 2));
                importItems.add(this.adapterImplPackage + "." + adapterType);

                formattedContent.add(indent(String.format("for (%1$s %2$s : this.%3$s(%4$s)) {", checkParamType,
                    loopItemVar, getMethodName, itemName), 2));

                this.addRealModelImportItem(checkParamType, importItems);
                // The contains method name comes from the singular form of the property name, with
                // "contains" as the prefix.
                final String containsMethodName = this.convertToMethodName(makeSingular(propertyInfo.getName()),
                    "contains", null);
                formattedContent.add(indent(String.format("Assert.assertTrue(%1$s.%2$s(%3$s.getOdataReference(%4$s)));",
                    fieldName, containsMethodName, adapterVar, loopItemVar), 3));
                importItems.add(TESTNG_PACKAGE + ".Assert");

                formattedContent.add(indent("}", 2));
                formattedContent.add(indent("}", 1));
            } else {
                if (property instanceof PrimitiveProperty) {
                    checkParamType = resourceItemType;
                } else {
                    checkParamType = this.mapper.mapReturnValue(definition.getName(), property.getName(), false);
                    this.addRealModelImportItem(checkParamType, importItems);
                }
                formattedContent.add(indent(String.format("public abstract %1$s;", checkMethodSignature), 1));
            }

            String returnType = null;
            // The abstract getter returns an OwnedList of model objects, except for primitives,
            // Object and IHistoricalSensorValueProvider, which use a plain Collection. "Fan" is
            // not in this list, so it still gets an OwnedList return type.
            if (!((property instanceof PrimitiveProperty) || ("Object".equals(checkParamType))
                || ("IHistoricalSensorValueProvider".equals(checkParamType)))) {
                returnType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", checkParamType,
                    "IIdentifiable");
                importItems.add(this.utilPackage + "." + "OwnedList");
                this.addRealModelImportItem("IIdentifiable", importItems);
            } else {
                returnType = String.format("%1$s<? extends %2$s>", "Collection", checkParamType);
                importItems.add("java.util.Collection");
            }

            // This gate decides whether checkXxxMembers exists, and formatPropertyMethodCall must
            // use the same list when emitting the call.
            if (!((property instanceof PrimitiveProperty) || ("Object".equals(checkParamType))
                || ("IHistoricalSensorValueProvider".equals(checkParamType))
                || ("Fan".equals(checkParamType)))) {
                formattedContent.add(indent("", 1));
                // The Members and get checks reuse the exact parameter list of the property's
                // check method, so callers can pass the same arguments to all of them.
                formattedContent.addAll(this.formatCheckMemberMethod(definition, propertyInfo, propertyContainer,
                    returnType, checkParamName, methodPostfix, params, modelClassMapping, importItems));
            }

            formattedContent.add(indent("", 1));
            formattedContent.addAll(this.formatCheckGetMethod(definition, propertyInfo, propertyContainer,
                checkParamType, checkParamName, methodPostfix, params, modelClassMapping, importItems));

            formattedContent.add(indent("", 1));
            formattedContent.add(indent(
                String.format("public abstract %1$s %2$s(%3$s);", returnType, getMethodName, itemParam), 1));
        } else {
            if (property instanceof ComplexProperty) {
                formattedContent.add(indent(String.format("public %1$s {", checkMethodSignature), 1));
                // A complex property's check calls the checks of its sub-properties. Those
                // sub-methods are emitted after the closing brace as class members, with the type
                // qualified as "Outer.Inner".
                formattedContent.addAll(this.formatPropertyMethodCalls(definition, (ComplexProperty) property,
                    checkParamType, checkParamName, methodPostfix, modelClassMapping, importItems));
                formattedContent.add(indent("}", 1));
                formattedContent.addAll(this.formatPropertyMethods(definition, (ComplexProperty) property,
                    fieldType + "." + this.convertToClassName(property.getName()),
                    this.convertToMemberName(property.getName()), methodPostfix, modelClassMapping, importItems));
            } else if (property instanceof ReferencingActionProperty) {
                formattedContent.add(indent(String.format("public %1$s {", checkMethodSignature), 1));
                formattedContent.add(indent(String.format("this.checkAction(entity, %1$s);", checkParamName), 2));
                formattedContent.add(indent("}", 1));
            } else if (isReferenceType) {
                String resourceItemType = StringUtils.substringBetween(checkParamType, "<? extends ", ">");
                ClassMapping resourceItemMapping = this.mapper.mapClass(resourceItemType);
                if (resourceItemMapping != null) {
                    checkParamType = resourceItemMapping.getTargetType();

                    formattedContent.add(indent(String.format("public %1$s {", checkMethodSignature), 1));

                    importItems.add(this.modelPackage + "." + "OdataReference");
                    importItems.add(this.modelPackage + "." + resourceItemType);

                    // For an OwnedList target the element model type is cut out and the type is
                    // widened. For example, "OwnedList<Foo, Bar>" gives "Foo" and then
                    // "OwnedList<? extends Foo, ? extends IIdentifiable>".
                    if (checkParamType.startsWith("OwnedList")) {
                        importItems.add(this.utilPackage + "." + "OwnedList");
                        this.addRealModelImportItem("IIdentifiable", importItems);
                        final String modelType = StringUtils.substringBeforeLast(
                            StringUtils.substringAfter(checkParamType, "<"), ",");
                        this.addRealModelImportItem(modelType, importItems);
                        checkParamType = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList",
                            modelType, "IIdentifiable");
                    } else {
                        // Only non-list targets are imported directly; list targets import their
                        // element type above instead.
                        this.addRealModelImportItem(checkParamType, importItems);
                    }

                    final String adapterType = String.format("%1$sAdapter", resourceItemType);
                    final String adapterName = this.convertToMemberName(adapterType);
                    formattedContent.add(
                        indent(String.format("final %1$s %2$s = new %1$s();", adapterType, adapterName), 2));
                    importItems.add(this.adapterImplPackage + "." + adapterType);

                    // The expected reference is built by the adapter from whatever the abstract
                    // getter returns, so the check compares the entity's reference with the
                    // adapter's own output.
                    final String expectedParam =
                        String.format("%1$s.getOdataReference(this.%2$s(%3$s))", adapterName, getMethodName, itemName);
                    formattedContent.add(
                        indent(String.format("Assert.assertEquals(%1$s, %2$s);", checkParamName, expectedParam), 2));

                    formattedContent.add(indent("}", 1));

                    // checkParamType has been widened by this point, so the Members check, the get
                    // check and the getter all use the wildcard OwnedList type.
                    if (checkParamType.startsWith("OwnedList")) {
                        formattedContent.add(indent("", 1));
                        formattedContent.addAll(this.formatCheckMemberMethod(definition, propertyInfo,
                            propertyContainer, checkParamType, checkParamName, methodPostfix, params, modelClassMapping,
                            importItems));
                    }

                    formattedContent.add(indent("", 1));
                    formattedContent.addAll(this.formatCheckGetMethod(definition, propertyInfo, propertyContainer,
                        checkParamType, checkParamName, methodPostfix, params, modelClassMapping, importItems));

                    formattedContent.add(indent("", 1));
                    formattedContent.add(
                        indent(String.format("public abstract %1$s %2$s(%3$s);", checkParamType, getMethodName,
                            itemParam), 1));
                } else {
                    // Without a class mapping only an abstract check is declared, but the
                    // reference and resource imports are still needed for its signature.
                    formattedContent.add(indent(String.format("public abstract %1$s;", checkMethodSignature), 1));
                    importItems.add(this.modelPackage + "." + "OdataReference");
                    importItems.add(this.modelPackage + "." + resourceItemType);
                }
            } else {
                formattedContent.add(indent(String.format("public %1$s {", checkMethodSignature), 1));

                final String expectedParam = String.format("this.%1$s(%2$s)", getMethodName, itemName);
                // Only the Health property inside a Status container gets these extra assertions.
                // They check that the adapter's convert maps null and NONE to null, and OK,
                // WARNING and CRITICAL to the same-named constants of the property type.
                if ("Health".equals(property.getName()) && "Status".equals(property.getContainer().getName())) {
                    String adapterType = resourceClassName + "Adapter";
                    importItems.add(this.adapterImplPackage + "." + adapterType);
                    formattedContent
                        .add(indent(String.format("Assert.assertNull(%1$s.convert((IHistoricalHealthStatusProvider)null));",
                            adapterType), 2));
                    importItems.add("info.melrelor.recs.model.health.IHistoricalHealthStatusProvider");

                    formattedContent.add(indent(String.format("Assert.assertNull(%1$s.convert(new DummyHealthProvider(HealthStatus.NONE)));",
                        adapterType), 2));
                    formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.OK, %2$s.convert(new DummyHealthProvider(HealthStatus.OK)));",
                        checkParamType, adapterType), 2));
                    formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.WARNING, %2$s.convert(new DummyHealthProvider(HealthStatus.WARNING)));",
                        checkParamType, adapterType), 2));
                    formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.CRITICAL, %2$s.convert(new DummyHealthProvider(HealthStatus.CRITICAL)));",
                        checkParamType, adapterType), 2));
                    importItems.add("info.melrelor.recs.test.DummyHealthProvider");
                    importItems.add("info.melrelor.recs.model.health.HealthStatus");
                }
                formattedContent
                    .add(indent(String.format("Assert.assertEquals(%1$s, %2$s);", checkParamName, expectedParam),
                        2));
                importItems.add(TESTNG_PACKAGE + ".Assert");

                formattedContent.add(indent("}", 1));
                formattedContent.add(indent("", 1));
                // The abstract getter supplies the expected value that the generated assertEquals
                // compares with the entity's value.
                formattedContent.add(indent(
                    String.format("public abstract %1$s %2$s(%3$s);", checkParamType, getMethodName, itemParam), 1));
            }
        }

        return formattedContent;
    }

    /**
     * Formats the check method, that checks the members of a property.
     *
     * @param definition the definition
     * @param property the property to check
     * @param propertyContainer the container which holds the above mentioned property
     * @param paramType the type of the parameter which has to be checked
     * @param paramName the name of the parameter which has to be checked
     * @param methodPostfix an (optional) postfix of the method; this is useful for subproperties, for example
     * @param params a combination of other method params
     * @param modelClassMapping the class mapping of the model (corresponding to the related adapter)
     * @param importItems a list of imports of this file; might be modified
     * @return the code
     */
    protected List<String> formatCheckMemberMethod(
        final ComplexDefinition definition, final Property property, final IPropertyContainer propertyContainer,
        final String paramType, final String paramName, final String methodPostfix, final StringBuffer params,
        final ClassMapping modelClassMapping, final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        final int depth = 1;

        final String getMethodName = this.convertToMethodName(methodPostfix, "get", null);

        final String checkMembersMethodName = this.convertToMethodName(property, "check", "Members");
        final String getMemberMethodName = this.convertToMethodName(property, "get", "Member");
        // The generated test asserts that an id of "invalid" is rejected. Every member returned by
        // the getter must be retrievable by its own id, and altered ids must raise
        // ResourceNotFoundException.
        formattedContent.add(indent(String.format("public void %1$s(%2$s) {", checkMembersMethodName, params), depth));
        formattedContent.add(indent(String.format("Assert.assertThrows(ResourceNotFoundException.class, "
            + "() -> { this.adapter.%1$s(item, \"invalid\"); });", getMemberMethodName), 2));
        formattedContent
            .add(indent(String.format("final %1$s members = this.%2$s(item);", paramType, getMethodName), 2));
        // A null members result skips the per-member checks, but the null-argument assertion below
        // still runs.
        formattedContent.add(indent("if (members != null) {", 2));
        formattedContent.add(indent(String.format("for (final %1$s member : members) {", "IIdentifiable"), 3));
        this.addRealModelImportItem("IIdentifiable", importItems);
        formattedContent.add(indent(String.format("Assert.assertEquals(this.adapter.%1$s(item, member.getId()), member);",
            getMemberMethodName), 4));
        formattedContent.add(indent(String.format("Assert.assertThrows(ResourceNotFoundException.class, () -> "
            + "{ this.adapter.%1$s(item, member.getId() + \"_invalid\"); });", getMemberMethodName), 4));
        formattedContent.add(indent(String.format("Assert.assertThrows(ResourceNotFoundException.class, () -> "
            + "{ this.adapter.%1$s(item, member.getId() + \"invalid\"); });", getMemberMethodName), 4));
        formattedContent.add(indent(String.format("Assert.assertThrows(ResourceNotFoundException.class, () -> "
            + "{ this.adapter.%1$s(item, member.getId() + \"10000\"); });", getMemberMethodName), 4));
        // This replaces everything after the last "_" with "-1", e.g. "X_3" becomes "X_-1". An id
        // without "_" is kept whole, e.g. "abc" becomes "abc_-1".
        formattedContent.add(indent(String.format("Assert.assertThrows(ResourceNotFoundException.class, () -> "
            + "{ this.adapter.%1$s(item, StringUtils.substringBeforeLast(member.getId(), \"_\") + \"_-1\"); });",
            getMemberMethodName), 4));
        importItems.add("org.apache.commons.lang3.StringUtils");
        importItems.add(this.utilPackage + ".ResourceNotFoundException");
        importItems.add(TESTNG_PACKAGE + ".Assert");
        formattedContent.add(indent("}", 3));
        formattedContent.add(indent("}", 2));
        formattedContent.add(indent(String.format("Assert.assertThrows(Exception.class, () -> "
            + "{ this.adapter.%1$s(null); });", getMethodName), 2));
        // importItems is a SortedSet, so adding the same import again has no effect, and imports
        // come out in sorted order.
        importItems.add(TESTNG_PACKAGE + ".Assert");
        formattedContent.add(indent("}", 1));

        return formattedContent;
    }

    /**
     * Formats the check method for the get method of a property.
     *
     * @param definition the definition
     * @param property the property to check
     * @param propertyContainer the container which holds the above mentioned property
     * @param paramType the type of the parameter which has to be checked
     * @param paramName the name of the parameter which has to be checked
     * @param methodPostfix an (optional) postfix of the method; this is useful for subproperties, for example
     * @param params a combination of other method params
     * @param modelClassMapping the class mapping of the model (corresponding to the related adapter)
     * @param importItems a list of imports of this file; might be modified
     * @return the code
     */
    protected List<String> formatCheckGetMethod(
        final ComplexDefinition definition, final Property property, final IPropertyContainer propertyContainer,
        final String paramType, final String paramName, final String methodPostfix, final StringBuffer params,
        final ClassMapping modelClassMapping, final SortedSet<String> importItems) {

        final List<String> formattedContent = new ArrayList<>();

        final int depth = 1;

        final String getMethodName = this.convertToMethodName(methodPostfix, "get", null);

        // This must yield the same name as formatPropertyMethodCall builds with the "checkGet"
        // prefix; the generated body only asserts that the getter fails on null.
        final String checkGetMethodName = this.convertToMethodName(getMethodName, "check", null);
        formattedContent.add(indent(String.format("public void %1$s(%2$s) {", checkGetMethodName, params), 1));
        formattedContent.add(indent(String.format("Assert.assertThrows(Exception.class, () -> "
                + "{ this.adapter.%1$s(null); });", getMethodName), 2));
        importItems.add(TESTNG_PACKAGE + ".Assert");
        formattedContent.add(indent("}", 1));

        return formattedContent;
    }

    @Override
    protected String adaptFileName(final String fileName) {
        // The file name uses the same conversion and postfix as the class name built in
        // formatClass, so the public class matches its file.
        return this.convertToResourceClassName(fileName) + CLASS_POSTFIX;
    }

    /**
     * Checks, whether the given property should be skipped for automatic testing.
     *
     * @param property the property to check
     * @return <code>true</code> if the property should be skipped, <code>false</code> otherwise
     */
    protected boolean skipProperty(final Property property) {
        if (property.getState().equals(PropertyState.REMOVED)) {
            return true;
        }

        final IPropertyContainer container = property.getContainer();
        final String containerName = container.getName();
        final String propertyName = property.getName();
        // Oem entries inside "@Message.ExtendedInfo" are not tested automatically.
        if (containerName.equals("@Message.ExtendedInfo") && propertyName.equals("Oem")) {
            return true;
        }

        // "@odata." properties are skipped everywhere except inside OdataReference, whose
        // "@odata." members are its content.
        if (!containerName.equals("OdataReference") && propertyName.startsWith("@odata.")) {
            return true;
        }

        // Id properties are never given check methods or calls.
        if (propertyName.equals("Id")) {
            return true;
        }

        // Properties starting with "Members" are skipped only on collection definitions, so a
        // non-collection property of that name is still checked.
        if ((container instanceof ComplexDefinition) && (((ComplexDefinition) container).isCollectionDefinition())
                && propertyName.startsWith("Members")) {
            return true;
        }

        return false;
    }
}
