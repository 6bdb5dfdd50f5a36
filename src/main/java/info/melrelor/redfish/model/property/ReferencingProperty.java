package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.parse.FilterParser;
import info.melrelor.redfish.parse.ReferenceUrl;

public class ReferencingProperty extends Property {

	/**
	 * Definition referenced from this property.
	 */
	private Definition referencedDefinition;
	private ReferenceUrl url;

	public ReferencingProperty(FilterParser filterParser) {
		super(filterParser);
	}

	@Override
	public ReferencingProperty clone() {
		// A shallow copy: the url, type definition and referenced definition are shared with the
		// original.
		ReferencingProperty copy = copyTo(new ReferencingProperty(filterParser));
		copy.setUrl(getUrl());
		copy.setReferencedDefinition(getReferencedDefinition());
		return copy;
	}

	/**
	 * Retrieves the property object of the referenced definition as it may contain more information.
	 * State-related values are taken from the referencing object.
	 * Descriptions fall back to those of the referenced property if not set on the referencing one.
	 * @return the resulting property
	 */
	@Override
	public Property getPropertyInfo() {
		// referencedDefinition must be set before this is called, or it throws
		// NullPointerException.
		Property property = referencedDefinition.toProperty();
		// These values are applied after toProperty() and overwrite whatever the definition set;
		// only readonly and the descriptions take the referenced values into account.
		property.setState(this.getState());
		property.setName(this.getName());
		// readonly if either the referencing or the referenced property is readonly
		property.setReadonly(this.isReadonly() || property.isReadonly());
		property.setNullable(this.isNullable());
		property.setRequired(this.isRequired());
		property.setRequiredOnCreate(this.isRequiredOnCreate());
		property.setDeprecated(this.getDeprecated());
		property.setDescription((this.getDescription() != null) ? this.getDescription() : property.getDescription());
		property.setLongDescription((this.getLongDescription() != null) ? this.getLongDescription() : property.getLongDescription());
		property.setArray(this.isArray());
		property.setContainer(this.getContainer());
		// This replaces the type definition that toProperty() assigned with the one held by this
		// referencing property.
		property.setTypeDefinition(this.getTypeDefinition());
		return property;
	}

	public Definition getReferencedDefinition() {
		return referencedDefinition;
	}

	public void setReferencedDefinition(Definition referencedDefinition) {
		this.referencedDefinition = referencedDefinition;
	}

	public ReferenceUrl getUrl() {
		return url;
	}

	public void setUrl(ReferenceUrl url) {
		this.url = url;
	}
}
