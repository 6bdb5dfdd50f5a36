/*
 * A property over a primitive OData type, filled by PrimitiveDefinition.toProperty with format,
 * pattern, limits and units. clone first copies the values shared by all properties through
 * copyTo, then these six fields, into a new instance with the same filter parser.
 */
package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.parse.FilterParser;

/**
 * A property of a primitive OData type, with the format, pattern, limits and units that restrict
 * its values.
 */
public class PrimitiveProperty extends Property {

	private OdataType type;
	private String format;
	private String pattern;
	/**
	 * Null when no limit is set; clone passes null on as it is.
	 */
	private Integer minimum;
	private Integer maximum;
	private String units;


	public PrimitiveProperty(FilterParser filterParser) {
		super(filterParser);
	}

	@Override
	public PrimitiveProperty clone() {
		// copyTo also carries the container, so the copy still points at the original's container
		// until a caller such as putCopies sets the new one.
		PrimitiveProperty copy = copyTo(new PrimitiveProperty(filterParser));
		copy.setType(getType());
		copy.setFormat(getFormat());
		copy.setPattern(getPattern());
		copy.setMinimum(getMinimum());
		copy.setMaximum(getMaximum());
		copy.setUnits(getUnits());
		return copy;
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
