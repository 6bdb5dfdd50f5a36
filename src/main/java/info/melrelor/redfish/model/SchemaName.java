package info.melrelor.redfish.model;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The name of a schema namespace, split into its base name and its version, e.g.
 * "Chassis.v1_0_0" into "Chassis" and "v1_0_0". An unversioned name has an empty version.
 */
public class SchemaName implements Comparable<SchemaName> {

	/** A trailing ".v&lt;major&gt;_&lt;minor&gt;_&lt;errata&gt;" marks the version of a full name. */
	private static final Pattern VERSIONED_NAME = Pattern.compile("^(.+)\\.(v\\d+_\\d+_\\d+)$");

	private final String name;

	/** Never null; empty for an unversioned schema. */
	private final String version;


	public SchemaName(String fullName) {
		Matcher matcher = VERSIONED_NAME.matcher(fullName);
		if (matcher.matches()) {
			this.name = matcher.group(1);
			this.version = matcher.group(2);
		} else {
			this.name = fullName;
			this.version = "";
		}
	}

	public SchemaName(String name, String version) {
		this.name = name;
		this.version = StringUtils.defaultString(version);
	}


	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getFullName() {
		return version.isEmpty() ? name : String.format("%1$s.%2$s", name, version);
	}


	/**
	 * Orders by name, then by version: the unversioned schema comes first and the versions follow
	 * in ascending order, so v1_10_0 comes after v1_9_0.
	 */
	@Override
	public int compareTo(SchemaName other) {
		int result = name.compareTo(other.name);
		if (result != 0 || version.equals(other.version)) {
			return result;
		}
		if (version.isEmpty() || other.version.isEmpty()) {
			return version.isEmpty() ? -1 : 1;
		}
		return Version.fromString(version).compareTo(Version.fromString(other.version));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SchemaName other = (SchemaName) obj;
		return name.equals(other.name) && version.equals(other.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, version);
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
