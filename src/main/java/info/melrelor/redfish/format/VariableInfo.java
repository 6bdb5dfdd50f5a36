/*
 * Holds one variable's name, type, description, default value and two flags, all fixed at
 * construction and exposed only through getters.
 */
package info.melrelor.redfish.format;

public class VariableInfo {
	
	protected final String name;
	protected final String type;
	protected final String description;
	protected final boolean nullable;
	protected final boolean requiredOnCreate;
	protected final String defaultValue;
	
	
	
	public VariableInfo(String name, String type, String description, boolean nullable, boolean requiredOnCreate, String defaultValue) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.nullable = nullable;
		this.requiredOnCreate = requiredOnCreate;
		this.defaultValue = defaultValue;
	}
	
	
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isNullable() {
		return nullable;
	}
	
	public boolean isRequiredOnCreate() {
		return requiredOnCreate;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}




	/**
	 * Shows only the name, not the other fields.
	 */
	@Override
	public String toString() {
		return "VariableInfo [name=" + name + "]";
	}
	
}
