/*
 * Generates the source lines of a TestNG test class for each complex model definition and places
 * it in the model subpackage of the test package. formatClass builds the class in order: an entity
 * field and constructor, then one test method for each property that is not skipped, then an extra
 * iterator test for collection definitions. Properties are reached by walking property containers
 * recursively, so tests for nested complex properties and for action parameters come before the
 * test of the property that holds them. Each helper adds the imports it needs to the shared sorted
 * set passed in. A local depth counter, fed to indent, tracks nesting.
 */
package info.melrelor.redfish.format.code.test;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.CodeFormatter;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

public class ModelTestCodeFormatter extends CodeFormatter {

    /**
     * Base package for TestNG imports, extended with ".Assert" and ".annotations.Test" where those
     * are emitted.
     */
    public static final String TESTNG_PACKAGE = "org.testng";

    /**
     * Appended to the resource class name for the generated class name and, through adaptFileName,
     * for its file name, so the class and file names agree.
     */
    public static final String CLASS_POSTFIX = "Test";

    /**
     * Name of the generated field that holds the model instance; the field is declared through
     * this constant while formatClass builds "this.entity" from ENTITY, so both constants must
     * keep the same value.
     */
    public static final String ENTITY_PARAM = "entity";
    public static final String ENTITY = "entity";
    /**
     * Local variable name used in the generated assertions; the declaration lines write "item"
     * literally, so this value must stay "item" for the emitted code to compile.
     */
    public static final String ITEM = "item";

    public ModelTestCodeFormatter(String basePackage, ClassMapper mapper) {
        super(basePackage, mapper);

        // Generated tests go into the model subpackage of the test package inherited from
        // CodeFormatter.
        outputPackage = testPackage + ".model";
    }

    @Override
    protected List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {
        final List<String> formattedClass = new ArrayList<>();
        String resourceClassName = convertToResourceClassName(definition.getName());
        // The className argument is replaced by a name derived from the definition; if the
        // resource class name is Chassis, the test class becomes ChassisTest.
        className = resourceClassName + CLASS_POSTFIX;
        // Evaluates to "this.entity" and is handed unchanged down the whole recursion.
        String paramName = String.format("this.%1$s", ENTITY);
        formattedClass.add(String.format("public class %1$s {", className));
        formattedClass.addAll(formatConstructors(definition, className, importItems));
        // Top-level properties instantiate the resource class itself and start with an empty
        // postfix, so their test names are built from the property name alone.
        formattedClass.addAll(formatPropertyMethods(definition, definition, resourceClassName, paramName, "",
                importItems));
        // Added without a condition because every generated property test asserts through Assert.
        addImportItem(TESTNG_PACKAGE + ".Assert", importItems);
        // Only collection definitions get the extra test that compares iterator() with
        // membersIterator().
        if (definition.isCollectionDefinition()) {
            formattedClass.addAll(formatResourceCollectionIterateMethod(definition, resourceClassName, paramName,
                    importItems));
        }
        formattedClass.add("}");
        return formattedClass;
    }

    /**
     * Creates the constructor method for a container and adds required import items.
     *
     * @param definition The definition to format.
     * @param className The class name to use for this definition.
     * @param importItems The import items
     */
    protected List<String> formatConstructors(ComplexDefinition definition, String className,
            SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();
        // Depth 1 is class member level; the constructor body sits one level deeper and the
        // closing brace returns to 1.
        int depth = 1;
        String resourceClassName = convertToResourceClassName(definition.getName());
        formattedContent.add("");
        formattedContent.add(indent(String.format("protected final %1$s %2$s;", resourceClassName, ENTITY_PARAM),
                depth));
        formattedContent.add("");

        formattedContent.add(indent(String.format("public %1$s() {", className), depth));
        formattedContent.add(indent(String.format("this.%1$s = new %2$s();", ENTITY_PARAM, resourceClassName),
                ++depth));
        // The test refers to the model class by its simple name, so the model package import is
        // required.
        addImportItem(modelPackage + "." + resourceClassName, importItems);
        formattedContent.add(indent("}", --depth));

        return formattedContent;
    }

