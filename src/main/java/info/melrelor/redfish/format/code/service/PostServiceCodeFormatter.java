package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.MethodContentState;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingProperty;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates the JAX-RS service classes that handle POST on a collection, one class per definition
 * that allows POST. Output goes to the ".post" sub-package of the service package.
 */
public class PostServiceCodeFormatter extends AbstractServiceCodeFormatter {

   public PostServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
      super(basePackage, mapper);
      this.outputPackage = this.servicePackage + ".post";
   }

   @Override
   protected void processDefinitionsQueue() {
      // Drains the queue completely. The "Error" definition never gets a service, and neither does
      // a definition whose operations lack POST.
      while (!this.definitions.isEmpty()) {
         final ComplexDefinition definition = this.definitions.poll();
         if ((definition != null) && !definition.getName().equals("Error")) {
            // for each complex definition, add a service for the POST operations on the collection
            final List<Operation> operations = definition.getOperations();
            if (operations.contains(Operation.POST)) {
               final String className = this.getFileName(definition);
               this
                     .formatAndAddOutputFile(definition, className + this.getFileExtension(), className);
            }
         }
      }
   }

   @Override
   protected String adaptFileName(final String fileName) {
      // Appends the operation, e.g. "ChassisCollection" becomes "ChassisCollectionPostService".
      return String.format("%1$s%2$sService", fileName, "Post");
   }

   /**
    * Generated method order: resolve the target collection, declare one local per accepted
    * property, parse the JSON body into those locals, then call the create method and return 201
    * Created. The declarations must precede the parse block because the parse code assigns them.
    */
   @Override
   protected List<String> formatMethodContent(final ComplexDefinition definition,
         final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {

      final int indent = 2;

      final List<String> formattedContent = new ArrayList<>();

      final MethodContentState state = new MethodContentState();
      formattedContent
            .addAll(this.formatMethodContentGetItemPart(state, url, getOperationName(), importItems));

      final List<VariableInfo> variables = new ArrayList<>();

      // remove "Collection" suffix from class name
      final String paramType =
            this.convertToResourceClassName(StringUtils.removeEnd(definition.getName(), "Collection"));
      final VariableInfo baseParamVar =
            new VariableInfo("params", paramType, "", false, false, "null");
      // Must run before the declaration loop below, since it is what fills the variables list,
      // even though its lines are appended after the declarations.
      final List<String> propertyParseContent =
            this.formatPropertyParseContent(definition, variables, baseParamVar, importItems);

      formattedContent.add(this.indent("", indent));
      for (final VariableInfo variable : variables) {
         formattedContent.add(this.indent(String.format("%1$s %2$s = %3$s;", variable.getType(),
                                                         variable.getName(), variable.getDefaultValue()),
                                          indent));
         // Every variable gets a "Specified" flag except Collection-typed ones and Uri link
         // variables. formatMethodResultContent passes the flags with the same test, so both
         // conditions must stay identical or the generated call will name undeclared flags.
         if (!(variable.getType()).startsWith("Collection") && !variable.getName().endsWith("Uri")) {
            formattedContent
                  .add(this.indent(String.format("boolean %1$sSpecified = false;", variable.getName()),
                                   indent));
         }
      }
      formattedContent.addAll(propertyParseContent);

      formattedContent.addAll(this.formatMethodResultContent(state, entityClass, variables, importItems));

      return formattedContent;
   }

   /**
    * Generates a try-with-resources block that reads the request entity as UTF-8 JSON into "dataJ"
    * and emits parsing code for each property. Every failure is rethrown as
    * InvalidRequestDataException, so a malformed body becomes a client error rather than an
    * unhandled exception.
    */
   protected List<String> formatPropertyParseContent(final ComplexDefinition definition,
         final List<VariableInfo> variables, final VariableInfo baseParamVar,
         final SortedSet<String> importItems) {

      final int indent = 2;

      final List<String> formattedContent = new ArrayList<>();

      formattedContent.add(this.indent("", indent));

      importItems.add("com.google.gson.JsonParser");
      formattedContent.add(this.indent(
                                       "try (final InputStream inputStream = request.getEntityStream();",
                                       indent));
      importItems.add("java.io.InputStream");
      formattedContent.add(this
            .indent(
                    "     final InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName(\"utf-8\"))) {",
                    indent));
      importItems.add("java.io.InputStreamReader");
      importItems.add("java.nio.charset.Charset");
      // Gson's getAsJsonObject throws IllegalStateException when the body is not a JSON object;
      // the first catch clause below handles that case.
      formattedContent.add(this
            .indent("final JsonObject dataJ = JsonParser.parseReader(reader).getAsJsonObject();",
                    indent + 1));
      importItems.add("com.google.gson.JsonObject");
      formattedContent.add(this.indent("", indent + 1));

      IPropertyContainer propertyContainer = definition;
      // A POST body describes a single member, not the collection. The accepted properties
      // therefore come from the definition referenced by "Members", and the casts fail with
      // ClassCastException if that property has another shape.
      if (definition.isCollectionDefinition()) {
         final ReferencingProperty membersProperty =
               (ReferencingProperty) definition.get("Members"); // a collection always has a Members
                                                                // property
         propertyContainer = (ComplexDefinition) (membersProperty.getReferencedDefinition());
      }

      for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
         // The collection definition is passed on rather than the member container, so
         // missing-property errors name the collection class.
         formattedContent.addAll(this.formatProperty(definition, propertyEntry.getValue(), "dataJ",
                                                     baseParamVar, variables, importItems,
                                                     indent + 1));
      }

      formattedContent.add(this.indent("}", indent));
      // Gson throws NullPointerException, ClassCastException or IllegalStateException when a
      // member is absent or has the wrong JSON shape, UnsupportedOperationException when it is a
      // JSON null and NumberFormatException when a number is no number.
      formattedContent.add(this.indent(
                                       "catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) { // NOPMD(AvoidCatchingNPE)",
                                       indent));
      formattedContent
            .add(this.indent("throw new InvalidRequestDataException(\"Error interpreting JSON request body.\", ex);",
                             indent + 1));
      importItems.add(this.utilPackage + ".InvalidRequestDataException");
      formattedContent.add(this.indent("}", indent));
      formattedContent.add(this.indent("catch (JsonParseException ex) {", indent));
      importItems.add("com.google.gson.JsonParseException");
      formattedContent.add(this.indent(
                                       "throw new InvalidRequestDataException(\"Error parsing JSON request body.\", ex);",
                                       indent + 1));
      // Adding the same import repeatedly is harmless because the sorted set keeps one copy.
      importItems.add(this.utilPackage + ".InvalidRequestDataException");
      formattedContent.add(this.indent("}", indent));
      formattedContent.add(this.indent("catch (IOException ex) {", indent));
      importItems.add("java.io.IOException");
      formattedContent.add(this.indent(
                                       "throw new InvalidRequestDataException(\"IO Error reading request body.\", ex);",
                                       indent + 1));
      importItems.add(this.utilPackage + ".InvalidRequestDataException");
      formattedContent.add(this.indent("}", indent));
      formattedContent.add(this.indent("catch (ValidationFailedException ex) {", indent));
      importItems.add(this.validationPackage + ".ValidationFailedException");
      formattedContent
            .add(this.indent("throw new InvalidRequestDataException(\"A property has a wrong value.\", ex);",
                             indent + 1));
      importItems.add(this.utilPackage + ".InvalidRequestDataException");
      formattedContent.add(this.indent("}", indent));

      return formattedContent;
   }

   /**
    * Format the input parsing for a Redfish property.
    *
    * @param definition the definition of the complex type the property is declared in.
    * @param property the property information to add code for.
    * @param baseVariable the name of the json object holding the property or the parent property.
    * @param baseParamVar the parameter variable already declared in the initialization.
    * @param variables the list of declared variables which will be used as parameters in method
    *           call.
    * @param importItems the set of import items to add to the file.
    * @param indent the indent level of the property content.
    * @return the lines of formatted Java code.
    */
   protected List<String> formatProperty(final ComplexDefinition definition, final Property property,
         final String baseVariable, final VariableInfo baseParamVar, final List<VariableInfo> variables,
         final SortedSet<String> importItems, final int indent) {
      final List<String> formattedContent = new ArrayList<>();

      final Property propertyInfo = property.getPropertyInfo();
      final String propertyName = property.getName();
      final String propertyNameSingle = this.makeSingular(propertyName);
      // Outside the top level, the parent JSON variable is prefixed, e.g. base "statusJ" and
      // property "Health" give "statusJHealth". The result only feeds the nested parameter
      // variable name.
      final String variableName =
            "dataJ".equals(baseVariable) ? this.convertToMemberName(propertyName)
                  : baseVariable + propertyName;
      final String variableNameSingle = this.makeSingular(variableName);

      // Removed and read-only properties get no parsing code, so a client cannot set them on
      // create.
      if (!this.skipProperty(propertyInfo, propertyInfo.getState())) {
         if (propertyInfo instanceof ComplexProperty) {
            // Holds the nested JSON object. The Uri variable name is this name with the trailing
            // "J" dropped. The names of the properties that hold this one come first, e.g.
            // "linksOemJ", so that nested objects of the same name get different variables.
            final String variable = this.convertToMethodName(property, null, null) + "J";

            // referencing Uri property of an entity
            final boolean entityLink = (property instanceof ReferencingProperty) && (((ReferencingProperty) property)
                  .getReferencedDefinition() instanceof ComplexDefinition)
                  && ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition())
                        .isEntityDefinition();
            if (entityLink && property.isArray()) {
               // An array of links gives a collection of their ids, filled when the array was sent,
               // as the create method of the adapter takes it.
               formattedContent.add(this.indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {",
                                                              baseVariable, propertyName),
                                                indent));
               formattedContent.add(this.indent(String.format("final JsonArray %1$s = %2$s.getAsJsonArray(\"%3$s\");",
                                                              variable, baseVariable, propertyName),
                                                indent + 1));
               importItems.add("com.google.gson.JsonArray");
               variables.add(new VariableInfo(String.format("%1$sUris", StringUtils.removeEnd(variable, "J")),
                                              "Collection<String>", propertyInfo.getDescription(),
                                              propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
                                              "new ArrayList<String>()"));
               importItems.add("java.util.Collection");
               importItems.add("java.util.ArrayList");
               formattedContent.add(this.indent(String.format("for (final JsonElement %1$sElement : %1$s) {", variable),
                                                indent + 1));
               importItems.add("com.google.gson.JsonElement");
               formattedContent.add(this.indent(String.format("%1$sUris.add(%2$sElement.getAsJsonObject().get(\"@odata.id\").getAsString());",
                                                              StringUtils.removeEnd(variable, "J"), variable),
                                                indent + 2));
               formattedContent.add(this.indent("}", indent + 1));
               formattedContent.add(this.indent("}", indent));
            } else if (entityLink) {
               // The parent object is null when the request left it out.
               formattedContent.add(this
                     .indent(String.format("final JsonObject %1$s = %2$s == null ? null : %2$s.getAsJsonObject(\"%3$s\");",
                                           variable, baseVariable, propertyName),
                             indent));
               variables.add(new VariableInfo(
                     String.format("%1$sUri", StringUtils.removeEnd(variable, "J")), "String",
                     propertyInfo.getDescription(), propertyInfo.isNullable(),
                     propertyInfo.isRequiredOnCreate(), "null"));
               // A required link is read directly, so an absent link ends in the
               // NullPointerException catch. An optional one that is absent, has no id or a JSON
               // null id gives null.
               if (propertyInfo.isRequiredOnCreate()) {
                  // mandatory property
                  formattedContent
                        .add(this.indent(String.format("%1$sUri = %2$s.get(\"@odata.id\").getAsString();",
                                                        StringUtils.removeEnd(variable, "J"), variable),
                                         indent));
               } else {
                  // optional property
                  formattedContent
                        .add(this.indent(String.format("%1$sUri = %2$s == null || !%2$s.has(\"@odata.id\") || %2$s.get(\"@odata.id\").isJsonNull() ? null : %2$s.get(\"@odata.id\").getAsString();",
                                                        StringUtils.removeEnd(variable, "J"), variable),
                                         indent));
               }
            } else {

               // Nested lines are collected first so the JsonObject local is declared only when at
               // least one child produced code. "Actions" and all-read-only objects therefore
               // leave no unused local.
               final List<String> formattedNestedProperty = new ArrayList<>();

               // "Actions" property cannot be set directly
               if (!"Actions".equals(propertyName)) {
                  // build Params class access path for nested parameter and add parameter to
                  // variables
                  final String paramType =
                        String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
                  // Never added to variables. It only carries the nested parameter type path down
                  // to the child properties for their validation code.
                  final VariableInfo nestedParamVar =
                        new VariableInfo(String.format("%1$sParam", variableNameSingle), paramType,
                                         propertyInfo.getDescription(), propertyInfo.isNullable(),
                                         propertyInfo.isRequiredOnCreate(),
                                         String.format("new %1$s()", paramType));

                  for (final Map.Entry<String, Property> propertyEntry : ((ComplexProperty) propertyInfo)
                        .entrySet()) {
                     formattedNestedProperty.addAll(this.formatProperty(definition, propertyEntry.getValue(),
                                                                         variable, nestedParamVar,
                                                                         variables, importItems,
                                                                         indent + 1));
                  }
               }

               // An absent nested object, or one within an absent parent, yields null; the
               // primitive code guards against that null base.
               if (!formattedNestedProperty.isEmpty()) {
                  formattedContent.add(this.indent(String.format("final JsonObject %1$s = %2$s == null ? null : %2$s.getAsJsonObject(\"%3$s\");",
                                                                 variable, baseVariable, propertyName),
                                                   indent));

                  formattedContent.addAll(formattedNestedProperty);
               }
            }
         } else {
            formattedContent.addAll(this.formatPrimitiveProperty(definition, property,
                                                                 propertyInfo.isRequiredOnCreate(),
                                                                 baseVariable, baseParamVar, variables,
                                                                 importItems, indent));
         }
      }

      return formattedContent;
   }

   /**
    * Format the input parsing for a Redfish property.
    *
    * @param definition the definition of the complex type the property is declared in.
    * @param property the property information to add code for.
    * @param requiredInOperation {@code true} if the property is generally required in the operation,
    *           {@code false} otherwise.
    * @param baseVariable the name of the json object holding the property or the parent property.
    * @param baseParamVar the parameter variable already declared in the initialization.
    * @param variables the list of declared variables which will be used as parameters in method
    *           call.
    * @param importItems the set of import items to add to the file.
    * @param indent the indent level of the property content.
    * @return the lines of formatted Java code.
    */
   protected List<String> formatPrimitiveProperty(final ComplexDefinition definition,
         final Property property, final boolean requiredInOperation, final String baseVariable,
         final VariableInfo baseParamVar, final List<VariableInfo> variables,
         final SortedSet<String> importItems, final int indent) {

      final Property propertyInfo = property.getPropertyInfo();
      final String propertyName = propertyInfo.getName();
      // The names of the properties that hold this one come first, e.g. "locationRack", so that
      // properties of the same name in different nested objects get different variables.
      final String variableName = this.convertToMethodName(property, null, null);

      String type = "String";
      String defaultValue = "null";

      if (propertyInfo instanceof PrimitiveProperty) {
         final OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();

         // The flag is true when the value may be null or may be left out, so the Java type must
         // be able to represent that.
         type = this.convertToJavaType(redfishType, propertyInfo.isNullable() || !requiredInOperation);
         defaultValue = this.getDefaultValueForRedfishType(redfishType);
      }

      // store variable information for post action invocation
      variables.add(new VariableInfo(variableName, type, propertyInfo.getDescription(),
                                     propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
                                     defaultValue));

      final String castMethodName;

      // equalsIgnoreCase matches both the primitive and the boxed spelling, e.g. "long" and
      // "Long". Integer and int differ in spelling, so they are tested explicitly. Any other type
      // is read as a string.
      if ("boolean".equalsIgnoreCase(type)) {
         castMethodName = "getAsBoolean";
      } else if ("byte".equalsIgnoreCase(type)) {
         castMethodName = "getAsByte";
      } else if ("short".equalsIgnoreCase(type)) {
         castMethodName = "getAsShort";
      } else if ("Integer".equals(type) || "int".equals(type)) {
         castMethodName = "getAsInt";
      } else if ("long".equalsIgnoreCase(type)) {
         castMethodName = "getAsLong";
      } else if ("float".equalsIgnoreCase(type)) {
         castMethodName = "getAsFloat";
      } else if ("double".equalsIgnoreCase(type)) {
         castMethodName = "getAsDouble";
      } else {
         castMethodName = "getAsString";
      }

      final List<String> formattedContent = new ArrayList<>();
      // The base object is null when its enclosing JSON object was absent. When the key is
      // missing, the value and its flag keep their defaults.
      formattedContent.add(this.indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {",
                                                     baseVariable, propertyName),
                                       indent));
      // The flag tells "sent" apart from "left out", including an explicit JSON null for a
      // nullable property.
      formattedContent
            .add(this.indent(String.format("%1$sSpecified = true;", variableName),
                             indent + 1));
      final String propertyNullTermPrefix =
            String.format("%1$s.get(\"%2$s\").isJsonNull() ? null : ", baseVariable, propertyName);
      final String propertyValueTerm = String.format("%1$s.get(\"%2$s\").%3$s()", baseVariable,
                                                     propertyName, castMethodName);
      formattedContent
            .add(this.indent(String.format("%1$s = %2$s%3$s;", variableName,
                                           propertyInfo.isNullable() ? propertyNullTermPrefix : "",
                                           propertyValueTerm),
                             indent + 1));

      // Validation runs only for a value that was actually sent.
      formattedContent.addAll(this.formatPrimitivPropertyValidationContent(property, variableName, baseParamVar,
                                                                           importItems, indent + 1));

      formattedContent.add(this.indent("}", indent));
      // A required property that is missing makes the generated code throw, naming the definition
      // class and the JSON property.
      if (requiredInOperation) {
         formattedContent.add(this.indent("else {", indent));
         formattedContent
               .add(this.indent(String.format("throw new MissingRequiredPropertyException(\"%1$s\", \"%2$s\");",
                                              this.convertToClassName(definition.getName()),
                                              propertyName),
                                indent + 1));
         importItems.add(this.utilPackage + ".MissingRequiredPropertyException");
         formattedContent.add(this.indent("}", indent));
      }

      return formattedContent;
   }

   protected List<String> formatMethodResultContent(final MethodContentState state,
         final String entityClass, final List<VariableInfo> variables,
         final SortedSet<String> importItems) {

      final int indent = 2;

      final List<String> formattedContent = new ArrayList<>();

      final String resourceClass = entityClass;
      final ClassMapper.ClassMapping modelClassMapping = this.mapper.mapClass(resourceClass);
      String modelClass = modelClassMapping.getTargetType();
      if (modelClass == null) {
         modelClass = "Object";
      }
      modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ");
      // remove "Collection" suffix from class name
      String resourceSingleClass = resourceClass;
      // E.g. "ChassisCollection" becomes "Chassis", whose mapped model type is what the create
      // method returns.
      if (resourceSingleClass.endsWith("Collection")) {
         resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
      }
      final ClassMapper.ClassMapping modelSingleClassMapping = this.mapper.mapClass(resourceSingleClass);
      final String modelSingleClass = modelSingleClassMapping.getTargetType();

      final String modelSingleVar =
            this.makeSingular(this.convertToMemberName(state.getLastProperty().getName()));

      formattedContent.add(this.indent("", indent));

      final String methodName = this.convertToMethodName(modelSingleClass, "create", null);
      final List<String> methodParams = new ArrayList<>();
      // The first argument is the parent model object resolved by the get-item part. Each variable
      // follows, plus its Specified flag under the same test used for the declarations.
      methodParams.add(state.getLastModelVar());

      // add variables for result processing to method parameters
      for (final VariableInfo variable : variables) {
         methodParams.add(variable.getName());
         if (!(variable.getType()).startsWith("Collection") && !variable.getName().endsWith("Uri")) {
            methodParams.add(String.format("%1$sSpecified", variable.getName()));
         }
      }

      // invoke the interface function to create the new resource in the model
      final String resultVar = this.generateLocalVarName(modelSingleVar, state.getUsedVars());
      // The collection adapter performs the create, while the item adapter computes the new
      // resource's odata id. Each must be set as the last adapter before the lines that use it.
      state.setLastAdapterVar(this.convertToMemberName(resourceClass) + "Adapter");
      formattedContent
            .addAll(this.formatAdapterInstantiation(resourceClass, state.getAdapterVars(),
                                                    importItems, indent));
      formattedContent.add(this.indent(String.format("final %1$s %2$s = %3$s.%4$s(%5$s);",
                                                     modelSingleClass, resultVar,
                                                     state.getLastAdapterVar(), methodName,
                                                     StringUtils.join(methodParams, ", ")),
                                       indent));
      this.addRealModelImportItem(modelSingleClass, importItems);

      formattedContent.add(this.indent("", indent));

      // generate the return Response for the method
      state.setLastAdapterVar(this.convertToMemberName(resourceSingleClass) + "Adapter");
      formattedContent
            .addAll(this.formatAdapterInstantiation(resourceSingleClass, state.getAdapterVars(),
                                                    importItems, indent));
      formattedContent.add(this.indent(String.format("final String odataId = %1$s.getOdataId(%2$s);",
                                                     state.getLastAdapterVar(), resultVar),
                                       indent));
      // Answers 201 Created with the new resource's odata id as the Location header.
      formattedContent.add(this
            .indent("return Response.created(UriBuilder.fromPath(odataId).build()).build();",
                    indent));
      importItems.add("javax.ws.rs.core.UriBuilder");

      return formattedContent;
   }

   /**
    * Removed properties and read-only ones never take part in a create request.
    */
   protected boolean skipProperty(final Property property, final PropertyState state) {
      if (state.equals(PropertyState.REMOVED)) {
         return true;
      }
      if (property.isReadonly()) {
         return true;
      }

      return false;
   }

   @Override
   protected String getOperationName() {
      return "POST";
   }

   @Override
   protected String getOperationAnnotationImport() {
      return "javax.ws.rs.POST";
   }

   @Override
   protected String getMethodReturnComment(final String entityClass) {
      return String.format("the response containing the URL of the created %1$s in the Location header",
                           entityClass);
   }
}
