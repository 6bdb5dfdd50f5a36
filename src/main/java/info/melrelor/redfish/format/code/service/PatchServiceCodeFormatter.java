/*
 * Generates one JAX-RS PATCH service class for each definition that lists the PATCH operation,
 * building on the request-body handling inherited from the POST formatter. processDefinitionsQueue
 * drains the inherited queue and hands each qualifying definition to formatAndAddOutputFile.
 * formatProperty walks the properties recursively, emitting code that reads a nested object only
 * when the JSON body has it. Links to entity resources are read as URI strings and registered in a
 * shared variables list; primitive fields are delegated to the inherited formatPrimitiveProperty.
 * formatMethodResultContent then turns that list into the arguments of an adapter patch call,
 * builds the entity and returns it serialized as JSON.
 */
package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.MethodContentState;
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

public class PatchServiceCodeFormatter extends PostServiceCodeFormatter {

    /**
     * Constructor
     * 
     * @param basePackage the base package
     * @param classMapper the classMapper
     */
    public PatchServiceCodeFormatter(final String basePackage, final ClassMapper classMapper) {
        super(basePackage, classMapper);
        // Generated classes land in the patch sub-package of the service package.
        this.outputPackage = this.servicePackage + ".patch";
    }

    /**
     * Processes all ComplexDefinition entries of the given definitions queue. Creates an output file
     * for each definition supporting the PATCH operation.
     */
    @Override
    protected void processDefinitionsQueue() {
        while (!this.definitions.isEmpty()) {
            final ComplexDefinition definition = this.definitions.poll();
            // A definition named Error never gets a service class, even if it lists PATCH.
            if (definition != null && !definition.getName().equals("Error")) {
                final List<Operation> operations = definition.getOperations();
                if (operations.contains(Operation.PATCH)) {
                    final String className = this.getFileName(definition);
                    this.formatAndAddOutputFile(definition, className + this.getFileExtension(), className);
                }
            }
        }
    }

    @Override
    protected String adaptFileName(final String fileName) {
        // Example: a file name Thermal becomes ThermalPatchService.
        return String.format("%1$s%2$sService", fileName, "Patch");
    }

