/*
 * Loads a JSON mapping file into two lookup tables and answers type-name questions from them for
 * the code formatters. The "classes" object maps Redfish source class names to target class names,
 * and each pair is parsed into a ClassMapping that splits package prefixes from short names. The
 * "return_values" object maps Resource.Property keys to return type text. Lookups go from a short
 * source name to its mapping, from a target name back to its mapping, from a short target name to
 * its full name, or from a resource property to a full or shortened return type. Both tables are
 * filled in the constructor.
 */
package info.melrelor.redfish.format.code;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.melrelor.redfish.parse.JsonFileParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The class mapper is used to map full qualified class names from the Redfish standard
 * to the connector classes.
 */

public class ClassMapper {

	/**
	 * Keyed by the short source name, so two file entries whose source names differ only in
	 * package collide, and the later one in iteration order replaces the earlier.
	 */
	private final Map<String, ClassMapping> classMapping;

	/**
	 * The mapping of the Redfish resource classes that the mapping file does not name.
	 */
	private static final ClassMapping OBJECT_MAPPING = new ClassMapping("Object", "Object");

	/**
	 * Keys have the form Resource.Property; values are the type text exactly as the file gives it,
	 * package names included.
	 */
	private final Map<String, String> returnValueMapping;

	public ClassMapper(Path mappingFile) {
		super();
		this.classMapping = new HashMap<>();
		this.returnValueMapping = new HashMap<>();
		parseMappingFile(mappingFile);
	}

	protected void parseMappingFile(Path mappingFile) {
		JsonFileParser parser = new JsonFileParser(mappingFile);
		JsonObject data = parser.getData();

		// A null result from the parser leaves both tables empty; a missing or non-object section
		// is skipped on its own.
		if (data != null) {
			if (data.has("classes") && data.get("classes").isJsonObject()) {
				for (Map.Entry<String, JsonElement> classMappingEntry : data.getAsJsonObject("classes").entrySet()) {
					ClassMapping classMapping = new ClassMapping(classMappingEntry.getKey(),
							classMappingEntry.getValue().getAsString());
					this.classMapping.put(classMapping.getSourceType(), classMapping);
				}
			}

			if (data.has("return_values") && data.get("return_values").isJsonObject()) {
				for (Map.Entry<String, JsonElement> returnValueMappingEntry : data.getAsJsonObject("return_values").entrySet()) {
					this.returnValueMapping.put(returnValueMappingEntry.getKey(), returnValueMappingEntry.getValue().getAsString());
				}
			}
		}
	}

	/**
	 * A Redfish resource class that the mapping file does not name maps to Object; other classes,
	 * such as String, have no mapping then.
	 */
	public ClassMapping mapClass(String sourceClass) {
		// The default is computed before the lookup, and a null name matches neither suffix.
		// Example: an unmapped ThermalResource gives the Object mapping, while an unmapped String
		// gives null.
		return this.classMapping.getOrDefault(sourceClass,
				StringUtils.endsWithAny(sourceClass, "Resource", "ResourceCollection") ? OBJECT_MAPPING : null);
	}

	public ClassMapping mapResourceClass(String targetClass) {
		// Linear scan over HashMap values: if several mappings share the same target, which one is
		// returned is not fixed.
		for (ClassMapping mapping : this.classMapping.values()) {
			if (mapping.getTargetType().equals(targetClass)) {
				return mapping;
			}
		}
		return null;
	}

	/**
	 * @return the full name that the mapping file gives the class of the given short name, as a
	 *         mapped target, one of a target's type arguments or an action's return value, or null
	 *         when it names no such class
	 */
	public String mapFullType(String targetType) {
		// Mapped targets are searched before return values; targetTypes and targetFullTypes are
		// parallel lists, so the same index links a short name to its full name.
		for (ClassMapping mapping : this.classMapping.values()) {
			int index = mapping.getTargetTypes().indexOf(targetType);
			if (index >= 0) {
				return mapping.getTargetFullTypes().get(index);
			}
		}
		for (String returnValue : this.returnValueMapping.values()) {
			Matcher fullMatcher = ClassMapping.FULL_PATTERN.matcher(returnValue);
			// Example: for targetType Foo and return value java.util.List<com.x.Foo>, the first
			// match java.util.List has the simple name List and is skipped, then com.x.Foo is
			// returned.
			while (fullMatcher.find()) {
				if (StringUtils.substringAfterLast(fullMatcher.group(), ".").equals(targetType)) {
					return fullMatcher.group();
				}
			}
		}
		return null;
	}

