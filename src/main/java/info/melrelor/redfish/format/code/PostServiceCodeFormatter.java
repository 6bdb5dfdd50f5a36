/*
 * Generates the source of one POST service class for each queued definition that lists POST among
 * its operations. formatMethodContent writes the resource lookup lines from the base class first,
 * then one declaration per collected variable, then the JSON parsing block, then the add call and
 * the Created response. formatPropertyParseContent walks the definition's properties, or those of
 * the member entity for a collection, and formatProperty recurses into nested complex properties.
 * Each step appends VariableInfo entries to one shared list and import names to one shared sorted
 * set. Read-only and removed properties are left out.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.VariableInfo;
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
 * <pre>
 * Formatter for generating the services associated with the resources.
 * </pre>
 */
public class PostServiceCodeFormatter extends AbstractServiceCodeFormatter {

	/*
	 * Class construction
	 */

	public PostServiceCodeFormatter(final String basePackage, final ClassMapper classMapper) {
		super(basePackage, classMapper);

		// servicePackage is read only after the super constructor has run, so generated classes
		// land in its ".post" subpackage.
		outputPackage = servicePackage + ".post";
	}

	/*
	 * Service class generation
	 */

	@Override
	protected void processDefinitionsQueue() {
		// Drains the queue, so each definition is handled once; null entries and the definition
		// named "Error" produce nothing, and neither does any definition without POST.
		while (!definitions.isEmpty()) {
			final ComplexDefinition definition = definitions.poll();
			if (definition != null && !definition.getName().equals("Error")) {
				final List<Operation> operations = definition.getOperations();
				if (operations.contains(Operation.POST)) {
					final String className = getFileName(definition);
					formatAndAddOutputFile(definition, className + getFileExtension(), className);
				}
			}
		}
	}

	@Override
	protected String adaptFileName(final String fileName) {
		// A file name "Foo" becomes "FooPostService".
		return String.format("%1$s%2$sService", fileName, "Post");
	}

	@Override
	protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url, final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<>();

		// Resource part
		final MethodContentState state = new MethodContentState();
		// The base method fills state with the last property name, model variable, adapter
		// variable and used names, which formatMethodResultContent reads later, so this part must
		// be built first.
		formattedContent.addAll(formatMethodContentGetItemPart(state, url, getOperationName(), importItems));

		// Variable declaration
		final List<VariableInfo> variables = new ArrayList<>();
		// The parse lines are built before the declarations are written because building them is
		// what fills variables; they are still added after, so the declarations sit above the
		// generated try block.
		final List<String> propertyParseContent = formatPropertyParseContent(definition, variables, importItems);

		formattedContent.add(indent("", 2));
		// A String variable v with default "null" yields "String v = null;" and then "boolean
		// vSpecified = false;"; types starting with "Collection" get no flag, and
		// formatMethodResultContent applies the same test so the argument list matches.
		for (final VariableInfo variable : variables) {
			formattedContent.add(indent(String.format("%1$s %2$s = %3$s;", variable.getType(), variable.getName(), variable.getDefaultValue()), 2));

			// Append a parameter to check whether the corresponding JSON property has been specified
			if (!variable.getType().startsWith("Collection")) {
				formattedContent.add(indent(String.format("boolean %1$sSpecified = false;", variable.getName()), 2));
			}
		}

		// Request parsing
		formattedContent.addAll(propertyParseContent);

		// Post result
		formattedContent.addAll(formatMethodResultContent(state, entityClass, variables, importItems));

