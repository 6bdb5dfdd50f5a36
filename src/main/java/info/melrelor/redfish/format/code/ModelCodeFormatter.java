package info.melrelor.redfish.format.code;

import com.google.gson.internal.LinkedTreeMap;

import info.melrelor.redfish.format.IFormatter;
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
 * The ModelCodeFormatter class.
 * It generates code for the schema representing the Redfish resources.
 * 
 */
public class ModelCodeFormatter extends CodeFormatter implements IFormatter
{
    /**
     * Creates an instance with the base package and class mapper.
     * 
     * @param basePackage the base Java package containing the generated Java classes and interfaces.
     * @param classMapper the ClassMapper instance.
     */
    public ModelCodeFormatter(final String basePackage, final ClassMapper classMapper)
    {
        super(basePackage, classMapper);
        // The model package replaces the output package chosen by the superclass constructor, so
        // generated files go there.
        this.outputPackage = this.modelPackage;
    }
    
    /**
     * Creates the ComplexDefinitions (representing the EntityTypes), adds them to the definitions queue and also modifies them.
     *  
     * @see info.melrelor.redfish.format.code.CodeFormatter#populateDefinitionsQueue()
     */
    @Override
    protected void populateDefinitionsQueue()
    {
        super.populateDefinitionsQueue();
        
        // use the Odata idRef definition as OdataReference class
        final ComplexDefinition odataReferenceDefinition = this.lookupDefintion(new SchemaName("Odata"), "idRef");
        // The idRef definition is emitted as the class OdataReference. formatClass, skipProperty
        // and formatConstructor all match on this name.
        odataReferenceDefinition.setName("OdataReference");
        this.addToDefinitionsQueue(odataReferenceDefinition);
        
        // Resource -> OdataResource
        final ComplexDefinition resourceDefinition = this.lookupDefintion(new SchemaName("Resource"), "Resource");
        this.addToDefinitionsQueue(resourceDefinition);
        
        // ResourceCollection
        final ComplexDefinition resourceCollectionDefinition = this.lookupDefintion(new SchemaName("Resource"), "ResourceCollection");
        this.addToDefinitionsQueue(resourceCollectionDefinition);
        
        // create a base class for all entities
        try
        {
            // Cloned so that renaming to OdataResource leaves the Resource definition's name
            // untouched. Both are queued, and formatClass makes Resource extend OdataResource.
            final ComplexDefinition odataResourceDefinition = resourceDefinition.clone();
            odataResourceDefinition.setName("OdataResource");
            this.addToDefinitionsQueue(odataResourceDefinition);
        } catch (CloneNotSupportedException e)
        {
            // clone declares the checked CloneNotSupportedException, which this override cannot
            // throw, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Formats the ComplexDefinitions or EntityTypes in the queue and then adds them to the output files.
     * 
     * @see info.melrelor.redfish.format.code.CodeFormatter#processDefinitionsQueue()
     */
    @Override
    protected void processDefinitionsQueue()
    {
        // create Java classes        
        while (!this.definitions.isEmpty())
        {
            final ComplexDefinition definition = this.definitions.poll();
            // Null entries are skipped rather than formatted.
            if (definition != null)
            {
                // Each definition produces one file. adaptFileName applies the same resource class
                // name conversion, so the file and its public class share a name, as Java
                // requires.
                this.formatAndAddOutputFile(definition, this.getFileName(definition) + this.getFileExtension(), this.convertToResourceClassName(definition.getName()));
            }
        }
    }
    
    /**
     * Formats a ComplexDefinition representing an EntityType to a Java class.
     *   
     * @see info.melrelor.redfish.format.code.CodeFormatter#formatClass(info.melrelor.redfish.model.definition.ComplexDefinition, java.lang.String, java.util.SortedSet)
     */
    @Override
    protected List<String> formatClass(final ComplexDefinition definition, final String className, final SortedSet<String> importItems)
    {
        final List<String> formattedClass = new ArrayList<>();
        // Gson's LinkedTreeMap iterates in insertion order, so nested classes and enums are
        // written in the order their fields first registered them. The keys are nested class
        // names, so a type used by several fields is emitted once.
        final Map<String, Property> nestedProperties = new LinkedTreeMap<>();
        final Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
        final List<Property> collectionProperties = new ArrayList<>();
        final List<Property> enumProperties = new ArrayList<>();
        
        // Add class comment using the description text.
        // If no description is available use the name of the class.
        final String description = definition.getDescription() != null ? definition.getDescription() : definition.getName();
        formattedClass.addAll(this.formatAsComment(description, 0));
        
        // Write inheritance.
        String inheritanceToken = null;
        // Fixed hierarchy: OdataResource is the root, Resource extends it, and ResourceCollection
        // extends it and iterates OdataReference. OdataReference and Error stand alone. Every
        // other definition extends ResourceCollection or Resource.
        if (definition.getName().equals("Resource"))
        {
            inheritanceToken = String.format(" extends %1$s", "OdataResource");
        }
        else if (definition.getName().equals("ResourceCollection"))
        {
            inheritanceToken = String.format(" extends %1$s implements Iterable<%2$s>", "OdataResource", "OdataReference");
            // Imported for the iterator() method that formatResourceCollectionMethods adds.
            importItems.add("java.util.Iterator");
        }
        else if (definition.getName().equals("OdataResource"))
        {
            inheritanceToken = "";
        }
        else if (definition.getName().equals("OdataReference"))
        {
            // make class comparable
            inheritanceToken = String.format(" implements Comparable<%1$s>", "OdataReference");
        }
        else if (definition.getName().equals("Error"))
        {
            inheritanceToken = "";
        }
        else // check for collections
        {
            // isCollectionDefinition picks the superclass. skipProperty then drops the Members and
            // Oem properties of collection definitions, since ResourceCollection declares them.
            inheritanceToken = String.format(" extends %1$s", definition.isCollectionDefinition() ? "ResourceCollection" : "Resource");
        }
        formattedClass.add(String.format("public class %1$s%2$s {", className, inheritanceToken));
        final List<String> formattedAdditionalMethods = new ArrayList<>();
        
        // The artificial Members properties are put into the definition before formatFields runs,
        // so that they become fields of ResourceCollection.
        if (definition.getName().equals("ResourceCollection"))
        {
            // create artificial Members@odata.count property for ResourceCollection
            final PrimitiveProperty odataCountProperty = new PrimitiveProperty(null);
            odataCountProperty.setName("Members@odata.count");
            odataCountProperty.setReadonly(true);
            // A read-only INT32 count. formatAssessorPair gives it no setter, and because its name
            // is "Members" plus "@odata.count", the Members collection methods keep it equal to
            // the list size.
            odataCountProperty.setType(OdataType.INT32);
            odataCountProperty.setContainer(definition);
            definition.put(odataCountProperty.getName(), odataCountProperty);
            
            // create artificial Members property for ResourceCollection
            final ReferencingProperty membersProperty = new ReferencingProperty(null);
            membersProperty.setName("Members");
            membersProperty.setReadonly(true);
            membersProperty.setArray(true);
            membersProperty.setContainer(definition);
            // create dummy definition which only contains an @odata.id property to use for formatting the Members property
            final ComplexDefinition referenceDummy = new ComplexDefinition(null);
            // Members is formatted through this unnamed dummy, which holds only an "@odata.id"
            // entry mapped to the Members property itself.
            referenceDummy.put("@odata.id", membersProperty);
            membersProperty.setReferencedDefinition(referenceDummy);
            definition.put(membersProperty.getName(), membersProperty);
            
            formattedAdditionalMethods.addAll(this.formatResourceCollectionMethods(definition, 1));
        }
        else if (definition.getName().equals("OdataResource"))
        {
            // add some additional private fields (transient so they are not de-/serialized)
            formattedClass.add("");
            formattedClass.addAll(this.formatAsComment("The namespace of this Redfish schema definition.", 1));
            // Transient, so Gson neither reads nor writes these fields. formatConstructor assigns
            // them in every class that extends OdataResource.
            formattedClass.add(this.indent(String.format("protected transient String %1$s;", "redfishNamespace"), 1));
            formattedClass.add("");
            formattedClass.addAll(this.formatAsComment("The version of this Redfish schema definition.", 1));
            formattedClass.add(this.indent(String.format("protected transient String %1$s;", "redfishSchemaVersion"), 1));
            formattedClass.add("");
            formattedClass.addAll(this.formatAsComment("The type of this Redfish schema definition.", 1));
            formattedClass.add(this.indent(String.format("protected transient String %1$s;", "redfishType"), 1));
            
            formattedAdditionalMethods.addAll(this.formatOdataResourceMethods(definition, 1));
        }
        else if (definition.getName().equals("OdataReference"))
        {
            // make class comparable using the ID property
            formattedAdditionalMethods.addAll(this.formatOdataReferenceMethods(definition, 1));
        }
        
        // format fields
        final List<String> formattedFields = this.formatFields(definition, 1, importItems, nestedProperties, nestedEnums, collectionProperties, enumProperties);
        // formatFields fills nestedProperties, nestedEnums, collectionProperties and
        // enumProperties. It must therefore run before the constructor and the nested types are
        // formatted.
        formattedClass.addAll(formattedFields);
        
        // format constructor
        final List<String> formattedConstructor = this.formatConstructor(definition, className, 1, nestedProperties, collectionProperties, enumProperties);
        formattedClass.addAll(formattedConstructor);
        
        // format assessors (getters and setters)
        final List<String> formattedAssessors = this.formatAssessors(definition, 1, importItems);
        formattedClass.addAll(formattedAssessors);
        
        // generate additional methods
        formattedClass.addAll(formattedAdditionalMethods);
        
        // format nested classes containing nested properties of this class
        for (final Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet())
        {
            // Nested classes and enums come after all members of the class, each as a static
            // nested type.
            formattedClass.addAll(this.formatNestedClass(nestedPropertyEntry.getValue(), 1, importItems));
        }
        
        // format nested enums containing nested properties of this class
        for (final Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet())
        {
            formattedClass.addAll(this.formatNestedEnum(nestedEnumEntry.getValue(), 1));
        }
        formattedClass.add("}");
        
        return formattedClass;
    }
    
    /**
     * Formats a ComplexProperty to a nested Java class. 
     *  
     * @param property the ComplexProperty to format.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the property as a nested Java class.
     */
    protected List<String> formatNestedClass(final Property property, final int depth, final SortedSet<String> importItems)
    {
        final Map<String, Property> nestedProperties = new LinkedTreeMap<>();
        final Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
        final List<Property> collectionProperties = new ArrayList<>();
        final List<Property> enumProperties = new ArrayList<>();
        
        final List<String> formattedClass = new ArrayList<>();
        // property must resolve to a ComplexProperty through getPropertyInfo, otherwise this cast
        // throws ClassCastException.
        final ComplexProperty propertyInfo = (ComplexProperty) property.getPropertyInfo();
        
        String className = propertyInfo.getName();
        // The class is named after the type definition when one exists. The only exception is a
        // property named exactly "EID_47597", which keeps its own name.
        if (!"EID_47597".equals(className) && property.getTypeDefinition() != null)
        {
            className = property.getTypeDefinition().getName();
        }
        className = this.convertToClassName(className);
        
        // add blank line
        formattedClass.add("");
        
        // add documentation comment
        final String description = propertyInfo.getDescription() != null ? propertyInfo.getDescription() : propertyInfo.getName();
        formattedClass.addAll(this.formatAsComment(description, depth));
        
        // write class definition begin
        formattedClass.add(this.indent(String.format("public static class %1$s {", className), depth));
        
        // format fields
        final List<String> formattedFields = this.formatFields(propertyInfo, depth + 1, importItems, nestedProperties, nestedEnums, collectionProperties, enumProperties);
        formattedClass.addAll(formattedFields);
        
        // format constructor
        final List<String> formattedConstructor = this.formatConstructor(propertyInfo, className, depth + 1, nestedProperties, collectionProperties, enumProperties);
        formattedClass.addAll(formattedConstructor);
        
        // format assessors (getters and setters)
        final List<String> formattedAssessors = this.formatAssessors(propertyInfo, depth + 1, importItems);
        formattedClass.addAll(formattedAssessors);
        
        // format action parameters
        if (property instanceof ReferencingActionProperty)
        {
            // Action properties also get a nested Parameters class inside their own class, placed
            // after the accessors.
            final List<String> formattedActionFields = this.formatActionParameters((ReferencingActionProperty) property, depth + 1, importItems);
            formattedClass.addAll(formattedActionFields);
        }
        
        // format nested classes containing nested properties of this class
        for (final Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet())
        {
            // Each nested class recurses one level deeper with fresh collections, so it owns the
            // nested types its own fields register.
            formattedClass.addAll(this.formatNestedClass(nestedPropertyEntry.getValue(), depth + 1, importItems));
        }
        
        // format nested enums containing nested properties of this class
        for (final Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet())
        {
            formattedClass.addAll(this.formatNestedEnum(nestedEnumEntry.getValue(), depth + 1));
        }
        
        // write class definition end
        formattedClass.add(this.indent("}", depth));
        
        return formattedClass;
    }

    /**
     * Formats an EnumProperty to a nested Java enum.
     *  
     * @param property the EnumProperty to format.
     * @param depth the indentation depth.
     * @return a list of text rows representing the property as a nested Java enum.
     */
    protected List<String> formatNestedEnum(final EnumProperty property, final int depth)
    {
        // A LinkedList, so that pollLast can take back the last item row and re-add it ending in a
        // semicolon.
        final LinkedList<String> formattedEnum = new LinkedList<>();
        
        final String enumName = property.getReferencedDefinition().getName();
        final String enumClassName = this.convertToClassName(enumName);
        
        final String enumDescription = property.getDescription() != null ? property.getDescription() : property.getName();
        formattedEnum.add("");
        formattedEnum.addAll(this.formatAsComment(enumDescription, depth));
        formattedEnum.add(this.indent(String.format("public enum %1$s {", enumClassName), depth));
        
        // print enum rows
        for (final Map.Entry<String, EnumDescription> enumEntry : property.getFilteredEnumItems().entrySet())
        {
            formattedEnum.add("");
            final String enumItemDescription = enumEntry.getValue().getDescription() != null ? enumEntry.getValue().getDescription() : enumEntry.getKey();
            formattedEnum.addAll(this.formatAsComment(enumItemDescription, depth + 1));
            // The SerializedName keeps the schema value for Gson while the constant name is
            // converted. The same value is stored in serializedName for toString and
            // getBySerializedName.
            formattedEnum.add(this.indent(String.format("@SerializedName(\"%1$s\")", enumEntry.getKey()), depth + 1));
            formattedEnum.add(this.indent(String.format("%1$s(\"%2$s\"),", this.convertToConstantName(enumEntry.getKey()), enumEntry.getKey()), depth + 1));
        }
        // last enum item ends with semicolon not comma
        formattedEnum.add(StringUtils.removeEnd(formattedEnum.pollLast(), ",") + ";");
        
        // print enum fields
        formattedEnum.add(this.indent("", depth + 1));
        // The last item row was swapped from a trailing comma to a semicolon just above. This
        // requires at least one filtered enum item, so that the row taken back is an item row.
        formattedEnum.addAll(this.formatAsComment("The serialized name of the enum item.", depth + 1));
        formattedEnum.add(this.indent("private final String serializedName;", depth + 1));
        
        // print enum constructor
        formattedEnum.add(this.indent("", depth + 1));
        formattedEnum.addAll(this.formatAsComment("The constructor setting the serialized name of the enum item.", depth + 1));
        formattedEnum.add(this.indent(String.format("private %1$s(final String serializedName) {", enumClassName), depth + 1));
        formattedEnum.add(this.indent("this.serializedName = serializedName;", depth + 2));
        formattedEnum.add(this.indent("}", depth + 1));
        
        // print getter for serialized name
        formattedEnum.add(this.indent("", depth + 1));
        formattedEnum.addAll(this.formatAsComment("@return the serialized name of the enum item", depth + 1));
        formattedEnum.add(this.indent("public String getSerializedName() {", depth + 1));
        formattedEnum.add(this.indent("return serializedName;", depth + 2));
        formattedEnum.add(this.indent("}", depth + 1));
        
        // print toString method
        formattedEnum.add(this.indent("", depth + 1));
        formattedEnum.addAll(this.formatAsComment("@return the serialized name of the enum item", depth + 1));
        formattedEnum.add(this.indent("@Override", depth + 1));
        formattedEnum.add(this.indent("public String toString() {", depth + 1));
        formattedEnum.add(this.indent("return serializedName;", depth + 2));
        formattedEnum.add(this.indent("}", depth + 1));
        
        // print static method to get an enum item by its serialized name
        final String enumVarName = this.convertToMemberName(enumName);
        List<String> comment = new ArrayList<>();
        comment.add(String.format("Gets the %1$s by its serialized name", enumClassName));
        comment.add("");
        comment.add(String.format("@param serializedName the serialized name of the %1$s to get", enumClassName));
        comment.add("");
        comment.add(String.format("@return the %1$s with the given serialized name", enumClassName));
        formattedEnum.add(this.indent("", depth + 1));
        formattedEnum.addAll(this.formatAsComment(comment, depth + 1));
        formattedEnum.add(this.indent(String.format("public static %1$s getBySerializedName(final String serializedName) {", enumClassName), depth + 1));
        // no NPE wanted here
        formattedEnum.add(this.indent("if (serializedName == null) {", depth + 2));
        formattedEnum.add(this.indent("return null;", depth + 3));
        formattedEnum.add(this.indent("}", depth + 2));
        // Null has already returned null above, so the loop never compares against null. Without
        // that check, Enum.valueOf below would throw NullPointerException.
        formattedEnum.add(this.indent(String.format("for (%1$s %2$s : %1$s.values()) {", enumClassName, enumVarName), depth + 2));
        formattedEnum.add(this.indent(String.format("if (%1$s.getSerializedName().equals(serializedName)) {", enumVarName), depth + 3));
        formattedEnum.add(this.indent(String.format("return %1$s;", enumVarName), depth + 4));
        formattedEnum.add(this.indent("}", depth + 3));
        formattedEnum.add(this.indent("}", depth + 2));
        // Falls back to matching the Java constant name. Enum.valueOf throws
        // IllegalArgumentException when neither the serialized name nor the constant name matches.
        formattedEnum.add(this.indent(String.format("return %1$s.valueOf(serializedName);", enumClassName), depth + 2));
        formattedEnum.add(this.indent("}", depth + 1));
        
        // print enum end
        formattedEnum.add(this.indent("}", depth));
        
        return formattedEnum;
    }
    
    /**
     * Formats the parameters of a ReferencingActionProperty to a nested Java class. 
     *  
     * @param property the ReferencingActionProperty to format.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the Action as a nested Java class.
     */
    protected List<String> formatActionParameters(final ReferencingActionProperty property, final int depth, final SortedSet<String> importItems)
    {
        final Map<String, Property> nestedProperties = new LinkedTreeMap<>();
        final Map<String, EnumProperty> nestedEnums = new LinkedTreeMap<>();
        final List<Property> collectionProperties = new ArrayList<>();
        final List<Property> enumProperties = new ArrayList<>();
        
        final List<String> formattedActionParameters = new ArrayList<>();
        
        // add blank line for readability
        formattedActionParameters.add("");
        
        // add documentation comment
        final String description = String.format("Parameters for Action '%1$s'", property.getName());
        // Every action's parameter class is called Parameters. Each one is nested in its own
        // action class, so the names do not clash.
        formattedActionParameters.addAll(this.formatAsComment(description, depth));
        
        // write class definition begin
        formattedActionParameters.add(this.indent("public static class Parameters {", depth));
        
        // format fields
        final List<String> formattedFields = this.formatFields(property, depth + 1, importItems, nestedProperties, nestedEnums, collectionProperties, enumProperties);
        formattedActionParameters.addAll(formattedFields);
        
        // format constructor
        final List<String> formattedConstructor = this.formatConstructor(property, "Parameters", depth + 1, nestedProperties, collectionProperties, enumProperties);
        formattedActionParameters.addAll(formattedConstructor);
        
        // format assessors (getters and setters)
        final List<String> formattedAssessors = this.formatAssessors(property, depth + 1, importItems);
        formattedActionParameters.addAll(formattedAssessors);
        
        // format nested classes containing nested properties of this action
        for (final Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet())
        {
            formattedActionParameters.addAll(this.formatNestedClass(nestedPropertyEntry.getValue(), depth + 1, importItems));
        }
        
        // format nested enums containing nested properties of this action
        for (final Map.Entry<String, EnumProperty> nestedEnumEntry : nestedEnums.entrySet())
        {
            formattedActionParameters.addAll(this.formatNestedEnum(nestedEnumEntry.getValue(), depth + 1));
        }
        
        // write class definition end
        formattedActionParameters.add(this.indent("}", depth));
        
        return formattedActionParameters;
    }
    
    /**
     * Whether a property should be skipped or not.
     *  
     * @param property the property to consider.
     * @return true, if the property should be skipped; false otherwise.
     */
    protected boolean skipProperty(final Property property)
    {
        // The checks run in a fixed order and the first return decides. Removed properties are
        // always dropped. After that, anything whose container is an action is always kept, so
        // action parameters never reach the name rules below.
        if (property.getState().equals(PropertyState.Removed))
        {
            // deprecated and removed = ignore
            return true;
        }
        else if (property.getContainer() instanceof ReferencingActionProperty)
        {
            return false;
        }
        else if (property.getContainer().getName().equals("OdataResource"))
        {
            // In OdataResource, Id, Name, Description and Oem are dropped. Its @odata.* properties
            // are kept because this branch bypasses the @odata. test below, so @odata.* fields
            // appear only in OdataResource and OdataReference.
            if (property.getName().equals("Id"))
            {
                return true;
            }
            else if (property.getName().equals("Name"))
            {
                return true;
            }
            else if (property.getName().equals("Description"))
            {
                return true;
            }
            else if (property.getName().equals("Oem"))
            {
                return true;
            }
        }
        else if (!property.getContainer().getName().equals("OdataReference") && property.getName().startsWith("@odata."))
        {
            // Every other container drops names starting with "@odata.", including Resource and
            // ResourceCollection. Their generated classes extend OdataResource, which declares
            // these fields.
            return true;
        }
        // OdataResource names not listed above also fall through to here, so the checks below
        // apply to them as well.
        if (property.getContainer().getName().equals("Resource") && property.getName().equals("Oem"))
        {
            return true;
        }
        else if (!property.getContainer().getName().equals("ResourceCollection") && property.getContainer() instanceof ComplexDefinition
                && ((ComplexDefinition) property.getContainer()).isCollectionDefinition())
        {
            if (property.getName().equals("Oem"))
            {
                return true;
            }
            else if (property.getName().startsWith("Members"))
            {
                return true;
            }
        }
        // Non-entity complex definitions keep Id, Name and Description, and so do the three base
        // classes. Only entity definitions extending Resource or ResourceCollection drop these
        // names, so those fields are declared by the base classes alone.
        if (property.getContainer() instanceof ComplexDefinition && !((ComplexDefinition) property.getContainer()).isEntityDefinition())
        {
            return false;
        }
        else if (property.getContainer().getName().equals("OdataResource") || property.getContainer().getName().equals("Resource")
                || property.getContainer().getName().equals("ResourceCollection"))
        {
            return false;
        }
        else if (property.getName().equals("Id") || property.getName().equals("Description") || property.getName().equals("Name"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Formats all properties of an IPropertyContainer (or one of its implementations) to Java fields. 
     *  
     * @param propertyContainer the IPropertyContainer representing the parent object.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @param nestedProperties the map that receives nested ComplexProperties.
     * @param nestedEnums the map that receives nested EnumProperties.
     * @param collectionProperties the list that receives nested Collections.
     * @param enumProperties the list that receives EnumProperties.
     * @return a list of text rows representing the properties as Java fields.
     */
    protected List<String> formatFields(final IPropertyContainer propertyContainer, final int depth, final SortedSet<String> importItems, final Map<String, Property> nestedProperties,
            final Map<String, EnumProperty> nestedEnums, final List<Property> collectionProperties, final List<Property> enumProperties)
    {
        final List<String> formattedFields = new ArrayList<>();
        
        // format properties
        for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet())
        {
            if (!this.skipProperty(propertyEntry.getValue()))
            {
                formattedFields.addAll(this.formatField(propertyEntry.getValue(), propertyContainer, depth, importItems, nestedProperties, nestedEnums, collectionProperties, enumProperties));
            }
        }
        
        return formattedFields;
    }
    
    /**
     * Formats a Property to a Java field. 
     *  
     * @param property the Property to format.
     * @param propertyContainer the IPropertyContainer representing the parent object.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @param nestedProperties the map that receives nested ComplexProperties.
     * @param nestedEnums the map that receives nested EnumProperties.
     * @param collectionProperties the list that receives nested Collections.
     * @param enumProperties the list that receives EnumProperties.
     * @return a list of text rows representing the property as a Java field.
     */
    protected List<String> formatField(final Property property, final IPropertyContainer propertyContainer, final int depth, final SortedSet<String> importItems, final Map<String, Property> nestedProperties,
            final Map<String, EnumProperty> nestedEnums, final List<Property> collectionProperties, final List<Property> enumProperties)
    {
        final List<String> formattedField = new ArrayList<>();
        
        // Annotations and the Java name come from the resolved propertyInfo. The type and the
        // lists fed to the constructor use the original property.
        final Property propertyInfo = property.getPropertyInfo();
        formattedField.add("");
        
        // add JavaDoc field comment
        formattedField.addAll(this.formatAsComment(propertyInfo.getDescription(), depth));
        if (propertyInfo.isNullable())
        {
            // add nullable annotation
            formattedField.add(this.indent("@Nullable", depth));
            // Imports go into the caller's SortedSet, which holds each entry once, so adding them
            // per field is harmless.
            importItems.add(this.customAnnotationPackage + ".Nullable");
        }
        if (propertyInfo.isReadonly())
        {
            // add readonly annotation (NOT the readonly keyword!)
            formattedField.add(this.indent("@Readonly", depth));
            importItems.add(this.customAnnotationPackage + ".Readonly");
        }
        if (propertyInfo.isRequired())
        {
            // add required annotation
            formattedField.add(this.indent("@Required", depth));
            importItems.add(this.customAnnotationPackage + ".Required");
        }
        if (propertyInfo.isRequiredOnCreate())
        {
            // add requiredOnCreate annotation
            formattedField.add(this.indent("@RequiredOnCreate", depth));
            importItems.add(this.customAnnotationPackage + ".RequiredOnCreate");
        }
        
        if (propertyInfo instanceof PrimitiveProperty)
        {
            // format value constraint annotation
            final PrimitiveProperty primitivePropertyInfo = (PrimitiveProperty) propertyInfo;
            String constraints = "";
            if (primitivePropertyInfo.getUnits() != null)
            {
                constraints += String.format("%1$s=\"%2$s\", ", "unit", this.escape(primitivePropertyInfo.getUnits()));
            }
            if (primitivePropertyInfo.getMinimum() != null)
            {
                // %d requires getMinimum and getMaximum to return an integral type. Any other
                // value type would make String.format throw IllegalFormatConversionException.
                constraints += String.format("%1$s=%2$d, ", "minimum", primitivePropertyInfo.getMinimum());
            }
            if (primitivePropertyInfo.getMaximum() != null)
            {
                constraints += String.format("%1$s=%2$d, ", "maximum", primitivePropertyInfo.getMaximum());
            }
            if (primitivePropertyInfo.getFormat() != null)
            {
                constraints += String.format("%1$s=\"%2$s\", ", "format", this.escape(primitivePropertyInfo.getFormat()));
            }
            if (primitivePropertyInfo.getPattern() != null)
            {
                constraints += String.format("%1$s=\"%2$s\", ", "pattern", this.escape(primitivePropertyInfo.getPattern()));
            }
            // add value constraint annotation containing all available constraints
            if (constraints.length() > 0)
            {
                // Each constraint ends with ", " and the last one is trimmed here. Units "W" with
                // minimum 0 give `unit="W", minimum=0, `, which becomes
                // `@ValueConstraint(unit="W", minimum=0)`. With no constraints the annotation is
                // omitted.
                formattedField.add(this.indent(String.format("@ValueConstraint(%1$s)", StringUtils.removeEnd(constraints, ", ")), depth));
                importItems.add(this.customAnnotationPackage + ".ValueConstraint");
            }
        }
        
        // create SerializedName annotation
        formattedField.add(this.indent(String.format("@SerializedName(\"%1$s\")", propertyInfo.getName()), depth));
        importItems.add("com.google.gson.annotations.SerializedName");
        
        // create field using modifier, type and name
        final String fieldName = this.convertToMemberName(propertyInfo.getName());
        final String fieldType = this.calculateFieldType(property, importItems, nestedProperties, nestedEnums);
        String modifier = "private";
        // Array fields are final. They are listed in collectionProperties so that
        // formatConstructor creates their list.
        if (propertyInfo.isArray())
        {
            modifier += " final";
            collectionProperties.add(property);
        }
        
        String comment = "";
        if (propertyInfo.getName().equalsIgnoreCase(propertyInfo.getContainer().getName()) && !(propertyContainer instanceof ComplexDefinition))
        {
            comment = "// NOPMD(AvoidFieldNameMatchingTypeName)"; // suppress PMD warning
        }
        formattedField.add(this.indent(String.format("%1$s %2$s %3$s;%4$s", modifier, fieldType, fieldName, comment), depth));
        
        // Registered in enumProperties so that the constructor fills the matching AllowableValues
        // array. That array is final, so the generated class compiles only if the constructor
        // assigns it.
        if (propertyInfo instanceof EnumProperty)
        {
            // add enum property to list of enums so the allowable values can be handled correctly
            enumProperties.add(property);
            
            // format allowable values field
            formattedField.addAll(this.formatAllowableValuesField(property, depth, importItems));
        }
        else if (propertyContainer instanceof ComplexProperty && ((ComplexProperty) propertyContainer).size() == 2
                && ((ComplexProperty) propertyContainer).get("target") != null && ((ComplexProperty) propertyContainer).get("title") != null && propertyInfo.getName().equals("target"))
        {
            // Reached only for the "target" entry of a container holding exactly the two entries
            // target and title. The action is looked up in the outer container under this
            // container's own name. Each enum parameter of that action gets an AllowableValues
            // field next to target.
            final IPropertyContainer actionPropertyContainer = ((ComplexProperty) propertyContainer).getContainer();
            if (actionPropertyContainer != null)
            {
                final Property actionProperty = actionPropertyContainer.get(propertyContainer.getName());
                // The same skipProperty test applied to fields, so an action that is skipped
                // contributes no AllowableValues fields.
                if (actionProperty instanceof ReferencingActionProperty && !this.skipProperty(actionProperty))
                {
                    for (final Property paramProperty : ((ReferencingActionProperty) actionProperty).values())
                    {
                        if (paramProperty.getPropertyInfo() instanceof EnumProperty)
                        {
                            // Added to enumProperties for the same reason: the constructor must
                            // assign the final AllowableValues array.
                            enumProperties.add(paramProperty);
                            formattedField.addAll(this.formatAllowableValuesField(paramProperty, depth, importItems));
                        }
                    }
                }
            }
        }
        
        return formattedField;
    }
    
    /**
     * Formats an additional AllowableValues field for an EnumProperty. 
     * The name is derived from the name of the given property.
     *  
     * @param property the Property to format the field for.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the AllowableValues field.
     */
    protected List<String> formatAllowableValuesField(final Property property, final int depth, final SortedSet<String> importItems)
    {
        final List<String> formattedField = new ArrayList<>();
        
        // The field name is the converted property name plus "AllowableValues". formatConstructor
        // and formatAllowableValuesGetter build the same name, so all three must agree.
        final String fieldName = this.convertToMemberName(property.getName());
        formattedField.add("");
        
        // add JavaDoc field comment
        final String comment = String.format("This is the Redfish.AllowableValues property for {@link #%1$s}.", fieldName);
        formattedField.addAll(this.formatAsComment(comment, depth));
        
        // create SerializedName annotation
        formattedField.add(this.indent(String.format("@SerializedName(\"%1$s@Redfish.AllowableValues\")", property.getName()), depth));
        importItems.add("com.google.gson.annotations.SerializedName");
        
        // Only the enum type name is needed here. Nested types are collected when the main field
        // is formatted.
        final String fieldType = this.calculateFieldType(property, importItems, null, null);
        formattedField.add(this.indent(String.format("private final %1$s[] %2$sAllowableValues;", fieldType, fieldName), depth));
        
        return formattedField;
    }

    /**
     * Formats the constructor for an IPropertyContainer (or one of its implementations). 
     *  
     * @param propertyContainer the IPropertyContainer to format the constructor for.
     * @param className the name of the class.
     * @param depth the indentation depth.
     * @param nestedProperties the map that contains nested ComplexProperties.
     * @param collectionProperties the list that contains nested Collections. 
     * @param enumProperties the list that contains EnumProperties.
     * @return a list of text rows representing the constructor.
     */
    protected List<String> formatConstructor(final IPropertyContainer propertyContainer, final String className, final int depth, final Map<String, Property> nestedProperties,
            final List<Property> collectionProperties, final List<Property> enumProperties)
    {
        final List<String> formattedConstructor = new ArrayList<>();
        List<String> comment = new ArrayList<>();
        comment.add("Creates an instance.");
        // The extra sentence appears only when collections or nested instances are created; enum
        // arrays alone do not add it.
        if (!collectionProperties.isEmpty() || !nestedProperties.isEmpty())
        {
            comment.add("Sets the fields containing the nested class instances.");
        }
        formattedConstructor.add("");
        formattedConstructor.addAll(this.formatAsComment(comment, depth));
        formattedConstructor.add(this.indent(String.format("public %1$s() {", className), depth));
        // super() is emitted for every class, including those without an extends clause, where it
        // calls Object's constructor.
        formattedConstructor.add(this.indent("super();", depth + 1)); // call super constructor
        
        // Insertion order fixes the order of the generated assignments. With the containsKey
        // checks below, the first entry for a field name wins, so a field reached twice, for
        // example through inheritance, is assigned only once.
        final Map<String, String> fieldsToInit = new LinkedHashMap<>();
        
        // add new allowable values array instances for all enum fields
        for (final Property enumProperty : enumProperties)
        {
            final EnumProperty enumPropertyInfo = (EnumProperty) enumProperty.getPropertyInfo();
            final String fieldName = this.convertToMemberName(enumProperty.getName()) + "AllowableValues";
            final List<String> allowableValues = new ArrayList<>();
            
            // collect all allowable value array items of the enum
            final String fieldType = this.calculateFieldType(enumProperty, null, null, null);
            for (String key : enumPropertyInfo.getFilteredEnumItems().keySet())
            {
                allowableValues.add(String.format("%1$s.%2$s", fieldType, this.convertToConstantName(key)));
            }
            
            if (!fieldsToInit.containsKey(fieldName))
            {
                fieldsToInit.put(fieldName, String.format("new %1$s[] {%2$s}", fieldType, StringUtils.join(allowableValues, ", ")));
            }
        }

        // add new array instances for all collection fields
        for (final Property collectionProperty : collectionProperties)
        {
            final String fieldName = this.convertToMemberName(collectionProperty.getName());
            final String fieldType = this.calculateFieldType(collectionProperty, null, null, null);
            // avoid double definition in case of inheritance
            if (!fieldsToInit.containsKey(fieldName))
            {
                // Only the first match of "Collection" is replaced, as a regular expression.
                // "Collection<Foo>" becomes "new ArrayList<Foo>()", and
                // "Collection<FooCollection>" becomes "new ArrayList<FooCollection>()".
                fieldsToInit.put(fieldName, String.format("new %1$s()", RegExUtils.replaceFirst(fieldType, "Collection", "ArrayList")));
            }
        }
        
        // add new instances for all nested properties
        for (final Map.Entry<String, Property> nestedPropertyEntry : nestedProperties.entrySet())
        {
            final String fieldName = this.convertToMemberName(nestedPropertyEntry.getValue().getName());
            // avoid double definition in case of inheritance
            if (!fieldsToInit.containsKey(fieldName))
            {
                // The map key is used directly as the class in the new expression, so
                // nestedProperties must be keyed by nested class name.
                fieldsToInit.put(fieldName, String.format("new %1$s()", nestedPropertyEntry.getKey()));
            }
        }
        
        // add constructor body
        final List<String> inner = new ArrayList<>();
        
        // OdataReference and Error do not extend OdataResource (see formatClass), so they have no
        // redfish* fields to set. Every other ComplexDefinition sets all three here.
        if (propertyContainer instanceof ComplexDefinition && !propertyContainer.getName().equals("OdataReference") && !propertyContainer.getName().equals("Error"))
        {
            final ComplexDefinition definition = (ComplexDefinition) propertyContainer;
            inner.add(this.indent(String.format("this.%1$s = \"%2$s\";", "redfishNamespace", definition.getNamespace().getName()), depth + 1));
            final Version latestVersion = definition.getNamespace().getLatestVersion();
            // With no latest version the schema version is the empty string, not the text "null".
            inner.add(this.indent(String.format("this.%1$s = \"%2$s\";", "redfishSchemaVersion", latestVersion != null ? latestVersion : ""), depth + 1));
            inner.add(this.indent(String.format("this.%1$s = \"%2$s\";", "redfishType", definition.getName()), depth + 1));
        }
        
        for (final Map.Entry<String, String> fieldToInit : fieldsToInit.entrySet())
        {
            // add new instance
            inner.add(this.indent(String.format("this.%1$s = %2$s;", fieldToInit.getKey(), fieldToInit.getValue()), depth + 1));
        }
        
        if (!inner.isEmpty())
        {
            formattedConstructor.addAll(inner);
        }
        else
        {
            // A constructor with nothing to assign gets a placeholder comment instead of an empty
            // block.
            formattedConstructor.add(this.indent("// empty constructor for readability", depth + 1));
        }
        
        formattedConstructor.add(this.indent("}", depth));
        
        
        if (propertyContainer.getName().equals("OdataReference"))
        {
            // Requires OdataReference to hold an "@odata.id" entry; without it this line throws
            // NullPointerException.
            final Property odataIdProperty = propertyContainer.get("@odata.id").getPropertyInfo();
            final String odataIdFieldName = this.convertToMemberName(odataIdProperty.getName());
            
            // write constructor for OdataReference setting the Odata ID
            comment = new ArrayList<>();
            comment.add("Creates an instance with property set.");
            
            // add JavaDoc method comment
            comment.add("");
            comment.add(String.format("@param %1$s %2$s", odataIdFieldName, odataIdProperty.getDescription()));
            formattedConstructor.add("");
            formattedConstructor.addAll(this.formatAsComment(comment, depth));
            formattedConstructor.add(this.indent(String.format("public %1$s(final String %2$s) {", this.convertToClassName(propertyContainer.getName()), odataIdFieldName), depth));
            // this() runs first, so the no-arg initialisation also applies. The id is set
            // afterwards.
            formattedConstructor.add(this.indent("this();", depth + 1)); // call constructor
            // set field value
            formattedConstructor.add(this.indent(String.format("this.%1$s = %1$s;", odataIdFieldName), depth + 1));
            formattedConstructor.add(this.indent("}", depth));
        }
        
        return formattedConstructor;
    }
    
    /**
     * Formats the getter and setter accessor methods for all properties of a IPropertyContainer (or one of its implementations) as Java methods. 
     *  
     * @param propertyContainer the IPropertyContainer to format the methods for.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the methods.
     */
    protected List<String> formatAssessors(final IPropertyContainer propertyContainer, final int depth, final SortedSet<String> importItems)
    {
        final List<String> formattedAssessors = new ArrayList<>();
        
        for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet())
        {
            if (!this.skipProperty(propertyEntry.getValue()))
            {
                formattedAssessors.addAll(this.formatAssessorPair(propertyEntry.getValue(), propertyContainer, depth, importItems));
            }
        }
        
        return formattedAssessors;
    }
    
    /**
     * Formats a Property to a getter/setter pair for a Java field. 
     *  
     * @param property the Property to format the assessors for.
     * @param propertyContainer the IPropertyContainer representing the parent object.
     * @param depth the indentation depth.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the property as a getter/setter pair.
     */
    protected List<String> formatAssessorPair(final Property property, final IPropertyContainer propertyContainer, final int depth, final SortedSet<String> importItems)
    {
        final List<String> formattedAssessorPair = new ArrayList<>();
        final Property propertyInfo = property.getPropertyInfo();
        
        final String fieldName = this.convertToMemberName(property.getName());
        final String fieldType = this.calculateFieldType(property, null, null, null);
        
        // Array properties get collection methods instead of a getter and setter, because their
        // field is final and created in the constructor.
        if (!propertyInfo.isArray())
        {
            // getter
            formattedAssessorPair.addAll(this.formatGetAssessor(propertyInfo, propertyContainer, depth, fieldType, fieldName, importItems));
            // setter
            if (!propertyInfo.getName().endsWith("@odata.count"))
            {
                // Properties ending in "@odata.count" get no setter. When a matching list exists,
                // its collection methods recompute the count.
                formattedAssessorPair.addAll(this.formatSetAssessor(propertyInfo, depth, fieldType, fieldName));
            }
        }
        else
        {
            // add collection methods
            formattedAssessorPair.addAll(this.formatCollectionAssessors(propertyInfo, depth, fieldType, fieldName));
        }
        
        return formattedAssessorPair;
    }
    
    /**
     * Formats a get assessor method for a Property. 
     *  
     * @param propertyInfo the Property to format the getter method for.
     * @param propertyContainer the IPropertyContainer representing the parent object.
     * @param depth the indentation depth.
     * @param fieldType the field type of the property.
     * @param fieldName the name of the Java field relating to the property.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the getter method.
     */
    protected List<String> formatGetAssessor(final Property propertyInfo, final IPropertyContainer propertyContainer, final int depth, final String fieldType, final String fieldName, final SortedSet<String> importItems)
    {
        final List<String> formattedAssessor = new ArrayList<>();
        // A null or blank description falls back to the field name in the @return text.
        final String description = propertyInfo.getDescription() != null && propertyInfo.getDescription().trim().length() > 0 ?
                propertyInfo.getDescription() : fieldName;
        
        // add JavaDoc method comment
        List<String> comment = new ArrayList<>();
        comment.add(String.format("Getter for {@link #%1$s}", fieldName));
        comment.add("");
        comment.add(String.format("@return %1$s", description));
        // The test ignores case, so both "boolean" and "Boolean" get the "is" prefix.
        final String assessorName = this.convertToMethodName(propertyInfo.getName(), fieldType.equalsIgnoreCase("boolean") ? "is" : "get", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public %1$s %2$s() {", fieldType, assessorName), depth));
        formattedAssessor.add(this.indent(String.format("return this.%1$s;", fieldName), depth + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        if (propertyInfo instanceof EnumProperty)
        {
            // add custom methods
            formattedAssessor.addAll(this.formatAllowableValuesGetter(propertyInfo, depth, fieldType, fieldName, importItems));
        }
        else if (propertyContainer instanceof ComplexProperty && ((ComplexProperty) propertyContainer).size() == 2
                && ((ComplexProperty) propertyContainer).get("target") != null && ((ComplexProperty) propertyContainer).get("title") != null && propertyInfo.getName().equals("target"))
        {
            // Same target/title test as in formatField. The two must stay in step so that every
            // AllowableValues field added there gets its getter here.
            final IPropertyContainer actionPropertyContainer = ((ComplexProperty) propertyContainer).getContainer();
            if (actionPropertyContainer != null)
            {
                final Property actionProperty = actionPropertyContainer.get(propertyContainer.getName());
                if (actionProperty instanceof ReferencingActionProperty && !this.skipProperty(actionProperty))
                {
                    for (final Property paramProperty : ((ReferencingActionProperty) actionProperty).values())
                    {
                        if (paramProperty.getPropertyInfo() instanceof EnumProperty)
                        {
                            formattedAssessor.addAll(this.formatAllowableValuesGetter(paramProperty.getPropertyInfo(), depth, this.calculateFieldType(paramProperty, null, null, null), this.convertToMemberName(paramProperty.getName()), importItems));
                        }
                    }
                }
            }
        }
        
        return formattedAssessor;
    }
    
    /**
     * Formats a get method for the allowable values of an EnumProperty. 
     *  
     * @param propertyInfo the EnumProperty to format the getter method for.
     * @param depth the indentation depth.
     * @param fieldType the field type of the property.
     * @param fieldName the name of the Java field relating to the property.
     * @param importItems the collection that receives imports used in the produced code.
     * @return a list of text rows representing the getter method.
     */
    protected List<String> formatAllowableValuesGetter(final Property propertyInfo, final int depth, final String fieldType, final String fieldName, final SortedSet<String> importItems)
    {
        final List<String> formattedAssessor = new ArrayList<>();
        final String allowableValuesFieldName = fieldName + "AllowableValues";
        
        // add JavaDoc method comment
        List<String> comment = new ArrayList<>();
        comment.add(String.format("Getter for {@link #%1$s}", allowableValuesFieldName));
        comment.add("");
        comment.add(String.format("@return the value of {@link #%1$s}", allowableValuesFieldName));
        final String assessorName = this.convertToMethodName(propertyInfo.getName() + "AllowableValues", "get", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove allowable values through it.
        formattedAssessor.add(this.indent(String.format("public %1$s<%2$s> %3$s() {", "Collection", fieldType, assessorName), depth));
        importItems.add("java.util.Collection");
        formattedAssessor.add(this.indent(String.format("return Arrays.asList(this.%1$s);", allowableValuesFieldName), depth + 1));
        importItems.add("java.util.Arrays");
        formattedAssessor.add(this.indent("}", depth));
        
        return formattedAssessor;
    }
    
    /**
     * Formats a set assessor method for a Property. 
     *  
     * @param propertyInfo the Property to format the setter method for.
     * @param depth the indentation depth.
     * @param fieldType the field type of the property.
     * @param fieldName the name of the Java field relating to the property.
     * @return a list of text rows representing the setter method.
     */
    protected List<String> formatSetAssessor(final Property propertyInfo, final int depth, final String fieldType, final String fieldName)
    {
        final List<String> formattedAssessor = new ArrayList<>();
        final String description = propertyInfo.getDescription() != null && propertyInfo.getDescription().trim().length() > 0 ?
                propertyInfo.getDescription() : fieldName;
        
        // add JavaDoc method comment
        List<String> comment = new ArrayList<>();
        comment.add(String.format("Setter for {@link #%1$s}", fieldName));
        comment.add("");
        comment.add(String.format("@param %1$s %2$s", fieldName, description));
        final String assessorName = this.convertToMethodName(propertyInfo.getName(), "set", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public void %1$s(final %2$s %3$s) {", assessorName, fieldType, fieldName), depth));
        formattedAssessor.add(this.indent(String.format("this.%1$s = %1$s;", fieldName), depth + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        return formattedAssessor;
    }
    
    /**
     * Formats methods for a Property representing a Collection. 
     *  
     * @param propertyInfo the Property to format the methods for.
     * @param depth the indentation depth.
     * @param fieldType the field type of the property.
     * @param fieldName the name of the Java field relating to the property.
     * @return a list of text rows representing the collection methods.
     */
    protected List<String> formatCollectionAssessors(final Property propertyInfo, final int depth, final String fieldType, final String fieldName)
    {
        final List<String> formattedAssessor = new ArrayList<>();
        // The singular form names the element parameter of the single-item methods.
        final String fieldNameSingular = this.convertToMemberName(this.makeSingular(fieldName));
        final String odataCountFieldName = fieldName + "OdataCount";
        // fieldType must carry a single type argument, as in "Collection<OdataReference>", which
        // yields "OdataReference". substringBetween stops at the first '>' and returns null when
        // there is no '<'.
        final String itemType = StringUtils.substringBetween(fieldType, "<", ">");
        
        // check if there is an @odata.count property corresponding to the current one
        final boolean hasOdataCountField = propertyInfo.getContainer().get(propertyInfo.getName() + "@odata.count") != null;
        
        List<String> comment = new ArrayList<>();  
        comment.add(String.format("Checks if {@link #%1$s} contains elements.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#isEmpty()");
        comment.add(String.format("@return true, if {@link #%1$s} contains elements; false otherwise", fieldName));
        String assessorName = this.convertToMethodName(propertyInfo.getName(), "has", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public boolean %1$s() {", assessorName), depth));
        // Returns true when the list is not empty.
        formattedAssessor.add(this.indent(String.format("return !this.%1$s.isEmpty();", fieldName), depth + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Checks if {@link #%1$s} contains the given element.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#contains(Object)");
        comment.add(String.format("@param %1$s The element to check.", fieldNameSingular));
        comment.add(String.format("@return true, if {@link #%1$s} contains the given element; false otherwise", fieldName));
        assessorName = this.convertToMethodName(this.makeSingular(propertyInfo.getName()), "contains", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular), depth));
        formattedAssessor.add(this.indent(String.format("return this.%1$s.contains(%2$s);", fieldName, fieldNameSingular), depth + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Adds the given element to {@link #%1$s}.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#add(Object)");
        comment.add(String.format("@param %1$s The element to add.", fieldNameSingular));
        comment.add(String.format("@return true, if {@link #%1$s} changed as a result of the call; false otherwise", fieldName));
        assessorName = this.convertToMethodName(this.makeSingular(propertyInfo.getName()), "add", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular), depth));
        if (hasOdataCountField)
        {
            formattedAssessor.add(this.indent(String.format("final boolean result = this.%1$s.add(%2$s);", fieldName, fieldNameSingular), depth  + 1));
            formattedAssessor.add(this.indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth  + 1));
            formattedAssessor.add(this.indent("return result;", depth  + 1));
        }
        else
        {
            formattedAssessor.add(this.indent(String.format("return this.%1$s.add(%2$s);", fieldName, fieldNameSingular), depth  + 1));
        }
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Adds the given collection of elements to {@link #%1$s}.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#addAll(Collection)");
        comment.add(String.format("@param %1$s The collection of elements to add.", fieldName));
        comment.add(String.format("@return true, if {@link #%1$s} changed as a result of the call; false otherwise", fieldName));
        assessorName = this.convertToMethodName(propertyInfo.getName(), "addAll", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public boolean %1$s(final %2$s<? extends %3$s> %4$s) {", assessorName, "Collection", itemType, fieldName), depth));
        if (hasOdataCountField)
        {
            // The parameter shares the field's name; the this. prefix tells the field apart from
            // the parameter.
            formattedAssessor.add(this.indent(String.format("final boolean result = this.%1$s.addAll(%2$s);", fieldName, fieldName), depth  + 1));
            formattedAssessor.add(this.indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth  + 1));
            formattedAssessor.add(this.indent("return result;", depth  + 1));
        }
        else
        {
            formattedAssessor.add(this.indent(String.format("return this.%1$s.addAll(%2$s);", fieldName, fieldName), depth  + 1));
        }
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Removes the given element from {@link #%1$s}.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#remove(Object)");
        comment.add(String.format("@param %1$s The element to remove.", fieldNameSingular));
        comment.add("@return true, if an element was removed as a result of this call; false otherwise");
        assessorName = this.convertToMethodName(this.makeSingular(propertyInfo.getName()), "remove", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public boolean %1$s(final %2$s %3$s) {", assessorName, itemType, fieldNameSingular), depth));
        if (hasOdataCountField)
        {
            formattedAssessor.add(this.indent(String.format("final boolean result = this.%1$s.remove(%2$s);", fieldName, fieldNameSingular), depth  + 1));
            formattedAssessor.add(this.indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth  + 1));
            formattedAssessor.add(this.indent("return result;", depth  + 1));
        }
        else
        {
            formattedAssessor.add(this.indent(String.format("return this.%1$s.remove(%2$s);", fieldName, fieldNameSingular), depth  + 1));
        }
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Removes all of the elements from {@link #%1$s}. The collection will be empty after this method returns.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#clear()");
        assessorName = this.convertToMethodName(propertyInfo.getName(), "clear", null);
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public void %1$s() {", assessorName), depth));
        formattedAssessor.add(this.indent(String.format("this.%1$s.clear();", fieldName), depth  + 1));
        if (hasOdataCountField)
        {
            formattedAssessor.add(this.indent(String.format("this.%1$s = this.%2$s.size();", odataCountFieldName, fieldName), depth  + 1));
        }
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Returns the number of elements in {@link #%1$s}. If this collection contains more than Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.", fieldName));
        comment.add("");
        comment.add("@see java.util.Collection#size()");
        comment.add(String.format("@return the number of elements in {@link #%1$s}.", fieldName));
        assessorName = this.convertToMethodName(propertyInfo.getName(), null, "Size");
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public int %1$s() {", assessorName), depth));
        formattedAssessor.add(this.indent(String.format("return this.%1$s.size();", fieldName), depth  + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Returns an iterator over the elements in {@link #%1$s}.", fieldName));
        comment.add("");
        comment.add("@see java.lang.Iterable#iterator()");
        comment.add(String.format("@return an Iterator over the elements in {@link #%1$s}", fieldName));
        assessorName = this.convertToMethodName(propertyInfo.getName(), null, "Iterator");
        formattedAssessor.add("");
        formattedAssessor.addAll(this.formatAsComment(comment, depth));
        formattedAssessor.add(this.indent(String.format("public Iterator<%1$s> %2$s() {", itemType, assessorName), depth));
        formattedAssessor.add(this.indent(String.format("return this.%1$s.iterator();", fieldName), depth  + 1));
        formattedAssessor.add(this.indent("}", depth));
        
        return formattedAssessor;
    }
    
    /**
     * Formats additional methods for the ResourceCollection class. 
     *  
     * @param resourceCollectionDefinition the ComplexDefinition for the ResourceCollection.
     * @param depth the indentation depth.
     * @return a list of text rows representing the methods for the ResourceCollection.
     */
    protected List<String> formatResourceCollectionMethods(final ComplexDefinition resourceCollectionDefinition, final int depth)
    {
        // Requires the artificial Members property that formatClass puts into the definition
        // before calling this; without it this line throws NullPointerException.
        final Property membersProperty = resourceCollectionDefinition.get("Members");
        final String membersFieldName = this.convertToMemberName(membersProperty.getName());
        
        final List<String> formattedMethods = new ArrayList<>();

        List<String> comment = new ArrayList<>();
        comment.add(String.format("Returns an iterator over the elements in {@link #%1$s}.", membersFieldName));
        comment.add("");
        comment.add("@see java.lang.Iterable#iterator()");
        comment.add(String.format("@return an Iterator over the elements in {@link #%1$s}", membersFieldName));
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        // Satisfies the Iterable<OdataReference> declared in formatClass, so a collection can be
        // looped over its member references with for-each.
        formattedMethods.add(this.indent(String.format("public Iterator<%1$s> iterator() {", "OdataReference"), depth));
        formattedMethods.add(this.indent(String.format("return this.%1$s.iterator();", membersFieldName), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        return formattedMethods;
    }

    /**
     * Formats additional methods for the OdataResource class. 
     *  
     * @param definition the ComplexDefinition for the OdataResource.
     * @param depth the indentation depth.
     * @return a list of text rows representing the methods for the OdataResource.
     */
    protected List<String> formatOdataResourceMethods(final ComplexDefinition definition, final int depth)
    {
        final List<String> formattedMethods = new ArrayList<>();
        
        // add getters for namespace, schema version and type of this definition
        List<String> comment = new ArrayList<>();
        comment.add(String.format("Getter for {@link #%1$s}", "redfishNamespace"));
        comment.add("");
        comment.add("@return The namespace of this Redfish schema definition.");
        String assessorName = this.convertToMethodName("redfishNamespace", "get", null);
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent(String.format("public String %1$s() {", assessorName), depth));
        formattedMethods.add(this.indent(String.format("return this.%1$s;", "redfishNamespace"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Getter for {@link #%1$s}", "redfishSchemaVersion"));
        comment.add("");
        comment.add("@return The version of this Redfish schema definition.");
        assessorName = this.convertToMethodName("redfishSchemaVersion", "get", null);
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent(String.format("public String %1$s() {", assessorName), depth));
        formattedMethods.add(this.indent(String.format("return this.%1$s;", "redfishSchemaVersion"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        comment = new ArrayList<>();
        comment.add(String.format("Getter for {@link #%1$s}", "redfishType"));
        comment.add("");
        comment.add("@return The type of this Redfish schema definition.");
        assessorName = this.convertToMethodName("redfishType", "get", null);
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent(String.format("public String %1$s() {", assessorName), depth));
        formattedMethods.add(this.indent(String.format("return this.%1$s;", "redfishType"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        // override toString for all entities
        comment = new ArrayList<>();
        comment.add("Returns the Odata ID of the OdataResource.");
        comment.add("");
        comment.add("@see java.lang.Object#toString()");
        comment.add("@return the Odata ID of the OdataResource");
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        formattedMethods.add(this.indent("public String toString() {", depth));
        // Relies on OdataResource having an odataId field. skipProperty keeps @odata.* properties
        // only in OdataResource and OdataReference.
        formattedMethods.add(this.indent(String.format("return this.%1$s;", "odataId"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        return formattedMethods;
    }
    
    /**
     * Formats additional methods for the OdataReference class. 
     *  
     * @param odataReferencefinition the ComplexDefinition for the OdataReference.
     * @param depth the indentation depth.
     * @return a list of text rows representing the methods for the OdataReference.
     */
    protected List<String> formatOdataReferenceMethods(final ComplexDefinition odataReferencefinition, final int depth)
    {
        final List<String> formattedMethods = new ArrayList<>();
        
        // add hashCode() for comparable
        List<String> comment = new ArrayList<>();
        comment.add("Returns a hash code value for the object.");
        comment.add("");
        comment.add("@see java.lang.Object#hashCode()");
        comment.add("@return a hash code value for this object.");
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        formattedMethods.add(this.indent("public int hashCode() {", depth));
        // The hash depends only on odataId. A null id hashes to 31, and an id with hash h hashes
        // to 31 + h.
        formattedMethods.add(this.indent(String.format("return 31 * 1 + ((this.%1$s == null) ? 0 : this.%1$s.hashCode());", "odataId"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        // add equals() for comparable
        comment = new ArrayList<>();
        comment.add("Indicates whether some other object is \"equal to\" this one.");
        comment.add("");
        comment.add("@see java.lang.Object#equals(Object)");
        comment.add("@param obj the reference object with which to compare.");
        comment.add("@return true, if this object is the same as the obj argument; false otherwise");
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        formattedMethods.add(this.indent("public boolean equals(final Object obj) {", depth));
        formattedMethods.add(this.indent("boolean result = true;", depth  + 1));
        formattedMethods.add(this.indent("if (this == obj) {", depth  + 1));
        formattedMethods.add(this.indent("result = true;", depth  + 2));
        formattedMethods.add(this.indent("}", depth  + 1));
        formattedMethods.add(this.indent("else if (obj == null) {", depth  + 1));
        formattedMethods.add(this.indent("result = false;", depth  + 2));
        formattedMethods.add(this.indent("}", depth  + 1));
        // getClass equality means an instance of a subclass is never equal to a plain
        // OdataReference.
        formattedMethods.add(this.indent("else if (getClass() == obj.getClass()) {", depth  + 1));
        formattedMethods.add(this.indent(String.format("final %1$s other = (%1$s) obj;", "OdataReference"), depth  + 2));
        formattedMethods.add(this.indent(String.format("if (this.%1$s == null) {", "odataId"), depth  + 2));
        formattedMethods.add(this.indent(String.format("if (other.%1$s != null) {", "odataId"), depth  + 3));
        formattedMethods.add(this.indent("result = false;", depth  + 4));
        formattedMethods.add(this.indent("}", depth  + 3));
        formattedMethods.add(this.indent("}", depth  + 2));
        formattedMethods.add(this.indent(String.format("else if (!this.%1$s.equals(other.%1$s)) {", "odataId"), depth  + 2));
        formattedMethods.add(this.indent("result = false;", depth  + 3));
        formattedMethods.add(this.indent("}", depth  + 2));
        formattedMethods.add(this.indent("}", depth + 1));
        formattedMethods.add(this.indent("else {", depth + 1));
        formattedMethods.add(this.indent("result = false;", depth + 2));
        formattedMethods.add(this.indent("}", depth + 1));
        formattedMethods.add(this.indent("return result;", depth + 1));
        formattedMethods.add(this.indent("}", depth));
        
        // add compareTo()
        comment = new ArrayList<>();
        comment.add("Compares this object with the specified object for order.");
        comment.add("");
        comment.add("@see java.lang.Comparable#compareTo(Object)");
        comment.add("@param other the object to be compared.");
        comment.add("@return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.");
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        formattedMethods.add(this.indent(String.format("public int compareTo(final %1$s other) {", "OdataReference"), depth));
        formattedMethods.add(this.indent("int result = 0;", depth  + 1));
        // When exactly one id is null, the null side sorts first: -1 if this id is null, 1
        // otherwise. Two null ids compare as equal.
        formattedMethods.add(this.indent(String.format("if (this.%1$s == null ^ other.%1$s == null) {", "odataId"), depth  + 1));
        formattedMethods.add(this.indent(String.format("result = (this.%1$s == null) ? -1 : 1;", "odataId"), depth  + 2));
        formattedMethods.add(this.indent("}", depth  + 1));
        formattedMethods.add(this.indent(String.format("else if (this.%1$s == null && other.%1$s == null) {", "odataId"), depth  + 1));
        formattedMethods.add(this.indent("result = 0;", depth  + 2));
        formattedMethods.add(this.indent("}", depth  + 1));
        formattedMethods.add(this.indent(String.format("else if (this.%1$s != null) {", "odataId"), depth  + 1));
        // Non-null ids are compared as equals compares them, so "/a" and "/A" differ.
        formattedMethods.add(this.indent(String.format("result = this.%1$s.compareTo(other.%1$s);", "odataId"), depth  + 2));
        formattedMethods.add(this.indent("}", depth  + 1));
        formattedMethods.add(this.indent("return result;", depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        // add toString()
        comment = new ArrayList<>();
        comment.add("Returns the Odata ID of the OdataReference.");
        comment.add("");
        comment.add("@see java.lang.Object#toString()");
        comment.add("@return the Odata ID of the OdataReference");
        formattedMethods.add("");
        formattedMethods.addAll(this.formatAsComment(comment, depth));
        formattedMethods.add(this.indent("@Override", depth));
        formattedMethods.add(this.indent("public String toString() {", depth));
        formattedMethods.add(this.indent(String.format("return this.%1$s;", "odataId"), depth  + 1));
        formattedMethods.add(this.indent("}", depth));
        
        return formattedMethods;
    }

    /**
     * {@inheritDoc}
     * 
     *  @see info.melrelor.redfish.format.code.CodeFormatter#adaptFileName(java.lang.String)
     */
    @Override
    protected String adaptFileName(final String fileName)
    {
        // Same conversion as the class name in processDefinitionsQueue, so a file name always
        // matches its public class.
        return this.convertToResourceClassName(fileName);
    }
}
