/*
 * Generates the source lines of a single Literals class holding public static final String
 * constants. These are version values and the ServiceRoot UUID read through a LiteralsParser,
 * fixed service paths, and download paths derived from the schema directory. format builds the
 * file as a package line, the imports, a blank line and the class body, then registers it as one
 * output file named Literals plus the file extension. The class body places the constant
 * declarations from formatLiterals between a class comment and a private constructor.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.LiteralsParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class LiteralsCodeFormatter extends CodeFormatter {

	protected LiteralsParser literalsParser;
	protected String metadataDownloadPath;

	public LiteralsCodeFormatter(String basePackage, Path literalsFile, String schemaDir, ClassMapper mapper) {
		super(basePackage, mapper);
		this.outputPackage = utilPackage; // Default output is just a single util file within the util package
		this.literalsParser = new LiteralsParser(literalsFile);
		// Takes the name of the directory that holds the last path element. Example: schemaDir
		// a/metadata/schemas with / as separator gives /metadata; a schemaDir without any
		// separator gives just /.
		this.metadataDownloadPath = String.format("/%1$s", StringUtils.substringAfterLast(StringUtils.substringBeforeLast(schemaDir, File.separator), File.separator));
	}

	@Override
	public Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException {
		addOutputFile(formatLiteralsFile(), String.format("Literals%1$s", getFileExtension()), "Literals");
		return this.outputFiles;
	}

	protected List<String> formatLiteralsFile() {
		// Sorted so generated imports come out in a stable order; the formatClass here adds no
		// entries to it.
		SortedSet<String> importItems = new TreeSet<>();

		// No schema definition exists for this class, so null is passed; the overriding
		// formatClass below does not read it.
		List<String> formattedClass = formatClass(null, "Literals", importItems);

		List<String> formattedFile = new ArrayList<>();
		formattedFile.add(String.format("package %1$s;", this.outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);
		return formattedFile;
	}

	@Override
	protected List<String> formatClass(ComplexDefinition definition, String className, SortedSet<String> importItems) {
		List<String> formattedClass = new ArrayList<>();

		List<String> comment = new ArrayList<>();
		comment.add("This is the collection of global literals.");
		formattedClass.addAll(formatAsComment(comment, 0));
		formattedClass.add(String.format("public final class %1$s {", className));

		List<String> formattedFields = formatLiterals();
		formattedClass.addAll(formattedFields);

		comment = new ArrayList<>();
		comment.add("This class shall not be instanciated.");
		formattedClass.add("");
		formattedClass.addAll(formatAsComment(comment, 1));
		// A private constructor keeps the generated class from being instantiated from outside.
		formattedClass.add(indent(String.format("private %1$s() {", className), 1));
		formattedClass.add(indent("// This class shall not be instanciated.", 2));
		formattedClass.add(indent("}", 1));
		formattedClass.add("}");
		return formattedClass;
	}

	/**
	 * Declaration order matters: each derived constant refers to earlier ones by simple name, and
	 * Java rejects such forward references in static field initializers, so REDFISH_PATH, for
	 * example, must precede ROOT_PATH.
	 */
	protected List<String> formatLiterals() {
		List<String> formattedFields = new ArrayList<>();

		formattedFields.addAll(formatStringLiteral("API_VERSION", this.literalsParser.getApiVersion().toString(), "The version of the RECS|Box Redfish API"));
		formattedFields.addAll(formatStringLiteral("ODATA_VERSION", this.literalsParser.getOdataVersion().toString(), "The ODATA version"));

		LiteralsParser.Version redfishVersion = this.literalsParser.getRedfishVersion();
		// The three parts become String constants, so REDFISH_VERSION is string concatenation:
		// major 1, minor 6 and errata 0 give 1.6.0.
		formattedFields.addAll(formatStringLiteral("REDFISH_MAJOR_VERSION", String.valueOf(redfishVersion.getMajor()), "The major version of the Redfish protocol"));
		formattedFields.addAll(formatStringLiteral("REDFISH_MINOR_VERSION", String.valueOf(redfishVersion.getMinor()), "The minor version of the Redfish protocol"));
		formattedFields.addAll(formatStringLiteral("REDFISH_ERRATA_VERSION", String.valueOf(redfishVersion.getErrata()), "The errata version of the Redfish protocol"));
		formattedFields.addAll(formatLiteral("String", "REDFISH_VERSION", "REDFISH_MAJOR_VERSION + \".\" + REDFISH_MINOR_VERSION + \".\" + REDFISH_ERRATA_VERSION", "The combined major, minor and errata version of the Redfish protocol"));

		formattedFields.addAll(formatStringLiteral("SERVICEROOT_UUID", this.literalsParser.getServiceRootUUID(), "The UUID of the ServiceRoot resource"));

		formattedFields.addAll(formatStringLiteral("REDFISH_PATH", "/redfish", "The base path of the Redfish service"));
		// Example: with major version 1, ROOT_PATH is /redfish/v1, ODATA_PATH is /redfish/v1/odata
		// and METADATA_PATH is /redfish/v1/$metadata.
		formattedFields.addAll(formatLiteral("String", "ROOT_PATH", "REDFISH_PATH + \"/v\" + REDFISH_MAJOR_VERSION", "The path of the Redfish ServiceRoot resource"));
		formattedFields.addAll(formatLiteral("String", "ODATA_PATH", "REDFISH_PATH + \"/v\" + REDFISH_MAJOR_VERSION + \"/odata\"", "The path of the ODATA document"));
		formattedFields.addAll(formatLiteral("String", "METADATA_PATH", "REDFISH_PATH + \"/v\" + REDFISH_MAJOR_VERSION + \"/$metadata\"", "The path of the metadata document"));

		formattedFields.addAll(formatStringLiteral("REDFISH_METADATA_DOWNLOAD_PATH", this.metadataDownloadPath, "The path of the Redfish metadata files within the server resource base"));
		// With metadataDownloadPath /metadata the chain gives /metadata/schemas,
		// /metadata/schemas/json and /metadata/schemas/csdl.
		formattedFields.addAll(formatLiteral("String", "REDFISH_SCHEMA_DOWNLOAD_PATH", "REDFISH_METADATA_DOWNLOAD_PATH + \"/schemas\"", "The path of the Redfish schema files within the server resource base"));
		formattedFields.addAll(formatLiteral("String", "REDFISH_JSON_SCHEMA_DOWNLOAD_PATH", "REDFISH_SCHEMA_DOWNLOAD_PATH + \"/json\"", "The path of the Redfish JSON schema files within the server resource base"));
		formattedFields.addAll(formatLiteral("String", "REDFISH_CSDL_SCHEMA_DOWNLOAD_PATH", "REDFISH_SCHEMA_DOWNLOAD_PATH + \"/csdl\"", "The path of the Redfish CSDL schema files within the server resource base"));

		formattedFields.addAll(formatStringLiteral("IMAGE_DOWNLOAD_PATH", "/image-repo", "The path of the image files files within the server resource base"));
		return formattedFields;
	}

	protected List<String> formatStringLiteral(String name, String value, String comment) {
		// The value is placed between double quotes as is, so the text must already be valid
		// inside a string literal.
		return formatLiteral("String", name, String.format("\"%1$s\"", value), comment);
	}

	/**
	 * Emits a blank line, the comment at indent level 1, then the declaration; the value is
	 * written unquoted, so it can be an expression over earlier constants.
	 */
	protected List<String> formatLiteral(String type, String name, String value, String comment) {
		List<String> formattedField = new ArrayList<>();
		formattedField.add("");
		formattedField.addAll(formatAsComment(comment, 1));
		formattedField.add(indent(String.format("public static final %1$s %2$s = %3$s;", type, name, value), 1));
		return formattedField;
	}
}
