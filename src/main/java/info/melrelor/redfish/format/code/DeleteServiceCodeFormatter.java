/*
 * Generates one DELETE service class for each queued definition whose operations include DELETE,
 * skipping any definition named "Error". The method scaffolding comes from the GET formatter; only
 * the result part is replaced, so that the generated method calls a delete method on the adapter
 * instead of populating and serializing a resource. The generated method answers with an empty 204
 * response.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Formatter to generate the services with DELETE operation.
 *
 */
public class DeleteServiceCodeFormatter extends GetServiceCodeFormatter {

	/**
	 * Instantiates a new delete service code formatter.
	 *
	 * @param basePackage
	 *            the base package where the generated classes will be placed in
	 *            a folder structure
	 * @param mapper
	 *            the mapper to be used for type and member mappings
	 */
	public DeleteServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
		super(basePackage, mapper);

		outputPackage = servicePackage + ".delete";
	}

	@Override
	protected void processDefinitionsQueue() {
		// The loop drains the shared queue with poll, so the queue is empty afterwards and a
		// second call produces nothing more.
		while (!definitions.isEmpty()) {
			final ComplexDefinition definition = definitions.poll();
			if (definition != null && !definition.getName().equals("Error")) {
				final List<Operation> operations = definition.getOperations();
				if (operations.contains(Operation.DELETE)) {
					final String className = getFileName(definition);
					formatAndAddOutputFile(definition,
							className + getFileExtension(),
							className);
				}
			}
		}
	}

	@Override
	protected String adaptFileName(final String fileName) {
		// A file name such as "Chassis" becomes "ChassisDeleteService".
		return String.format("%1$s%2$sService", fileName, "Delete");
	}

	@Override
	protected List<String> formatMethodResultContent(final MethodContentState state, final String entityClass,
			final List<VariableInfo> variables, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();

		final String modelSingleClass = getModelSingleClass(entityClass);
		formattedContent.add(indent("", 2));

		final String methodName = convertToMethodName(modelSingleClass, "delete", null);
		// The resource variable name is not emitted into the generated code here; it only serves
		// to derive the adapter variable name, for example "chassis" gives "chassisAdapter".
		final String resourceVar = convertToMemberName(entityClass);
		final String adapterVar = resourceVar + "Adapter";
		formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
		// The delete call receives the last model variable recorded in state by the earlier lookup
		// part of the method content.
		formattedContent.add(
				indent(String.format("%1$s.%2$s(%3$s);", adapterVar, methodName, state.getLastModelVar()), 2));

		addRealModelImportItem(modelSingleClass, importItems);

		formattedContent.add(indent("", 2));
		// No entity is created or serialized, so the generated response is 204 No Content without
		// a body.
		formattedContent.add(indent("return Response.noContent().build();", 2));

		return formattedContent;
	}

	@Override
	protected String getOperationName() {
		return "DELETE";
	}

	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.DELETE";
	}

	@Override
	protected String getMethodReturnComment(final String entityClass) {
		return "the response with the HTTP status code 204 without a body or an error status and message";
	}

}
