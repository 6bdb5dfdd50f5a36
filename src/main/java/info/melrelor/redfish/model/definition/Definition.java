package info.melrelor.redfish.model.definition;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.parse.FilterParser;

/**
 * This class represents a Redfish type defined in a specific {@code Namespace}.
 */
public abstract class Definition {

	/**
	 * Handed on to the properties created from this definition; may be null.
	 */
	protected final FilterParser filterParser;

	private String name;
	private Namespace namespace;
	private String description;
	private String longDescription;


	public Definition(FilterParser filterParser) {
		this.filterParser = filterParser;
	}


	/**
	 * Creates a new {@link Property} which corresponds to this definition.
	 */
	public abstract Property toProperty();

	/**
	 * Copies the name and the descriptions of this definition to the given property.
	 */
	protected void addGenericInfo(Property property) {
		property.setName(getName());
		property.setDescription(getDescription());
		property.setLongDescription(getLongDescription());
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Namespace getNamespace() {
		return namespace;
	}
	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}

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
