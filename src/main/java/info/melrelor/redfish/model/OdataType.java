package info.melrelor.redfish.model;

import org.apache.commons.lang3.StringUtils;

/**
 * This enum describes the different odata data types.
 *
 */
public enum OdataType {

	/** Literal null value for a type-less Property with the null value. */
	NULL("Null"),
	BINARY("Edm.Binary"),
	BOOLEAN("Edm.Boolean"),
	BYTE("Edm.Byte"),
	DATE_TIME("Edm.DateTime"),
	DECIMAL("Edm.Decimal"),
	DOUBLE("Edm.Double"),
	SINGLE("Edm.Single"),
	GUID("Edm.Guid"),
	INT16("Edm.Int16"),
	INT32("Edm.Int32"),
	INT64("Edm.Int64"),
	SBYTE("Edm.SByte"),
	STRING("Edm.String"),
	TIME("Edm.Time"),
	DATE_TIME_OFFSET("Edm.DateTimeOffset"),
	PRIMITIVE_TYPE("Edm.PrimitiveType");


	private final String odataName;


	private OdataType(String odataName) {
		this.odataName = odataName;
	}


	public String getOdataName() {
		return odataName;
	}


	/**
	 * @return the name of this data type without the namespace.
	 */
	public String getName() {
		// For example, "Edm.Int32" gives "Int32". NULL's "Null" has no dot and is returned
		// unchanged.
		return StringUtils.contains(odataName, ".") ? StringUtils.substringAfterLast(odataName, ".") : odataName;
	}


	/**
	 * Matching is exact and case-sensitive. Unknown names and null return null rather than
	 * throwing.
	 */
	public static OdataType getByOdataName(String odataName) {
		if (odataName == null) return null;

		for (OdataType type : values()) {
			if (type.getOdataName().equals(odataName)) {
				return type;
			}
		}

		return null;
	}
}
