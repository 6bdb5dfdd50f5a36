/*
 * Picks, from a list of schema file paths, the files needed for a set of namespaces.
 * getUsedSchemaFiles stores its three inputs in fields, then lets the inherited
 * populateDefinitionsQueue fill the inherited definitions queue and processDefinitionsQueue drain
 * it. Each polled definition's namespace is turned into an expected file name by the subclass's
 * getFileName, and files are matched on their last path element. Files whose names start with an
 * OEM namespace name are added as well. Of the formatter hooks, only getFileExtension returns a
 * value; the rest return null.
 */
package info.melrelor.redfish.format.metadata;

import info.melrelor.redfish.format.BaseFormatter;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSchemaFileIdentifier extends BaseFormatter {

	protected List<Path> allSchemaFiles;

	/**
	 * Result set; as a HashSet it holds a file matched by several definitions or OEM prefixes only
	 * once and keeps no order.
	 */
	protected Set<Path> usedSchemaFiles = new HashSet<>();

	protected final String fileExtension;

	protected List<String> oemNamespaceNames;
	
	
	public AbstractSchemaFileIdentifier(String fileExtension, ClassMapper classMapper) {
		super(classMapper);
		this.fileExtension = fileExtension;
	}


	public Set<Path> getUsedSchemaFiles(List<Path> schemaFiles, Map<SchemaName, Namespace> namespaces, List<String> oemNamespaceNames) {
		this.allSchemaFiles = schemaFiles;
		this.namespaces = namespaces;
		this.oemNamespaceNames = oemNamespaceNames;
		
		populateDefinitionsQueue();
		processDefinitionsQueue();
		
		return usedSchemaFiles;
	}
	
	
	@Override
	protected void processDefinitionsQueue() {
		while (! definitions.isEmpty()) {
			ComplexDefinition definition = definitions.poll();
			if (definition == null) continue;

			Namespace namespace = definition.getNamespace();
			String fileName = getFileName(namespace);
			
			// Only the first schema file with a matching name is used
			for (Path schemaFile : allSchemaFiles) {
				String schemaFileName = schemaFile.getFileName().toString();
				if (schemaFileName.equals(fileName)) {
					usedSchemaFiles.add(schemaFile);
					break;
				}
			}
		}
		
		for (Path schemaFile : allSchemaFiles) {
			String fileName = schemaFile.getFileName().toString();
			for (String oemNamespaceName : oemNamespaceNames) {
				if (fileName.startsWith(oemNamespaceName)) {
					usedSchemaFiles.add(schemaFile);
				}
			}
		}
	}

	
	protected abstract String getFileName(Namespace namespace);

	@Override
	public Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException {
		return null;
	}

	@Override
	protected List<String> formatDefinition(ComplexDefinition definition, String title) {
		return null;
	}

	@Override
	protected String getFileExtension() {
		return fileExtension;
	}

	@Override
	protected String getWhitespace() {
		return null;
	}

	@Override
	protected String getLinebreak() {
		return null;
	}

	@Override
	protected String escape(String value) {
		return null;
	}
}
