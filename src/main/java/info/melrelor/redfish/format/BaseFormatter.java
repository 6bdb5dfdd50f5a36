/*
 * Turns a map of namespaces into generated output files, one per reachable complex definition,
 * leaving the actual text to subclasses. format stores the namespaces, walks the property graph
 * outward from the ServiceRoot and Error definitions, and queues each entity definition the first
 * time it is reached. It then drains the queue in order and asks formatDefinition for each file's
 * lines. The queue, the processed list and the output map live on the instance and are not reset,
 * so a later call adds to them and skips definitions already recorded.
 */
package info.melrelor.redfish.format;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseFormatter implements IFormatter {
	
	/**
	 * Used both as the namespace name (with version v1_0_0) and as the definition name inside it.
	 */
	public static final String ERROR_DEFINITION = "Error";
	
	
	
	protected final ClassMapper mapper;
	
	/**
	 * Keyed by file name; the linked map keeps files in queue order, and a repeated file name
	 * replaces the earlier entry.
	 */
	protected Map<String, List<String>> outputFiles;
	
	protected Map<SchemaName, Namespace> namespaces;
	protected Queue<ComplexDefinition> definitions;
	/**
	 * Every definition ever queued, checked by equals, so each one is formatted at most once.
	 */
	protected List<ComplexDefinition> processedDefinitions;

	public BaseFormatter(ClassMapper mapper) {
		this.mapper = mapper;
		outputFiles = new LinkedHashMap<>();
		definitions = new LinkedList<>();
		processedDefinitions = new ArrayList<>();
	}
	
	@Override
	public Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException {
		this.namespaces = namespaces;
		populateDefinitionsQueue();
		processDefinitionsQueue();
		return outputFiles;
	}
	
	/**
	 * Both roots are looked up strictly, so a missing ServiceRoot or Error namespace aborts
	 * formatting with an exception.
	 */
	protected void populateDefinitionsQueue() {
		ComplexDefinition serviceRootDefinition = lookupDefintion(new SchemaName("ServiceRoot"), "ServiceRoot");
		addToDefinitionsQueue(serviceRootDefinition);
		traverseDefinition(serviceRootDefinition);
		
		ComplexDefinition errorDefinition = lookupDefintion(new SchemaName(ERROR_DEFINITION, "v1_0_0"), ERROR_DEFINITION);
		addToDefinitionsQueue(errorDefinition);
		traverseDefinition(errorDefinition);
	}
	
	/**
	 * Properties of nested complex properties are walked in place; referenced complex definitions
	 * are walked too, but only entity definitions are queued for their own file.
	 */
	protected void traverseDefinition(IPropertyContainer container) {
		for (Property property : container.values()) {
			// Properties in the REMOVED state are skipped, along with everything reachable only
			// through them.
			if (property.getState().equals(PropertyState.REMOVED)) {
				continue;
			}
			if (property instanceof ComplexProperty) {
				traverseDefinition((ComplexProperty) property);
			}
			else if (property instanceof ReferencingProperty) {
				Definition referencedDefinition = ((ReferencingProperty) property).getReferencedDefinition();
				if (referencedDefinition instanceof ComplexDefinition) {
					if (((ComplexDefinition) referencedDefinition).isEntityDefinition()) {
						// Recursion happens only on first queuing, which stops cycles between
						// entity definitions.
						if (addToDefinitionsQueue((ComplexDefinition) referencedDefinition)) {
							traverseDefinition((ComplexDefinition) referencedDefinition);
						}
					}
					else if (!container.getName().equals("ResourceCollection")) {
						traverseDefinition((ComplexDefinition) referencedDefinition);
					}
				}
			}
		}
	}
	
	protected void addToDefinitionsQueue(SchemaName namespaceName, String... definitionNames) {
		for (String definitionName : definitionNames) {
			addToDefinitionsQueue(namespaceName, definitionName);
		}
	}
	
	protected boolean addToDefinitionsQueue(SchemaName namespaceName, String definitionName) {
		return addToDefinitionsQueue(lookupDefintion(namespaceName, definitionName));
	}
	
	/**
	 * Returns false for a definition already recorded; otherwise records it and queues it.
	 */
	protected boolean addToDefinitionsQueue(ComplexDefinition definition) {
		if (processedDefinitions.contains(definition)) {
			return false;
		}
		else {
			processedDefinitions.add(definition);
			return definitions.add(definition);
		}
	}
	
	/**
	 * Throws NamespaceNotFoundException if the namespace is missing, and
	 * DefinitionNotFoundException if the name is missing or is not a ComplexDefinition.
	 */
	protected ComplexDefinition lookupDefintion(SchemaName name, String definitionName) {
		Namespace namespace = namespaces.get(name);
		if (namespace == null) {
			throw new NamespaceNotFoundException("Namespace could not be found!", name);
		}
		else {
			Definition definition = namespace.get(definitionName);
			if (definition == null) {
				throw new DefinitionNotFoundException("Definition could not be found!", definitionName, namespace);
			}
			if (!(definition instanceof ComplexDefinition)) {
				throw new DefinitionNotFoundException("Definition is no ComplexDefinition!", definitionName, namespace);
			}
			
			return (ComplexDefinition) definition;
		}
	}
	
	protected void processDefinitionsQueue() {
		// The emptiness check runs again on each pass, so definitions queued while formatting are
		// also drained.
		while (!definitions.isEmpty()) {
			ComplexDefinition definition = definitions.poll();
			if (definition != null) {
				// For a definition named Chassis with extension ".md", the file key is
				// "Chassis.md" and the title is "Chassis".
				formatAndAddOutputFile(definition, getFileName(definition) + getFileExtension(), definition.getName());
			}
		}
	}
	
	protected void formatAndAddOutputFile(ComplexDefinition definition, String fileName, String title) {
		addOutputFile(formatDefinition(definition, title), fileName, title);
	}
	
	protected void addOutputFile(List<String> content, String fileName, String title) {
		outputFiles.put(fileName, formatAsDocument(content, title));
	}
	
	/**
	 * Hook for subclasses to wrap a definition's lines in a document; by default the lines pass
	 * through unchanged.
	 */
	protected List<String> formatAsDocument(List<String> content, String title) {
		return content;
	}
	
	protected abstract List<String> formatDefinition(ComplexDefinition definition, String title);
	
	/**
	 * Each depth level adds four copies of getWhitespace(); with a single space, depth 2 gives
	 * eight spaces, and depth 0 or less gives the content as is.
	 */
	protected String indent(String content, int depth) {
		StringBuilder result = new StringBuilder();
		for (int i=0; i<depth; i++) {
			result.append(getWhitespace());
			result.append(getWhitespace());
			result.append(getWhitespace());
			result.append(getWhitespace());
		}
		result.append(content);
		return result.toString();
	}
	
	protected String getFileName(ComplexDefinition definition) {
		return adaptFileName(definition.getName());
	};
	
	protected String adaptFileName(String fileName) {
		return fileName;
	}
	
	protected abstract String getFileExtension();
	
	protected abstract String getWhitespace();
	protected abstract String getLinebreak();
	
	protected abstract String escape(String text);
	
	protected String cleanName(String name) {
		String cleanedName = name;
		
		// "#Foo.Bar" becomes "Bar" and "#A.B.C" becomes "B.C"; names without a leading "#" only
		// lose a leading "@".
		if (cleanedName.startsWith("#") && cleanedName.contains(".")) {
			cleanedName = StringUtils.substringAfter(name, ".");
		}
		else {
			cleanedName = StringUtils.removeStart(name, "@");
		}
		
		// Cuts off a generic part, so "List<String>" becomes "List".
		if (cleanedName.contains("<")) {
			cleanedName = StringUtils.substringBefore(cleanedName, "<");
		}
		
		// A leading "I" goes only when an uppercase letter follows it, so "IMutableThing" goes
		// through "MutableThing" to "Thing" while "Item" stays.
		if (cleanedName.startsWith("I") && cleanedName.length() > 1 && Character.isUpperCase(cleanedName.charAt(1))) {
			cleanedName = StringUtils.removeStart(cleanedName, "I");
		}
		
		if (cleanedName.startsWith("Mutable")) {
			cleanedName = StringUtils.removeStart(cleanedName, "Mutable");
		}
		
		if (cleanedName.startsWith("Abstract")) {
			cleanedName = StringUtils.removeStart(cleanedName, "Abstract");
		}
		
		return cleanedName;
	}
	
}