		return formattedContent;
	}

	protected List<String> formatPropertyParseContent(final ComplexDefinition definition, final List<VariableInfo> variables, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<>();

		// JSON parsing
		formattedContent.add(indent("", 2));
		importItems.add("com.google.gson.JsonParser");
		formattedContent.add(indent("try (final InputStream inputStream = request.getEntityStream();", 2));
		importItems.add("java.io.InputStream");
		formattedContent.add(indent("     final InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName(\"utf-8\"))) {", 2));
		importItems.add("java.io.InputStreamReader");
		importItems.add("java.nio.charset.Charset");

		// Gson's getAsJsonObject throws IllegalStateException when the body is not a JSON object,
		// and that exception is in the generated catch list below.
		formattedContent.add(indent("final JsonObject dataJ = JsonParser.parseReader(reader).getAsJsonObject();", 3));
		importItems.add("com.google.gson.JsonObject");
		formattedContent.add(indent("", 3));

		// Collect variables
		IPropertyContainer propertyContainer = definition;
		if (definition.isCollectionDefinition()) {
			// For a collection definition, we'll instead use the element type
			final ReferencingProperty membersProperty = (ReferencingProperty) definition.get("Members");
			// The cast needs "Members" to be a ReferencingProperty whose target is a
			// ComplexDefinition; the original definition is still passed to formatProperty so
			// error messages name it.
			propertyContainer = (ComplexDefinition) membersProperty.getReferencedDefinition(); // Note: This must be the entity (not the collection definition)
		}
		for (final Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			// Top-level properties read from "dataJ", the variable generated above; nested ones
			// read from their parent's object variable.
			formattedContent.addAll(formatProperty(definition, propertyEntry.getValue(), "dataJ", variables, importItems));
		}

		formattedContent.add(indent("}", 2));
		// NPE, ClassCastException, IllegalStateException, UnsupportedOperationException and
		// NumberFormatException come from the generated getAs calls when the body's shape or values
		// differ from the schema. The generated code turns them into InvalidRequestDataException.
		formattedContent.add(indent("catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) { // NOPMD(AvoidCatchingNPE)", 2)); // These can occur when the request data doesn't match the expected JSON structure
		formattedContent.add(indent("throw new InvalidRequestDataException(\"Error interpreting JSON request body.\", ex);", 3));
		// Repeated adds of the same import are harmless because importItems is a set.
		importItems.add(utilPackage + ".InvalidRequestDataException");
		formattedContent.add(indent("}", 2));
		formattedContent.add(indent("catch (JsonParseException ex) {", 2));
		importItems.add("com.google.gson.JsonParseException");
		formattedContent.add(indent("throw new InvalidRequestDataException(\"Error parsing JSON request body.\", ex);", 3));
		importItems.add(utilPackage + ".InvalidRequestDataException");
		formattedContent.add(indent("}", 2));
		formattedContent.add(indent("catch (IOException ex) {", 2));
		importItems.add("java.io.IOException");
		formattedContent.add(indent("throw new InvalidRequestDataException(\"IO Error reading request body.\", ex);", 3));
		importItems.add(utilPackage + ".InvalidRequestDataException");
		formattedContent.add(indent("}", 2));

		return formattedContent;
	}

	protected List<String> formatProperty(final ComplexDefinition definition, final Property property, final String baseVariable, final List<VariableInfo> variables,
			final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<>();

		final Property propertyInfo = property.getPropertyInfo();
		final String propertyName = property.getName();

		// Both the flags and the state are taken from getPropertyInfo(), not from the property
		// itself.
		if (!skipProperty(propertyInfo, propertyInfo.getState())) {
			if (propertyInfo instanceof ComplexProperty) {
				// Retrieve the JSON object for the nested properties
				final String variable = convertToMemberName(propertyName) + "J";

				// A member name m gives the object variable "mJ", the URI variable "mUri" and the
				// flag "mUriSpecified", which formatMethodContent declares because the type is
				// String.
				if (property instanceof ReferencingProperty && ((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition
						&& ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).isEntityDefinition()) {
					// Redfish links refer to other entities and are looked at in a special way. The
					// parent object is null when the request left it out.
					formattedContent.add(indent(String.format("final JsonObject %1$s = %2$s == null ? null : %2$s.getAsJsonObject(\"%3$s\");", variable, baseVariable, propertyName), 3));
					variables.add(new VariableInfo(String.format("%1$sUri", StringUtils.removeEnd(variable, "J")), "String", propertyInfo.getDescription(), propertyInfo.isNullable(),
							propertyInfo.isRequiredOnCreate(), "null"));

					// When required on create, a JSON null "@odata.id" is not accepted. Otherwise
					// it becomes a null URI, as does an absent link or one without an id. The
					// Specified flag tells whether the link was sent.
					if (propertyInfo.isRequiredOnCreate()) {
						// Without null checks, an absent link or id throws NullPointerException
						// and a JSON null throws UnsupportedOperationException; both are caught
						// and rethrown as InvalidRequestDataException by the generated catch.
						formattedContent.add(indent(String.format("%1$sUri = %2$s.get(\"@odata.id\").getAsString();", StringUtils.removeEnd(variable, "J"), variable), 3));
					}
					else {
						formattedContent.add(indent(String.format("%1$sUri = %2$s == null || !%2$s.has(\"@odata.id\") || %2$s.get(\"@odata.id\").isJsonNull() ? null : %2$s.get(\"@odata.id\").getAsString();",
								StringUtils.removeEnd(variable, "J"), variable), 3));
					}
					// The flag is true whenever the link object itself was present, even if its id
					// was absent or null.
					formattedContent.add(indent(String.format("%1$sUriSpecified = %2$s != null;", StringUtils.removeEnd(variable, "J"), variable), 3));
				}
				else {
					final List<String> formattedNestedProperty = new ArrayList<>();
					// Properties under "Actions" are never parsed, so no object line is generated
					// for them.
					if (!"Actions".equals(propertyName)) {
						for (final Map.Entry<String, Property> propertyEntry : ((ComplexProperty) propertyInfo).entrySet()) {
							// The nested object variable becomes the base variable for the next
							// level of the recursion.
							formattedNestedProperty.addAll(formatProperty(definition, propertyEntry.getValue(), variable, variables, importItems));
						}
					}
					// The nested getAsJsonObject line is only generated when some nested property
					// produced code, so there is never an unused local. It must come before the
					// nested lines that read it, and gives null within an absent parent.
					if (!formattedNestedProperty.isEmpty()) {
						formattedContent.add(indent(String.format("final JsonObject %1$s = %2$s == null ? null : %2$s.getAsJsonObject(\"%3$s\");", variable, baseVariable, propertyName), 3));
						formattedContent.addAll(formattedNestedProperty);
					}
				}
			}
			else {
				// Primitive/magic redfish datatypes
				formattedContent.addAll(formatPrimitiveProperty(definition, propertyInfo, propertyInfo.isRequiredOnCreate(), baseVariable, variables, importItems));
			}
		}

		return formattedContent;
	}

	protected List<String> formatPrimitiveProperty(final ComplexDefinition definition, final Property propertyInfo, final boolean requiredInOperation, final String baseVariable,
			final List<VariableInfo> variables, final SortedSet<String> importItems) {
		final String propertyName = propertyInfo.getName();
		final String variableName = convertToMemberName(propertyName);

		String type = "String";
		String defaultValue = "null";
		if (propertyInfo instanceof PrimitiveProperty) {
			final OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
			// The flag passed to convertToJavaType is true when the value may be JSON null or may
			// be left out of the request.
			type = convertToJavaType(redfishType, propertyInfo.isNullable() || !requiredInOperation);
			defaultValue = getDefaultValueForRedfishType(redfishType);
		}

		variables.add(new VariableInfo(variableName, type, propertyInfo.getDescription(), propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(), defaultValue));

		// Assign the value
		final String castMethodName;
		// equalsIgnoreCase lets primitive and boxed names map alike ("long" and "Long"); int needs
		// its own test because its boxed name is "Integer"; any other type, such as String, falls
		// back to getAsString.
		if ("boolean".equalsIgnoreCase(type)) {
			castMethodName = "getAsBoolean";
		}
		else if ("byte".equalsIgnoreCase(type)) {
			castMethodName = "getAsByte";
		}
		else if ("short".equalsIgnoreCase(type)) {
			castMethodName = "getAsShort";
		}
		else if ("Integer".equals(type) || "int".equals(type)) {
			castMethodName = "getAsInt";
		}
		else if ("long".equalsIgnoreCase(type)) {
			castMethodName = "getAsLong";
		}
		else if ("float".equalsIgnoreCase(type)) {
			castMethodName = "getAsFloat";
		}
		else if ("double".equalsIgnoreCase(type)) {
			castMethodName = "getAsDouble";
		}
		else {
			castMethodName = "getAsString";
		}

		final List<String> formattedProperty = new ArrayList<>();

		// For property "Name" read from dataJ into v, this emits: if (dataJ != null &&
		// dataJ.has("Name")) { vSpecified = true; v = dataJ.get("Name").getAsString(); }.
		formattedProperty.add(indent(String.format("if (%1$s != null && %1$s.has(\"%2$s\")) {", baseVariable, propertyName), 3));
		formattedProperty.add(indent(String.format("%1$sSpecified = true;", variableName), 4));

		// Nullable properties check for a JSON null before reading the value
		final String propertyNullTermPrefix = String.format("%1$s.get(\"%2$s\").isJsonNull() ? null : ", baseVariable, propertyName);
		final String propertyValueTerm = String.format("%1$s.get(\"%2$s\").%3$s()", baseVariable, propertyName, castMethodName);
		// Without the prefix on a non-nullable property, a JSON null makes the getAs call throw,
		// and the generated catch turns that into InvalidRequestDataException.
		formattedProperty.add(indent(String.format("%1$s = %2$s%3$s;", variableName, (propertyInfo.isNullable() ? propertyNullTermPrefix : ""), propertyValueTerm), 4));
		formattedProperty.add(indent("}", 3));

		// The else branch also runs when the parent object is absent, because the generated check
		// tests it for null too.
		if (requiredInOperation) {
			formattedProperty.add(indent("else {", 3));
			formattedProperty.add(indent(String.format("throw new MissingRequiredPropertyException(\"%1$s\", \"%2$s\");", convertToClassName(definition.getName()), propertyName), 4));
			importItems.add(utilPackage + ".MissingRequiredPropertyException");
			formattedProperty.add(indent("}", 3));
		}

		return formattedProperty;
	}

	protected List<String> formatMethodResultContent(final MethodContentState state, final String entityClass, final List<VariableInfo> variables, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<>();

		// Create and add the item block
		final String modelSingleClass = getModelSingleClass(entityClass);
		// makeSingular yields the base name for the result variable and the singular form of the
		// added model.
		final String modelSingleVar = makeSingular(convertToMemberName(state.getLastPropertyName()));
		formattedContent.add(indent("", 2));

		final String methodName = convertToMethodName(makeSingular(state.getLastPropertyName()), "add", null);
		final List<String> methodParams = new ArrayList<>();
		// The arguments are the parent model variable, then each variable in declaration order,
		// each followed by its Specified flag unless its type starts with "Collection".
		methodParams.add(state.getLastModelVar());
		for (VariableInfo variable: variables) {
			methodParams.add(variable.getName());
			if (!variable.getType().startsWith("Collection")) {
				methodParams.add(String.format("%1$sSpecified", variable.getName()));
			}
		}

		// generateLocalVarName is given the names already used in this method so the result
		// variable can avoid them.
		final String resultVar = generateLocalVarName(modelSingleVar, state.getUsedVars());
		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.%4$s(%5$s);", modelSingleClass, resultVar, state.getLastAdapterVar(), methodName, StringUtils.join(methodParams, ", ")), 2));
		addRealModelImportItem(modelSingleClass, importItems);

		formattedContent.add(indent("", 2));
		// The Location URI is the request's absolute path with the new item's id appended;
		// Response.created gives status 201 with that Location header.
		formattedContent.add(indent(String.format("final URI uri = UriBuilder.fromUri(request.getAbsolutePath()).path(%1$s.getId()).build();", resultVar), 2));
		importItems.add("java.net.URI");
		importItems.add("javax.ws.rs.core.UriBuilder");
		formattedContent.add(indent("return Response.created(uri).build();", 2));

		return formattedContent;
	}

	/*
	 * Utility methods
	 */

	protected boolean skipProperty(final Property property, final PropertyState state) {
		// Removed properties are skipped first, then read-only ones; everything else is parsed.
		if (state.equals(PropertyState.Removed)) {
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
		return String.format("the response containing the URL of the created %1$s in the Location header", entityClass);
	}

}