	public String mapReturnValue(String resourceName, String propertyName, boolean fullQualified) {
		String returnValue = this.returnValueMapping.get(String.format("%1$s.%2$s", resourceName, propertyName));

		if (fullQualified) {
			return returnValue;
		}

		StringBuffer out = new StringBuffer();
		// Example: java.util.List<com.x.Foo> becomes List<? extends Foo>.
		prepareTypeToken(out, returnValue);
		return out.toString();
	}

	/**
	 * Strips packages recursively: a generic token emits its short main type and recurses on the
	 * text between the first < and the last >. Once out is non-empty, a nested name that had a
	 * package gets a ? extends prefix, while names without a dot pass through unchanged.
	 */
	private void prepareTypeToken(StringBuffer out, String token) {
		if (StringUtils.contains(token, "<")) {
			String mainType = StringUtils.substringBefore(token, "<");
			String typeArgs = StringUtils.substringAfter(StringUtils.substringBeforeLast(token, ">"), "<");

			if (out.length() > 0) {
				out.append("? extends ");
			}

			out.append(StringUtils.substringAfterLast(mainType, "."));
			out.append('<');
			prepareTypeToken(out, typeArgs);
			out.append('>');
		}
		else if (StringUtils.contains(token, ".")) {
			if (out.length() > 0) {
				out.append("? extends ");
			}

			out.append(StringUtils.substringAfterLast(token, "."));
		}
		else {
			out.append(token);
		}
	}

	public boolean isReturnValueDefined(String resourceName, String propertyName) {
		return this.returnValueMapping.containsKey(String.format("%1$s.%2$s", resourceName, propertyName));
	}

	public static class ClassMapping {

		private static final String GROUP_NAME = "name";
		/**
		 * PACKAGE_PATTERN matches a lowercase package prefix with its trailing dot, like
		 * java.util.; FULL_PATTERN adds the simple name after it. Both need at least two package
		 * segments, so com.Foo matches neither.
		 */
		private static final Pattern PACKAGE_PATTERN = Pattern.compile(String.format("(?<%1$s>[a-z][a-z0-9_]*(?>\\.[a-z0-9_]+)+\\.)", GROUP_NAME));
		private static final Pattern FULL_PATTERN = Pattern.compile(String.format("(?<%1$s>[a-z][a-z0-9_]*(?>\\.[a-z0-9_]+)+\\.\\w+)", GROUP_NAME));

		private String sourceType;
		private String sourceFullType;
		private String targetType;
		private List<String> targetTypes;
		private List<String> targetFullTypes;

		public ClassMapping(String source, String target) {
			super();
			parseSource(source);
			parseTarget(target);
		}

		protected void parseSource(String source) {
			// A dotted name must contain a matching package prefix, or construction fails.
			// replaceAll drops every prefix, and a dotless name leaves sourceFullType null.
			if (source.contains(".")) {
				Matcher matcher = PACKAGE_PATTERN.matcher(source);
				if (matcher.find()) {
					this.sourceFullType = source;
					this.sourceType = matcher.replaceAll("");
				}
				else {
					throw new RuntimeException(String.format("Error parsing classname '%1$s'!", source));
				}
			}
			else {
				this.sourceType = source;
			}
		}

		protected void parseTarget(String target) {
			this.targetFullTypes = new ArrayList<>();
			this.targetTypes = new ArrayList<>();

			if (target.contains(".")) {
				Matcher packageMatcher = PACKAGE_PATTERN.matcher(target);
				if (packageMatcher.find()) {
					this.targetType = packageMatcher.replaceAll("");
				}

				// A dotted target without a lowercase package prefix, such as Foo.Bar, fails here.
				if (this.targetType == null) {
					throw new RuntimeException(String.format("Error parsing classname '%1$s'!", target));
				}

				// Example: java.util.List<com.x.Foo> yields targetType List<Foo>, targetFullTypes
				// [java.util.List, com.x.Foo] and targetTypes [List, Foo].
				Matcher fullMatcher = FULL_PATTERN.matcher(target);
				while (fullMatcher.find()) {
					String targetFullType = fullMatcher.group(GROUP_NAME);
					this.targetFullTypes.add(targetFullType);

					packageMatcher = PACKAGE_PATTERN.matcher(targetFullType);
					if (packageMatcher.find()) {
						this.targetTypes.add(packageMatcher.replaceAll(""));
					}
				}
			}
			else {
				// Dotless targets keep both lists empty, so mapFullType never finds them.
				this.targetType = target;
			}
		}

		public String getSourceType() {
			return sourceType;
		}

		public String getSourceFullType() {
			return sourceFullType;
		}

		public String getTargetType() {
			return targetType;
		}
		
		public List<String> getTargetTypes() {
			return targetTypes;
		}
		
		public List<String> getTargetFullTypes() {
			return targetFullTypes;
		}
	}
}
