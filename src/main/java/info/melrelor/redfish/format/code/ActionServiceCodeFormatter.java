package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * A class which formats REST services for supported Redfish actions.
 * This will generate the code for the REST service definition.
 */
public class ActionServiceCodeFormatter extends AbstractServiceCodeFormatter {

    /**
     * Initializes a new instance.
     * @param basePackage The package path of the Java source code of this project.
     * @param mapper The configurable class mapper for implementation specific classes.
     */
    public ActionServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
        super(basePackage, mapper);

        // The package is derived from the one the superclass sets up, so it can only be computed
        // after the super call. For example, "a.service" becomes "a.service.action".
        this.outputPackage = servicePackage + ".action";
    }

    @Override
    protected void processDefinitionsQueue() {
        // This drains the whole queue. Definitions that are null or have no actions are dropped
        // and produce no output file.
        while (!definitions.isEmpty()) {
            final ComplexDefinition definition = definitions.poll();

            if (definition != null && definition.hasActions()) {
                final String className = getFileName(definition);
                formatAndAddOutputFile(definition, className + getFileExtension(), className);
            }
        }
    }

    /**
     * Modify the generated file name according to this formatters type of content.
     * @param fileName The file name to be modified.
     * @return The modified file name.
     */
    @Override
    protected String adaptFileName(final String fileName) {
        // The suffix is appended to the base name, so "Systems" becomes "SystemsActionService".
        return String.format("%1$s%2$sService", fileName, "Action");
    }

    /**
     * Formats the methods for a specific definition and returns it as character strings array.
     * @param definition The Redfish definition of the entity, the methods will be generated for.
     * @param className The base name of the entity class which will be read, changed, deleted or created.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The resulting method strings.
     */
    @Override
    protected List<String> formatMethods(final ComplexDefinition definition, final String className,
                                         final SortedSet<String> importItems) {
        final List<String> formattedMethods = new ArrayList<>();

        final List<Operation> operations = definition.getOperations();
        // A definition without operations yields an empty method list rather than null, and the
        // only trace is a console warning.
        if (operations == null || operations.isEmpty()) {
            System.out.println(String.format("Warning: No operations are defined for the definition '%1$s'.",
                    definition.getName()));
        } else if (!definition.isEntityDefinition()
                || (definition.getUrls() != null && !definition.getUrls().isEmpty())) {
            // add methods
            final String entityClass = convertToResourceClassName(definition.getName());

            final List<ReferencingActionProperty> actionProperties = definition.getActionProperties();
            for (final ReferencingActionProperty actionProperty : actionProperties) {
                formattedMethods.addAll(formatActionMethod(definition, actionProperty, entityClass, importItems));
            }
        } else {
            System.out.println(String.format("Warning: No URLs are defined for the definition '%1$s'.",
                    definition.getName()));
        }
        return formattedMethods;
    }

    /**
     * Generates the code for the action of the entity of a definition.
     * @param definition The Redfish definition of an entity.
     * @param actionProperty The action property for which the code will be generated.
     * @param entityClass The name of the entity class of an entity from the definition.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The resulting action method string array.
     */
    protected List<String> formatActionMethod(final ComplexDefinition definition,
                                              final ReferencingActionProperty actionProperty,
                                              final String entityClass,
                                              final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<>();

        // The action URL is dereferenced unchecked below, so every action property must carry one.
        final ReferenceUrl url = actionProperty.getUrl();
        final String methodDescription = "This is the service endpoint for the action request:";
        final String methodPostfix = getMethodPostfixFromUrl(url);
        final String requestParam = "@Context final ContainerRequest request";

        final List<String> comment = new ArrayList<>();

        comment.add(methodDescription);
        // This produces a Javadoc line such as "POST /redfish/v1/...", using the upper-case
        // operation name.
        comment.add(String.format("%1$s %2$s", getOperationName().toUpperCase(), url.getUrl()));
        comment.add("");
        comment.add("@param request the request handled by this method");

        // The request parameter always comes first. Each path parameter is appended with a leading
        // ", " so the list stays well-formed.
        final StringBuffer methodParams = new StringBuffer();
        methodParams.append(requestParam);
        importItems.add("javax.ws.rs.core.Context");
        importItems.add("org.glassfish.jersey.server.ContainerRequest");

        final List<String> pathParams = getPathParamsFromUrl(url);
        for (final String pathParam : pathParams) {
            final String paramName = convertToMemberName(pathParam);

            comment.add(String.format("@param %1$s the value of the path parameter \"%2$s\"",
                    paramName, pathParam));
            // The annotation keeps the raw template name so JAX-RS can match the URL placeholder.
            // The Java parameter uses the converted member name.
            methodParams.append(String.format(", @PathParam(\"%1$s\") final String %2$s", pathParam,
                    paramName));
            importItems.add("javax.ws.rs.PathParam");
        }

        comment.add("");
        comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));

        // The method name is the lower-case operation plus the URL-derived postfix, for example
        // "post" followed by the postfix.
        final String methodDefinition = String.format("public Response %1$s%2$s(%3$s) {",
                getOperationName().toLowerCase(), methodPostfix, methodParams.toString());

        formattedMethod.add("");
        formattedMethod.addAll(formatAsComment(comment, 1));
        formattedMethod.add(indent(String.format("@%1$s", getOperationName().toUpperCase()), 1));
        importItems.add(getOperationAnnotationImport());
        // @Path is emitted only for a non-empty relative URL. Otherwise the method is served at
        // the class-level path.
        if (url.getUrlRelativeToRoot().length() > 0) {
            formattedMethod.add(indent(String.format("@Path(\"%1$s\")", url.getUrlRelativeToRoot()), 1));
        }
        formattedMethod.add(indent(methodDefinition, 1));
        importItems.add("javax.ws.rs.core.Response");

        // Variable names are tracked per generated method, so each action starts with an empty
        // set.
        final Set<String> usedVars = new HashSet<>();
        formattedMethod.addAll(
                formatActionMethodContent(definition, actionProperty, entityClass, usedVars, importItems));
        formattedMethod.add(indent("}", 1));

        return formattedMethod;
    }

    /**
     * Returns the content of a specific action method of a specific entity from a definition.
     * @param definition The Redfish definition of an entity.
     * @param actionProperty The action property for which the code will be generated.
     * @param entityClass The name of the entity class of an entity from the definition.
     * @param usedVars A set of variable names already used in this file.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The whole method content of each action method as string array.
     */
    protected List<String> formatActionMethodContent(final ComplexDefinition definition,
                                                     final ReferencingActionProperty actionProperty,
                                                     final String entityClass,
                                                     final Set<String> usedVars,
                                                     final SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();

        // The same state object is passed to the item-access part and the result part. The result
        // part reads the model and adapter variables that the item-access part recorded.
        final MethodContentState state = new MethodContentState();

        // address code for accessing a specific entity
        formattedContent.addAll(formatMethodContentGetItemPart(state, actionProperty.getUrl(), getOperationName(),
                importItems));

        // add code which reads the parameters from the JSON body
        final String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");
        // The parameter type is nested in the action class, for example "Reset.Parameters". The
        // import added below makes that short name resolvable.
        final String paramType = String.format("%1$s.Parameters", actionName);
        final VariableInfo baseParamVar = new VariableInfo("params",
                paramType,
                actionProperty.getDescription(), actionProperty.isNullable(), actionProperty.isRequiredOnCreate(),
                String.format("new %1$s()", paramType));

        // The params variable is always declared and default-constructed. An action without
        // parameters therefore still passes a non-null object to the adapter.
        formattedContent.add(indent("", 2));
        formattedContent.add(indent(
                String.format("final %1$s %2$s = %3$s;", baseParamVar.getType(), baseParamVar.getName(),
                        baseParamVar.getDefaultValue()), 2));

        importItems.add(String.format("%1$s.%2$s.Actions.%3$s", modelPackage, entityClass, actionName));

        // For an action with no parameter properties, the request body is never read. No JSON
        // parsing or exception handling is generated.
        if (!actionProperty.isEmpty()) {
            formattedContent.addAll(formatActionPropertyParseContent(definition, actionProperty, baseParamVar,
                    importItems));
        }

        // accessing the real model with the adapter
        formattedContent.addAll(formatMethodResultContent(state, actionProperty, entityClass, baseParamVar, usedVars,
                importItems));

        return formattedContent;
    }

    /**
     * Generates the part of the source code, which reads the parameters from the JSON body.
     * It is using recursion for following nested object types.
     * @param definition The Redfish definition of the entity, the methods will be generated for.
     * @param actionProperty The action property for which the code will be generated.
     * @param baseParamVar The object which contains all the data necessary for the variable of the parameters.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The resulting method strings.
     */
    protected List<String> formatActionPropertyParseContent(final ComplexDefinition definition,
                                                            final ReferencingActionProperty actionProperty,
                                                            final VariableInfo baseParamVar,
                                                            final SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();

        formattedContent.add(indent("", 2));

        importItems.add("com.google.gson.JsonParser");
        // Try-with-resources closes the reader and the stream in reverse order. The body is always
        // decoded as UTF-8, whatever charset the request declares.
        formattedContent.add(indent("try (final InputStream inputStream = request.getEntityStream();", 2));
        importItems.add("java.io.InputStream");
        formattedContent.add(indent(
                "     final InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName(\"utf-8\"))) {",
                2));
        importItems.add("java.io.InputStreamReader");
        importItems.add("java.nio.charset.Charset");
        // A body that is valid JSON but not an object makes getAsJsonObject throw
        // IllegalStateException. The first catch block maps that to InvalidRequestDataException.
        formattedContent.add(
                indent("final JsonObject jsonData = JsonParser.parseReader(reader).getAsJsonObject();", 3));
        importItems.add("com.google.gson.JsonObject");

        formattedContent.add(indent("", 3));
        // The action property is iterated as a property container, one entry per top-level
        // parameter.
        final IPropertyContainer propertyContainer = actionProperty;
        for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
            formattedContent.addAll(formatProperty(definition, propertyEntry.getValue(), "jsonData",
                    baseParamVar, 3, importItems));
        }
        formattedContent.add(indent("}", 2));

        // handle exceptions
        formattedContent.add(indent(
                "catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) { // NOPMD(AvoidCatchingNPE)",
                2));
        formattedContent.add(indent(
                "throw new InvalidRequestDataException(\"Error interpreting JSON request body.\", ex);", 3));
        // importItems is a set, so repeating this import for each catch block adds it only once.
        importItems.add(utilPackage + ".InvalidRequestDataException");
        formattedContent.add(indent("}", 2));
        // JsonParseException covers syntactically invalid JSON.
        formattedContent.add(indent("catch (JsonParseException ex) {", 2));
        importItems.add("com.google.gson.JsonParseException");
        formattedContent.add(
                indent("throw new InvalidRequestDataException(\"Error parsing JSON request body.\", ex);", 3));
        importItems.add(utilPackage + ".InvalidRequestDataException");
        formattedContent.add(indent("}", 2));
        formattedContent.add(indent("catch (IOException ex) {", 2));
        importItems.add("java.io.IOException");
        formattedContent.add(
                indent("throw new InvalidRequestDataException(\"IO Error reading request body.\", ex);", 3));
        importItems.add(utilPackage + ".InvalidRequestDataException");
        formattedContent.add(indent("}", 2));

        return formattedContent;
    }

    /**
     * Generates the part of the source code, which reads the parameters from the JSON body.
     * It is using recursion for following nested object types.
     * @param definition The Redfish definition of the entity, the methods will be generated for.
     * @param property The property for which the code will be generated.
     * @param baseVariable The name of the variable used as source JSON object variable.
     * @param baseParamVar The object which contains all the data necessary for the variable of the parameters.
     * @param depth The current nesting depth of the parameter object.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The resulting method strings.
     */
    protected List<String> formatProperty(final ComplexDefinition definition, final Property property,
                                          final String baseVariable, final VariableInfo baseParamVar,
                                          final int depth, final SortedSet<String> importItems) {
        final List<String> formattedProperty = new ArrayList<>();

        final Property propertyInfo = property.getPropertyInfo();

        final String propertyName = property.getName();
        final String propertyNameSingle = makeSingular(propertyName);
        // Top-level members use the converted member name. Nested members prefix the parent
        // variable name, so "Items" under "item" gives "itemItems", which keeps names unique along
        // the nesting path.
        final String variableName = "jsonData".equals(baseVariable) ? convertToMemberName(propertyName)
                : baseVariable + propertyName;
        final String variableNameSingle = makeSingular(variableName);
        // Skipped properties produce no code at all, not even the presence check.
        if (!skipProperty(propertyInfo, propertyInfo.getState())) {
            // Optional members must also be non-null. Required members are checked only with
            // has(), so an explicit JSON null reaches the getter.
            final String checkNullTerm = String.format(" && !%1$s.get(\"%2$s\").isJsonNull()", baseVariable,
                    propertyName);
            formattedProperty.add(indent(
                    String.format("if (%1$s.has(\"%2$s\")%3$s) {%4$s",
                            baseVariable,
                            propertyName,
                            propertyInfo.isRequiredOnCreate() ? "" : checkNullTerm,
                            depth > 5 ? " // NOPMD(AvoidDeeplyNestedIfStmts)" : ""),
                    depth));
            if (propertyInfo instanceof ComplexProperty) {
                // For an array named "Items", with makeSingular giving "Item", this emits
                // JsonArray items, JsonObject item, and Reset.Parameters.Item itemParam, and each
                // element is added with params.addItem(itemParam).
                if (propertyInfo.isArray()) { // arrays use the vars with a 'Single' added.
                    formattedProperty.add(indent(
                            String.format("final JsonArray %1$s = %2$s.getAsJsonArray(\"%3$s\");", variableName,
                                    baseVariable,
                                    propertyName), depth + 1));
                    importItems.add("com.google.gson.JsonArray");
                    formattedProperty.add(
                            indent(String.format("final Iterator<JsonElement> %1$sIterator = %1$s.iterator();",
                                    variableName), depth + 1));
                    importItems.add("java.util.Iterator");
                    importItems.add("com.google.gson.JsonElement");
                    formattedProperty
                            .add(indent(String.format("while (%1$sIterator.hasNext()) {", variableName), depth + 1));

                    // Every array element must be a JSON object. Any other element type throws
                    // IllegalStateException inside the generated try.
                    formattedProperty.add(indent(
                            String.format("final JsonObject %1$s = %2$sIterator.next().getAsJsonObject();",
                                    variableNameSingle, variableName), depth + 2));
                    importItems.add("com.google.gson.JsonObject");

                    final String paramType = String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
                    final VariableInfo nestedParamVar = new VariableInfo(
                            String.format("%1$sParam", variableNameSingle),
                            paramType, propertyInfo.getDescription(), propertyInfo.isNullable(),
                            propertyInfo.isRequiredOnCreate(), String.format("new %1$s()", paramType));

                    // Generated types whose name contains "Connection" would trip PMD's
                    // CloseResource rule, so that rule is suppressed on the declaration.
                    formattedProperty.add(indent(String.format("final %1$s %2$sParam = new %1$s();%3$s",
                            nestedParamVar.getType(), variableNameSingle,
                            StringUtils.containsIgnoreCase(nestedParamVar.getType(), "Connection")
                                    ? " // NOPMD(CloseResource)"
                                    : ""), depth + 2));
                    for (final Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
                        // Nested members are indented two levels deeper, once for the has() block
                        // and once for the while loop.
                        formattedProperty.addAll(formatProperty(definition, nestedProperty, variableNameSingle,
                                nestedParamVar, depth + 2, importItems));
                    }

                    formattedProperty.add(indent(String.format("%1$s.add%2$s(%3$sParam);", baseParamVar.getName(),
                            propertyNameSingle, variableNameSingle), depth + 2));

                    formattedProperty.add(indent("}", depth + 1));
                } else { // no arrays from here
                    // The property itself is tested here, not its propertyInfo. This separates
                    // inline or referenced complex objects from other complex-typed properties.
                    if (property instanceof ComplexProperty
                            || (property instanceof ReferencingProperty && ((ReferencingProperty) property)
                            .getReferencedDefinition() instanceof ComplexDefinition)) {
                        // References to entities, and the OdataReference type, are not parsed
                        // member by member. Only the "@odata.id" string is taken.
                        if (property instanceof ReferencingProperty
                                && (((ComplexDefinition) ((ReferencingProperty) property)
                                .getReferencedDefinition()).isEntityDefinition()
                                || ((ReferencingProperty) property).getReferencedDefinition().getName()
                                .equals("OdataReference"))) {
                            formattedProperty.add(indent(
                                    String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");",
                                            variableName, baseVariable,
                                            propertyName), depth + 1));
                            importItems.add("com.google.gson.JsonObject");

                            // A reference object without "@odata.id" makes get return null. The
                            // resulting NullPointerException is mapped by the generated catch.
                            final String referenceUriTerm = String.format("%1$s.get(\"@odata.id\").getAsString()",
                                    variableName);
                            formattedProperty.add(indent(
                                    String.format("%1$s.set%2$s(new OdataReference(%3$s));", baseParamVar.getName(),
                                            propertyName,
                                            referenceUriTerm), depth + 1));
                            importItems.add(modelPackage + "." + "OdataReference");
                        } else {
                            // An inline object becomes a nested parameter object, filled
                            // recursively and set once on the parent via set<Singular>.
                            formattedProperty.add(indent(
                                    String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");",
                                            variableNameSingle, baseVariable, propertyName), depth + 1));
                            importItems.add("com.google.gson.JsonObject");

                            final String paramType = String.format("%1$s.%2$s", baseParamVar.getType(),
                                    propertyNameSingle);
                            final VariableInfo nestedParamVar = new VariableInfo(
                                    String.format("%1$sParam", variableNameSingle),
                                    paramType, propertyInfo.getDescription(), propertyInfo.isNullable(),
                                    propertyInfo.isRequiredOnCreate(), String.format("new %1$s()", paramType));

                            formattedProperty.add(indent(String.format("final %1$s %2$sParam = new %1$s();%3$s",
                                    nestedParamVar.getType(), variableNameSingle,
                                    StringUtils.containsIgnoreCase(nestedParamVar.getType(), "Connection")
                                            ? " // NOPMD(CloseResource)"
                                            : ""),
                                    depth + 1));
                            for (final Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
                                formattedProperty.addAll(formatProperty(definition, nestedProperty, variableNameSingle,
                                        nestedParamVar, depth + 1, importItems));
                            }

                            formattedProperty.add(indent(String.format("%1$s.set%2$s(%3$sParam);", baseParamVar.getName(),
                                    propertyNameSingle, variableNameSingle), depth + 1));
                        }
                    } else {
                        // Nested code is collected first so the JSON accessor line is emitted only
                        // when there is at least one nested member to read.
                        final List<String> formattedNestedProperty = new ArrayList<>();

                        final String baseParamType = String.format("%1$s.%2$s", baseParamVar.getType(),
                                makeSingular(propertyInfo.getName()));
                        final VariableInfo nestedParamVar = new VariableInfo(String.format("%1$sParam", variableName),
                                baseParamType, propertyInfo.getDescription(), propertyInfo.isNullable(),
                                propertyInfo.isRequiredOnCreate(),
                                String.format("new %1$s()", baseParamType));

                        for (final Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
                            formattedNestedProperty.addAll(formatProperty(definition, nestedProperty, variableName,
                                    nestedParamVar, depth + 1, importItems));
                        }

                        // With no readable nested members, only the empty presence check remains;
                        // otherwise the nested parameter is declared and set on its parent.
                        if (!formattedNestedProperty.isEmpty()) {
                            String jsonType = "JsonObject";
                            if (propertyInfo.isArray()) {
                                jsonType = "JsonArray";
                            }
                            formattedProperty.add(indent(
                                    String.format("final %1$s %2$s = %3$s.getAs%1$s(\"%4$s\");",
                                            jsonType,
                                            variableName,
                                            baseVariable,
                                            propertyName), depth + 1));
                            importItems.add("com.google.gson." + jsonType);
                            formattedProperty.add(indent(String.format("final %1$s %2$s = %3$s;", nestedParamVar.getType(),
                                    nestedParamVar.getName(), nestedParamVar.getDefaultValue()), depth + 1));
                            formattedProperty.addAll(formattedNestedProperty);
                            formattedProperty.add(indent(String.format("%1$s.set%2$s(%3$s);", baseParamVar.getName(),
                                    propertyNameSingle, nestedParamVar.getName()), depth + 1));
                        }
                    }
                }
            } else if (propertyInfo instanceof PrimitiveProperty || propertyInfo instanceof EnumProperty) {
                formattedProperty.addAll(formatPrimitiveProperty(definition, propertyInfo, baseVariable,
                        baseParamVar, depth, importItems));
            } else {
                // Only complex, primitive and enum properties are supported. Any other kind aborts
                // generation.
                throw new NotImplementedException(
                        "There is no other property type possible! " + propertyInfo.getClass().getName());
            }
            // This closes the has() block opened for this property.
            formattedProperty.add(indent("}", depth));
        }
        return formattedProperty;
    }

    /**
     * Generates the part of the source code, which reads the parameters from the JSON body for a primitive value.
     * @param definition The Redfish definition of the entity, the methods will be generated for.
     * @param propertyInfo The meta information of the property for which the code will be generated.
     * @param baseVariable The name of the variable used as source JSON object variable.
     * @param baseParamVar The object which contains all the data necessary for the variable of the parameters.
     * @param depth The current nesting depth of the parameter object.
     * @param importItems Additional import items which have to be added when using this class.
     * @return The resulting method strings.
     */
    protected List<String> formatPrimitiveProperty(final ComplexDefinition definition,
                                                   final Property propertyInfo,
                                                   final String baseVariable,
                                                   final VariableInfo baseParamVar,
                                                   final int depth,
                                                   final SortedSet<String> importItems) {
        final String propertyName = propertyInfo.getName();
        // Enum values and unmapped types are read as strings.
        String type = "String";

        if (propertyInfo instanceof PrimitiveProperty) {
            final OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
            type = convertToJavaType(redfishType, propertyInfo.isNullable());
        }

        final String castMethodName;
        // equalsIgnoreCase matches both primitive and boxed names, such as "long" and "Long".
        // Integer and int differ in spelling, so they need an explicit check.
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
            // Any other Java type, such as String, is read with getAsString.
            castMethodName = "getAsString";
        }

        final List<String> formattedProperty = new ArrayList<>();

        final String propertyValueTerm = String.format("%1$s.get(\"%2$s\").%3$s()", baseVariable, propertyName,
                castMethodName);
        if (propertyInfo instanceof EnumProperty) {
            final Definition referencedDefinition = ((EnumProperty) propertyInfo).getReferencedDefinition();
            // Enum types are nested in the parameter class, so a serialized value resolves
            // through, for example, Reset.Parameters.ResetType.getBySerializedName(...).
            formattedProperty.add(indent(
                    String.format("%1$s.set%2$s(%3$s.%4$s.getBySerializedName(%5$s));",
                            baseParamVar.getName(),
                            propertyName,
                            baseParamVar.getType(),
                            referencedDefinition.getName(),
                            propertyValueTerm),
                    depth + 1));
        } else {
            formattedProperty.add(indent(String.format("%1$s.set%2$s(%3$s);",
                    baseParamVar.getName(), propertyName, propertyValueTerm), depth + 1));
        }
        return formattedProperty;
    }

    /**
     * Returns the last part of the code which contains the result handling when returning data
     * from a method.
     * @param state Contains the state of the currently running code generation for a method.
     * @param actionProperty The action property for which the code will be generated.
     * @param entityClass The entity class in single notation.
     * @param parameterVariable The object which contains all the data necessary for the variable of the parameters.
     * @param usedVars A set of variable names already used in this file.
     * @param importItems Additional import items which have to be added when using this class.
     * @return List of strings representing the code blocks for the result of each method.
     */
    protected List<String> formatMethodResultContent(final MethodContentState state,
                                                     final ReferencingActionProperty actionProperty,
                                                     final String entityClass,
                                                     final VariableInfo parameterVariable,
                                                     final Set<String> usedVars,
                                                     final SortedSet<String> importItems) {
        final List<String> formattedContent = new ArrayList<>();

        final String modelSingleClass = getModelSingleClass(entityClass);
        final String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");

        formattedContent.add(indent("", 2));
        final String methodName = convertToMethodName(modelSingleClass, StringUtils.uncapitalize(actionName),
                null);

        final List<String> methodParams = new ArrayList<>();

        // When the item-access part recorded no model variable, the action applies at cluster
        // level and the cluster is passed instead.
        if (state.getLastModelVar() == null) {
            methodParams.add("ServiceHelper.getCluster()");
            importItems.add(utilPackage + ".ServiceHelper");
        } else {
            methodParams.add(state.getLastModelVar());
        }
        // The parameter object is always the last adapter argument.
        methodParams.add(parameterVariable.getName());

        String resultClass = modelSingleClass;
        final String resultVar = "result";

        final StringBuffer returnTerm = new StringBuffer();
        final Response response = actionProperty.getResponse();
        returnTerm.append("return responseBuilder");

        // The Location header is not emitted as a header. It determines the declared type of the
        // result variable instead.
        for (final Map.Entry<String, String> headerEntry : response.getHeaders().entrySet()) {
            if ("Location".equalsIgnoreCase(headerEntry.getKey())) {
                // The location header determines the result class and is not added as a header.
                final String definitionName = StringUtils.substringBetween(actionProperty.getName(), "#", ".");
                // A return type configured in the mapper takes priority over the header value.
                if (mapper.isReturnValueDefined(definitionName, actionName)) {
                    resultClass = mapper.mapReturnValue(definitionName, actionName, false);
                } else {
                    resultClass = headerEntry.getValue();
                }
            } else {
                // Header keys and values are inserted as Java source text, so they must be valid
                // expressions, for example quoted strings.
                returnTerm.append(String.format(".header(%1$s, %2$s)", headerEntry.getKey(), headerEntry.getValue()));
            }
        }
        // build() is appended after all headers, so the term ends as one complete return
        // statement.
        returnTerm.append(".build();");

        formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.%4$s(%5$s);", resultClass, resultVar,
                state.getLastAdapterVar(), methodName, StringUtils.join(methodParams, ", ")), 2));
        // The import is derived from whichever result class was finally chosen.
        addRealModelImportItem(resultClass, importItems);

        // add the response
        formattedContent.add(indent("", 2));
        // The builder is not final because the Location branch below reassigns it.
        formattedContent.add(indent(String.format("ResponseBuilder responseBuilder = Response.status(%1$d);",
                response.getStatus()), 2));
        importItems.add("javax.ws.rs.core.Response.ResponseBuilder");

        formattedContent.add(indent("", 2));
        // The Location header is set only for a non-null result.
        formattedContent.add(indent(String.format("if (%1$s != null) {", resultVar), 2));
        // The last URL token must exist, since an empty token list makes get(-1) throw. With token
        // "Reset", ".../Actions/Reset" becomes ".../Actions".
        formattedContent.add(indent(String.format(
                "String uri = StringUtils.removeEnd(request.getAbsolutePath().toString(), \"/%1$s\");",
                actionProperty.getUrl().getUrlTokens().get(actionProperty.getUrl().getUrlTokens().size() - 1)), 3));
        importItems.add("org.apache.commons.lang3.StringUtils");
        // The result id is appended only when the URI does not already end with it. For example,
        // ".../Actions" with id "5" becomes ".../Actions/5".
        formattedContent.add(indent("if (!uri.endsWith(result.getId())) {", 3));
        formattedContent.add(indent("uri = String.format(\"%1$s/%2$s\", uri, result.getId());", 4));
        formattedContent.add(indent("}", 3));
        formattedContent.add(indent(
                "responseBuilder = responseBuilder.location(UriBuilder.fromPath(uri).build());", 3));
        importItems.add("javax.ws.rs.core.UriBuilder");
        formattedContent.add(indent("}", 2));

        // The return statement comes last so that the Location set above is included in the built
        // response.
        formattedContent.add(indent(returnTerm.toString(), 2));

        return formattedContent;
    }

    /**
     * Not used for actions, as action methods are generated by formatActionMethod.
     * @param definition The Redfish definition of an entity.
     * @param url The reference URL to a specific use of an entity.
     * @param entityClass The name of the entity class of an entity from the definition.
     * @param importItems Additional import items which have to be added when using this class.
     * @return Always null.
     */
    @Override
    protected List<String> formatMethodContent(final ComplexDefinition definition,
                                               final ReferenceUrl url,
                                               final String entityClass,
                                               final SortedSet<String> importItems) {
        // Callers must not use this for actions, because the result is always null.
        return null;
    }

    /**
     * Allows to determine if the property can be skipped for code generation
     * @param property The property to check.
     * @param state The changing state of the property compared to the original version.
     * @return True if the property can be skipped.
     */
    protected boolean skipProperty(final Property property, final PropertyState state) {
        // Removed properties and read-only properties are never read from a request body. The
        // state argument must be non-null.
        if (state.equals(PropertyState.Removed)) {
            return true;
        } else if (property.isReadonly()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the name of the operation this services performs on entities
     * @return The name of the operation this services performs on entities
     */
    @Override
    protected String getOperationName() {
        // This must agree with getOperationAnnotationImport. The annotation is built from this
        // name in upper case.
        return "POST";
    }

    /**
     * Returns the name of the operation annotation to import for this methods operations.
     * @return The name of the operation annotation to import for this methods operations.
     */
    @Override
    protected String getOperationAnnotationImport() {
        return "javax.ws.rs.POST";
    }

    /**
     * Returns the comment describing the HTTP return value. This text will change, based on the operation.
     * @param entityClass The entity class in single notation.
     * @return The comment describing the HTTP return value.
     */
    @Override
    protected String getMethodReturnComment(final String entityClass) {
        // The text is fixed and ignores entityClass. The actual status code comes from the
        // action's response definition.
        return "the response with the HTTP status code 204 without a body or an error status and message";
    }

}
