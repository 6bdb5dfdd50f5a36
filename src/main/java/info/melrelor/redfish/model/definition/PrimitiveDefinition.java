/*
 * Holds the restrictions of a type definition over a primitive OData type and turns them into a
 * PrimitiveProperty. toProperty copies each restriction into a new property that gets this
 * definition's filter parser. It then links the property back to this definition as its type
 * definition and copies the name and both descriptions through addGenericInfo.
 */
package info.melrelor.redfish.model.definition;

import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.parse.FilterParser;

/**
 * This class represents a Redfish type definition with a primitive underlying type, defined in a
 * specific {@code Namespace}.
 */
public class PrimitiveDefinition extends Definition {

	private OdataType type;
	private String format;
	private String pattern;
	/**
	 * Boxed, so an unset limit stays null rather than 0 and reaches the property as null.
	 */
	private Integer minimum;
	private Integer maximum;
	private String units;


	public PrimitiveDefinition(FilterParser filterParser) {
		super(filterParser);
	}


	/**
	 * Creates a new {@link PrimitiveProperty} which corresponds to this definition.
	 */
	@Override
	public PrimitiveProperty toProperty() {
		// Each call returns a new instance, so setting a field on one property later leaves the
		// definition and other properties unchanged.
		PrimitiveProperty property = new PrimitiveProperty(filterParser);
		property.setType(getType());
		property.setFormat(getFormat());
		property.setPattern(getPattern());
		property.setMinimum(getMinimum());
		property.setMaximum(getMaximum());
		property.setUnits(getUnits());
		// The link survives cloning, because copyTo copies the type definition.
		property.setTypeDefinition(this);
		// Only the name and descriptions come from the definition. The flags such as readonly,
		// nullable and array stay false, the state stays VISIBLE and the container stays null
		// until a caller sets them.
		addGenericInfo(property);
		return property;
	}


	public OdataType getType() {
		return type;
	}
	public void setType(OdataType type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}

	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public Integer getMinimum() {
		return minimum;
	}
	public void setMinimum(Integer minimum) {
		this.minimum = minimum;
	}

	public Integer getMaximum() {
		return maximum;
	}
	public void setMaximum(Integer maximum) {
		this.maximum = maximum;
	}

	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
}
