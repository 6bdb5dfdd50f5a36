/*
 * Contract for turning a map of named namespaces into a map from string keys to lists of output
 * lines, allowing IOException.
 */
package info.melrelor.redfish.doc.format;

import info.melrelor.redfish.doc.model.Namespace;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IFormatter
{
  public Map<String, List<String>> format (Map<String, Namespace> namespaces) throws IOException;
}
