/*
 * Selects JSON schema files by matching the namespace's full name from SchemaName.getFullName,
 * plus .json, against each file name.
 */
package info.melrelor.redfish.format.metadata;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.Namespace;

public class JsonSchemaFileIdentifier extends AbstractSchemaFileIdentifier {

	public JsonSchemaFileIdentifier(ClassMapper classMapper) {
		super(".json", classMapper);
	}


	@Override
	protected String getFileName(Namespace namespace) {
		return String.format("%s%s", namespace.getFullName(), getFileExtension());
	}
}