    /**
     * Formats all methods of all sub properties of a container.
     *
     * @param definition The parent definition.
     * @param propertyContainer The container.
     * @param paramType The parameter type name.
     * @param paramName The parameter name
     * @param methodPostfix The postfix to use. Is rather build recursively while processing.
     * @param importItems The import items
     * @return The formatted methods.
     */
    protected List<String> formatPropertyMethods(final ComplexDefinition definition,
            final IPropertyContainer propertyContainer, final String paramType, final String paramName,
            final String methodPostfix, final SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();
        // Generated methods follow the iteration order of the container's entrySet.
        for (Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
            // Skipped properties produce no test, and neither does anything nested below them,
            // because the recursion stops at this check.
            if (!skipProperty(propertyEntry.getValue())) {
                formattedContent.addAll(formatPropertyMethod(definition, propertyEntry.getValue(), propertyContainer,
                        paramType, paramName, mergeToMethodPostfix(methodPostfix, propertyEntry.getValue()),
                        importItems));
            }
        }
        return formattedContent;
    }

    /**
     * Formats a method for a single property.
     *
     * @param definition The complex definition.
     * @param property The property to generate methods for.
     * @param propertyContainer The complex container.
     * @param paramType The parameter type name.
     * @param paramName The parameter name
     * @param methodPostfix The postfix to use.
     * @param importItems The import items
     * @return The formatted method.
     */
    protected List<String> formatPropertyMethod(final ComplexDefinition definition, final Property property,
            final IPropertyContainer propertyContainer, final String paramType, final String paramName,
            final String methodPostfix, final SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();
        int depth = 1;
        Property propertyInfo = property.getPropertyInfo();
        String propertyName = propertyInfo.getName();
        // Declared field type of the property, for example "Collection<? extends Foo>" for an
        // array property.
        String checkParamType = calculateFieldType(property, propertyContainer, null, null, null);
        // Strips the wildcard, then the wrapper prefix, then the suffix: "Collection<? extends
        // Foo>" becomes "Collection<Foo>", then "Foo>", then "Foo". A plain type such as "Foo"
        // passes through unchanged.
        String checkParamSingleType = StringUtils.removeEnd(
                StringUtils.removeStart(StringUtils.remove(checkParamType, "? extends "), "Collection<"), ">");
        // The comparison ignores case, so both boolean and Boolean fields get an is-prefixed
        // getter.
        String methodPrefix = checkParamType.equalsIgnoreCase("boolean") ? "is" : "get";
        String getMethodName = convertToMethodName(propertyName, methodPrefix, null);
        // Nested properties are tested first. Arrays instantiate the element type and other
        // properties instantiate the field type without its wildcard, while the carried postfix
        // puts this property's name into the nested test names.
        if (propertyInfo instanceof ComplexProperty) {
            formattedContent.addAll(formatPropertyMethods(definition, (ComplexProperty) propertyInfo,
                    property.isArray() ? checkParamSingleType : StringUtils.remove(checkParamType, "? extends "),
                    paramName, methodPostfix, importItems));
        }
        // For an action property, its parameters are tested by instantiating the nested Parameters
        // type of the action's field type.
        if (property instanceof ReferencingActionProperty) {
            formattedContent.addAll(formatPropertyMethods(definition, (ReferencingActionProperty) property,
                    String.format("%1$s.Parameters", checkParamType), paramName, methodPostfix, importItems));
        }
        // The accumulated postfix, with "test" as prefix, names the method, so a nested property's
        // test carries the names of all enclosing properties.
        String methodName = convertToMethodName(methodPostfix, "test", null);
        formattedContent.add("");
        formattedContent.add(indent("@Test", depth));
        addImportItem(TESTNG_PACKAGE + ".annotations.Test", importItems);
        // The generated @odata.id test calls item.equals(""), comparing the model with a String;
        // this annotation suppresses the unlikely-arg-type warning that such a call would
        // otherwise raise.
        if (StringUtils.equals(propertyName, "@odata.id")) {
            formattedContent.add(indent("@SuppressWarnings(\"unlikely-arg-type\")", depth));
        }
        formattedContent.add(indent(String.format("public void %1$s() {", methodName), depth));
        formattedContent.add(indent(String.format("final %1$s item = new %1$s();", paramType), ++depth));
        // The @odata.id test checks identity semantics: equals, hashCode, compareTo and toString
        // must all follow the odata id, and item3 is left without an id.
        if (StringUtils.equals(propertyName, "@odata.id")) {
            formattedContent.add(indent("item.setOdataId(\"item\");", depth));
            // Type metadata is checked only when the property belongs directly to the definition;
            // a collection definition is expected to report an empty schema version.
            if (definition.equals(property.getContainer())) {
                formattedContent.add(indent(String.format("Assert.assertEquals(item.getRedfishNamespace(), \"%1$s\");",
                        definition.getNamespace().getName()), depth));
                formattedContent.add(indent(String.format("Assert.assertEquals(item.getRedfishSchemaVersion(), \"%1$s\");",
                        definition.isCollectionDefinition() ? "" : definition.getNamespace().getVersion()), depth));
                formattedContent.add(indent(String.format("Assert.assertEquals(item.getRedfishType(), \"%1$s\");",
                        definition.getName()), depth));

                formattedContent.add(indent(String.format("final %1$s item2 = new %1$s();", paramType), depth));
                formattedContent.add(indent("item2.setOdataId(\"item2\");", depth));
                formattedContent.add(indent(String.format("final %1$s item3 = new %1$s();", paramType), depth));
            } else {
                // Nested holders of @odata.id are expected to offer a constructor that takes the
                // id, while the top-level resource receives it through setOdataId.
                formattedContent.add(indent(String.format("final %1$s item2 = new %1$s(\"item2\");", paramType), depth));
                formattedContent.add(indent(String.format("final %1$s item3 = new %1$s();", paramType), depth));
            }
            formattedContent.add(indent("Assert.assertEquals(item, item);", depth));
            formattedContent.add(indent("Assert.assertEquals(item.hashCode(), item.hashCode());", depth));
            formattedContent.add(indent("Assert.assertEquals(item.compareTo(item), 0);", depth));
            formattedContent.add(indent("Assert.assertTrue(item.equals(item));", depth));
            formattedContent.add(indent("Assert.assertEquals(item.toString(), \"item\");", depth));
            formattedContent.add(indent("Assert.assertEquals(item.toString(), item.getOdataId());", depth));
            formattedContent.add(indent("Assert.assertTrue(item3.equals(item3));", depth));
            formattedContent.add(indent("Assert.assertEquals(item3.compareTo(item3), 0);", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item, item2);", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item.hashCode(), item2.hashCode());", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item.hashCode(), item3.hashCode());", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item.compareTo(item2), 0);", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item.compareTo(item3), 0);", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item3.compareTo(item), 0);", depth));
            formattedContent.add(indent("Assert.assertFalse(item.equals(item2));", depth));
            formattedContent.add(indent("Assert.assertFalse(item.equals(item3));", depth));
            formattedContent.add(indent("Assert.assertFalse(item3.equals(item));", depth));
            // Comparisons with null and with a foreign type must be unequal, and compareTo(null)
            // must return a non-zero value instead of throwing.
            formattedContent.add(indent("Assert.assertNotEquals(item, null);", depth));
            formattedContent.add(indent("Assert.assertFalse(item.equals(null));", depth));
            formattedContent.add(indent("Assert.assertFalse(item.equals(\"\"));", depth));
            formattedContent.add(indent("Assert.assertNotEquals(item.compareTo(null), 0);", depth));
            formattedContent.add(indent("Assert.assertNotEquals(null, item);", depth));
        }
        // Emits a blank line separating the setup from the value checks.
        formattedContent.add(indent("", depth));
        // Array properties get a test of their collection API; all other properties get a getter
        // and setter round trip.
        if (property.isArray()) {
            String singularPropertyName = makeSingular(propertyName);
            String hasMethodName = convertToMethodName(propertyName, "has", null);
            String containsMethodName = convertToMethodName(singularPropertyName, "contains", null);
            String addMethodName = convertToMethodName(singularPropertyName, "add", null);
            String addAllMethodName = convertToMethodName(propertyName, "addAll", null);
            String removeMethodName = convertToMethodName(singularPropertyName, "remove", null);
            String clearMethodName = convertToMethodName(propertyName, "clear", null);
            String sizeMethodName = convertToMethodName(propertyName, null, "Size");
            String iteratorMethodName = convertToMethodName(propertyName, null, "Iterator");
            String odataCountMethodName = convertToMethodName(propertyName, "get", "OdataCount");
            // Replaces only the first "Collection", so "Collection<Foo>" yields "new
            // ArrayList<Foo>()" while the declared variable type stays Collection.
            String createdCollection = String.format("new %1$s()",
                    StringUtils.replaceOnce(checkParamType, "Collection", "ArrayList"));
            String createdItem;
            // Sample element by kind. Referenced and other complex types are instantiated, an enum
            // uses its first filtered key converted to a constant name, and a primitive uses the
            // default literal for its Redfish type. An enum with no filtered items makes
            // orElseThrow fail during generation with NoSuchElementException.
            if (property instanceof ReferencingProperty) {
                createdItem = String.format("new %1$s()", StringUtils.remove(checkParamSingleType, "? extends "));
            } else if (property instanceof EnumProperty) {
                createdItem = convertToConstantName(((EnumProperty) propertyInfo).getFilteredEnumItems().keySet()
                        .stream().findFirst().orElseThrow());
            } else if (property instanceof PrimitiveProperty) {
                createdItem = getDefaultValueForRedfishType(((PrimitiveProperty) propertyInfo).getType());
            } else {
                createdItem = String.format("new %1$s()", checkParamSingleType);
            }
            formattedContent
                    .add(indent(String.format("final %1$s createdCollection = %2$s;", checkParamType, createdCollection),
                            depth));
            formattedContent.add(indent(String.format("final %1$s createdItem = %2$s;", checkParamSingleType, createdItem),
                    depth));
            addImportItem("java.util.Collection", importItems);
            addImportItem("java.util.ArrayList", importItems);
            formattedContent.add(indent("", depth));
            // The generated sequence starts empty, adds and removes one item, adds a one-element
            // collection, iterates to find the item and finally clears. Each step checks has, size
            // and contains.
            formattedContent.add(indent(String.format("Assert.assertFalse(%1$s.%2$s());", ITEM, hasMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), 0);", ITEM, sizeMethodName), depth));
            // The check that size equals OdataCount is emitted unless the property's container is
            // a ReferencingActionProperty; the same condition guards every later repetition of
            // that check.
            if (!(property.getContainer() instanceof ReferencingActionProperty)) {
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", ITEM, sizeMethodName, odataCountMethodName), depth));
            }
            formattedContent.add(
                    indent(String.format("Assert.assertFalse(%1$s.%2$s(createdItem));", ITEM, containsMethodName),
                            depth));
            formattedContent.add(indent("", depth));
            formattedContent.add(indent(String.format("%1$s.%2$s(createdItem);", ITEM, addMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertTrue(%1$s.%2$s());", ITEM, hasMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), 1);", ITEM, sizeMethodName), depth));
            if (!(property.getContainer() instanceof ReferencingActionProperty)) {
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", ITEM, sizeMethodName, odataCountMethodName), depth));
            }
            formattedContent.add(
                    indent(String.format("Assert.assertTrue(%1$s.%2$s(createdItem));", ITEM, containsMethodName), depth));
            formattedContent.add(indent("", depth));
            formattedContent.add(indent(String.format("%1$s.%2$s(createdItem);", ITEM, removeMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertFalse(%1$s.%2$s());", ITEM, hasMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), 0);", ITEM, sizeMethodName), depth));
            if (!(property.getContainer() instanceof ReferencingActionProperty)) {
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", ITEM, sizeMethodName, odataCountMethodName), depth));
            }
            formattedContent.add(
                    indent(String.format("Assert.assertFalse(%1$s.%2$s(createdItem));", ITEM, containsMethodName), depth));
            formattedContent.add(indent("", depth));
            // The collection is filled just before addAll, and remove has already emptied the
            // property, so the expected size is 1 again rather than 2.
            formattedContent.add(indent("createdCollection.add(createdItem);", depth));
            formattedContent.add(indent(String.format("%1$s.%2$s(createdCollection);", ITEM, addAllMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertTrue(%1$s.%2$s());", ITEM, hasMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), 1);", ITEM, sizeMethodName), depth));
            if (!(property.getContainer() instanceof ReferencingActionProperty)) {
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", ITEM, sizeMethodName, odataCountMethodName), depth));
            }
            formattedContent.add(
                    indent(String.format("Assert.assertTrue(%1$s.%2$s(createdItem));", ITEM, containsMethodName), depth));
            formattedContent.add(indent("", depth));
            // The iterator must yield createdItem; the comparison uses Objects.equals so a null
            // element does not throw.
            formattedContent.add(
                    indent(String.format("Iterator<?> iterator = %1$s.%2$s();", ITEM, iteratorMethodName), depth));
            importItems.add("java.util.Iterator");
            formattedContent.add(indent("Assert.assertNotNull(iterator);", depth));
            formattedContent.add(indent("boolean containsCreatedItem = false;", depth));
            // Post-increment prints the loop header at the current level and indents its body.
            // Each increment is undone by the --depth before its closing brace, which leaves depth
            // at 2 after the loop.
            formattedContent.add(indent("while (iterator.hasNext()) {", depth++));
            formattedContent.add(indent("if (Objects.equals(createdItem, iterator.next())) {", depth++));
            importItems.add("java.util.Objects");
            formattedContent.add(indent("containsCreatedItem = true;", depth));
            formattedContent.add(indent("break;", depth));
            formattedContent.add(indent("}", --depth));
            formattedContent.add(indent("}", --depth));
            formattedContent.add(indent("Assert.assertTrue(containsCreatedItem);", depth));
            formattedContent.add(indent("", depth));
            // clear must empty the property again, so the test ends in the same state it started
            // from.
            formattedContent.add(indent(String.format("%1$s.%2$s();", ITEM, clearMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertFalse(%1$s.%2$s());", ITEM, hasMethodName), depth));
            formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), 0);", ITEM, sizeMethodName), depth));
            if (!(property.getContainer() instanceof ReferencingActionProperty)) {
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), %1$s.%3$s());", ITEM, sizeMethodName, odataCountMethodName), depth));
            }
            formattedContent.add(
                    indent(String.format("Assert.assertFalse(%1$s.%2$s(createdItem));", ITEM, containsMethodName), depth));
        } else {
            String setMethodName = convertToMethodName(propertyName, "set", null);
            formattedContent
                    .add(indent(String.format("final %1$s originalValue = %2$s.%3$s();", checkParamType, ITEM, getMethodName),
                            depth));
            if (StringUtils.endsWith(propertyName, "@odata.count")) {
                String sizeMethodName = convertToMethodName(
                        StringUtils.removeEnd(propertyName, "@odata.count"), null, "Size");
                formattedContent.add(
                        indent(String.format("Assert.assertEquals(%1$s.%2$s(), originalValue);", ITEM, sizeMethodName), depth));
            } else {
                String createdValue;
                // Sample value by kind, as in the array case, except that enum values are
                // qualified with their type, giving the form Type.CONSTANT.
                if (property instanceof ReferencingProperty) {
                    createdValue = String.format("new %1$s()", StringUtils.remove(checkParamType, "? extends "));
                } else if (property instanceof EnumProperty) {
                    // Enum tests also check the enum class itself: a round trip by serialized
                    // name, null on a null lookup, and IllegalArgumentException for an unknown
                    // name.
                    Set<String> enumKeys = ((EnumProperty) propertyInfo).getFilteredEnumItems().keySet();
                    String enumItemName = convertToConstantName(
                            enumKeys.stream().findFirst().orElseThrow());
                    createdValue = String.format("%1$s.%2$s", checkParamType, enumItemName);
                    formattedContent
                            .add(indent(String.format("Assert.assertEquals(%1$s.getSerializedName(), %1$s.toString());",
                                    createdValue), depth));
                    formattedContent.add(indent(String.format(
                            "Assert.assertEquals(%1$s.getBySerializedName(%2$s.getSerializedName()), %2$s);",
                            checkParamType, createdValue), depth));
                    formattedContent.add(indent(String.format("Assert.assertNull(%1$s.getBySerializedName(null));",
                            checkParamType), depth));
                    formattedContent.add(indent(String.format(
                            "Assert.assertThrows(IllegalArgumentException.class, () -> { %1$s.getBySerializedName(\"ThisIsAnInvalidValue\"); });",
                            checkParamType), depth));
                    formattedContent.add(indent("", depth));
                    formattedContent.add(
                            indent(String.format("Assert.assertNotNull(%1$s.%2$sAllowableValues());", ITEM, getMethodName), depth));
                    // The allowable-values collection must hold exactly as many entries as there
                    // are filtered keys, and each key must be found through its serialized name.
                    formattedContent.add(indent(String.format(
                            "Assert.assertEquals(%1$s.%2$sAllowableValues().size(), %3$d);", ITEM, getMethodName,
                            enumKeys.size()), depth));
                    for (String enumKey : enumKeys) {
                        formattedContent.add(indent(String.format(
                                "Assert.assertTrue(%1$s.%2$sAllowableValues().contains(%3$s.getBySerializedName(\"%4$s\")));",
                                ITEM, getMethodName, checkParamType, enumKey), depth));
                    }

                    formattedContent.add(indent("", depth));
                } else if (property instanceof PrimitiveProperty) {
                    createdValue = getDefaultValueForRedfishType(((PrimitiveProperty) propertyInfo).getType());
                } else {
                    createdValue = String.format("new %1$s()", StringUtils.remove(checkParamType, "? extends "));
                }
                formattedContent
                        .add(indent(String.format("final %1$s createdValue = %2$s;", checkParamType, createdValue), depth));
                formattedContent.add(indent("", depth));
                // Setting the created value and then restoring the original checks the setter both
                // ways and leaves item as it was.
                formattedContent.add(indent(String.format("%1$s.%2$s(createdValue);", ITEM, setMethodName), depth));
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), createdValue);", ITEM, getMethodName), depth));
                formattedContent.add(indent("", depth));
                formattedContent.add(indent(String.format("%1$s.%2$s(originalValue);", ITEM, setMethodName), depth));
                formattedContent.add(indent(String.format("Assert.assertEquals(%1$s.%2$s(), originalValue);", ITEM, getMethodName), depth));
            }
        }
        // Depth falls back from 2 to 1, which closes the test method at member level.
        formattedContent.add(indent("}", --depth));
        return formattedContent;
    }

    /**
     * Emits a test that counts the elements yielded by iterator() and by membersIterator() on a
     * freshly constructed resource and expects the two counts to match. No element is added first,
     * so only the default state is compared.
     */
    protected List<String> formatResourceCollectionIterateMethod(ComplexDefinition definition, String paramType,
            String paramName, SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();
        int depth = 1;
        formattedContent.add("");
        formattedContent.add(indent("@Test", depth));
        formattedContent.add(indent("public void testIterator() {", depth));
        formattedContent.add(indent(String.format("final %1$s item = new %1$s();", paramType), ++depth));
        formattedContent.add(indent("", depth));
        formattedContent.add(indent("final Iterator<?> iterator = item.iterator();", depth));
        importItems.add("java.util.Iterator");
        formattedContent.add(indent("Assert.assertNotNull(iterator);", depth));
        formattedContent.add(indent("int iteratorSize = 0;", depth));
        formattedContent.add(indent("while (iterator.hasNext()) {", depth++));
        formattedContent.add(indent("iterator.next();", depth));
        formattedContent.add(indent("iteratorSize++;", depth));
        formattedContent.add(indent("}", --depth));
        formattedContent.add(indent("final Iterator<?> membersIterator = item.membersIterator();", depth));
        importItems.add("java.util.Iterator");
        formattedContent.add(indent("Assert.assertNotNull(membersIterator);", depth));
        formattedContent.add(indent("int membersIteratorSize = 0;", depth));
        formattedContent.add(indent("while (membersIterator.hasNext()) {", depth++));
        formattedContent.add(indent("membersIterator.next();", depth));
        formattedContent.add(indent("membersIteratorSize++;", depth));
        formattedContent.add(indent("}", --depth));
        formattedContent.add(indent("Assert.assertEquals(iteratorSize, membersIteratorSize);", depth));
        formattedContent.add(indent("}", --depth));
        return formattedContent;
    }

    /**
     * Combines the method postfix with the property name of the property.
     *
     * @param methodPostfix The current method postfix.
     * @param property The property to take into account for merging.
     * @return Returns a new method postfix based on both inputs.
     */
    protected String mergeToMethodPostfix(final String methodPostfix, final Property property) {
        // The running postfix is passed as the prefix to convertToMethodName, so each recursion
        // level places the property name after the names of the enclosing properties.
        return convertToMethodName(property.getName(), methodPostfix, null);
    }

    protected boolean skipProperty(final Property property) {
        if (property.getState().equals(PropertyState.REMOVED)) {
            return true;
        }
        IPropertyContainer container = property.getContainer();
        String containerName = container.getName();
        String propertyName = property.getName();
        if ("Error".equals(containerName)) {
            if (propertyName.equals("@odata.context")
                    || propertyName.equals("@odata.id")
                    || propertyName.equals("@odata.type")) {
                return true;
            }
        } else if (containerName.equals("@Message.ExtendedInfo")) {
            if (propertyName.equals("Oem")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file name gets the same conversion and suffix as the class name in formatClass, so each
     * test class lands in a file of its own name.
     */
    @Override
    protected String adaptFileName(final String fileName) {
        return convertToResourceClassName(fileName) + CLASS_POSTFIX;
    }
}