    /**
     * Recursive. baseVariable names the generated JSON object that holds this property (dataJ at
     * the top level), and baseParamVar supplies the type that prefixes nested types. Every link
     * value found is appended to the shared variables list, which later becomes the argument list
     * of the patch call.
     */
    @Override
    protected List<String> formatProperty(final ComplexDefinition definition, final Property property, final String baseVariable,
            final VariableInfo baseParamVar, final List<VariableInfo> variables, final SortedSet<String> importItems, final int indent) {
        final List<String> directives = new ArrayList<>();

        final Property propInfo = property.getPropertyInfo();
        final String propertyName = property.getName();
        final String propertyNameSingle = this.makeSingular(propertyName);
        // Top-level properties read from dataJ get a plain member name. Nested ones get the
        // parent JSON variable name followed by the property name.
        final String variable = "dataJ".equals(baseVariable)
                ? this.convertToMemberName(propertyName)
                : baseVariable + propertyName;
        final String variableSingle = this.makeSingular(variable);

        // Properties that skipProperty rejects for their state produce no code at all.
        if (!this.skipProperty(propInfo, propInfo.getState())) {
            if (propInfo instanceof ComplexProperty) {
                // The trailing "J" marks the variable holding the raw JSON. StringUtils.removeEnd
                // strips it again to derive the value variable names. The names of the properties
                // that hold this one come first, so that links of the same name in different nested
                // objects get different variables.
                final String jsonVariable = this.convertToMethodName(property, null, null) + "J";
                // Only a referencing property whose target is an entity definition is handled as a
                // link; references to other complex types are walked like inline objects.
                if (property instanceof ReferencingProperty) {
                    final ReferencingProperty refProp = (ReferencingProperty) property;
                    if (refProp.getReferencedDefinition() instanceof ComplexDefinition
                            && ((ComplexDefinition) refProp.getReferencedDefinition()).isEntityDefinition()) {

                        // A PATCH body may omit any link, so the generated code reads a link
                        // only when it is present.
                        directives.add(this.indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {", baseVariable, propertyName),
                                indent));
                        // Referenced items
                        if (property.isArray()) {
                            directives.add(this.indent(String.format("final JsonArray %1$s = %2$s.getAsJsonArray(\"%3$s\");",
                                    jsonVariable, baseVariable, propertyName), indent + 1));
                            importItems.add("com.google.gson.JsonArray");

                            // Named after jsonVariable without its J plus Uris, typed
                            // Collection<String> and initialised with new ArrayList<String>(), so
                            // the value exists even when the link is absent from the body.
                            variables.add(
                                    new VariableInfo(String.format("%1$sUris", StringUtils.removeEnd(jsonVariable, "J")),
                                            String.format("%1$s<String>", "Collection"), propInfo.getDescription(),
                                            propInfo.isNullable(), propInfo.isRequiredOnCreate(),
                                            String.format("new %1$s<String>()", ArrayList.class.getSimpleName())));
                            importItems.add("java.util.Collection");
                            importItems.add(ArrayList.class.getName());

                            directives.add(this.indent(String.format("final Iterator<JsonElement> %1$sIterator = %1$s.iterator();",
                                    jsonVariable), indent + 1));
                            importItems.add("java.util.Iterator");
                            importItems.add("com.google.gson.JsonElement");

                            directives.add(this.indent(String.format("while (%1$sIterator.hasNext()) {", jsonVariable), indent + 1));
                            // The per-element variable is formed by removing J, singularising the
                            // rest and appending J again.
                            final String jsonSingleVariable = this.makeSingular(StringUtils.removeEnd(jsonVariable, "J")) + "J";
                            directives.add(this.indent(String.format("final JsonObject %1$s = %2$sIterator.next().getAsJsonObject();",
                                    jsonSingleVariable, jsonVariable), indent + 2));
                            // Each array element is read as an object, and the string value of its
                            // @odata.id is appended to the Uris collection.
                            directives.add(this.indent(String.format("%1$sUris.add(%2$s.get(\"@odata.id\").getAsString());",
                                    StringUtils.removeEnd(jsonVariable, "J"), jsonSingleVariable), indent + 2));
                            directives.add(this.indent("}", indent + 1));
                        } else {
                            directives.add(this.indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");",
                                    jsonVariable, baseVariable, propertyName), indent + 1));

                            // A single link becomes a String variable ending in Uri, initialised
                            // to null, so it stays null when the body omits the link.
                            variables.add(new VariableInfo(String.format("%1$sUri", StringUtils.removeEnd(jsonVariable, "J")),
                                    String.class.getSimpleName(), propInfo.getDescription(),
                                    propInfo.isNullable(), propInfo.isRequiredOnCreate(), "null"));

                            // A JSON null @odata.id yields null instead of reaching getAsString;
                            // any other value is stored as its string.
                            directives.add(this.indent(String.format(
                                    "%1$sUri = %2$s.get(\"@odata.id\").isJsonNull() ? null : %2$s.get(\"@odata.id\").getAsString();",
                                    StringUtils.removeEnd(jsonVariable, "J"), jsonVariable), indent + 1));
                        }
                        directives.add(this.indent("}", indent));
                    } else {
                        final List<String> subDirectives = new ArrayList<>();
                        // Actions objects are never descended into, so they contribute no code.
                        if (!"Actions".equals(propertyName)) {
                            // A nested type is written as an inner type of the parent param type:
                            // parent type plus a dot plus the singular property name.
                            final String type = String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
                            final VariableInfo paramVar = new VariableInfo(String.format("%1$sParam", variableSingle), type,
                                    propInfo.getDescription(),
                                    propInfo.isNullable(), propInfo.isRequiredOnCreate(), String.format("new %1$s()", type));
                            // Sub-properties use jsonVariable as their base and one more indent
                            // level, so their reads sit inside the block opened below.
                            for (final Map.Entry<String, Property> subProperty : ((ComplexProperty) propInfo).entrySet()) {
                                subDirectives.addAll(this.formatProperty(definition, subProperty.getValue(), jsonVariable, paramVar, variables,
                                        importItems, indent + 1));
                            }
                        }

                        // The presence check and the getAsJsonObject line are emitted only when
                        // some sub-property produced code, so no empty if block or unused variable
                        // is generated.
                        if (!subDirectives.isEmpty()) {
                            directives.add(this.indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {", baseVariable, propertyName),
                                    indent));
                            directives.add(this.indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", jsonVariable,
                                    baseVariable, propertyName), indent + 1));
                            directives.addAll(subDirectives);
                            directives.add(this.indent("}", indent));
                        }
                    }
                } else {
                    // Same handling as the non-entity reference branch above, for complex
                    // properties that are not references.
                    final List<String> subDirectives = new ArrayList<>();
                    if (!"Actions".equals(propertyName)) {
                        final String type = String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
                        final VariableInfo paramVar = new VariableInfo(String.format("%1$sParam", variableSingle), type,
                                propInfo.getDescription(),
                                propInfo.isNullable(), propInfo.isRequiredOnCreate(), String.format("new %1$s()", type));
                        for (final Map.Entry<String, Property> subProperty : ((ComplexProperty) propInfo).entrySet()) {
                            subDirectives.addAll(this.formatProperty(definition, subProperty.getValue(), jsonVariable, paramVar, variables,
                                    importItems, indent + 1));
                        }
                    }

                    if (!subDirectives.isEmpty()) {
                        directives.add(this.indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {", baseVariable, propertyName),
                                indent));
                        directives.add(this.indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", jsonVariable,
                                baseVariable, propertyName), indent + 1));
                        directives.addAll(subDirectives);
                        directives.add(this.indent("}", indent));
                    }
                }
            } else {
                // Primitive properties
                directives.addAll(
                        this.formatPrimitiveProperty(definition, property, false, baseVariable, baseParamVar, variables, importItems, indent));
            }
        }

        return directives;
    }

    /**
     * Formats the actual method contents (adaptor instantiation and patching)
     * 
     * @param state the method content state
     * @param entityClass the entity class
     * @param variables the list of known variable infos
     * @param importItems the list of known imports
     * @return the method contents
     */
    @Override
    protected List<String> formatMethodResultContent(final MethodContentState state, final String entityClass,
            final List<VariableInfo> variables, final SortedSet<String> importItems) {
        List<String> directives = new ArrayList<>();

        final int indent = 2;

        // Create singular variant of class name
        final String modelSingleClass = this.getModelSingleClass(entityClass);

        directives.add(this.indent("", indent));

        // Instantiate adaptor
        final String methodName =
                this.convertToMethodName(modelSingleClass, "patch", null);
        final List<String> methodParams = new ArrayList<>();
        // The model variable from the earlier generated statements comes first, followed by
        // arguments for the collected variables in list order.
        methodParams.add(state.getLastModelVar());
        for (final VariableInfo variable : variables) {
            methodParams.add(variable.getName());
            // Collection-typed variables and names ending in Uri get no Specified flag, and every
            // other variable is followed by its Specified companion. Example: name, chassisUris (a
            // Collection) and managerUri give model, name, nameSpecified, chassisUris, managerUri.
            if (!(variable.getType().startsWith("Collection") || variable.getName().endsWith("Uri"))) {
                methodParams.add(String.format("%1$sSpecified", variable.getName()));
            }
        }

        // Create adaptor instance
        final String resourceVar = this.convertToMemberName(entityClass);
        // The adapter variable name is the member name of entityClass plus Adapter.
        final String adapterVar = resourceVar + "Adapter";
        directives
                .addAll(this.formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, indent));
        directives.add(this.indent(String.format("%1$s.%2$s(%3$s);", adapterVar, methodName, StringUtils.join(methodParams, ", ")),
                indent));

        // Populate entity after patching
        this.addRealModelImportItem(modelSingleClass, importItems);
        // Emitted after the patch call, so the generated method builds the entity from the model
        // variable only once the patch call has run.
        directives.add(this.indent(String.format("final %1$s %2$s = %3$s.createAndPopulateEntity(%4$s);", entityClass, resourceVar, adapterVar,
                state.getLastModelVar()), indent));
        this.addImportItem(this.modelPackage + "." + entityClass, importItems);

        // Write return statement
        directives.add(this.indent("", indent));
        // The generated endpoint replies with status 200 and the entity serialized by the
        // generated RedfishSerializer.
        directives.add(this.indent(String.format("return Response.ok(RedfishSerializer.toJson(%1$s)).build();", resourceVar), indent));
        importItems.add(this.utilPackage + ".RedfishSerializer");

        return directives;
    }

    @Override
    protected String getOperationName() {
        return "PATCH";
    }

    @Override
    protected String getOperationAnnotationImport() {
        // The PATCH annotation is imported from the generated util package.
        return this.utilPackage + ".PATCH";
    }

    @Override
    protected String getMethodReturnComment(final String entityClass) {
        // Example: for entityClass Thermal the return line reads "the response containing the
        // patched Thermal".
        return String.format("the response containing the patched %1$s", entityClass);
    }

}
