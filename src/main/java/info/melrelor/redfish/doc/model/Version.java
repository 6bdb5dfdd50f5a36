/*
 * Represents a three-part version (major, minor, errata) that can be parsed from text, copied,
 * compared and printed. fromString accepts the v<major>_<minor>_<errata> form that toString
 * prints, so a printed version parses back to an equal value. Ordering compares numerically field
 * by field, and equals and hashCode use the same three fields, so compareTo returns 0 exactly when
 * equals is true for non-null values.
 */
package info.melrelor.redfish.doc.model;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Version implements Comparable<Version>, Cloneable {
	private int major;
	private int minor;
	private int errata;
	
	/**
	 * Creates a Version instance from a string
	 * @param version string is expected to look like vx_y_z
	 * @return version object based on string
	 * @throws IllegalArgumentException in case of invalid string
	 */
	public static Version fromString(String version) {
		if(version == null) {
			throw new IllegalArgumentException("Version String is null!");
		}
		
		//remove all spaces, . and v occurrences at start and end
		version = StringUtils.strip(version, " .v");
		
		// StringUtils.split treats underscore and dot alike and merges adjacent separators, so
		// "1_2_3", "1.2.3" and "1__2_3" all give three tokens.
		String[] versionTokens = StringUtils.split(version, "_.");
		
		// Exactly three tokens are required, so "v1_2" and "v1_2_3_4" are both rejected.
		if((versionTokens == null) || (versionTokens.length != 3)) {
			throw new IllegalArgumentException("Version String '" + version + "' is invalid!");
		}
		
		Version v = new Version();
		
		// A non-numeric token such as in "v1_x_0" surfaces as IllegalArgumentException rather than
		// NumberFormatException, and the message shows the stripped string.
		try {
			v.setMajor(Integer.parseInt(versionTokens[0]));
			v.setMinor(Integer.parseInt(versionTokens[1]));
			v.setErrata(Integer.parseInt(versionTokens[2]));
		} catch(NumberFormatException ex) {
			throw new IllegalArgumentException("Version String '" + version + "' is invalid!");
		}
		
		return v;		
	}
	
	@Override
	public Object clone() {
		// Returns a fresh copy instead of calling super.clone, so no CloneNotSupportedException
		// can arise.
		return copy();
	}
	
	public Version copy() {
		Version copy = new Version();
		copy.setMajor(this.major);
		copy.setMinor(this.minor);
		copy.setErrata(this.errata);
		
		return copy;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		if (errata != other.errata)
			return false;
		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, errata);
	}

	@Override
	public int compareTo(Version o) {
		// A null argument ranks below any Version.
		if(o == null) {
			return 1;
		}
		
		// Fields are compared as integers, so v1_10_0 sorts after v1_9_0: the minors 10 and 9
		// differ and Integer.compare(10, 9) is positive.
		if (major != o.major) {
			return Integer.compare(major, o.major);
		}
		if (minor != o.minor) {
			return Integer.compare(minor, o.minor);
		}
		return Integer.compare(errata, o.errata);
	}

	public int getMajor() {
		return major;
	}
	public void setMajor(int major) {
		this.major = major;
	}
	public int getMinor() {
		return minor;
	}
	public void setMinor(int minor) {
		this.minor = minor;
	}
	public int getErrata() {
		return errata;
	}
	public void setErrata(int errata) {
		this.errata = errata;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append('v');
		builder.append(this.major);
		builder.append('_');
		builder.append(this.minor);
		builder.append('_');
		builder.append(this.errata);
		
		return builder.toString();
	}
}
