/*
 * Selects CSDL XML schema files and adds the files they reference. It first runs the base
 * selection, then parses the selected files and reads the Uri attribute of each edmx:Reference
 * element. Referenced files are gathered in a separate sorted set and merged after the loop, so
 * only references of the base selection are followed, not references of those referenced files. An
 * exception caught from the try block is printed, and whatever was gathered before it is still
 * merged.
 */
package info.melrelor.redfish.format.metadata;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.parse.CsdlInterpreter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CsdlSchemaFileIdentifier extends AbstractSchemaFileIdentifier {

	public CsdlSchemaFileIdentifier(ClassMapper classMapper) {
		super(".xml", classMapper);
	}

	
	@Override
	public Set<Path> getUsedSchemaFiles(List<Path> schemaFiles, Map<SchemaName, Namespace> namespaces, List<String> oemNamespaceNames) {
		super.getUsedSchemaFiles(schemaFiles, namespaces, oemNamespaceNames);
		
		Set<Path> referencedSchemaFiles = new TreeSet<>();
		
		try {
			CsdlInterpreter csdlInterpreter = new CsdlInterpreter(usedSchemaFiles);
			for (Map.Entry<String, Document> documentEntry : csdlInterpreter.getDocuments().entrySet()) {
				NodeList referenceNodes = documentEntry.getValue().getElementsByTagName("edmx:Reference");
				for (int i = 0; i < referenceNodes.getLength(); i++) {
					Node referenceNode = referenceNodes.item(i);
	
					String uri = csdlInterpreter.getAttributeValue(referenceNode, "Uri");
					
						String referencedFileName = uri == null ? "" :  StringUtils.substringAfterLast(uri, "/");
						for (Path referencedSchemaFile : schemaFiles) {
							if (referencedFileName.equals(referencedSchemaFile.getFileName().toString())) {
								// Add referenced schema files to result:
								referencedSchemaFiles.add(referencedSchemaFile);
							}
						}
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
		
		usedSchemaFiles.addAll(referencedSchemaFiles);
		
		return usedSchemaFiles;
	}
	
	
	@Override
	protected String getFileName(Namespace namespace) {
		// For example, a namespace named Resource gives Resource_v1.xml.
		return String.format("%s_v1%s", namespace.getName(), getFileExtension());
	}
}
