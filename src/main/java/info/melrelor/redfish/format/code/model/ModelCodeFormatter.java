/*
 * Turns Redfish ComplexDefinitions into Java model source, one list of text lines per class.
 * populateDefinitionsQueue adds fixed base definitions to the inherited queue: OdataReference
 * (renamed from idRef), Action, Resource, ResourceCollection, and OdataResource, a renamed clone
 * of Resource. processDefinitionsQueue drains that queue, and formatClass builds each class.
 * formatClass picks a header by definition name, then appends fields, a constructor, accessors,
 * any extra methods, and finally the nested classes and enums. formatFields fills shared maps and
 * lists that formatConstructor and the nested-type loops read later, so fields must always be
 * formatted first. skipProperty applies the same filter to fields and to accessors.
 */
package info.melrelor.redfish.format.code.model;

import com.google.gson.internal.LinkedTreeMap;

import info.melrelor.redfish.format.IFormatter;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.CodeFormatter;
import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.Version;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The Class ModelCodeFormatter for generating java source code from Redfish definitions.
 */
public class ModelCodeFormatter extends CodeFormatter implements IFormatter {
   /**
    * Instantiates the code class file formatter with the given base package to use and the appropriate default
    * package name settings for this subclass.
    *
    * @param basePackage the package containing all subpackages with generated classes
    * @param mapper the mapping to use for normalizing property and type names
    */
   public ModelCodeFormatter(final String basePackage, final ClassMapper mapper) {
      // The base constructor keeps the base package and the name mapper. Java requires this call
      // to come before the field assignment below.
      super(basePackage, mapper);
      // Generated classes go to the inherited modelPackage; the base class uses outputPackage when
      // it writes files.
      outputPackage = modelPackage;
   }

