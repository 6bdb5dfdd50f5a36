package info.melrelor.redfish.format.code.service;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.MethodContentState;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * This is a code formatter for service classes which are needed to handle DELETE requests to the URLs.
 */
public class DeleteServiceCodeFormatter extends GetServiceCodeFormatter {

	/**
	 * This is the constructor for a code formatter for DELETE service classes.
	 * 
	 * @param basePackage the base package used for the classes which will be created
	 * @param mapper the mapper for following definitions for the generated class names for specific names
	 */
	public DeleteServiceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);
		// This replaces the ".get" package set by the GetServiceCodeFormatter constructor. It must
		// stay after the super call.
		this.outputPackage = servicePackage + ".delete";
	}
	
	/**
	 * This method processes all definitions and creates a service file containing all DELETE operations for a resource.
	 */
	@Override
	protected void processDefinitionsQueue() {
		ComplexDefinition definition;
		while (!definitions.isEmpty()) {
			definition = definitions.poll();
			// The queue is drained completely. Null entries and the definition named "Error" are
			// skipped without producing output.
			if (definition != null && !definition.getName().equals("Error")) {
				List<Operation> operations = definition.getOperations();
				// A DELETE service file is produced only for definitions whose operations include
				// DELETE.
				if (operations.contains(Operation.DELETE)) {
					String className = getFileName(definition);
					formatAndAddOutputFile(definition, className + getFileExtension(), className);
				}
			}
		}
	}

	/**
	 * This method adapts the filename by the operation name to produce specific files for each operation (ResourceDeleteService)
	 */
	@Override
	protected String adaptFileName(String fileName) {
		// A file name "X" becomes "XDeleteService".
		return String.format("%1$s%2$sService", fileName, "Delete");
	}
	
	/**
	 * This method formats the final steps of the DELETE operation. It deletes the loaded
	 * model via the adapter and returns an empty response.
	 * 
	 * @param state the state for the content of the current method
	 * @param entityClass the entity class based on the definition
	 * @param variables the variables available in the method
	 * @param importItems the container of import items
	 * @return the lines of code for the method content
	 */
	@Override
	protected List<String> formatMethodResultContent(MethodContentState state, String entityClass, List<VariableInfo> variables, SortedSet<String> importItems) {
		List<String> formattedContent = new ArrayList<>();
		
		
		String modelSingleClass = getModelSingleClass(entityClass);
		formattedContent.add(indent("", 2));
		String methodName = convertToMethodName(modelSingleClass, "delete", null);
		String resourceVar = convertToMemberName(entityClass);
		String adapterVar = resourceVar + "Adapter";
		// The adapter lines are formatted with the adapter variables kept in the state for this
		// method. The get-item part has already formatted them for the same entity class.
		formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
		// This deletes the model that was loaded earlier in the same method, referenced through
		// the state's last model variable.
		formattedContent.add(indent(String.format("%1$s.%2$s(%3$s);", adapterVar, methodName, state.getLastModelVar()), 2));
		addRealModelImportItem(modelSingleClass, importItems);
		
		formattedContent.add(indent("", 2));
		// The generated method returns 204 No Content with no body, which matches the text given
		// by getMethodReturnComment.
		formattedContent.add(indent("return Response.noContent().build();", 2));
		
		return formattedContent;
	}
	
	/**
	 * This method returns the name of the operation which is handled by the code formatter.
	 * 
	 * @return the name of the operation (GET, POST, PATCH, DELETE)
	 */
	@Override
	protected String getOperationName() {
		return "DELETE";
	}
	
	/**
	 * This method returns the import item of the operation annotation to be used for the method.
	 * 
	 * @return the import item of the operation annotation
	 */
	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.DELETE";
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
		return "the response with the HTTP status code 204 without a body or an error status and message";
	}
}
