/*
 * Works out which JSON schema files the given namespaces need by reusing the formatter's
 * definition queue rather than producing output. getUsedSchemaFiles stores the file list and
 * namespaces, calls populateDefinitionsQueue, then drains the queue, matching each definition's
 * namespace to a schema file name; the output hooks all return null.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.format.BaseFormatter;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaFileIdentifier extends BaseFormatter {

	protected List<Path> allSchemaFiles;
	/**
	 * Kept across calls to getUsedSchemaFiles, so matches from an earlier call stay in the
	 * returned set.
	 */
	protected Set<Path> usedSchemaFiles = new HashSet<>();
	
	@Override
	public Map<String, List<String>> format(Map<String, Namespace> namespaces) throws IOException {
		return null;
	}
	
	public Set<Path> getUsedSchemaFiles(List<Path> jsonSchemaFiles, Map<String, Namespace> namespaces) {
		// Must be assigned before processDefinitionsQueue runs, since the loop below reads it.
		this.allSchemaFiles = jsonSchemaFiles;
		this.namespaces = namespaces;
		populateDefinitionsQueue();
		processDefinitionsQueue();
		return usedSchemaFiles;
	}

	@Override
	protected List<String> formatDefinition(ComplexDefinition definition, String title) {
		// Not needed
		return null;
	}
	
	@Override
	protected void processDefinitionsQueue() {
		while(!definitions.isEmpty()) {
			ComplexDefinition complexDefinition = definitions.poll();
			// Null entries polled from the queue are skipped.
			if(complexDefinition != null) {
				Namespace namespace = complexDefinition.getNamespace();
				
				// Mark the first schema file whose name matches the namespace
				String fileName = namespace.getFullName() + ".json";
				for(Path schemaFile : allSchemaFiles) {
					// Only the file name is compared, so a namespace full name "Chassis.v1_2_0"
					// matches "schemas/Chassis.v1_2_0.json" in any directory.
					if(schemaFile.getFileName().toString().equals(fileName)) {
						usedSchemaFiles.add(schemaFile);
						break;
					}
				}
			}
		}
	}

	@Override
	protected String getFileExtension() {
		return null;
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
	protected String escape(String str) {
		return null;
	}
}
