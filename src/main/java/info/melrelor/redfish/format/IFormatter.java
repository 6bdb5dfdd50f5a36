/*
 * Contract for turning a namespace map into output files, keyed by file name.
 */
package info.melrelor.redfish.format;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IFormatter {
	
	Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException;
	
}