   /*
    * (non-Javadoc)
    *
    * @see CodeFormatter#populateDefinitionsQueue()
    */
   @Override
   protected void populateDefinitionsQueue() {
      // The inherited definitions are queued first, and the fixed base types below are appended
      // after them.
      super.populateDefinitionsQueue();

      // The definition looked up for idRef is renamed on the returned object. formatClass,
      // formatConstructor and skipProperty then see the name OdataReference, which their special
      // cases test for.
      ComplexDefinition odataReferenceDefinition = lookupDefintion(new SchemaName("Odata"), "idRef");
      odataReferenceDefinition.setName("OdataReference");
      addToDefinitionsQueue(odataReferenceDefinition);

      // Action keeps its schema name. formatClass and adaptFileName force both the class name and
      // the file name to be exactly "Action".
      ComplexDefinition actionDefinition = lookupDefintion(new SchemaName("Odata"), "Action");
      addToDefinitionsQueue(actionDefinition);

      // Resource is queued as its own class. formatClass makes it extend OdataResource, and other
      // entity classes extend it.
      ComplexDefinition resourceDefinition = lookupDefintion(new SchemaName("Resource"), "Resource");
      addToDefinitionsQueue(resourceDefinition);

      ComplexDefinition resourceCollectionDefinition = lookupDefintion(new SchemaName("Resource"), "ResourceCollection");
      addToDefinitionsQueue(resourceCollectionDefinition);

      ComplexDefinition odataResourceDefinition;
      try {
         // A clone gives a second definition with Resource's content under a new name. The rules
         // keyed on "OdataResource" in formatClass and formatConstructor then apply to it, while
         // the original stays "Resource".
         odataResourceDefinition = resourceDefinition.clone();
         odataResourceDefinition.setName("OdataResource");
         addToDefinitionsQueue(odataResourceDefinition);
      }
      catch (CloneNotSupportedException e) {
         // The checked CloneNotSupportedException is wrapped unchecked because this override
         // declares no exceptions, so a failed clone stops generation.
         throw new RuntimeException(e);
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see CodeFormatter#processDefinitionsQueue()
    */
   @Override
   protected void processDefinitionsQueue() {
      // The loop drains the inherited queue completely, so every queued definition, including the
      // base types added above, is formatted once per call.
      while (!definitions.isEmpty()) {
         ComplexDefinition definition = definitions.poll();
         // poll returns null on an empty queue. The null check guards the body even though the
         // loop condition has already tested for emptiness.
         if (definition != null) {
            // The file name comes from getFileName plus the extension. The class name passed down
            // comes from convertToResourceClassName, which formatClass may still override for
            // Action.
            formatAndAddOutputFile(definition, this.getFileName(definition) + getFileExtension(),
               convertToResourceClassName(definition.getName()));
         }
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see CodeFormatter#formatClass(ComplexDefinition, java.lang.String, java.util.SortedSet)
    */
   @Override
   protected List<String> formatClass(final ComplexDefinition definition,
      String className,
      final SortedSet<String> importItems) {
      // Every line of the generated class collects here in output order, starting with the class
      // comment and ending with the closing brace.
      List<String> formattedClass = new ArrayList<>();

      // Gson's LinkedTreeMap iterates in insertion order and keeps one value per key. A nested
      // type found twice is therefore emitted once, in the order it was first met.
      // formatConstructor uses each key as the class name to instantiate.
      Map<String, Property> nestedProperties = new LinkedTreeMap<>();
      Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
      // These lists record array properties and enum properties while fields are formatted. The
      // constructor later initializes their collections and allowable-values arrays.
      List<Property> collectionProperties = new ArrayList<>();
      List<Property> enumProperties = new ArrayList<>();

      // Without a description, the definition name becomes the class comment.
      String description = (definition.getDescription() != null) ? definition.getDescription() : definition.getName();
      formattedClass.addAll(formatAsComment(description, 0));

      // Exactly one branch sets the header text that follows "public class". The name tests come
      // before the collection test, so ResourceCollection itself never reaches the collection
      // branch.
      String classToken = null;
      if (definition.getName().equals("Resource")) {
         // Resource sits between OdataResource and all ordinary entity classes.
         classToken = String.format("%1$s extends %2$s", className, "OdataResource");
      }
      else if (definition.getName().equals("ResourceCollection")) {
         // With className C, the header reads "C<R extends Resource> extends OdataResource
         // implements Iterable<OdataReference<? extends R>>". Iterating a collection therefore
         // yields references typed by the member resource.
         classToken = String.format("%1$s<R extends %2$s> extends %3$s implements Iterable<%4$s<? extends R>>",
            className,
            "Resource",
            "OdataResource",
            "OdataReference");
         // The Iterator import is required by the iterator() method that
         // formatResourceCollectionMethods generates for this class.
         importItems.add("java.util.Iterator");
      }
      else if (definition.getName().equals("OdataResource")) {
         // OdataResource is the root class and is Comparable to itself. The compareTo, equals and
         // hashCode bodies come from formatOdataResourceMethods.
         classToken = String.format("%1$s implements Comparable<%1$s>", className);
      }
      else if (definition.getName().equals("OdataReference")) {
         // With className C, the header reads "C<O extends OdataResource> implements
         // Comparable<OdataReference<O>>". The type parameter records which resource the reference
         // points to.
         classToken = String.format("%1$s<O extends %2$s> implements Comparable<%3$s<O>>",
            className,
            "OdataResource",
            "OdataReference");
      }
      else if (definition.getName().equals("Error")) {
         // Error gets a plain class header with no superclass.
         classToken = className;
      }
      else if (definition.getName().equals("Action")) {
         // className is overwritten here as well, so the constructor that formatConstructor emits
         // is named Action and matches the header.
         className = "Action";
         classToken = "Action";
      }
      else if (definition.isCollectionDefinition()) {
         // For a collection whose converted name is XCollection, removeEnd yields X, giving
         // "className extends ResourceCollection<X>". A name without that suffix is used unchanged
         // as the type argument.
         String resourceClassName = StringUtils.removeEnd(convertToResourceClassName(definition.getName()),
            "Collection");
         classToken = String.format("%1$s extends %2$s<%3$s>", className, "ResourceCollection", resourceClassName);
      }
      else {
         // Any other definition is treated as an ordinary resource extending Resource.
         classToken = String.format("%1$s extends %2$s", className, "Resource");
      }

      // Every top-level class gets this annotation. Its import goes through addImportItem, while
      // the other imports in this class are added to importItems directly.
      formattedClass.add(
         "@SuppressFBWarnings(value = \"EQ_DOESNT_OVERRIDE_EQUALS\", justification = \"It is enough to compare the IDs.\")");
      addImportItem("edu.umd.cs.findbugs.annotations.SuppressFBWarnings", importItems);
      // The header is followed by the fields, constructor, accessors and nested types; the
      // matching closing brace is added at the very end.
      formattedClass.add(String.format("public class %1$s {", classToken));

      // Extra methods are collected here but appended only after the accessors, so their place in
      // the output does not depend on when they were built.
      List<String> formattedAdditionalMethods = new ArrayList<>();
      // For ResourceCollection, two properties are put into the definition before formatFields
      // runs. They then get fields, constructor setup and accessors like schema properties.
      if (definition.getName().equals("ResourceCollection")) {
         // The synthetic count property is read-only Int32. Because its name ends with
         // "@odata.count", formatAssessorPair gives it a getter but no setter.
         PrimitiveProperty membersCountProperty = new PrimitiveProperty(null);
         membersCountProperty.setName("Members@odata.count");
         membersCountProperty.setReadonly(true);
         membersCountProperty.setType(OdataType.INT32);
         membersCountProperty.setContainer(definition);
         // put mutates the shared definition under the property name, so running this again
         // replaces the entry instead of adding a duplicate.
         definition.put(membersCountProperty.getName(), membersCountProperty);

         // Members is marked as an array, so formatField makes it final and records it for
         // ArrayList initialization. It also gets the full set of collection accessors.
         ReferencingProperty membersProperty = new ReferencingProperty(null);
         membersProperty.setName("Members");
         membersProperty.setReadonly(true);
         membersProperty.setArray(true);
         membersProperty.setContainer(definition);
         ComplexDefinition referenceDummy = new ComplexDefinition(null);
         referenceDummy.put("@odata.id", membersProperty);
         membersProperty.setReferencedDefinition(referenceDummy);
         definition.put(membersProperty.getName(), membersProperty);

         // The iterator() body refers to the Members field, so Members must already be in the
         // definition at this point.
         formattedAdditionalMethods.addAll(formatResourceCollectionMethods(definition, 1));
      }
      else if (definition.getName().equals("OdataResource")) {
         // OdataResource alone declares the three schema-identity fields. formatConstructor
         // assigns them in every entity subclass's constructor.
         formattedClass.add("");
         formattedClass
            .addAll(formatAsComment("The namespace of this Redfish schema definition.",
               1));
         // transient keeps Gson from reading or writing these fields, so the values set by
         // constructors never appear in JSON.
         formattedClass.add(indent(String.format("protected transient String %1$s;", "redfishNamespace"), 1));

         formattedClass.add("");
         formattedClass
            .addAll(formatAsComment("The version of this Redfish schema definition.",
               1));
         formattedClass.add(indent(String.format("protected transient String %1$s;", "redfishSchemaVersion"), 1));

         formattedClass.add("");
         formattedClass.addAll(formatAsComment("The type of this Redfish schema definition.",
            1));
         formattedClass.add(indent(String.format("protected transient String %1$s;", "redfishType"), 1));

         // The getters, toString, hashCode, equals and compareTo for OdataResource are built here
         // and appended after the accessors.
         formattedAdditionalMethods.addAll(formatOdataResourceMethods(definition, 1));
      }
      else if (definition.getName().equals("OdataReference")) {
         // OdataReference gets equal, hash and order methods based on its odataId.
         formattedAdditionalMethods.addAll(formatOdataReferenceMethods(definition, 1));
      }

      // formatFields must run before formatConstructor because it fills nestedProperties,
      // nestedEnums, collectionProperties and enumProperties, which the constructor reads.
      List<String> formattedFields = formatFields(definition,
         1,
         importItems,
         nestedProperties,
         nestedEnums,
         collectionProperties,
         enumProperties);
      formattedClass.addAll(formattedFields);

      // The constructor receives the possibly overridden className, so for Action it is named
      // Action.
      List<String> formattedConstructor = formatConstructor(definition,
         className,
         1,
         importItems,
         nestedProperties,
         collectionProperties,
         enumProperties);
      formattedClass.addAll(formattedConstructor);

      // Accessors re-run skipProperty over the same container, so each generated field has its
      // getter, setter or collection methods.
      List<String> formattedAssessors = formatAssessors(definition, 1, importItems);
      formattedClass.addAll(formattedAssessors);

      formattedClass.addAll(formattedAdditionalMethods);

      // Nested classes come after all methods at depth 1. Each may recurse and emit its own nested
      // types inside itself.
      for (Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet()) {
         formattedClass.addAll(formatNestedClass(nestedPropertyEntry.getValue(), 1, importItems));
      }

      // Nested enums follow the nested classes, in the order formatFields first recorded them.
      for (Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet()) {
         formattedClass.addAll(formatNestedEnum(nestedEnumEntry.getValue(), 1));
      }

      formattedClass.add("}");

      return formattedClass;
   }

   /**
    * Formats the atomic nested class definitions.
    *
    * @param property the property describing the class
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatNestedClass(final Property property,
      final int depth,
      final SortedSet<String> importItems) {
      // Fresh collections for each nested class keep its own nested types and constructor setup
      // separate from the enclosing class.
      Map<String, Property> nestedProperties = new LinkedTreeMap<>();
      Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
      List<Property> collectionProperties = new ArrayList<>();
      List<Property> enumProperties = new ArrayList<>();

      List<String> formattedClass = new ArrayList<>();

      // The cast assumes the property info is a ComplexProperty; any other kind throws
      // ClassCastException here.
      ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();

      String className = propertyInfo.getName();
      // The type definition name is preferred over the property info name, except when the info
      // name equals the literal tested here or no type definition exists.
      if (!"EID_47597".equals(className) && property.getTypeDefinition() != null) {
         className = property.getTypeDefinition().getName();
      }
      className = convertToClassName(className);

      formattedClass.add("");

      String description = (propertyInfo.getDescription() != null) ? propertyInfo.getDescription()
         : propertyInfo.getName();
      formattedClass.addAll(formatAsComment(description, depth));

      String classToken = className;
      // A nested class for an action extends the generated Action class.
      if (property instanceof ReferencingActionProperty) {
         classToken = String.format("%1$s extends %2$s", className, "Action");
      }
      // Nested classes are static, so the enclosing class's constructor can create them with a
      // plain "new".
      formattedClass.add(indent(String.format("public static class %1$s {", classToken), depth));

      // Fields come from the property info itself, one indentation level deeper than the class
      // header.
      List<String> formattedFields = formatFields(propertyInfo,
         depth + 1,
         importItems,
         nestedProperties,
         nestedEnums,
         collectionProperties,
         enumProperties);
      formattedClass.addAll(formattedFields);

      List<String> formattedConstructor = formatConstructor(propertyInfo,
         className,
         depth + 1,
         importItems,
         nestedProperties,
         collectionProperties,
         enumProperties);
      formattedClass.addAll(formattedConstructor);

      List<String> formattedAssessors = formatAssessors(propertyInfo, depth + 1, importItems);
      formattedClass.addAll(formattedAssessors);

      // Action classes also get a nested Parameters class after their accessors, describing the
      // parameters held by the action property.
      if (property instanceof ReferencingActionProperty) {
         List<String> formattedActionFields = formatActionParameters((ReferencingActionProperty) property,
            depth + 1,
            importItems);
         formattedClass.addAll(formattedActionFields);
      }

      // The recursion goes one level deeper, so types nested in this class are declared inside it.
      for (Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet()) {
         formattedClass.addAll(formatNestedClass(nestedPropertyEntry.getValue(), depth + 1, importItems));
      }

      for (Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet()) {
         formattedClass.addAll(formatNestedEnum(nestedEnumEntry.getValue(), depth + 1));
      }

      formattedClass.add(indent("}", depth));

      return formattedClass;
   }

   /**
    * Formats the atomic nested enumeration definitions.
    *
    * @param property the property describing the enumeration
    * @param depth the additional indentation to use
    * @return the list of formatted source code lines
    */
   protected List<String> formatNestedEnum(final EnumProperty property,
      final int depth) {
      // A LinkedList is used so pollLast can rewrite the final constant line after the loop.
      LinkedList<String> formattedEnum = new LinkedList<>();

      // The enum class name comes from the referenced definition, not the property, so properties
      // sharing one enum definition share its name.
      String enumName = property.getReferencedDefinition().getName();
      String enumClassName = convertToClassName(enumName);
      String enumDescription = (property.getDescription() != null) ? property.getDescription() : property.getName();

      formattedEnum.add("");
      formattedEnum.addAll(formatAsComment(enumDescription, depth));

      formattedEnum.add(indent(String.format("public enum %1$s {", enumClassName), depth));

      // Only filtered enum items become constants; each gets a blank line, a comment, a
      // @SerializedName and a constant carrying its raw string.
      for (Map.Entry<String, EnumDescription> enumEntry : property.getFilteredEnumItems().entrySet()) {
         formattedEnum.add("");
         String enumItemDescription = (enumEntry.getValue().getDescription() != null) ? enumEntry.getValue()
            .getDescription() : enumEntry.getKey();
         formattedEnum.addAll(formatAsComment(enumItemDescription, depth + 1));
         // @SerializedName lets Gson map the raw JSON string to the constant even when the
         // constant name differs.
         formattedEnum.add(indent(String.format("@SerializedName(\"%1$s\")", enumEntry.getKey()), depth + 1));
         formattedEnum
            .add(
               indent(
                  String.format("%1$s(\"%2$s\"),", convertToConstantName(enumEntry.getKey()), enumEntry.getKey()),
                  depth + 1));
      }
      // The trailing comma of the last line is replaced by a semicolon. With no items, the polled
      // line is the enum header itself, which becomes "public enum X {;", a valid enum with no
      // constants.
      formattedEnum.add(StringUtils.removeEnd(formattedEnum.pollLast(), ",") + ";");

      // indent on an empty string yields a blank separator line at the member indentation.
      formattedEnum.add(indent("", depth + 1));
      formattedEnum.addAll(formatAsComment("The serialized name of the enum item.", depth + 1));
      formattedEnum.add(indent("private final String serializedName;", depth + 1));

      formattedEnum.add(indent("", depth + 1));
      formattedEnum.addAll(formatAsComment("The constructor setting the serialized name of the enum item.", depth + 1));
      formattedEnum.add(indent(String.format("private %1$s(final String serializedName) {", enumClassName), depth + 1));
      formattedEnum.add(indent("this.serializedName = serializedName;", depth + 2));
      formattedEnum.add(indent("}", depth + 1));

      formattedEnum.add(indent("", depth + 1));
      formattedEnum.addAll(formatAsComment("@return the serialized name of the enum item", depth + 1));
      formattedEnum.add(indent("public String getSerializedName() {", depth + 1));
      formattedEnum.add(indent("return serializedName;", depth + 2));
      formattedEnum.add(indent("}", depth + 1));

      formattedEnum.add(indent("", depth + 1));
      formattedEnum.addAll(formatAsComment("@return the serialized name of the enum item", depth + 1));
      formattedEnum.add(indent("@Override", depth + 1));
      formattedEnum.add(indent("public String toString() {", depth + 1));
      formattedEnum.add(indent("return serializedName;", depth + 2));
      formattedEnum.add(indent("}", depth + 1));

      // The loop variable in getBySerializedName is named after the enum, in member-name form.
      String enumVarName = convertToMemberName(enumName);
      List<String> comment = new ArrayList<String>();
      comment.add(String.format("Gets the %1$s by its serialized name", enumClassName));
      comment.add("");
      comment.add(String.format("@param serializedName the serialized name of the %1$s to get", enumClassName));
      comment.add("");
      comment.add(String.format("@return the %1$s with the given serialized name", enumClassName));
      formattedEnum.add(indent("", depth + 1));
      formattedEnum.addAll(formatAsComment(comment, depth + 1));
      formattedEnum
         .add(indent(
            String.format("public static %1$s getBySerializedName(final String serializedName) {", enumClassName),
            depth + 1));
      // The generated lookup returns null for null input and scans values() linearly. A string
      // with no match throws IllegalArgumentException naming the enum.
      formattedEnum.add(indent("if (serializedName == null) {", depth + 2));
      formattedEnum.add(indent("return null;", depth + 3));
      formattedEnum.add(indent("}", depth + 2));
      formattedEnum.add(indent(String.format("for (%1$s %2$s : %1$s.values()) {", enumClassName, enumVarName),
         depth + 2));
      formattedEnum.add(indent(String.format("if (%1$s.getSerializedName().equals(serializedName)) {", enumVarName),
         depth + 3));
      formattedEnum.add(indent(String.format("return %1$s;", enumVarName), depth + 4));
      formattedEnum.add(indent("}", depth + 3));
      formattedEnum.add(indent("}", depth + 2));
      formattedEnum.add(indent(
         String.format("throw new IllegalArgumentException(\"No enum constant %1$s.\" + serializedName);", enumClassName),
         depth + 2));
      formattedEnum.add(indent("}", depth + 1));

      formattedEnum.add(indent("}", depth));

      return formattedEnum;
   }

   /**
    * Formats the nested class definitions for an action using the Parameters nested type.
    *
    * @param property the property describing the action
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatActionParameters(final ReferencingActionProperty property,
      final int depth,
      final SortedSet<String> importItems) {
      // These collections are separate from the action class's own, so types nested in the
      // parameters are declared inside Parameters.
      Map<String, Property> nestedProperties = new LinkedTreeMap<>();
      Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
      List<Property> collectionProperties = new ArrayList<>();
      List<Property> enumProperties = new ArrayList<>();

      List<String> formattedActionParameters = new ArrayList<>();

      formattedActionParameters.add("");

      // The comment quotes the action property's name, and the class is always named Parameters,
      // so each action class has exactly one such type.
      String description = String.format("Parameters for Action '%1$s'", property.getName());
      formattedActionParameters.addAll(formatAsComment(description, depth));

      formattedActionParameters.add(indent("public static class Parameters {", depth));

      // The action property is itself the property container here; its entries are the action
      // parameters.
      List<String> formattedFields = formatFields(property,
         depth + 1,
         importItems,
         nestedProperties,
         nestedEnums,
         collectionProperties,
         enumProperties);
      formattedActionParameters.addAll(formattedFields);

      // Passing the literal "Parameters" names the constructor after the nested class.
      List<String> formattedConstructor = formatConstructor(property,
         "Parameters",
         depth + 1,
         importItems,
         nestedProperties,
         collectionProperties,
         enumProperties);
      formattedActionParameters.addAll(formattedConstructor);

      // Accessors use the same container, so each parameter field gets its getter and setter.
      List<String> formattedAssessors = formatAssessors(property, depth + 1, importItems);
      formattedActionParameters.addAll(formattedAssessors);

      for (Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet()) {
         formattedActionParameters.addAll(formatNestedClass(nestedPropertyEntry.getValue(), depth + 1, importItems));
      }

      for (Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet()) {
         formattedActionParameters.addAll(formatNestedEnum(nestedEnumEntry.getValue(), depth + 1));
      }

      formattedActionParameters.add(indent("}", depth));

      return formattedActionParameters;
   }

   /**
    * This identifies standard, optional properties not used by the OdataResource and Resource class.
    *
    * @param property the property to test
    * @return true, if the property is to be ignored
    */
   protected boolean skipProperty(final Property property) {
      // Properties in REMOVED state are dropped before any container rule is checked.
      if (property.getState().equals(PropertyState.REMOVED)) {
         return true;
      }

      // The remaining rules depend on the container's name or kind, so one property name can be
      // kept in one class and dropped in another.
      IPropertyContainer container = property.getContainer();
      String containerName = container.getName();
      String propertyName = property.getName();

      // Skip the 'title' and 'target' properties outside of actions as well as the Oem of @Message.ExtendedInfo.
      if (!containerName.equals("Action")) {
         // Outside a container named "Action", title and target are dropped. An action property
         // named anything else still loses them, because this check runs before the action check
         // below.
         if (property.getName().equals("title") || property.getName().equals("target")) {
            return true;
         }
         if (containerName.equals("@Message.ExtendedInfo") && propertyName.equals("Oem")) {
            return true;
         }
      }

      // Continue if the properties are inside actions.
      if (container instanceof ReferencingActionProperty) {
         return false;
      }

      // OdataResource drops Id, Name, Description and Oem. The else branch below does not apply to
      // it, so it keeps its @odata.* properties.
      if (containerName.equals("OdataResource")) {
         if (propertyName.equals("Id")) {
            return true;
         }
         if (propertyName.equals("Name")) {
            return true;
         }
         if (propertyName.equals("Description")) {
            return true;
         }
         if (propertyName.equals("Oem")) {
            return true;
         }
      }
      else if (!containerName.equals("OdataReference")) {
         // Every container except OdataResource and OdataReference drops names starting with
         // "@odata.". Resource, for example, keeps Id, Name and Description but not its @odata.*
         // entries.
         if (propertyName.startsWith("@odata.")) {
            return true;
         }
      }

      // Resource also drops Oem, which the checks above leave in place for it.
      if (containerName.equals("Resource") && propertyName.equals("Oem")) {
         return true;
      }

      if (!containerName.equals("ResourceCollection") && (container instanceof ComplexDefinition)
         && ((ComplexDefinition) container).isCollectionDefinition()) {
         if (propertyName.equals("Oem")) {
            return true;
         }
         if (propertyName.startsWith("Members")) {
            return true;
         }
      }

      // Entity definitions other than the three base classes drop Id, Description and Name;
      // Resource keeps those, so every entity class extending it inherits them.
      if ((container instanceof ComplexDefinition) && ((ComplexDefinition) container).isEntityDefinition()) {
         if (!containerName.equals("OdataResource") && !containerName.equals("Resource")
            && !containerName.equals("ResourceCollection")) {
            if (propertyName.equals("Id")) {
               return true;
            }
            if (propertyName.equals("Description")) {
               return true;
            }
            if (propertyName.equals("Name")) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Formats the field declarations.
    *
    * @param propertyContainer the property container for which to add fields
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @param nestedProperties the nested properties to be instantiated in the constructor
    * @param nestedEnums the nested enums found
    * @param collectionProperties the collection properties to be instantiated in the constructor
    * @param enumProperties the enum properties to be instantiated in the constructor
    * @return the list of formatted source code lines
    */
   protected List<String> formatFields(final IPropertyContainer propertyContainer,
      final int depth,
      final SortedSet<String> importItems,
      final Map<String, Property> nestedProperties,
      final Map<String, EnumProperty> nestedEnums,
      final List<Property> collectionProperties,
      final List<Property> enumProperties) {
      List<String> formattedFields = new ArrayList<>();

      // Properties are visited in the container's own order, and a skipped one produces no lines
      // at all.
      for (Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
         if (skipProperty(propertyEntry.getValue())) {
            continue;
         }

         // Every entry shares the four collector arguments, so one property's nested type or enum
         // is collected alongside the others.
         formattedFields.addAll(formatField(propertyEntry.getValue(),
            propertyContainer,
            depth,
            importItems,
            nestedProperties,
            nestedEnums,
            collectionProperties,
            enumProperties));
      }

      return formattedFields;
   }

   /**
    * Formats a field declaration.
    *
    * @param property the property for which to add the field
    * @param propertyContainer the property container hosting the property
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @param nestedProperties the nested properties to be instantiated in the constructor
    * @param nestedEnums the nested enums found
    * @param collectionProperties the collection properties to be instantiated in the constructor
    * @param enumProperties the enum properties to be instantiated in the constructor
    * @return the list of formatted source code lines
    */
   protected List<String> formatField(final Property property,
      final IPropertyContainer propertyContainer,
      final int depth,
      final SortedSet<String> importItems,
      final Map<String, Property> nestedProperties,
      final Map<String, EnumProperty> nestedEnums,
      final List<Property> collectionProperties,
      final List<Property> enumProperties) {
      List<String> formattedField = new ArrayList<>();

      // Flags, description and JSON name come from getPropertyInfo(), while the property itself is
      // passed on to calculateFieldType.
      Property propertyInfo = property.getPropertyInfo();

      formattedField.add("");
      // A blank line and the description comment come before the annotations.
      formattedField.addAll(formatAsComment(propertyInfo.getDescription(), depth));

      // Each flag adds its annotation and registers the import from customAnnotationPackage. A
      // property can carry any combination of the four.
      if (propertyInfo.isNullable()) {
         formattedField.add(indent("@Nullable", depth));
         importItems.add(customAnnotationPackage + ".Nullable");
      }
      if (propertyInfo.isReadonly()) {
         formattedField.add(indent("@Readonly", depth));
         importItems.add(customAnnotationPackage + ".Readonly");
      }
      if (propertyInfo.isRequired()) {
         formattedField.add(indent("@Required", depth));
         importItems.add(customAnnotationPackage + ".Required");
      }
      if (propertyInfo.isRequiredOnCreate()) {
         formattedField.add(indent("@RequiredOnCreate", depth));
         importItems.add(customAnnotationPackage + ".RequiredOnCreate");
      }

      // For primitives, each present constraint adds "key=value, " and the final ", " is removed.
      // With units "W" and minimum 0 this gives @ValueConstraint(unit="W", minimum=0).
      if (propertyInfo instanceof PrimitiveProperty) {
         PrimitiveProperty primitivePropertyInfo = (PrimitiveProperty) propertyInfo;
         String constraints = "";
         if (primitivePropertyInfo.getUnits() != null) {
            constraints += String.format("%1$s=\"%2$s\", ", "unit", escape(primitivePropertyInfo.getUnits()));
         }
         if (primitivePropertyInfo.getMinimum() != null) {
            constraints += String.format("%1$s=%2$d, ", "minimum", primitivePropertyInfo.getMinimum());
         }
         if (primitivePropertyInfo.getMaximum() != null) {
            constraints += String.format("%1$s=%2$d, ", "maximum", primitivePropertyInfo.getMaximum());
         }
         if (primitivePropertyInfo.getFormat() != null) {
            constraints += String.format("%1$s=\"%2$s\", ", "format", escape(primitivePropertyInfo.getFormat()));
         }
         if (primitivePropertyInfo.getPattern() != null) {
            constraints += String.format("%1$s=\"%2$s\", ", "pattern", escape(primitivePropertyInfo.getPattern()));
         }
         // No constraints means no annotation and no ValueConstraint import.
         if (constraints.length() > 0) {
            formattedField.add(indent(String.format("@ValueConstraint(%1$s)", StringUtils.removeEnd(constraints, ", ")),
               depth));
            importItems.add(customAnnotationPackage + ".ValueConstraint");
         }
      }

      // @SerializedName keeps the raw Redfish name, such as "@odata.id", for Gson while the Java
      // field uses a member-style name.
      formattedField.add(indent(String.format("@SerializedName(\"%1$s\")", propertyInfo.getName()), depth));
      importItems.add("com.google.gson.annotations.SerializedName");

      String fieldName = convertToMemberName(propertyInfo.getName());
      // calculateFieldType receives the nested maps, so it can record nested classes and enums
      // that the enclosing class must emit.
      String fieldType = calculateFieldType(property, propertyContainer, importItems, nestedProperties, nestedEnums);

      String modifier = "private";
      // Array fields are final and recorded for constructor initialization. Their setter is
      // replaced by the collection accessors.
      if (propertyInfo.isArray()) {
         modifier += " final";
         collectionProperties.add(property);
         importItems.add("java.util.Collection");
      }

      // The container class name is compared case-insensitively with the property name. A match,
      // such as a field named after its own class, adds a PMD suppression comment to the
      // declaration.
      String comment = "";
      String containerName = propertyInfo.getContainer().getName();
      // Unless the name equals the literal tested here, the hosting property's type definition
      // name replaces the container name, matching the class name that formatNestedClass chooses.
      if (!"EID_47597".equals(containerName)) {
         if ((propertyContainer instanceof Property) && (((Property) propertyContainer).getTypeDefinition() != null)) {
            containerName = ((Property) propertyContainer).getTypeDefinition().getName();
         }
      }
      containerName = convertToClassName(containerName);
      if (propertyInfo.getName().equalsIgnoreCase(containerName)) {
         comment = "// NOPMD(AvoidFieldNameMatchingTypeName)";
      }

      formattedField.add(indent(String.format("%1$s %2$s %3$s;%4$s", modifier, fieldType, fieldName, comment), depth));

      // An enum property is recorded so the constructor fills its allowable-values array, and a
      // companion AllowableValues field follows its declaration.
      if (propertyInfo instanceof EnumProperty) {
         enumProperties.add(property);

         formattedField.addAll(formatAllowableValuesField(property, propertyContainer, depth, importItems));
      }
      else if ((propertyContainer instanceof ComplexProperty)
         && ((ComplexProperty) propertyContainer).size() == 2
         && ((ComplexProperty) propertyContainer).get("target") != null
         && ((ComplexProperty) propertyContainer).get("title") != null
         && propertyInfo.getName().equals("target")) {
         // The action itself is found in the enclosing container under the action object's name,
         // and is used only if it is a ReferencingActionProperty that skipProperty keeps.
         IPropertyContainer actionPropertyContainer = ((ComplexProperty) propertyContainer).getContainer();
         if (actionPropertyContainer != null) {
            Property actionProperty = actionPropertyContainer.get(propertyContainer.getName());
            if ((actionProperty instanceof ReferencingActionProperty) && !skipProperty(actionProperty)) {
               for (Property paramProperty : ((ReferencingActionProperty) actionProperty).values()) {
                  if (paramProperty.getPropertyInfo() instanceof EnumProperty) {
                     // Each enum parameter is added to enumProperties so the constructor fills its
                     // array, even though the parameter has no field of its own in this class.
                     enumProperties.add(paramProperty);

                     formattedField
                        .addAll(formatAllowableValuesField(paramProperty, propertyContainer, depth, importItems));
                  }
               }
            }
         }
      }

      return formattedField;
   }

   /**
    * Formats helper field declaration for presenting the allowable values of an enum property.
    *
    * @param property the enum property
    * @param propertyContainer the property container hosting the enum property
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatAllowableValuesField(final Property property,
      final IPropertyContainer propertyContainer,
      final int depth,
      final SortedSet<String> importItems) {
      List<String> formattedField = new ArrayList<>();

      // The companion field name is the member name plus "AllowableValues"; formatConstructor and
      // formatAllowableValuesGetter rebuild it the same way.
      String fieldName = convertToMemberName(property.getName());

      formattedField.add("");
      String comment = String
         .format("This is the Redfish.AllowableValues property for {@link #%1$s}.", fieldName);
      formattedField.addAll(formatAsComment(comment, depth));

      formattedField
         .add(indent(String.format("@SerializedName(\"%1$s@Redfish.AllowableValues\")", property.getName()), depth));
      importItems.add("com.google.gson.annotations.SerializedName");

      // Null collectors keep this second type calculation from recording nested types again.
      String fieldType = calculateFieldType(property, propertyContainer, importItems, null, null);
      // The field is a final array of the enum type. The constructor assigns it from the filtered
      // enum items.
      formattedField.add(indent(String.format("private final %1$s[] %2$sAllowableValues;", fieldType, fieldName), depth));

      return formattedField;
   }

   /**
    * Formats the constructors for instantiating the fields.
    *
    * @param propertyContainer the property container used to add the fields
    * @param className the name of the class to create
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @param nestedProperties the nested properties to be instantiated in the constructor
    * @param collectionProperties the collection properties to be instantiated in the constructor
    * @param enumProperties the enum properties to be instantiated in the constructor
    * @return the list of formatted source code lines
    */
   protected List<String> formatConstructor(final IPropertyContainer propertyContainer,
      final String className,
      final int depth,
      final SortedSet<String> importItems,
      final Map<String, Property> nestedProperties,
      final List<Property> collectionProperties,
      final List<Property> enumProperties) {
      List<String> formattedConstructor = new ArrayList<>();

      List<String> comment = new ArrayList<>();
      comment.add("Creates an instance.");
      // The second comment sentence appears only when collections or nested classes will be
      // initialized; enum arrays alone do not add it.
      if (!(collectionProperties.isEmpty() && nestedProperties.isEmpty())) {
         comment.add("Sets the fields containing the nested class instances.");
      }

      formattedConstructor.add("");
      formattedConstructor.addAll(formatAsComment(comment, depth));

      formattedConstructor.add(indent(String.format("public %1$s() {", className), depth));

      // super() is always emitted, even for classes without a declared superclass.
      formattedConstructor.add(indent("super();", depth + 1));

      // Insertion order puts enum arrays first, then collections, then nested instances. The first
      // entry for a field name wins, so a field is assigned only once.
      Map<String, String> fieldsToInit = new LinkedHashMap<>();

      // Add the enum properties definitely.
      for (Property enumProperty : enumProperties) {
         EnumProperty enumPropertyInfo = (EnumProperty) enumProperty.getPropertyInfo();
         String fieldName = convertToMemberName(enumProperty.getName()) + "AllowableValues";

         List<String> allowableValues = new ArrayList<>();
         // The null import set keeps this type lookup from adding imports.
         String fieldType = calculateFieldType(enumProperty, propertyContainer, null, null, null);
         for (String key : enumPropertyInfo.getFilteredEnumItems().keySet()) {
            // Each item becomes a qualified constant. Items A and B of type T give "new T[] {T.A,
            // T.B}", and no items give "new T[] {}".
            allowableValues.add(String.format("%1$s.%2$s", fieldType, convertToConstantName(key)));
         }

         // the same field is initialized only once
         if (!fieldsToInit.containsKey(fieldName)) {
            fieldsToInit.put(fieldName,
               String.format("new %1$s[] {%2$s}", fieldType, StringUtils.join(allowableValues, ", ")));
         }
      }

      // Add the collection properties definitely.
      for (Property collectionProperty : collectionProperties) {
         // The first "Collection" in the field type is replaced, so "Collection<Foo>" becomes "new
         // ArrayList<Foo>()". The pattern is a regex, but this literal has no special characters.
         String fieldName = convertToMemberName(collectionProperty.getName());
         String fieldType = calculateFieldType(collectionProperty, propertyContainer, importItems, null, null);
         // the same field is initialized only once
         if (!fieldsToInit.containsKey(fieldName)) {
            fieldsToInit.put(fieldName,
               String.format("new %1$s()", RegExUtils.replaceFirst(fieldType, "Collection", "ArrayList")));
            importItems.add("java.util.ArrayList");
         }
      }

      // Add the nested class instances.
      for (Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet()) {
         // The map key is the nested class name, so a field of a nested type becomes "this.x = new
         // Key()".
         String fieldName = convertToMemberName(nestedPropertyEntry.getValue().getName());
         // the same field is initialized only once
         if (!fieldsToInit.containsKey(fieldName)) {
            fieldsToInit.put(fieldName, String.format("new %1$s()", nestedPropertyEntry.getKey()));
         }
      }

      List<String> inner = new ArrayList<>();

      // Only top-level definitions other than OdataReference, Error and Action assign the
      // transient identity fields from OdataResource. Nested classes and Parameters, whose
      // containers are properties, never do.
      if (propertyContainer instanceof ComplexDefinition) {
         if (!propertyContainer.getName().equals("OdataReference")
            && !propertyContainer.getName().equals("Error")
            && !propertyContainer.getName().equals("Action")) {
            ComplexDefinition definition = (ComplexDefinition) propertyContainer;
            inner.add(indent(
               String.format("this.%1$s = \"%2$s\";", "redfishNamespace", definition.getNamespace()
               .getName()), depth + 1));
            // A namespace without a latest version writes an empty string; otherwise the Version
            // is printed through its string form.
            Version latestVersion = definition.getNamespace().getLatestVersion();
            inner.add(indent(String.format("this.%1$s = \"%2$s\";", "redfishSchemaVersion", ((latestVersion != null) ? latestVersion
               : "")), depth + 1));
            inner.add(indent(String.format("this.%1$s = \"%2$s\";", "redfishType", definition.getName()), depth + 1));
         }
      }

      for (Map.Entry<String, String> fieldToInit : fieldsToInit.entrySet()) {
         inner.add(indent(String.format("this.%1$s = %2$s;", fieldToInit.getKey(), fieldToInit.getValue()), depth + 1));
      }

      // An empty constructor body gets a placeholder comment instead of nothing.
      if (!inner.isEmpty()) {
         formattedConstructor.addAll(inner);
      }
      else {
         formattedConstructor.add(indent("// empty constructor for readability", depth + 1));
      }

      formattedConstructor.add(indent("}", depth));

      // OdataReference also gets a constructor taking the id. get("@odata.id") must find that
      // entry, or getPropertyInfo fails on null.
      if (propertyContainer.getName().equals("OdataReference")) {
         Property odataIdProperty = propertyContainer.get("@odata.id").getPropertyInfo();
         // The generated equals, hashCode, compareTo and toString refer to a field named odataId,
         // so this conversion has to yield that name for the class to compile.
         String odataIdFieldName = convertToMemberName(odataIdProperty.getName());

         comment = new ArrayList<>();
         comment.add("Creates an instance with property set.");
         comment.add("");
         comment.add(String.format("@param %1$s %2$s", odataIdFieldName, odataIdProperty.getDescription()));

         formattedConstructor.add("");
         formattedConstructor.addAll(formatAsComment(comment, depth));

         formattedConstructor.add(indent(
            String.format("public %1$s(final String %2$s) {", convertToClassName(propertyContainer.getName()),
               odataIdFieldName), depth));
         // this() runs the no-argument constructor first, so its field setup happens before the id
         // is assigned.
         formattedConstructor.add(indent("this();", depth + 1));
         formattedConstructor.add(indent(String.format("this.%1$s = %1$s;", odataIdFieldName), depth + 1));
         formattedConstructor.add(indent("}", depth));
      }

      return formattedConstructor;
   }

   /**
    * Formats the assessor methods.
    *
    * @param propertyContainer the property container for which to add fields
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatAssessors(final IPropertyContainer propertyContainer,
      final int depth,
      final SortedSet<String> importItems) {
      List<String> formattedAssessors = new ArrayList<>();

      // The same skip test as formatFields keeps accessors paired with the fields actually
      // declared.
      for (Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
         if (skipProperty(propertyEntry.getValue())) {
            continue;
         }
         formattedAssessors.addAll(formatAssessorPair(propertyEntry.getValue(), propertyContainer, depth, importItems));
      }

      return formattedAssessors;
   }

   /**
    * Formats an assessor pair (getter and setter methods).
    *
    * @param property the property for which the assessors are to be formatted
    * @param propertyContainer the property container hosting the property
    * @param depth the additional indentation to use
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatAssessorPair(final Property property,
      final IPropertyContainer propertyContainer,
      final int depth,
      final SortedSet<String> importItems) {
      List<String> formattedAssessorPair = new ArrayList<>();

      Property propertyInfo = property.getPropertyInfo();

      // Member and method names come from the property's own name, while flags and descriptions
      // come from its property info.
      String fieldName = convertToMemberName(property.getName());
      String fieldType = calculateFieldType(property, propertyContainer, importItems, null, null);

      // Scalars get a getter and, unless the name ends with "@odata.count", a setter. Count fields
      // are thus read-only and kept current by the collection methods instead.
      if (!propertyInfo.isArray()) {
         formattedAssessorPair
            .addAll(formatGetAssessor(propertyInfo, propertyContainer, depth, fieldType, fieldName, importItems));
         if (!propertyInfo.getName().endsWith("@odata.count")) {
            formattedAssessorPair
               .addAll(formatSetAssessor(propertyInfo, depth, fieldType, fieldName, importItems));
         }
      }
      else {
         formattedAssessorPair
            .addAll(formatCollectionAssessors(propertyInfo, depth, fieldType, fieldName, importItems));
      }

      return formattedAssessorPair;
   }

   /**
    * Formats a getter assessor.
    *
    * @param propertyInfo the information for the property
    * @param propertyContainer the property container hosting the property
    * @param depth the additional indentation to use
    * @param fieldType the type of the declared field
    * @param fieldName the name of the declared field
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatGetAssessor(final Property propertyInfo,
      final IPropertyContainer propertyContainer,
      final int depth,
      final String fieldType,
      final String fieldName,
      final SortedSet<String> importItems) {
      List<String> formattedAssessor = new ArrayList<>();

      // A null or blank description falls back to the field name in the @return text.
      String description = (propertyInfo.getDescription() != null) && (propertyInfo.getDescription().trim()
         .length() > 0) ? propertyInfo.getDescription() : fieldName;
      List<String> comment = new ArrayList<>();
      comment.add(String.format("Getter for {@link #%1$s}", fieldName));
      comment.add("");
      comment.add(String.format("@return %1$s", description));

      // The "is" prefix applies when the field type is boolean in any case, including Boolean;
      // every other type uses "get".
      String assessorName = convertToMethodName(propertyInfo.getName(),
         (fieldType.equalsIgnoreCase("boolean") ? "is" : "get"), null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public %1$s %2$s() {", fieldType, assessorName), depth));
      formattedAssessor.add(indent(String.format("return this.%1$s;", fieldName), depth + 1));
      formattedAssessor.add(indent("}", depth));

      // Enum properties also get a getter returning their allowable values.
      if (propertyInfo instanceof EnumProperty) {
         formattedAssessor.addAll(formatAllowableValuesGetter(propertyInfo,
            depth,
            fieldType,
            fieldName,
            importItems));
      }
      else if ((propertyContainer instanceof ComplexProperty)
         && ((ComplexProperty) propertyContainer).size() == 2
         && ((ComplexProperty) propertyContainer).get("target") != null
         && ((ComplexProperty) propertyContainer).get("title") != null
         && propertyInfo.getName().equals("target")) {
         IPropertyContainer actionPropertyContainer = ((ComplexProperty) propertyContainer).getContainer();
         if (actionPropertyContainer != null) {
            Property actionProperty = actionPropertyContainer.get(propertyContainer.getName());
            if ((actionProperty instanceof ReferencingActionProperty) && !skipProperty(actionProperty)) {
               for (Property paramProperty : ((ReferencingActionProperty) actionProperty).values()) {
                  if (paramProperty.getPropertyInfo() instanceof EnumProperty) {
                     formattedAssessor.addAll(formatAllowableValuesGetter(paramProperty.getPropertyInfo(),
                        depth,
                        calculateFieldType(paramProperty, propertyContainer, null, null, null),
                        convertToMemberName(paramProperty.getName()),
                        importItems));
                  }
               }
            }
         }
      }

      return formattedAssessor;
   }

   /**
    * Formats a getter assessor for retrieving the Redfish.AllowableValues.
    *
    * @param propertyInfo the information for the property
    * @param depth the additional indentation to use
    * @param fieldType type name of the parameter of the allowable values collection
    * @param fieldName the name of the declared field
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatAllowableValuesGetter(final Property propertyInfo,
      final int depth,
      final String fieldType,
      final String fieldName,
      final SortedSet<String> importItems) {
      List<String> formattedAssessor = new ArrayList<>();

      // The field name built here must match the one formatAllowableValuesField declared, so both
      // append "AllowableValues" to the same member name.
      String allowableValuesFieldName = fieldName + "AllowableValues";
      List<String> comment = new ArrayList<>();
      comment.add(String.format("Getter for {@link #%1$s}", allowableValuesFieldName));
      comment.add("");
      comment.add(String.format("@return the value of {@link #%1$s}", allowableValuesFieldName));

      // The method name comes from the raw property name plus "AllowableValues", with a "get"
      // prefix.
      String assessorName = convertToMethodName(propertyInfo.getName() + "AllowableValues", "get", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      // The getter is declared to return a Collection, and its body wraps the array with
      // Arrays.asList, a fixed-size list over the same array.
      formattedAssessor.add(indent(
         String.format("public %1$s<%2$s> %3$s() {", "Collection", fieldType, assessorName),
         depth));
      importItems.add("java.util.Collection");
      formattedAssessor.add(indent(
         String.format("return Arrays.asList(this.%1$s);", allowableValuesFieldName),
         depth + 1));
      importItems.add("java.util.Arrays");
      formattedAssessor.add(indent("}", depth));

      return formattedAssessor;
   }

   /**
    * Formats a setter assessor.
    *
    * @param propertyInfo the information for the property
    * @param depth the additional indentation to use
    * @param fieldType the type of the declared field
    * @param fieldName the name of the declared field
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatSetAssessor(final Property propertyInfo,
      final int depth,
      final String fieldType,
      final String fieldName,
      final SortedSet<String> importItems) {
      List<String> formattedAssessor = new ArrayList<>();

      // A blank description again falls back to the field name, this time in the @param text.
      String description = (propertyInfo.getDescription() != null) && (propertyInfo.getDescription().trim()
         .length() > 0) ? propertyInfo.getDescription() : fieldName;
      List<String> comment = new ArrayList<>();
      comment.add(String.format("Setter for {@link #%1$s}", fieldName));
      comment.add("");
      comment.add(String.format("@param %1$s %2$s", fieldName, description));

      String assessorName = convertToMethodName(propertyInfo.getName(), "set", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(
         String.format("public void %1$s(final %2$s %3$s) {", assessorName, fieldType, fieldName),
         depth));
      // The setter assigns the parameter directly; it has the same name as the field.
      formattedAssessor.add(indent(String.format("this.%1$s = %1$s;", fieldName), depth + 1));
      formattedAssessor.add(indent("}", depth));

      return formattedAssessor;
   }

   /**
    * Formats (collection) assessors for a property.
    *
    * @param propertyInfo the information for the property
    * @param depth the additional indentation to use
    * @param fieldType the type of the declared collection field
    * @param fieldName the name of the declared field
    * @param importItems the added import items
    * @return the list of formatted source code lines
    */
   protected List<String> formatCollectionAssessors(final Property propertyInfo,
      final int depth,
      final String fieldType,
      final String fieldName,
      final SortedSet<String> importItems) {
      List<String> formattedAssessor = new ArrayList<>();

      // Element parameters use the singular form of the field name, so add, contains and remove
      // take one item.
      String fieldNameSingular = convertToMemberName(makeSingular(fieldName));
      String odataCountFieldName = fieldName + "OdataCount";
      // The item type lies between the first "<" and the last ">", so "Collection<OdataReference<?
      // extends R>>" yields "OdataReference<? extends R>". A type without "<" gives an empty item
      // type.
      String itemType = StringUtils.substringBeforeLast(StringUtils.substringAfter(fieldType, "<"), ">");
      // Count syncing is turned on only if the container also holds "<name>@odata.count";
      // ResourceCollection's synthetic pair meets this.
      boolean hasOdataCountField = propertyInfo.getContainer().get(propertyInfo.getName() + "@odata.count") != null;

      List<String> comment = new ArrayList<>();
      comment.add(String.format("Checks if {@link #%1$s} contains elements.", fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#isEmpty()");
      comment
         .add(String.format("@return true, if {@link #%1$s} contains elements; false otherwise",
            fieldName));

      // hasX returns true when the collection is not empty.
      String assessorName = convertToMethodName(propertyInfo.getName(), "has", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public boolean %1$s() {", assessorName), depth));
      formattedAssessor.add(indent(String.format("return !this.%1$s.isEmpty();", fieldName), depth + 1));
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment.add(String.format("Checks if {@link #%1$s} contains the given element.", fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#contains(Object)");
      comment.add(String.format("@param %1$s The element to check.", fieldNameSingular));
      comment
         .add(String.format("@return true, if {@link #%1$s} contains the given element; false otherwise",
            fieldName));

      // contains, add and remove use the singular property name, e.g. containsMember for Members.
      assessorName = convertToMethodName(makeSingular(propertyInfo.getName()), "contains", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(
         String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular),
         depth));
      formattedAssessor.add(indent(
         String.format("return this.%1$s.contains(%2$s);", fieldName, fieldNameSingular),
         depth + 1));
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment.add(String.format("Adds the given element to {@link #%1$s}.", fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#add(Object)");
      comment.add(String.format("@param %1$s The element to add.", fieldNameSingular));
      comment
         .add(String
            .format("@return true, if {@link #%1$s} changed as a result of the call; false otherwise",
               fieldName));

      assessorName = convertToMethodName(makeSingular(propertyInfo.getName()), "add", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(
         String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular),
         depth));
      // With a count field, add stores its result first and then sets the count to the collection
      // size. The returned boolean is unchanged.
      if (hasOdataCountField) {
         formattedAssessor
            .add(indent(String.format("final boolean result = this.%1$s.add(%2$s);", fieldName, fieldNameSingular),
               depth + 1));
         formattedAssessor
            .add(indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth + 1));
         formattedAssessor.add(indent("return result;", depth + 1));
      }
      else {
         formattedAssessor.add(indent(
            String.format("return this.%1$s.add(%2$s);", fieldName, fieldNameSingular),
            depth + 1));
      }
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment.add(String.format("Adds the given collection of elements to {@link #%1$s}.", fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#addAll(Collection)");
      comment.add(String.format("@param %1$s The collection of elements to add.", fieldName));
      comment
         .add(String
            .format("@return true, if {@link #%1$s} changed as a result of the call; false otherwise",
               fieldName));

      // addAll uses the plural property name and takes a Collection of the item type. Its
      // parameter shares the field's name, so the body qualifies the field with this.
      assessorName = convertToMethodName(propertyInfo.getName(), "addAll", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public boolean %1$s(final %2$s<%3$s> %4$s) {",
         assessorName,
         "Collection",
         itemType,
         fieldName), depth));
      if (hasOdataCountField) {
         formattedAssessor
            .add(indent(String.format("final boolean result = this.%1$s.addAll(%2$s);", fieldName, fieldName), depth + 1));
         formattedAssessor
            .add(indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth + 1));
         formattedAssessor.add(indent("return result;", depth + 1));
      }
      else {
         formattedAssessor
            .add(indent(String.format("return this.%1$s.addAll(%2$s);", fieldName, fieldName), depth + 1));
      }
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment.add(String.format("Removes the given element from {@link #%1$s}.", fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#remove(Object)");
      comment.add(String.format("@param %1$s The element to remove.", fieldNameSingular));
      comment.add("@return true, if an element was removed as a result of this call; false otherwise");

      // remove follows the same pattern as add: it returns the removal result and updates the
      // count after the change.
      assessorName = convertToMethodName(makeSingular(propertyInfo.getName()), "remove", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(
         String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular),
         depth));
      if (hasOdataCountField) {
         formattedAssessor
            .add(indent(String.format("final boolean result = this.%1$s.remove(%2$s);", fieldName, fieldNameSingular),
               depth + 1));
         formattedAssessor
            .add(indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth + 1));
         formattedAssessor.add(indent("return result;", depth + 1));
      }
      else {
         formattedAssessor.add(indent(
            String.format("return this.%1$s.remove(%2$s);", fieldName, fieldNameSingular),
            depth + 1));
      }
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment.add(String
         .format(
            "Removes all of the elements from {@link #%1$s}. The collection will be empty after this method returns.",
            fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#clear()");

      // clear has no result to keep, so it just resets the count to the new size when a count
      // field exists.
      assessorName = convertToMethodName(propertyInfo.getName(), "clear", null);

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public void %1$s() {", assessorName), depth));
      formattedAssessor.add(indent(String.format("this.%1$s.clear();", fieldName), depth + 1));
      if (hasOdataCountField) {
         formattedAssessor.add(indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName),
            depth + 1));
      }
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<>();
      comment
         .add(String
            .format(
               "Returns the number of elements in {@link #%1$s}. If this collection contains more than Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.",
               fieldName));
      comment.add("");
      comment.add("@see java.util.Collection#size()");
      comment.add(String.format("@return the number of elements in {@link #%1$s}.", fieldName));

      // A null prefix with the suffix "Size" names the method after the property with Size
      // appended.
      assessorName = convertToMethodName(propertyInfo.getName(), null, "Size");

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public int %1$s() {", assessorName), depth));
      formattedAssessor.add(indent(String.format("return this.%1$s.size();", fieldName), depth + 1));
      formattedAssessor.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add(String.format("Returns an iterator over the elements in {@link #%1$s}.", fieldName));
      comment.add("");
      comment.add("@see java.lang.Iterable#iterator()");
      comment.add(String.format("@return an Iterator over the elements in {@link #%1$s}", fieldName));

      // The Iterator suffix names a typed iterator method. Its Iterator import is registered here,
      // since no other accessor needs it.
      assessorName = convertToMethodName(propertyInfo.getName(), null, "Iterator");

      formattedAssessor.add("");
      formattedAssessor.addAll(formatAsComment(comment, depth));
      formattedAssessor.add(indent(String.format("public Iterator<%1$s> %2$s() {", itemType, assessorName), depth));
      importItems.add("java.util.Iterator");
      formattedAssessor
         .add(indent(String.format("return this.%1$s.iterator();", fieldName), depth + 1));
      formattedAssessor.add(indent("}", depth));

      return formattedAssessor;
   }

   /**
    * Formats additional methods needed for presenting the Resource Collection type definition.
    *
    * @param resourceCollectionDefinition the definition for Resource Collection
    * @param depth the additional indentation to use
    * @return the list of formatted source code lines
    */
   protected List<String> formatResourceCollectionMethods(final ComplexDefinition resourceCollectionDefinition,
      final int depth) {
      // Members must already be in the definition, which formatClass ensures by putting it there
      // first; otherwise getName fails on null.
      final Property membersProperty = resourceCollectionDefinition.get("Members");
      final String membersFieldName = convertToMemberName(membersProperty.getName());
      List<String> formattedMethods = new ArrayList<>();

      List<String> comment = new ArrayList<String>();
      comment.add(String.format("Returns an iterator over the elements in {@link #%1$s}.", membersFieldName));
      comment.add("");
      comment.add("@see java.lang.Iterable#iterator()");
      comment.add(String.format("@return an Iterator over the elements in {@link #%1$s}", membersFieldName));

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      // This iterator() override fulfils the Iterable in the ResourceCollection header by
      // iterating the Members collection.
      formattedMethods
         .add(indent(String.format("public Iterator<%1$s<? extends R>> iterator() {", "OdataReference"), depth));
      formattedMethods
         .add(indent(String.format("return this.%1$s.iterator();", membersFieldName), depth + 1));
      formattedMethods.add(indent("}", depth));

      return formattedMethods;
   }

   /**
    * Formats additional methods needed for presenting the Odata Resource type definition.
    *
    * @param definition the definition of Odata Resource
    * @param depth the additional indentation to use
    * @return the list of formatted source code lines
    */
   protected List<String> formatOdataResourceMethods(final ComplexDefinition definition,
      final int depth) {
      List<String> formattedMethods = new ArrayList<>();

      List<String> comment = new ArrayList<String>();
      comment.add(String.format("Getter for {@link #%1$s}", "redfishNamespace"));
      comment.add("");
      comment.add("@return The namespace of this Redfish schema definition.");

      // The three identity getters return the transient fields set by subclass constructors.
      String assessorName = convertToMethodName("redfishNamespace", "get", null);

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent(String.format("public String %1$s() {", assessorName), depth));
      formattedMethods.add(indent(String.format("return this.%1$s;", "redfishNamespace"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add(String.format("Getter for {@link #%1$s}", "redfishSchemaVersion"));
      comment.add("");
      comment.add("@return The version of this Redfish schema definition.");

      assessorName = convertToMethodName("redfishSchemaVersion", "get", null);

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent(String.format("public String %1$s() {", assessorName), depth));
      formattedMethods.add(indent(String.format("return this.%1$s;", "redfishSchemaVersion"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add(String.format("Getter for {@link #%1$s}", "redfishType"));
      comment.add("");
      comment.add("@return The type of this Redfish schema definition.");

      assessorName = convertToMethodName("redfishType", "get", null);

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent(String.format("public String %1$s() {", assessorName), depth));
      formattedMethods.add(indent(String.format("return this.%1$s;", "redfishType"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Returns the Odata ID of the OdataResource.");
      comment.add("");
      comment.add("@see java.lang.Object#toString()");
      comment.add("@return the Odata ID of the OdataResource");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public String toString() {", depth));
      // toString returns the raw odataId, so it returns null when no id is set.
      formattedMethods.add(indent(String.format("return this.%1$s;", "odataId"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Returns a hash code value for the object.");
      comment.add("");
      comment.add("@see java.lang.Object#hashCode()");
      comment.add("@return a hash code value for this object.");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public int hashCode() {", depth));
      // The hash is 31 plus the id's hash, or 31 for a null id, so it depends only on odataId,
      // like equals.
      formattedMethods.add(indent(String.format("return 31 * 1 + ((this.%1$s == null) ? 0 : this.%1$s.hashCode());",
         "odataId"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Indicates whether some other object is \"equal to\" this one.");
      comment.add("");
      comment.add("@see java.lang.Object#equals(Object)");
      comment.add("@param obj the reference object with which to compare.");
      comment.add("@return true, if this object is the same as the obj argument; false otherwise");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public boolean equals(final Object obj) {", depth));
      // Equality needs the exact same runtime class, and then equal ids or two null ids. A
      // Resource subclass and another subclass with the same id are therefore unequal.
      formattedMethods.add(indent("boolean result = true;", depth + 1));
      formattedMethods.add(indent("if (this == obj) {", depth + 1));
      formattedMethods.add(indent("result = true;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else if (obj == null) {", depth + 1));
      formattedMethods.add(indent("result = false;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else if (getClass() == obj.getClass()) {", depth + 1));
      // The cast targets OdataResource, so subclasses compare through the inherited odataId field.
      formattedMethods.add(indent(String.format("final %1$s other = (%1$s) obj;", "OdataResource"), depth + 2));
      formattedMethods.add(indent(String.format("if (this.%1$s == null) {", "odataId"), depth + 2));
      formattedMethods.add(indent(String.format("if (other.%1$s != null) {", "odataId"), depth + 3));
      formattedMethods.add(indent("result = false;", depth + 4));
      formattedMethods.add(indent("}", depth + 3));
      formattedMethods.add(indent("}", depth + 2));
      formattedMethods
         .add(indent(String.format("else if (!this.%1$s.equals(other.%1$s)) {", "odataId"), depth + 2));
      formattedMethods.add(indent("result = false;", depth + 3));
      formattedMethods.add(indent("}", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else {", depth + 1));
      formattedMethods.add(indent("result = false;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("return result;", depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Compares this object with the specified object for order.");
      comment.add("");
      comment.add("@see java.lang.Comparable#compareTo(Object)");
      comment.add("@param other the object to be compared.");
      comment.add(
         "@return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods
         .add(indent(String.format("public int compareTo(final %1$s other) {", "OdataResource"), depth));
      formattedMethods.add(indent("int result = 0;", depth + 1));
      // Ordering: a null argument sorts before this object. A null odataId sorts before a non-null
      // one, and two null ids compare as 0. Otherwise the ids are compared as equals compares them.
      formattedMethods.add(indent("if (other == null) {", depth + 1));
      formattedMethods.add(indent("result = 1;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s == null ^ other.%1$s == null) {", "odataId"), depth + 1));
      formattedMethods.add(indent(String.format("result = (this.%1$s == null) ? -1 : 1;", "odataId"), depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s == null && other.%1$s == null) {", "odataId"), depth + 1));
      formattedMethods.add(indent("result = 0;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s != null) {", "odataId"), depth + 1));
      // Two non-null ids use String compareTo, giving lexicographic order.
      formattedMethods
         .add(indent(String.format("result = this.%1$s.compareTo(other.%1$s);", "odataId"), depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("return result;", depth + 1));
      formattedMethods.add(indent("}", depth));

      return formattedMethods;
   }

   /**
    * Formats additional methods needed for presenting the Odata Reference type definition.
    *
    * @param odataReferencefinition the definition for Odata Reference
    * @param depth the additional indentation to use
    * @return the list of formatted source code lines
    */
   protected List<String> formatOdataReferenceMethods(final ComplexDefinition odataReferencefinition,
      final int depth) {
      List<String> formattedMethods = new ArrayList<>();

      List<String> comment;

      comment = new ArrayList<String>();
      comment.add("Returns a hash code value for the object.");
      comment.add("");
      comment.add("@see java.lang.Object#hashCode()");
      comment.add("@return a hash code value for this object.");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public int hashCode() {", depth));
      // OdataReference hashes the same way as OdataResource: 31 plus the id hash, or 31 when the
      // id is null.
      formattedMethods.add(indent(String.format("return 31 * 1 + ((this.%1$s == null) ? 0 : this.%1$s.hashCode());",
         "odataId"), depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Indicates whether some other object is \"equal to\" this one.");
      comment.add("");
      comment.add("@see java.lang.Object#equals(Object)");
      comment.add("@param obj the reference object with which to compare.");
      comment.add("@return true, if this object is the same as the obj argument; false otherwise");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public boolean equals(final Object obj) {", depth));
      formattedMethods.add(indent("boolean result = true;", depth + 1));
      formattedMethods.add(indent("if (this == obj) {", depth + 1));
      formattedMethods.add(indent("result = true;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else if (obj == null) {", depth + 1));
      formattedMethods.add(indent("result = false;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else if (getClass() == obj.getClass()) {", depth + 1));
      // The wildcard cast avoids an unchecked generic cast; only odataId is compared, whatever the
      // type argument.
      formattedMethods
         .add(indent(String.format("final %1$s<?> other = (%1$s<?>) obj;", "OdataReference"), depth + 2));
      formattedMethods.add(indent(String.format("if (this.%1$s == null) {", "odataId"), depth + 2));
      formattedMethods.add(indent(String.format("if (other.%1$s != null) {", "odataId"), depth + 3));
      formattedMethods.add(indent("result = false;", depth + 4));
      formattedMethods.add(indent("}", depth + 3));
      formattedMethods.add(indent("}", depth + 2));
      formattedMethods
         .add(indent(String.format("else if (!this.%1$s.equals(other.%1$s)) {", "odataId"), depth + 2));
      formattedMethods.add(indent("result = false;", depth + 3));
      formattedMethods.add(indent("}", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("else {", depth + 1));
      formattedMethods.add(indent("result = false;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("return result;", depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Compares this object with the specified object for order.");
      comment.add("");
      comment.add("@see java.lang.Comparable#compareTo(Object)");
      comment.add("@param other the object to be compared.");
      comment.add(
         "@return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      // compareTo takes the same type argument O, following the Comparable<OdataReference<O>>
      // header.
      formattedMethods
         .add(indent(String.format("public int compareTo(final %1$s<O> other) {", "OdataReference"), depth));
      formattedMethods.add(indent("int result = 0;", depth + 1));
      formattedMethods.add(indent("if (other == null) {", depth + 1));
      formattedMethods.add(indent("result = 1;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s == null ^ other.%1$s == null) {", "odataId"), depth + 1));
      formattedMethods.add(indent(String.format("result = (this.%1$s == null) ? -1 : 1;", "odataId"), depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s == null && other.%1$s == null) {", "odataId"), depth + 1));
      formattedMethods.add(indent("result = 0;", depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods
         .add(indent(String.format("else if (this.%1$s != null) {", "odataId"), depth + 1));
      formattedMethods
         .add(indent(String.format("result = this.%1$s.compareTo(other.%1$s);", "odataId"), depth + 2));
      formattedMethods.add(indent("}", depth + 1));
      formattedMethods.add(indent("return result;", depth + 1));
      formattedMethods.add(indent("}", depth));

      comment = new ArrayList<String>();
      comment.add("Returns the Odata ID of the OdataReference.");
      comment.add("");
      comment.add("@see java.lang.Object#toString()");
      comment.add("@return the Odata ID of the OdataReference");

      formattedMethods.add("");
      formattedMethods.addAll(formatAsComment(comment, depth));
      formattedMethods.add(indent("@Override", depth));
      formattedMethods.add(indent("public String toString() {", depth));
      // As with OdataResource, toString returns the id directly and may return null.
      formattedMethods.add(indent(String.format("return this.%1$s;", "odataId"), depth + 1));
      formattedMethods.add(indent("}", depth));

      return formattedMethods;
   }


   /*
    * (non-Javadoc)
    *
    * @see CodeFormatter#adaptFileName(java.lang.String)
    */
   @Override
   protected String adaptFileName(final String fileName) {
      // "Action" keeps its name so the file matches the class name forced in formatClass; every
      // other name is converted like a resource class name.
      return "Action".equals(fileName) ? fileName : convertToResourceClassName(fileName);
   }
}
