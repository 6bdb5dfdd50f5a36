package info.melrelor.redfish.model;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * This class describes a version of a specification. Its currently modeled by a major, minor and errata number.<br/>
 * Additionally supports parsing those objects from the XML String-Format and comparing them.
 * 
 */
public class Version implements Comparable<Version>, Cloneable {

	private int major;
	private int minor;
	private int errata;


	public Version() {
	}

	/**
	 * Converts a string of the form "v<major_number>_<minor_number>_<errata_number>" to a
	 * Version-Object.
	 * 
	 * @param version
	 * @return a matching Version-object
	 * @throws IllegalArgumentException is thrown if the given version-String is null or invalid.
	 */
	public static Version fromString(String version) {
		if (version == null) throw new IllegalArgumentException("Version String is null!");

		// This strips leading and trailing spaces, dots and 'v' characters, so "v1_2_3" and "
		// 1.2.3." both parse.
		version = StringUtils.strip(version, " .v");
		
		
		
		// Either separator is accepted, and they may be mixed. Empty tokens are dropped, so
		// "1__2_3" still gives three parts. "1_2" is rejected.
		String[] versionTokens = StringUtils.split(version, "_.");
		if (versionTokens != null && versionTokens.length == 3) {

			Version v = new Version();
			try {
				// parseInt accepts a sign, so negative numbers such as "1_-2_3" are not rejected.
				v.setMajor(Integer.parseInt(versionTokens[0]));
				v.setMinor(Integer.parseInt(versionTokens[1]));
				v.setErrata(Integer.parseInt(versionTokens[2]));
			} catch (NumberFormatException ex) {
				// The message shows the stripped string, not the input.
				throw new IllegalArgumentException("Version String '" + version + "' is invalid!");
			}
			return v;
		}

		throw new IllegalArgumentException("Version String '" + version + "' is invalid!");
	}

	@Override
	public Object clone() {
		// Returns an independent copy made by copy(), without calling super.clone().
		return copy();
	}

	public Version copy() {
		Version copy = new Version();
		copy.setMajor(major);
		copy.setMinor(minor);
		copy.setErrata(errata);

		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Version other = (Version) obj;
		if (errata != other.errata) {
			return false;
		}
		if (major != other.major) {
			return false;
		}
		if (minor != other.minor) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, errata);
	}

	/**
	 * Any version compares greater than null. Versions are ordered by major, then minor, then
	 * errata, so v1_10_0 > v1_9_5.
	 */
	public int compareTo(Version o) {
		if (o == null) {
			return 1;
		} else {
			if (major != o.major) {
				return Integer.compare(major, o.major);
			}
			if (minor != o.minor) {
				return Integer.compare(minor, o.minor);
			}
			return Integer.compare(errata, o.errata);
		}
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
		// The output, such as "v1_2_3", parses back to an equal Version through fromString.
		StringBuilder builder = new StringBuilder();

		builder.append('v');
		builder.append(major);
		builder.append('_');
		builder.append(minor);
		builder.append('_');
		builder.append(errata);

		return builder.toString();
	}
}
