package info.melrelor.redfish.model;

/**
 * The description and the long description of one enumeration item.
 */
public class EnumDescription {

	private String description;
	private String longDescription;


	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
}
