/*
 * Contract for turning CSDL schema files, OEM namespace names and three JSON side files into
 * namespaces keyed by schema name.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public interface ISchemaParser {
	
	public Map<SchemaName, Namespace> parse(List<Path> csdlSchemaFiles, List<String> oemNamespaceNames, Path filterFile, Path uriFilterFile, Path operationsFile) throws Exception;
	
}
