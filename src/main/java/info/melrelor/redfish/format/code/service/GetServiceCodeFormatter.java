package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.MethodContentState;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * This is a code formatter for service classes which are needed to handle GET requests to the URLs.
 */
public class GetServiceCodeFormatter extends AbstractServiceCodeFormatter {

	/**
	 * This is the constructor for a code formatter for GET service classes.
	 * 
	 * @param basePackage the base package used for the classes which will be created
	 * @param mapper the mapper for following definitions for the generated class names for specific names
	 */
	public GetServiceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);
		this.outputPackage = servicePackage + ".get";
	}

	/**
	 * This method processes all definitions and creates a service file containing all GET operations for a resource.
	 */
	@Override
	protected void processDefinitionsQueue() {
		ComplexDefinition definition;
		while (!definitions.isEmpty()) {
			definition = definitions.poll();
			if (definition != null && !definition.getName().equals("Error")) {
				List<Operation> operations = definition.getOperations();
				// A GET service file is produced only for definitions whose operations include
				// GET. Null entries and "Error" are skipped.
				if (operations.contains(Operation.GET)) {
					String className = getFileName(definition);
					formatAndAddOutputFile(definition, className + getFileExtension(), className);
				}
			}
		}
	}
	
	/**
	 * This method adapts the filename by the operation name to produce specific files for each operation (ResourceGetService).
	 */
	@Override
	protected String adaptFileName(String fileName) {
		// A file name "X" becomes "XGetService".
		return String.format("%1$s%2$sService", fileName, "Get");
	}

	/**
	 * This method formats the content of the specific request operation (GET).
	 * The method uses the methods, which are defined in the corresponding adapter classes.
	 * 
	 * @param definition the definition for the model
	 * @param url the endpoint which handles a specific part of the definition
	 * @param entityClass the entity class based on the definition
	 * @param importItems the container of import items
	 * @return the lines of code for the method content
	 */
	@Override
	protected List<String> formatMethodContent(ComplexDefinition definition, ReferenceUrl url, String entityClass, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		// A new state is created per endpoint method, so local variable names and adapter
		// variables do not carry over between methods.
		MethodContentState state = new MethodContentState();

		// fetch entity from ModelAdapter
		formattedContent.addAll(formatMethodContentGetItemFromAdapterPart(state, definition, url, entityClass, importItems));

		// create and return response
		formattedContent.addAll(formatMethodResultContent(state, entityClass, new ArrayList<VariableInfo>(0), importItems));
		
		return formattedContent;
	}

	/**
	 * This method formats the final steps of the operation. It creates the entity from
	 * the loaded model and returns it as JSON in a Response.
	 * 
	 * @param state the state for the content of the current method
	 * @param entityClass the entity class based on the definition
	 * @param variables the variables available in the method
	 * @param importItems the container of import items
	 * @return the lines of code for the method content
	 */
	protected List<String> formatMethodResultContent(MethodContentState state, String entityClass, List<VariableInfo> variables, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		
		// return entity
		String resourceVar = convertToMemberName(entityClass);
		String adapterVar = resourceVar + "Adapter";
		formattedContent.add(indent("", 2));
		formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
		// The adapter turns the loaded model into the resource entity. The local variable reuses
		// the member name of the entity class.
		formattedContent.add(indent(String.format("final %1$s %2$s = %3$s.createAndPopulateEntity(%4$s);", entityClass, resourceVar, adapterVar, state.getLastModelVar()), 2));
		importItems.add(modelPackage + "." + entityClass);
		// The arguments are swapped in the format string: %2$s is the serializer class and %1$s is
		// the entity variable.
		formattedContent.add(indent(String.format("return Response.ok(%2$s.toJson(%1$s)).build();", resourceVar, "RedfishSerializer"), 2));
		importItems.add(utilPackage + ".RedfishSerializer");
		
		return formattedContent;
	}
	
	/**
	 * This method returns the name of the operation which is handled by the code formatter.
	 * 
	 * @return the name of the operation (GET, POST, PATCH, DELETE)
	 */
	@Override
	protected String getOperationName() {
		return "GET";
	}
	
	/**
	 * This method returns the import item of the operation annotation to be used for the method.
	 * 
	 * @return the import item of the operation annotation
	 */
	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.GET";
	}

	/**
	 * This method returns the comment of the return value for an operation method. 
	 * The comment will be prefixed with the text "@return".
	 * 
	 * @param entityClass the entity class representing the endpoint
	 * @return the comment text describing the return value of the method
	 */
	@Override
	protected String getMethodReturnComment(String entityClass) {
		return String.format("the response containing the requested %1$s", entityClass);
	}
}
