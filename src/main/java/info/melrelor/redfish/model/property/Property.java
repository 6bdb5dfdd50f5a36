package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.parse.FilterParser;

import java.util.Map;

/**
 * This class represents a property of a Redfish type, held by its container.
 */
public abstract class Property {

	/**
	 * Looks up the state and allowed values of this property; may be null.
	 */
	protected final FilterParser filterParser;

	/** The definition or property that holds this property. */
	private IPropertyContainer container;

	private String name;
	private String description;
	private String longDescription;

	/** The text of the Redfish.Deprecated annotation; null if the property is not deprecated. */
	private String deprecated;

	private boolean readonly;
	private boolean nullable;
	private boolean required;
	private boolean requiredOnCreate;
	private boolean array;

	/** Never null: a property is visible until the filter says otherwise. */
	private PropertyState state = PropertyState.VISIBLE;

	/** The definition that gives this property its type; null for plain OData types. */
	private Definition typeDefinition;


	public Property(FilterParser filterParser) {
		this.filterParser = filterParser;
	}


	@Override
	public abstract Property clone() throws CloneNotSupportedException;

	/**
	 * Puts a copy of each property of the source into the target, with the target as container.
	 * The copies of complex properties hold copies of their own properties in turn.
	 */
	public static void putCopies(Map<String, Property> source, IPropertyContainer target) {
		for (Map.Entry<String, Property> propertyEntry : source.entrySet()) {
			try {
				Property copy = propertyEntry.getValue().clone();
				copy.setContainer(target);
				target.put(propertyEntry.getKey(), copy);
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Copies the values held by this class to the given property.
	 */
	protected <P extends Property> P copyTo(P copy) {
		copy.setContainer(getContainer());
		copy.setName(getName());
		copy.setReadonly(isReadonly());
		copy.setNullable(isNullable());
		copy.setRequired(isRequired());
		copy.setRequiredOnCreate(isRequiredOnCreate());
		copy.setDeprecated(getDeprecated());
		copy.setDescription(getDescription());
		copy.setLongDescription(getLongDescription());
		copy.setArray(isArray());
		copy.setState(getState());
		copy.setTypeDefinition(getTypeDefinition());
		return copy;
	}

	/**
	 * Retrieves the property that holds all information about this property. A property that
	 * only refers to its type answers the property of that type; all others answer themselves.
	 */
	public Property getPropertyInfo() {
		return this;
	}


	public IPropertyContainer getContainer() {
		return container;
	}
	public void setContainer(IPropertyContainer container) {
		this.container = container;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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

	public String getDeprecated() {
		return deprecated;
	}
	public void setDeprecated(String deprecated) {
		this.deprecated = deprecated;
	}

	public boolean isReadonly() {
		return readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isNullable() {
		return nullable;
	}
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequiredOnCreate() {
		return requiredOnCreate;
	}
	public void setRequiredOnCreate(boolean requiredOnCreate) {
		this.requiredOnCreate = requiredOnCreate;
	}

	public boolean isArray() {
		return array;
	}
	public void setArray(boolean array) {
		this.array = array;
	}

	public PropertyState getState() {
		return state;
	}
	public void setState(PropertyState state) {
		this.state = state;
	}

	public Definition getTypeDefinition() {
		return typeDefinition;
	}
	public void setTypeDefinition(Definition typeDefinition) {
		this.typeDefinition = typeDefinition;
	}
}
