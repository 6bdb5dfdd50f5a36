package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * This {@link CodeFormatter} is responsible for formatting the java code for the
 * PATCH method handling the PATCH request.
 *
 * @see CodeFormatter
 *
 */
public class PatchServiceCodeFormatter extends PostServiceCodeFormatter {

   /**
    * Creates a new PatchServiceCodeFormatter using the given basePackage as the base package for the generated
    * service classes. The {@link ClassMapper} mapper will be used to resolve types.
    *
    * @param basePackage
    *    the base package for the generated service classes
    * @param mapper
    *    a ClassMapper to resolve class types
    */
   public PatchServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
      // This replaces the output package set by the superclass constructor, so PATCH services go
      // to the .patch subpackage.
      super(basePackage, mapper);
      this.outputPackage = this.servicePackage + ".patch";
   }

   /**
    * This method processes the queued ComplexDefinitions. For each ComplexDefinition a set of PATCH methods will be generated.
    * If the ComplexDefinition has no PATCH operation or is the Error definition, no methods will be generated.
    *
    * @see AbstractCodeFormatter#processDefinitionsQueue()
    */
   @Override
   protected void processDefinitionsQueue() {
      // Drains the queue. A file is generated only for a non-null definition other than Error
      // whose operations include PATCH, one file per such definition.
      while(!this.definitions.isEmpty()) {
         final ComplexDefinition definition = this.definitions.poll();

         if((definition != null) && !definition.getName().equals("Error")) {
            final List<Operation> operations = definition.getOperations();

            if(operations.contains(Operation.PATCH)) {
               final String className = getFileName(definition);
               formatAndAddOutputFile(definition, className + getFileExtension(), className);
            }
         }
      }
   }

   /**
    * Adapts the name of the file containing the PatchService.
    *
    * @param fileName
    *    the name to adapt
    * @return a adapted name for the PatchService class
    */
   @Override
   protected String adaptFileName(final String fileName) {
      // For example, the file name Chassis becomes ChassisPatchService.
      return String.format("%1$s%2$sService", fileName, "Patch");
   }

   /**
    * This method formats the content for the given property. For every property,
    * a {@link VariableInfo} describing the local variable that contains the value of the property to be set is added
    * to the list. For properties that reference entities, the local variables contain the uri or the collection of
    * uris set by the request. Nested complex properties are formatted recursively, primitive properties are
    * formatted by formatPrimitiveProperty.
    *
    * @param definition
    *    the ComplexDefinition that contains the given Property
    * @param property
    *    the property for which the content should be formatted
    * @param baseVariable
    *    the name of the variable that contains the json information for this property
    * @param variables
    *    a list of VariableInfos that are the java variables created for this method
    * @param importItems
    *    a list of java imports
    * @return the formatted property
    */
   @Override
   protected List<String> formatProperty(final ComplexDefinition definition, final Property property, final String baseVariable, final List<VariableInfo> variables,
         final SortedSet<String> importItems) {
      final List<String> formattedContent = new ArrayList<String>();

      // resolve referenced property
      final Property propertyInfo = property.getPropertyInfo();
      final String propertyName = property.getName();

      // propertyInfo is the resolved property and decides skipping and kind. property keeps the
      // name, the array flag and the reference check used below.
      if(!skipProperty(propertyInfo, propertyInfo.getState())) {
         // complex properties; primitive properties are handled in the else branch
         if(propertyInfo instanceof ComplexProperty) {
            // The J suffix marks the variable holding the JSON element, and removing it gives the
            // base for the link variables. For a member name foo, fooJ holds the JSON, and fooUris
            // or fooUri holds the extracted links.
            final String variable = convertToMemberName(propertyName) + "J";
            // Properties that link to entity definitions are read as links only. Just the
            // @odata.id values are taken from the request, never the linked entity's content.
            if(property instanceof ReferencingProperty && ((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition
                  && ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).isEntityDefinition()) {
               if(property.isArray()) {
                  formattedContent.add(indent(String.format("final JsonArray %1$s = %2$s.getAsJsonArray(\"%3$s\");", variable, baseVariable, propertyName), 3));
                  importItems.add("com.google.gson.JsonArray");

                  // The Collection type prefix matters: formatMethodResultContent passes no
                  // Specified flag for variables whose type starts with Collection.
                  variables.add(
                        new VariableInfo(String.format("%1$sUris", StringUtils.removeEnd(variable, "J")), String.format("%1$s<String>", "Collection"),
                              propertyInfo.getDescription(), propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(), String.format("new %1$s<String>()", ArrayList.class.getSimpleName())));
                  importItems.add("java.util.Collection");
                  importItems.add("java.util.ArrayList");

                  formattedContent.add(indent(String.format("final Iterator<JsonElement> %1$sIterator = %1$s.iterator();", variable), 3));
                  importItems.add("java.util.Iterator");
                  importItems.add("com.google.gson.JsonElement");
                  formattedContent.add(indent(String.format("while (%1$sIterator.hasNext()) {", variable), 3));

                  // The loop element gets a singular name so it does not clash with the array
                  // variable.
                  final String singleVariableName = makeSingular(StringUtils.removeEnd(variable, "J")) + "J";
                  formattedContent.add(indent(String.format("final JsonObject %1$s = %2$sIterator.next().getAsJsonObject();", singleVariableName, variable), 4));
                  // Each array element is read as a JSON object whose @odata.id is taken as a
                  // string.
                  formattedContent.add(indent(String.format("%1$sUris.add(%2$s.get(\"@odata.id\").getAsString());", StringUtils.removeEnd(variable, "J"), singleVariableName), 4));

                  formattedContent.add(indent("}", 3));
               } else {
                  formattedContent.add(indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", variable, baseVariable, propertyName), 3));

                  variables.add(new VariableInfo(String.format("%1$sUri", StringUtils.removeEnd(variable, "J")), "String", propertyInfo.getDescription(), propertyInfo.isNullable(),
                        propertyInfo.isRequiredOnCreate(), "null"));
                  // An explicit JSON null for @odata.id sets the Uri variable to null, so a
                  // request can clear a single link.
                  formattedContent.add(indent(String.format("%1$sUri = %2$s.get(\"@odata.id\").isJsonNull() ? null : %2$s.get(\"@odata.id\").getAsString();", StringUtils.removeEnd(variable, "J"),
                        variable), 3));
               }
            } else {
               final List<String> formattedNestedProperty = new ArrayList<String>();

               // Members of Actions are never read from a PATCH body.
               if(!"Actions".equals(propertyName)) {
                  for(final Map.Entry<String, Property> propertyEntry : ((ComplexProperty) propertyInfo).entrySet()) {
                     // Nested reads use the nested object as base variable, but their
                     // VariableInfos go into the same flat list as the top-level ones.
                     formattedNestedProperty.addAll(formatProperty(definition, propertyEntry.getValue(), variable, variables, importItems));
                  }
               }

               // The nested object variable is declared only when at least one nested property
               // produced code. It is declared before that code, which reads from it.
               if(!formattedNestedProperty.isEmpty()) {
                  formattedContent.add(indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", variable, baseVariable, propertyName), 3));
                  formattedContent.addAll(formattedNestedProperty);
               }
            }
         } else {
            formattedContent.addAll(formatPrimitiveProperty(definition, propertyInfo, false, baseVariable, variables, importItems));
         }
      }

      return formattedContent;
   }

   /**
    * Formats the result part of a PATCH method. This method will forward the content to the adapter that is responsible for this Resource
    * and return a response with the json of the patched entity as a result.
    *
    * @param state
    *    the current state of the method generation
    * @param entityClass
    *    the class name of the entity for which the method is generated
    * @param variables
    *    a collection of {@link VariableInfo} with all variables read from the request
    * @param importItems
    *    a List of import items to be filled by the method
    * @return a list of code lines containing the content of the method
    */
   @Override
   protected List<String> formatMethodResultContent(final MethodContentState state, final String entityClass,
         final List<VariableInfo> variables, final SortedSet<String> importItems) {
      final List<String> formattedContent = new ArrayList<String>();

      final String modelSingleClass = getModelSingleClass(entityClass);

      formattedContent.add(indent("", 2));

      final String methodName = convertToMethodName(modelSingleClass, "patch", null);

      final List<String> methodParams = new ArrayList<String>();
      // Argument order is the model variable first, then each variable in list order. A
      // non-collection variable is followed by its Specified flag. Example: nameUri (String) and
      // membersUris (Collection<String>) give model, nameUri, nameUriSpecified, membersUris.
      methodParams.add(state.getLastModelVar());
      for(final VariableInfo variable : variables) {
         methodParams.add(variable.getName());
         if(!variable.getType().startsWith("Collection")) {
            methodParams.add(String.format("%1$sSpecified", variable.getName()));
         }
      }

      final String resourceVar = convertToMemberName(entityClass);
      final String adapterVar = resourceVar + "Adapter";

      formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
      formattedContent.add(indent(String.format("%1$s.%2$s(%3$s);", adapterVar, methodName, StringUtils.join(methodParams, ", ")), 2));

      addRealModelImportItem(modelSingleClass, importItems);
      // The response entity is created and populated only after the adapter's patch call, so the
      // returned JSON reflects the model after the change.
      formattedContent.add(indent(String.format("final %1$s %2$s = this.createEntity(request, %1$s.class);", entityClass, resourceVar), 2));

      formattedContent.add(indent(String.format("%1$s.populate(%2$s, %3$s);", adapterVar, resourceVar, state.getLastModelVar()), 2));

      formattedContent.add(indent("", 2));
      formattedContent.add(indent(String.format("return Response.ok(JsonSerializer.toJson(%1$s)).build();", resourceVar), 2));
      importItems.add(this.utilPackage + ".JsonSerializer");

      return formattedContent;
   }


   /**
    * returns the http operation that the generated method is responsible for. returns PATCH for this code formatter.
    *
    * @return PATCH
    */
   @Override
   protected String getOperationName() {
      return "PATCH";
   }

   /**
    * This method returns the import that is needed to get an annotation of the
    * operation this code formatter is responsible for. For this code formatter,
    * the PATCH annotation from the util package needs to be imported.
    *
    * @return the full ClassName of the annotation needed for the operation of this code formatter
    */
   @Override
   protected String getOperationAnnotationImport() {
      return this.utilPackage + ".PATCH";
   }

   /**
    * returns the comment for the return value of the generated method.
    * For this code formatter, this will return the comment 'the response containing the patched <i>entityClass</i>'.
    *
    * @param entityClass
    *    the entity class for which the method retrieves the response
    * @return the comment for the return value of the generated method
    */
   @Override
   protected String getMethodReturnComment(final String entityClass) {
      return String.format("the response containing the patched %1$s", entityClass);
   }
}
