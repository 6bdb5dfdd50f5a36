package info.melrelor.redfish.model;

/**
 * The name of a type within a schema namespace, e.g. "Chassis" in "Chassis.v1_0_0".
 */
public class TypeName {

	private final SchemaName schemaName;
	private final String typeName;


	public TypeName(SchemaName schemaName, String typeName) {
		this.schemaName = schemaName;
		this.typeName = typeName;
	}


	/**
	 * @return the name of the type without its namespace.
	 */
	public String getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		return String.format("%1$s.%2$s", schemaName.getFullName(), typeName);
	}
}
