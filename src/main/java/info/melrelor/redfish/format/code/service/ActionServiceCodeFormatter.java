/*
 * Generates the source lines of JAX-RS (Jersey) resource classes that serve POST action requests,
 * with one class for each definition that has actions. processDefinitionsQueue drains the
 * definitions queue. formatMethods turns a definition into one generated method per action
 * property. formatActionMethodContent builds each method body in a fixed order: the base class's
 * item lookup, a Parameters object, Gson parsing of the request body through the recursive
 * formatProperty and formatPrimitiveProperty, and finally formatMethodResultContent, which calls
 * the model adapter and builds the Response. Every step adds the imports its generated code needs
 * to the shared sorted importItems set. A MethodContentState carries the adapter and model
 * variable names from the item lookup to the result step.
 */
package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.MethodContentState;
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
 * The formatter for writing JAVA RESTful web service classes for processing HTTP POST requests
 * {@linkplain Operation operations}.
 *
 */
public class ActionServiceCodeFormatter extends AbstractServiceCodeFormatter {

	public ActionServiceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);

		// The generated classes are placed in the "action" subpackage of servicePackage.
		outputPackage = servicePackage + ".action";
	}

	@Override
	protected void processDefinitionsQueue() {
		// The loop polls until the queue is empty. Null entries and definitions without actions
		// are dropped, so no output file is produced for them.
		while (!definitions.isEmpty()) {
			ComplexDefinition definition = definitions.poll();
			if (null != definition && definition.hasActions()) {
				String className = getFileName(definition);
				formatAndAddOutputFile(definition, className + getFileExtension(), className);
			}
		}
	}

	@Override
	protected String adaptFileName(String fileName) {
		// Appends "ActionService" to the given name, so "Foo" becomes "FooActionService".
		return String.format("%1$s%2$sService", fileName, "Action");
	}

	@Override
	protected List<String> formatMethods(ComplexDefinition definition, String className,
			SortedSet<String> importItems) {
		List<String> formattedMethods = new ArrayList<>();

		List<Operation> operations = definition.getOperations();
		// A missing or empty operation list only prints a warning to stdout and yields no methods,
		// so the class is generated without action endpoints.
		if (null == operations || operations.isEmpty()) {
			System.out
					.println(String.format("Warning: No operations are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}

		// Only entity definitions must have URLs. A non-entity definition with no URLs still
		// passes on to the action loop.
		if(definition.isEntityDefinition() && (null == definition.getUrls() || definition.getUrls().isEmpty())) {
			System.out.println(
					String.format("Warning: No URLs are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}

		String entityClass = convertToResourceClassName(definition.getName());

		List<ReferencingActionProperty> actionProperties = definition.getActionProperties();
		// Each action property contributes one complete method block: a blank line, the Javadoc,
		// the annotations, the signature, the body and the closing brace.
		for (ReferencingActionProperty actionProperty : actionProperties) {
			formattedMethods.addAll(formatActionMethod(definition, actionProperty, entityClass, importItems));
		}

		return formattedMethods;
	}

	protected List<String> formatActionMethod(ComplexDefinition definition,
			ReferencingActionProperty actionProperty, String entityClass, SortedSet<String> importItems) {
		List<String> formattedMethod = new ArrayList<>();

		ReferenceUrl url = actionProperty.getUrl();
		String methodDescription = "This is the service endpoint for the action request:";
		String methodPostfix = getMethodPostfixFromUrl(url);
		// The Jersey ContainerRequest is always the first parameter, because the generated body
		// reads the JSON payload from request.getEntityStream().
		String requestParam = "@Context final ContainerRequest request";

		List<String> comment = new ArrayList<>();
		comment.add(methodDescription);
		comment.add(String.format("%1$s %2$s", getOperationName().toUpperCase(), url.getUrl()));
		comment.add("");
		comment.add("@param request the request handled by this method");

		StringBuffer methodParams = new StringBuffer();
		methodParams.append(requestParam);
		importItems.add("javax.ws.rs.core.Context");
		importItems.add("org.glassfish.jersey.server.ContainerRequest");

		List<String> pathParams = getPathParamsFromUrl(url);
		// Each URL path parameter becomes a final String argument annotated with its raw name,
		// while the Java identifier comes from convertToMemberName.
		for (String pathParam : pathParams) {
			String paramName = convertToMemberName(pathParam);
			comment.add(String.format("@param %1$s the value of the path parameter \"%2$s\"", paramName, pathParam));
			methodParams.append(String.format(", @PathParam(\"%1$s\") final String %2$s", pathParam, paramName));
			importItems.add("javax.ws.rs.PathParam");
		}
		comment.add("");
		comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));

		String methodDefinition = String.format("public Response %1$s%2$s(%3$s) {", getOperationName().toLowerCase(), methodPostfix,
				methodParams.toString());

		formattedMethod.add("");
		formattedMethod.addAll(formatAsComment(comment, 1));
		formattedMethod.add(indent(String.format("@%1$s", getOperationName().toUpperCase()), 1));
		importItems.add(getOperationAnnotationImport());
		// When the URL relative to the root is empty, no @Path annotation is emitted for the
		// method.
		if (url.getUrlRelativeToRoot().length() > 0) {
			formattedMethod.add(indent(String.format("@Path(\"%1$s\")", url.getUrlRelativeToRoot()), 1));
		}
		formattedMethod.add(indent(methodDefinition, 1));
		importItems.add("javax.ws.rs.core.Response");

		// usedVars is created fresh for each generated method, so variable names tracked in one
		// method never affect another.
		Set<String> usedVars = new HashSet<>();
		formattedMethod.addAll(formatActionMethodContent(definition, actionProperty, entityClass, usedVars, importItems));

		formattedMethod.add(indent("}", 1));

		return formattedMethod;
	}

	/**
	 * The body order matters. The item lookup runs first and fills state with the adapter and
	 * model variables that formatMethodResultContent later uses. The Parameters object is declared
	 * before the body is parsed, because the parsing code calls its setters.
	 */
	protected List<String> formatActionMethodContent(ComplexDefinition definition,
			ReferencingActionProperty actionProperty, String entityClass, Set<String> usedVars,
			SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		MethodContentState state = new MethodContentState();

		formattedContent.addAll(formatMethodContentGetItemPart(state, actionProperty.getUrl(), getOperationName(), importItems));

		// The action name is the text after the last dot of the property name, so "#Foo.Bar" gives
		// "Bar" and the parameter type "Bar.Parameters".
		String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");

		String paramType = String.format("%1$s.Parameters", actionName);
		VariableInfo baseParamVar = new VariableInfo("params", paramType, actionProperty.getDescription(),
				actionProperty.isNullable(), actionProperty.isRequiredOnCreate(), String.format("new %1$s()", paramType));

		formattedContent.add(indent("", 2));
		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s;", baseParamVar.getType(),
				baseParamVar.getName(), baseParamVar.getDefaultValue()), 2));

		// The action class is imported as modelPackage.entityClass.actionsToken.actionName.
		// actionsToken is "Actions" unless the action's container is a Property, in which case
		// that property's type definition name is used instead.
		String actionsToken = "Actions";
		if (actionProperty.getContainer() instanceof Property) {
			actionsToken = ((Property) actionProperty.getContainer()).getTypeDefinition().getName();
		}
		importItems.add(String.format("%1$s.%2$s.%3$s.%4$s", modelPackage, entityClass, actionsToken, actionName));

		// Body parsing is generated only when the action property holds parameter entries.
		// Otherwise the default-constructed Parameters object is passed on unchanged.
		if (!actionProperty.isEmpty()) {
			formattedContent.addAll(
					formatActionPropertyParseContent(definition, actionProperty, baseParamVar, importItems));
		}

		formattedContent.addAll(formatMethodResultContent(state, actionProperty, entityClass, baseParamVar, usedVars,
				importItems));

		return formattedContent;
	}

	/**
	 * Emits a try-with-resources block that reads the request entity as UTF-8, parses it with Gson
	 * into a JsonObject named jsonData, and applies each parameter property to the Parameters
	 * object. Four catch blocks then turn every failure into an InvalidRequestDataException with a
	 * message naming the stage that failed. Because importItems is a set, adding the same import
	 * more than once leaves a single entry.
	 */
	protected List<String> formatActionPropertyParseContent(ComplexDefinition definition,
			ReferencingActionProperty actionProperty, VariableInfo baseParamVar, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();

		formattedContent.add(indent("", 2));
		importItems.add("com.google.gson.JsonParser");
		formattedContent.add(indent("try (final InputStream inputStream = request.getEntityStream();", 2));
		importItems.add("java.io.InputStream");
		formattedContent.add(indent(
				"     final InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName(\"utf-8\"))) {",
				2));
		importItems.add("java.io.InputStreamReader");
		importItems.add("java.nio.charset.Charset");
		formattedContent
				.add(indent("final JsonObject jsonData = JsonParser.parseReader(reader).getAsJsonObject();", 3));
		importItems.add("com.google.gson.JsonObject");
		formattedContent.add(indent("", 3));

		IPropertyContainer propertyContainer = actionProperty;
		// Top-level properties use "jsonData" as their base variable at indent 3. formatProperty
		// relies on that exact name to decide how the local variables are named.
		for (Map.Entry<String, Property> propertyEntry : propertyContainer.entrySet()) {
			formattedContent.addAll(
					formatProperty(definition, propertyEntry.getValue(), "jsonData", baseParamVar, 3, importItems));
		}

		formattedContent.add(indent("}", 2));
		formattedContent.add(indent(
				"catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) { // NOPMD(AvoidCatchingNPE)",
				2));
		formattedContent
				.add(indent("throw new InvalidRequestDataException(\"Error interpreting JSON request body.\", ex);", 3));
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
		formattedContent.add(indent("catch (ValidationFailedException ex) {", 2));
		importItems.add(validationPackage + ".ValidationFailedException");
		formattedContent.add(indent("throw new InvalidRequestDataException(\"A property has a wrong value.\", ex);", 3));
		importItems.add(utilPackage + ".InvalidRequestDataException");
		formattedContent.add(indent("}", 2));

		return formattedContent;
	}

	/**
	 * Recursively emits code that copies one JSON member into baseParamVar. Each non-skipped
	 * property produces an opening if guard, branch-specific lines, and a closing brace added at
	 * the end. Nested complex properties recurse with their own JSON local as baseVariable and
	 * their own nested parameter variable, at a deeper indent.
	 */
	protected List<String> formatProperty(ComplexDefinition definition, Property property, String baseVariable,
			VariableInfo baseParamVar, int indent, SortedSet<String> importItems) {
		List<String> formattedProperty = new ArrayList<>();

		Property propertyInfo = property.getPropertyInfo();
		String propertyName = property.getName();
		String propertyNameSingle = makeSingular(propertyName);

		String variableName = convertToMemberName(propertyName);
		// Below the top level, the local name is the parent variable followed by the raw property
		// name, so base "items" and property "Port" give "itemsPort". This keeps nested locals
		// distinct from their parents.
		if (!"jsonData".equals(baseVariable)) {
			variableName = baseVariable + propertyName;
		}
		String variableNameSingle = makeSingular(variableName);

		// Removed or read-only properties return before any line is written, so no empty if block
		// is left behind.
		if (skipProperty(propertyInfo, propertyInfo.getState())) {
			return formattedProperty;
		}

		// The guard always checks has(). Properties not required on create also get an isJsonNull
		// check, so an optional "Name" yields if (jsonData.has("Name") &&
		// !jsonData.get("Name").isJsonNull()) {. From indent 6 upward, a PMD nesting suppression
		// is appended.
		String checkNullTerm = String.format(" && !%1$s.get(\"%2$s\").isJsonNull()", baseVariable, propertyName);
		formattedProperty
				.add(indent(String.format("if (%1$s.has(\"%2$s\")%3$s) {%4$s", baseVariable, propertyName,
						propertyInfo.isRequiredOnCreate() ? "" : checkNullTerm,
						indent > 5 ? " // NOPMD(AvoidDeeplyNestedIfStmts)" : ""), indent));

		if (propertyInfo instanceof ComplexProperty) {
			// Arrays of complex values are iterated element by element. Each element is cast to a
			// JsonObject, filled into a fresh nested parameter of type Parent.Singular, and
			// appended with add<Singular>. The generated code therefore throws ClassCastException
			// or IllegalStateException for non-object elements, which the surrounding catch
			// reports as invalid data.
			if (propertyInfo.isArray()) {
				formattedProperty.add(indent(String.format("final JsonArray %1$s = %2$s.getAsJsonArray(\"%3$s\");",
						variableName, baseVariable, propertyName), indent + 1));
				importItems.add("com.google.gson.JsonArray");
				formattedProperty.add(indent(String.format("final Iterator<JsonElement> %1$sIterator = %1$s.iterator();",
						variableName), indent + 1));
				importItems.add("java.util.Iterator");
				importItems.add("com.google.gson.JsonElement");
				formattedProperty.add(indent(String.format("while (%1$sIterator.hasNext()) {", variableName), indent + 1));
				formattedProperty.add(indent(String.format("final JsonObject %1$s = %2$sIterator.next().getAsJsonObject();",
						variableNameSingle, variableName), indent + 2));

				importItems.add("com.google.gson.JsonObject");

				String paramType = String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
				VariableInfo nestedParamVar = new VariableInfo(String.format("%1$sParam", variableNameSingle), paramType,
						propertyInfo.getDescription(), propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
						String.format("new %1$s()", paramType));
				// Types whose name contains "Connection", in any case, get a PMD CloseResource
				// suppression on their declaration.
				formattedProperty
						.add(indent(String.format("final %1$s %2$sParam = new %1$s();%3$s", nestedParamVar.getType(),
								variableNameSingle,
								StringUtils.containsIgnoreCase(nestedParamVar.getType(), "Connection")
										? " // NOPMD(CloseResource)"
										: ""),
								indent + 2));

				for (Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
					formattedProperty.addAll(formatProperty(definition, nestedProperty, variableNameSingle,
							nestedParamVar, indent + 2, importItems));
				}
				formattedProperty.add(indent(
						String.format("%1$s.add%2$s(%3$sParam);", baseParamVar.getName(), propertyNameSingle, variableNameSingle),
						indent + 2));
				formattedProperty.add(indent("}", indent + 1));
			} else if (!(property instanceof ComplexProperty) && (!(property instanceof ReferencingProperty)
					|| !(((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition))) {
				List<String> formattedNestedProperty = new ArrayList<>();
				String baseParamType = String.format("%1$s.%2$s", baseParamVar.getType(),
						makeSingular(propertyInfo.getName()));
				VariableInfo nestedParamVar = new VariableInfo(String.format("%1$sParam", variableName), baseParamType,
						propertyInfo.getDescription(), propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
						String.format("new %1$s()", baseParamType));

				for (Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
					formattedNestedProperty.addAll(formatProperty(definition, nestedProperty, variableName,
							nestedParamVar, indent + 1, importItems));
				}
				// Nested lines are collected first so the JsonObject or JsonArray local and the
				// nested parameter, set on its parent afterwards, are declared only when at least one
				// nested property produced code.
				if (!formattedNestedProperty.isEmpty()) {
					String jsonType = "JsonObject";
					if (propertyInfo.isArray()) {
						jsonType = "JsonArray";
					}
					formattedProperty
							.add(indent(
									String.format("final %1$s %2$s = %3$s.getAs%1$s(\"%4$s\");", jsonType, variableName,
											baseVariable, propertyName),
									indent + 1));
					importItems.add("com.google.gson." + jsonType);
					formattedProperty.add(indent(String.format("final %1$s %2$s = %3$s;", nestedParamVar.getType(),
							nestedParamVar.getName(), nestedParamVar.getDefaultValue()), indent + 1));
					formattedProperty.addAll(formattedNestedProperty);
					formattedProperty.add(indent(String.format("%1$s.set%2$s(%3$s);", baseParamVar.getName(),
							propertyNameSingle, nestedParamVar.getName()), indent + 1));
				}
			} else if (!(property instanceof ReferencingProperty)
					|| !((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition())
							.isEntityDefinition() && !((ReferencingProperty) property).getReferencedDefinition()
									.getName().equals("OdataReference")) {
				// Inline complex value: it is read as a JsonObject, filled into a new nested
				// parameter by the recursion, and then handed to the parent's set<Singular>
				// method.
				formattedProperty
						.add(indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", variableNameSingle, 
								baseVariable, propertyName), indent + 1));
				importItems.add("com.google.gson.JsonObject");
				String paramType = String.format("%1$s.%2$s", baseParamVar.getType(), propertyNameSingle);
				VariableInfo nestedParamVar = new VariableInfo(String.format("%1$sParam", variableNameSingle), paramType,
						propertyInfo.getDescription(), propertyInfo.isNullable(), propertyInfo.isRequiredOnCreate(),
						String.format("new %1$s()", paramType));
				formattedProperty
						.add(indent(String.format("final %1$s %2$sParam = new %1$s();%3$s", nestedParamVar.getType(),
								variableNameSingle,
								StringUtils.containsIgnoreCase(nestedParamVar.getType(), "Connection")
										? " // NOPMD(CloseResource)"
										: ""),
								indent + 1));
				for (Property nestedProperty : ((ComplexProperty) propertyInfo).values()) {
					formattedProperty.addAll(formatProperty(definition, nestedProperty, variableNameSingle,
							nestedParamVar, indent + 1, importItems));
				}
				formattedProperty.add(indent(
						String.format("%1$s.set%2$s(%3$sParam);", baseParamVar.getName(), propertyNameSingle, variableNameSingle),
						indent + 1));
			} else {
				/* reference to an entity: set as OdataReference */
				formattedProperty
						.add(indent(String.format("final JsonObject %1$s = %2$s.getAsJsonObject(\"%3$s\");", variableName,
								baseVariable, propertyName), indent + 1));
				importItems.add("com.google.gson.JsonObject");

				String referenceUriTerm = String.format("%1$s.get(\"@odata.id\").getAsString()", variableName);
				String resourceClassname = convertToResourceClassName(property.getTypeDefinition().getName());
				formattedProperty
						.add(indent(String.format("%1$s.set%2$s(new %3$s<%4$s>(%5$s));", baseParamVar.getName(), propertyName,
								"OdataReference", resourceClassname, referenceUriTerm), indent + 1));
				importItems.add(modelPackage + "." + resourceClassname);
				importItems.add(modelPackage + "." + "OdataReference");
			}

		} else if (propertyInfo instanceof PrimitiveProperty || propertyInfo instanceof EnumProperty) {
			// Primitive and enum values are written inline inside the guard already opened above,
			// one indent level deeper.
			formattedProperty.addAll(formatPrimitiveProperty(definition, property, baseVariable, baseParamVar,
					importItems, indent));
		} else {
			// Any other property class stops generation with an exception naming that class.
			throw new NotImplementedException(
					"There is no other property type possible! " + propertyInfo.getClass().getName());
		}

		// Closes the if guard opened above for every property that was not skipped.
		formattedProperty.add(indent("}", indent));

		return formattedProperty;
	}

	/**
	 * Emits the read of a scalar member into a typed local, its validation lines, and the setter
	 * call. Unlike formatProperty, the local is named from the property name alone, with no parent
	 * prefix.
	 */
	protected List<String> formatPrimitiveProperty(ComplexDefinition definition, Property property,
			String baseVariable, VariableInfo baseParamVar, SortedSet<String> importItems, int indent) {
		Property propertyInfo = property.getPropertyInfo();
		String propertyName = propertyInfo.getName();
		String variableName = convertToMemberName(propertyName);

		// Enum values keep the default String type, because they are read as their serialized
		// string and converted later.
		String type = "String";
		if (propertyInfo instanceof PrimitiveProperty) {
			OdataType redfishType = ((PrimitiveProperty) propertyInfo).getType();
			type = convertToJavaType(redfishType, propertyInfo.isNullable());
		}

		String castMethodName = null;
		// Most type names are matched case-insensitively, so both the primitive and wrapper
		// spellings (for example "long" and "Long") pick the same Gson getter. Int needs two
		// explicit spellings because "int" and "Integer" differ in more than case. Any unmatched
		// type, including String, uses getAsString.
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

		List<String> formattedContent = new ArrayList<>();
		String propertyValueTerm = String.format("%1$s.get(\"%2$s\").%3$s()", baseVariable, propertyName,
				castMethodName);
		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s;", type, variableName, propertyValueTerm),
				indent + 1));
		// The lines from formatPrimitivPropertyValidationContent are placed between reading the
		// local and passing it to the setter, at the same indent.
		formattedContent
				.addAll(formatPrimitivPropertyValidationContent(property, variableName, baseParamVar, importItems, indent + 1));

		// For enums, the string local is converted with getBySerializedName on the enum type
		// nested in the parameter type, that is ParamType.EnumDefinitionName.
		if (propertyInfo instanceof EnumProperty) {
			Definition referencedDefinition = ((EnumProperty) propertyInfo).getReferencedDefinition();
			formattedContent.add(
					indent(String.format("%1$s.set%2$s(%3$s.%4$s.getBySerializedName(%5$s));", baseParamVar.getName(), propertyName, baseParamVar.getType(), referencedDefinition.getName(), variableName), indent + 1));
		} else {
			formattedContent.add(
					indent(String.format("%1$s.set%2$s(%3$s);", baseParamVar.getName(), propertyName, variableName), indent + 1));
		}
		
		return formattedContent;
	}

	/**
	 * Emits the adapter call that performs the action, the ResponseBuilder carrying the declared
	 * status, an optional Location header pointing at the returned object, and the return
	 * statement. It relies on state.getLastAdapterVar() set by the item lookup part, and it
	 * replaces that variable when a result adapter is needed.
	 */
	protected List<String> formatMethodResultContent(MethodContentState state,
			ReferencingActionProperty actionProperty, String entityClass, VariableInfo parameterVariable,
			Set<String> usedVars, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		String resourceClass = entityClass;
		ClassMapper.ClassMapping modelClassMapping = mapper.mapClass(resourceClass);
		String modelClass = modelClassMapping.getTargetType();
		if (null == modelClass) {
			modelClass = "Object";
		}
		modelClass = modelClass.replaceFirst("<(?!\\?)", "<? extends ").replace(", ", ", ? extends ");

		String resourceSingleClass = resourceClass;
		// A "Collection" suffix is stripped before mapping, so "FooCollection" maps through "Foo".
		// The mapped single-item class names the adapter method and is the default result type.
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapper.ClassMapping modelSingleClassMapping = mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();

		String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");

		formattedContent.add(indent("", 2));
		String methodName = convertToMethodName(modelSingleClass, StringUtils.uncapitalize(actionName), null);
		List<String> methodParams = new ArrayList<>();
		// The first argument is the model variable loaded by the item lookup part. When none was
		// loaded, ServiceHelper.getCluster() is passed instead.
		if (null == state.getLastModelVar()) {
			methodParams.add("ServiceHelper.getCluster()");
			importItems.add(utilPackage + ".ServiceHelper");
		} else {
			methodParams.add(state.getLastModelVar());
		}
		methodParams.add(parameterVariable.getName());

		String resultClass = modelSingleClass;
		String resultResourceClass = "Resource";
		String resultVar = "result";
		StringBuffer returnTerm = new StringBuffer();
		Response response = actionProperty.getResponse();
		returnTerm.append("return responseBuilder");
		// Only a Location header changes the result class. The mapper's return value is used for
		// the definition name between '#' and '.' (for example "Foo" in "#Foo.Bar"), otherwise the
		// header value is used. Other headers are copied into .header(key, value) unquoted, so
		// their key and value appear in the generated source as Java expressions.
		for (Map.Entry<String, String> headerEntry : response.getHeaders().entrySet()) {
			if ("Location".equalsIgnoreCase(headerEntry.getKey())) {
				String definitionName = StringUtils.substringBetween(actionProperty.getName(), "#", ".");
				if (mapper.isReturnValueDefined(definitionName, actionName)) {
					resultClass = mapper.mapReturnValue(definitionName, actionName, false);
				} else {
					resultClass = headerEntry.getValue();
				}
				ClassMapper.ClassMapping classMapping = mapper.mapResourceClass(resultClass);
				if (null != classMapping) {
					resultResourceClass = classMapping.getSourceType();
				}
			} else {
				returnTerm.append(String.format(".header(%1$s, %2$s)", headerEntry.getKey(), headerEntry.getValue()));
			}
		}
		// The return statement is assembled here but emitted last, after the Location handling
		// code.
		returnTerm.append(".build();");

		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.%4$s(%5$s);", resultClass, resultVar,
				state.getLastAdapterVar(), methodName, StringUtils.join(methodParams, ", ")), 2));
		addRealModelImportItem(resultClass, importItems);

		formattedContent.add(indent("", 2));
		// The HTTP status comes from the action's declared response.
		formattedContent.add(indent(String.format("ResponseBuilder responseBuilder = Response.status(%1$d);", response.getStatus()), 2));
		importItems.add("javax.ws.rs.core.Response.ResponseBuilder");

		formattedContent.add(indent("", 2));
		formattedContent.add(indent(String.format("if (%1$s != null) {", resultVar), 2));
		// The adapter variable is switched before the adapter is instantiated and before
		// getOdataId is emitted, so both use the result resource's adapter ("Resource" unless the
		// Location mapping found a source type).
		state.setLastAdapterVar(convertToMemberName(resultResourceClass) + "Adapter");
		formattedContent
				.addAll(formatAdapterInstantiation(resultResourceClass, state.getAdapterVars(), importItems, 3));
		formattedContent.add(indent(
				String.format("final String odataId = %1$s.getOdataId(%2$s);", state.getLastAdapterVar(), resultVar),
				3));
		formattedContent
				.add(indent("responseBuilder = responseBuilder.location(UriBuilder.fromPath(odataId).build());", 3));
		importItems.add("javax.ws.rs.core.UriBuilder");
		formattedContent.add(indent("}", 2));
		formattedContent.add(indent(returnTerm.toString(), 2));

		return formattedContent;
	}

	@Override
	protected List<String> formatMethodContent(ComplexDefinition definition, ReferenceUrl url, String entityClass,
			SortedSet<String> importItems) {
		return null;
	}

	protected boolean skipProperty(Property property, PropertyState state) {
		// A property is skipped when it is marked REMOVED or is read-only, since clients must not
		// send either in an action body.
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
		// This name drives both the generated "@POST" annotation and the lower-case "post" method
		// name prefix.
		return "POST";
	}

	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.POST";
	}

	@Override
	protected String getMethodReturnComment(String entityClass) {
		// The same sentence is placed after @return in every generated method's Javadoc, whatever
		// entityClass is passed.
		return "the response with the HTTP status code 204 without a body or an error status and message";
	}

}
