package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.VariableInfo;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Formatter to generate the services with GET operation.
 *
 */
public class GetServiceCodeFormatter extends AbstractServiceCodeFormatter {

	/**
	 * Instantiates a new get service code formatter.
	 *
	 * @param basePackage
	 *            the base package where the generated classes will be placed in
	 *            a folder structure
	 * @param mapper
	 *            the mapper to be used for type and member mappings
	 */
	public GetServiceCodeFormatter(final String basePackage, final ClassMapper mapper) {
		super(basePackage, mapper);

		// For example, a servicePackage of "x.service" makes the output package "x.service.get".
		outputPackage = servicePackage + ".get";
	}

	@Override
	protected void processDefinitionsQueue() {
		while (!definitions.isEmpty()) {
			final ComplexDefinition definition = definitions.poll();
			// poll drains the queue. Null entries and the "Error" definition are skipped. Only
			// definitions that list GET get a service file.
			if (definition != null && !definition.getName().equals("Error")) {
				final List<Operation> operations = definition.getOperations();
				if (operations.contains(Operation.GET)) {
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
		// For example, "Chassis" becomes "ChassisGetService".
		return String.format("%1$s%2$sService", fileName, "Get");
	}

	@Override
	protected List<String> formatMethodContent(final ComplexDefinition definition, final ReferenceUrl url,
			final String entityClass, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();

		final MethodContentState state = new MethodContentState();

		formattedContent.addAll(formatMethodContentGetItemFromAdapterPart(state, definition, url, entityClass, importItems));
		// The same state object links both parts: the lookup part records the adapter variables
		// and the last model variable, and the result part uses them. GET takes no extra
		// variables, so an empty list is passed.
		formattedContent.addAll(formatMethodResultContent(state, entityClass, new ArrayList<VariableInfo>(0), importItems));

		return formattedContent;
	}

	/**
	 * Formats the result part of the method content.
	 *
	 * @param state
	 *            the current method content state
	 * @param entityClass
	 *            the entity class name
	 * @param variables
	 *            the method variables
	 * @param importItems
	 *            the current import items set
	 *
	 * @return the formatted content
	 */
	protected List<String> formatMethodResultContent(final MethodContentState state, final String entityClass,
			final List<VariableInfo> variables, final SortedSet<String> importItems) {
		final List<String> formattedContent = new ArrayList<String>();

		final String resourceVar = convertToMemberName(entityClass);
		final String adapterVar = resourceVar + "Adapter";

		formattedContent.add(indent("", 2));
		// The order matters in the generated code. The entity is first created with its odata
		// header fields, then the adapter populates it from the model item, and only then is it
		// serialized. The adapter variable name is the resource variable plus "Adapter".
		formattedContent.add(indent(String.format("final %1$s %2$s = this.createEntity(request, %1$s.class);",
				entityClass, resourceVar), 2));
		formattedContent.addAll(formatAdapterInstantiation(entityClass, state.getAdapterVars(), importItems, 2));
		formattedContent.add(indent(
				String.format("%1$s.populate(%2$s, %3$s);", adapterVar, resourceVar, state.getLastModelVar()), 2));
		formattedContent.add(indent(
				String.format("return Response.ok(JsonSerializer.toJson(%1$s)).build();", resourceVar), 2));

		// JsonSerializer is imported from the util package for the generated response body.
		importItems.add(utilPackage + "." + "JsonSerializer");

		return formattedContent;
	}

	@Override
	protected String getOperationName() {
		return "GET";
	}

	@Override
	protected String getOperationAnnotationImport() {
		return "javax.ws.rs.GET";
	}

	@Override
	protected String getMethodReturnComment(final String entityClass) {
		return String.format("the response containing the requested %1$s", entityClass);
	}

}
