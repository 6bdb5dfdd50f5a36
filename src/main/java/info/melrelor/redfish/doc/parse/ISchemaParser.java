package info.melrelor.redfish.doc.parse;

import info.melrelor.redfish.doc.model.Namespace;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * This interface specifies the main Parser method to convert the
 * passed JSON and CSDL Schema files into Namespace definitions
 * and properties.
 */
public interface ISchemaParser {

	/**
	 * Parses the json schema files
	 * and the xml schema files to form properties and entities.
	 * This builds all definitions, namespaces, and properties!
	 * All other models stores this namespace and property data,
	 * therefore, parsers writing a new format must parse almost
	 * the same information from the json and xml files:
	 * All namespaces, definitions, complex types, and properties.
	 *
	 * @param jsonSchemaFiles The list of JSON schema files.
	 * @param csdlFiles The list of CSDL XML schema files.
	 * @param oemNamespaces The list of OEM namespaces.
	 * @param filterFile The filter JSON file.
	 * @param operationsFile The operations file.
	 * @return A map of namespaces.
	 */
	Map<String, Namespace> parse(
		List<Path> jsonSchemaFiles,
		List<Path> csdlFiles,
		List<String> oemNamespaces,
		Path filterFile,
		Path operationsFile) throws Exception;
}
