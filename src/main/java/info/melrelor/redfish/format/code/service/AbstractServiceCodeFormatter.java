package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.CodeFormatter;
import info.melrelor.redfish.format.code.MethodContentState;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * This is an abstract class for the creation of service classes which are needed to handle the URLs.
 */
public abstract class AbstractServiceCodeFormatter extends CodeFormatter {

	public static final String SERVICE_INTERFACE = "IService";
	public static final String COLLECTION_SERVICE_INTERFACE = "ICollectionService";
	
	/**
	 * This is the constructor for a code formatter for service classes.
	 * 
	 * @param basePackage the base package used for the classes which will be created
	 * @param mapper the mapper for following definitions for the generated class names for specific names
	 */
	public AbstractServiceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);
		// This overrides the package set by the superclass constructor. Subclasses assign their
		// own package after calling this constructor, so their value is the one that stays.
		this.outputPackage = servicePackage;
	}
	
	/**
	 * This method formats the specific parts (imports, attributes, methods) for a service class.
	 * 
	 * @param definition the definition for which the services shall be generated
	 * @param className the name of the output class
	 * @param importItems a reference to the container of import items (may be modified for further items which are needed by the generated class)
	 * @return the service class as lines of code
	 */
	@Override
	protected List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {
		List<String> formattedClass = new ArrayList<>();
		
		String entityClassname = convertToResourceClassName(definition.getName());
		
		// URLs from the definition are handled as a class
		String comment = String.format("This is the service class for all URL endpoints belonging to the Resource %1$s", entityClassname);
		formattedClass.addAll(formatAsComment(comment, 0));
		// Class-level path prefix. The generated source builds it from
		// Literals.REDFISH_MAJOR_VERSION, so each method-level @Path is resolved below "/v" plus
		// that constant.
		formattedClass.add(String.format("@Path(\"/v\" + %1$s.REDFISH_MAJOR_VERSION)", "Literals"));
		importItems.add("javax.ws.rs.Path");
		importItems.add(utilPackage + "." + "Literals");
		formattedClass.add("@Consumes(MediaType.APPLICATION_JSON)");
		importItems.add("javax.ws.rs.Consumes");
		importItems.add("javax.ws.rs.core.MediaType");
		formattedClass.add("@Produces(MediaType.APPLICATION_JSON)");
		importItems.add("javax.ws.rs.Produces");
		formattedClass.add(String.format("public class %1$s {", convertToClassName(className)));
		
		// add methods
		List<String> formattedMethods = formatMethods(definition, className, importItems);
		formattedClass.addAll(formattedMethods);
		
		formattedClass.add("}");
		
		return formattedClass;
	}
	
	/**
	 * This method formats all methods relevant for a service URL endpoint.
	 * 
	 * @param definition the definition for the model
	 * @param className the name of the output class
	 * @param importItems the container of import items
	 * @return the formatted methods
	 */
	protected List<String> formatMethods(ComplexDefinition definition, String className, SortedSet<String> importItems) {
		List<String> formattedMethods = new ArrayList<>();
		
		// handle the operations (get, create, modify, delete)
		List<Operation> operations = definition.getOperations();
		// With no operations the result is empty, and formatClass still emits the class header and
		// closing brace. The output is then a class with no methods.
		if ((operations == null) || operations.isEmpty()) {
			System.out.println(String.format("Warning: No operations are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}
		// Only entity definitions are checked for missing URLs. Other definitions go straight to
		// the loop with whatever getUrls() returns.
		if (definition.isEntityDefinition() && (definition.getUrls() == null || definition.getUrls().isEmpty())) {
			System.out.println(String.format("Warning: No URLs are defined for the definition '%1$s'.", definition.getName()));
			return formattedMethods;
		}
		
		// for all URLs of the definition handle all operations
		List<ReferenceUrl> urls = definition.getUrls();
		String entityClass = convertToResourceClassName(definition.getName());
		// One endpoint method is generated per URL, in the order getUrls() returns them.
		for (ReferenceUrl url : urls) {
			// handle one URL endpoint
			formattedMethods.addAll(formatMethod(definition, url, entityClass, importItems));
		}
		
		return formattedMethods;
	}
	
	/**
	 * This method formats a method relevant for a service URL endpoint.
	 * 
	 * @param definition the definition for the model
	 * @param url the endpoint which handles a specific part of the definition
	 * @param entityClass the entity class based on the definition
	 * @param importItems the container of import items
	 * @return the formatted endpoint method as lines of code
	 */
	protected List<String> formatMethod(ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems) {
		List<String> formattedMethod = new ArrayList<>();
		
		String methodDescription = "This is the service endpoint for the request:";
		String methodPostfix = getMethodPostfixFromUrl(url);
		// The request parameter always comes first in the generated parameter list. Path
		// parameters follow it.
		String requestParam = "@Context final ContainerRequest request"; 
		
		// comment
		List<String> comment = new ArrayList<>();
		comment.add(methodDescription);
		comment.add(String.format("%1$s %2$s", getOperationName().toUpperCase(), url.getUrl()));
		comment.add("");
		
		// include path parameters
		comment.add("@param request the request handled by this method");
		StringBuffer methodParams = new StringBuffer();
		methodParams.append(requestParam);
		importItems.add("javax.ws.rs.core.Context");
		importItems.add("org.glassfish.jersey.server.ContainerRequest");
		List<String> pathParams = getPathParamsFromUrl(url);
		for (String pathParam : pathParams) {
			String paramName = convertToMemberName(pathParam);
			comment.add(String.format("@param %1$s the value of the path parameter \"%2$s\"", paramName, pathParam));
			// The annotation keeps the raw name from the URL template so JAX-RS binds it, while
			// the Java parameter uses the converted member name.
			methodParams.append(String.format(", @PathParam(\"%1$s\") final String %2$s", pathParam, paramName));
			// The import is added only when at least one path parameter exists. The sorted set
			// keeps it from being duplicated across loop passes.
			importItems.add("javax.ws.rs.PathParam");
		}
		
		// return
		comment.add("");
		comment.add(String.format("@return %1$s", getMethodReturnComment(entityClass)));
		
		// method body
		String methodDefinition = String.format("public Response %1$s%2$s(%3$s) {", getOperationName().toLowerCase(), methodPostfix, methodParams.toString());

		formattedMethod.add("");
		formattedMethod.addAll(formatAsComment(comment, 1));
		formattedMethod.add(indent(String.format("@%1$s", getOperationName().toUpperCase()), 1));
		importItems.add(getOperationAnnotationImport());
		// An empty relative URL gets no method-level @Path, so the method serves the class-level
		// path itself.
		if (url.getUrlRelativeToRoot().length() > 0) {
			formattedMethod.add(indent(String.format("@Path(\"%1$s\")", url.getUrlRelativeToRoot()), 1));
		}
		formattedMethod.add(indent(methodDefinition, 1));
		importItems.add("javax.ws.rs.core.Response");
		
		formattedMethod.addAll(formatMethodContent(definition, url, entityClass, importItems));
		
		formattedMethod.add(indent("}", 1));
		
		return formattedMethod;
	}
	
	/**
	 * This method formats the content of the specific request operation (GET, POST, PATCH, DELETE).
	 * The method uses the methods, which are defined in the corresponding adapter classes.
	 * 
	 * @param definition the definition for the model
	 * @param url the endpoint which handles a specific part of the definition
	 * @param entityClass the entity class based on the definition
	 * @param importItems the container of import items
	 * @return the lines of code for the method content
	 */
	protected abstract List<String> formatMethodContent(ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems);

	/**
	 * This method formats the first steps of the method content for all operations.
	 * The method uses the methods, which are defined in the corresponding adapter classes.
	 * It loads the requested entity from the corresponding adapter. 
	 * 
	 * @param state the state for the content of the current method
	 * @param definition the definition for the model
	 * @param url the endpoint which handles a specific part of the definition
	 * @param entityClass the entity class based on the definition
	 * @param importItems the container of import items
	 * @return the lines of code for the method content
	 */
	protected List<String> formatMethodContentGetItemFromAdapterPart(MethodContentState state, ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		
		// find relative URL and corresponding model class from model
		String resourceSingleClass = entityClass;
		// A collection entity maps to the model class of its single element. For example,
		// "XCollection" becomes "X".
		if (resourceSingleClass.endsWith("Collection")) {
			resourceSingleClass = StringUtils.removeEnd(resourceSingleClass, "Collection");
		}
		ClassMapper.ClassMapping modelSingleClassMapping = mapper.mapClass(resourceSingleClass);
		String modelSingleClass = modelSingleClassMapping.getTargetType();
		// If the mapper has no target type, the code falls back to Object so that a declaration
		// can still be generated.
		if (modelSingleClass == null) {
			modelSingleClass = "Object";
		}
		
		String modelClass = modelSingleClass;
		if (definition.isCollectionDefinition()) {
			// Collection definitions are loaded as an OwnedList bounded by the single model class
			// and IIdentifiable, instead of as a single model.
			modelClass = String.format("%1$s<? extends %2$s, ? extends %3$s>", "OwnedList", modelSingleClass, "IIdentifiable");
		}
		String modelSingleVar = convertToMemberName(modelSingleClass);
		String modelCollectionVar = modelSingleVar + "Collection";
		String resourceVar = convertToMemberName(entityClass);
		String adapterVar = resourceVar + "Adapter";
		
		// get item from Model Adapter
		String methodName = convertToMethodName(getMethodPostfixFromUrl(url), "get", null);
		List<String> methodParams = new ArrayList<>();
		List<String> pathParams = getPathParamsFromUrl(url);
		for (String pathParam : pathParams) {
			methodParams.add(convertToMemberName(pathParam));
		}
		// These state values are read by the later result step, for example the model variable
		// that the DELETE step passes to the adapter. This part must therefore run before that
		// step.
		state.setLastAdapterVar(adapterVar);
		// generateLocalVarName is given the state's used names so the new local does not clash
		// with a name already used in this method.
		state.setLastModelVar(generateLocalVarName((definition.isCollectionDefinition()?modelCollectionVar:modelSingleVar), state.getUsedVars()));
		// The last property is updated only when the URL has a property chain. Otherwise the state
		// keeps its previous value.
		if (!url.getPropertyChain().isEmpty()) {
			state.setLastProperty(url.getPropertyChain().get(url.getPropertyChain().size() - 1));
		}
		formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.%4$s(%5$s);", modelClass, state.getLastModelVar(), adapterVar, methodName, StringUtils.join(methodParams, ", ")), 2));
		this.addRealModelImportItem(modelSingleClass, importItems);
		if (definition.isCollectionDefinition()) {
			importItems.add(utilPackage + "." + "OwnedList");
			this.addRealModelImportItem("IIdentifiable", importItems);
		}
		
		return formattedContent;
	}

	/**
	 * This method formats the first steps of POST and PATCH operations for primitive properties (String, number, etc.).
	 * It validates the input value. 
	 * 
	 * @param property the property for which the content shall be formatted
	 * @param variableName the local variable that holds the value of the property
	 * @param baseParamVar the variable whose type declares the property
	 * @param importItems the container of import items
	 * @param indent the indentation level of the generated lines
	 * @return the lines of code for the method content
	 */
	protected List<String> formatPrimitivPropertyValidationContent(Property property, String variableName, VariableInfo baseParamVar, SortedSet<String> importItems, int indent) {
		List<String> formattedContent = new ArrayList<>();
		
		// validate the property value
		// The generated call uses the member name as the property key string and the given local
		// variable, which must exist in the generated method, as the value.
		formattedContent.add(indent(String.format("InputValidator.validate(%1$s.class, \"%2$s\", %3$s);", baseParamVar.getType(), convertToMemberName(property.getName()), variableName), indent));
		
		// Only the part before the first dot is kept, so for a nested type such as "XResource.Y"
		// the outer class "XResource" is imported. A type without a dot is kept whole.
		String baseParamTypeOrigin = StringUtils.substringBefore(baseParamVar.getType(), ".");
		if (baseParamTypeOrigin.endsWith("Resource") || baseParamTypeOrigin.endsWith("ResourceCollection")) {
			addImportItem(modelPackage + "." + baseParamTypeOrigin, importItems);
		}
		addImportItem(validationPackage + ".InputValidator", importItems);
		
		return formattedContent;
	}
	
	/**
	 * This method returns the name of the operation which is handled by the code formatter.
	 * 
	 * @return the name of the operation (GET, POST, PATCH, DELETE)
	 */
	protected abstract String getOperationName();
	
	/**
	 * This method returns the import item of the operation annotation to be used for the method.
	 * 
	 * @return the import item of the operation annotation
	 */
	protected abstract String getOperationAnnotationImport();
	
	/**
	 * This method returns the comment of the return value for an operation method. 
	 * The comment will be prefixed with the text "@return".
	 * 
	 * @param entityClass the entity class representing the endpoint
	 * @return the comment text describing the return value of the method
	 */
	protected abstract String getMethodReturnComment(String entityClass);
}
