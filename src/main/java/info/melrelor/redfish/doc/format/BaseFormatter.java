/*
 * Turns parsed namespaces into documentation output: a map from file name to the lines of that
 * file. format starts at the ServiceRoot entity definition and queues it, and
 * processDefinitionsQueue then formats each queued definition. Whenever formatProperty meets a
 * property that references an entity, it queues that entity's definition, so the queue reaches
 * every linked definition exactly once. Each definition page holds a properties table, an actions
 * section and example HTTP exchanges per operation; after that the main page is built, every page
 * gets a navigation menu and is wrapped as a full document. Subclasses supply all markup through
 * the abstract methods, and the shared fields are never cleared between format calls.
 */
package info.melrelor.redfish.doc.format;

import info.melrelor.redfish.doc.model.EnumDescription;
import info.melrelor.redfish.doc.model.Namespace;
import info.melrelor.redfish.doc.model.Operation;
import info.melrelor.redfish.doc.model.definition.ComplexDefinition;
import info.melrelor.redfish.doc.model.property.ComplexProperty;
import info.melrelor.redfish.doc.model.property.EnumProperty;
import info.melrelor.redfish.doc.model.property.PrimitiveProperty;
import info.melrelor.redfish.doc.model.property.Property;
import info.melrelor.redfish.doc.model.property.PropertyState;
import info.melrelor.redfish.doc.model.property.ReferencingActionProperty;
import info.melrelor.redfish.doc.model.property.ReferencingProperty;
import info.melrelor.redfish.doc.parse.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseFormatter implements IFormatter
{

	/**
	 * Holds all output documents and their contents. The key is only the filename and not the full path.
	 */
	protected Map<String, List<String>> outputFiles = new LinkedHashMap<String, List<String>>();

	/**
	 * The content of the main file.
	 */
	protected List<String> mainFile;

	/**
	 * References the parsed namespaces while processing.
	 */
	private Map<String, Namespace> namespaces;

	/**
	 * Contains all {@link ComplexDefinition}s, that needs to be processed.
	 */
	protected Queue<ComplexDefinition> definitions = new LinkedList<ComplexDefinition>();

	/**
	 * Contains a list of all {@link ComplexDefinition}s, that already have been processed.
	 */
	protected List<ComplexDefinition> processedDefinitions = new ArrayList<ComplexDefinition>();

	/**
	 * Indicates, whether separated output documents for each {@link ComplexDefinition} will be created.
	 */
	protected boolean multiFile;

	/**
	 * Indicates, whether normative text or short text will be used within the documentation.
	 * True for normative text and false for shorter text. If shorter text is not available, it falls back to normative text automatically.
	 */
	protected boolean normative;

	/**
	 * Passing false for multiFile throws NotImplementedException, so any instance that exists runs
	 * in multi-file mode and the later multiFile checks always pass.
	 */
	public BaseFormatter(boolean multiFile, boolean normative)
	{
		this.multiFile = multiFile;
		this.normative = normative;

		if (!multiFile)
		{
			throw new NotImplementedException("Single file output is not yet implemented!");
		}
	}

	/**
	 * The steps run in a fixed order: resolve ServiceRoot, format all reachable definitions, build
	 * the main file, add navigation to every file, then wrap every file as a document. A missing
	 * ServiceRoot namespace or entity definition aborts with an exception before any output is
	 * produced.
	 */
	@Override
	public Map<String, List<String>> format(Map<String, Namespace> namespaces) throws IOException
	{
		this.namespaces = namespaces;

		// Process ServiceRootDefinition and all inline definitions
		Namespace serviceRootNamespace = this.namespaces.get("ServiceRoot");

		if (serviceRootNamespace == null)
		{
			throw new NamespaceNotFoundException("Namespace could not be found!", "ServiceRoot");
		}

		ComplexDefinition serviceRootDefinition = serviceRootNamespace.getEntityDefinition();

		if (serviceRootDefinition == null)
		{
			throw new DefinitionNotFoundException("Definition could not be found!", "ServiceRoot", serviceRootNamespace);
		}

		// Process definition queue
		addToDefinitionsQueue(serviceRootDefinition);
		// This must run before formatMainFile and createNavigationLinks, because both only link to
		// namespaces whose files already exist in outputFiles.
		processDefinitionsQueue();

		// Format main file
		mainFile = formatMainFile(this.namespaces);

		// Add main file to output
		outputFiles.put(getMainFilename() + getFileExtension(), mainFile);

		// Create the navigation links
		List<String> navigationLinks = createNavigationLinks(this.namespaces);

		// Add navigation menu to all definitions
		for (Entry<String, List<String>> outputFileEntry : outputFiles.entrySet())
		{
			List<String> outputFile = outputFileEntry.getValue();
			// Putting a new value under a key that already exists is not a structural change to
			// the LinkedHashMap, so replacing values inside this entrySet loop does not throw
			// ConcurrentModificationException.
			outputFiles.put(outputFileEntry.getKey(), addNavigationMenu(outputFile, navigationLinks));
		}

		// Format each definitions as document
		formatDocuments(this.namespaces);

		return outputFiles;
	}

	/**
	 * Formats each of the resulting documents as documents.
	 * @param namespaces the parsed namespaces
	 */
	protected void formatDocuments(Map<String, Namespace> namespaces)
	{
		// This check never fires for a constructed instance, because the constructor already
		// throws when multiFile is false.
		if (!multiFile)
		{
			throw new NotImplementedException("Single file output is not yet implemented!");
		}

		// Only unversioned namespaces that have an entity definition and a matching file are
		// wrapped. A definition file whose lowercased name matches no such namespace keeps its
		// unwrapped content.
		for (Entry<String, Namespace> namespaceEntry : namespaces.entrySet())
		{

			Namespace namespace = namespaceEntry.getValue();

			// Only use main-namespaces
			if (namespace != null && namespace.getEntityDefinition() != null && namespace.getVersion() == null)
			{
				// The key is the lowercased namespace name plus the extension, the same key
				// processDefinitionsQueue used. For example, namespace "Chassis" maps to "chassis"
				// followed by getFileExtension().
				if (outputFiles.containsKey(namespace.getName().toLowerCase() + getFileExtension()))
				{
					List<String> outputFile = outputFiles.get(namespace.getName().toLowerCase()
							+ getFileExtension());
					outputFiles.put(namespace.getName().toLowerCase()
							+ getFileExtension(), formatAsDocument(outputFile, namespace.getName()));
				}
			}
		}

		// The main file is looked up again by its key because format stored it there, and it gets
		// its own fixed title instead of a namespace name.
		List<String> mainFile = outputFiles.get(getMainFilename() + getFileExtension());

		if (mainFile != null)
		{
			outputFiles.put(getMainFilename() + getFileExtension(), formatAsDocument(mainFile, "RECS|Box Redfish API v0.1.0"));
		}

	}

	/**
	 * Formats the content of the main document.
	 * @param namespaces the parsed namespaces
	 * @return the lines of the main document
	 */
	protected List<String> formatMainFile(Map<String, Namespace> namespaces)
	{
		// The sections come in this order: title and introduction, referenced specification
		// versions, an endpoint placeholder, then links to every schema page laid out in four
		// columns.
		List<String> formatted = new ArrayList<String>();

		String apiName = "RECS|Box Redfish API v0.1.0";

		formatted.add(formatAsCaptionLvl0(escape(apiName)));
		formatted.add(String.format("This is the documentation of the %1$s.%2$s", apiName, getLinebreak()));
		formatted.add(String
				.format("The entry point of this API (and any Redfish API) is the %1$s.",
						formatAsLocalLink("ServiceRoot")));
		formatted.add("One should start exploring at that Schema.");

		formatted.add(formatAsCaptionLvl1("Referenced Versions"));
		List<String> referenceItems = new ArrayList<String>();
		referenceItems.add(String.format("DMTF Redfish Scalable Platforms Management API Specification %1$s",
				formatAsExternalLink("1.1.0", "http://redfish.dmtf.org/schemas/DSP0266_1.1.html")));
		referenceItems.add(String.format("DMTF Redfish Schema Version %1$s",
				formatAsExternalLink("2016.3", "http://www.dmtf.org/sites/default/files/standards/documents/DSP8010_2016.3.zip")));
		referenceItems
				.add(String
						.format("SINA Swordfish Schema API Specification %1$s and %2$s",
								formatAsExternalLink("1.0.3", "https://www.snia.org/sites/default/files/SMI/swordfish/v103/Swordfish_v1.0.3_Specification.html"),
								formatAsExternalLink("Schema", "http://www.snia.org/sites/default/files/technical_work/Swordfish/Swordfish_v1.0.3.zip")));

		formatted.addAll(formatAsUnorderedList(referenceItems));
		formatted
				.add(String
						.format("All other referred versions, such as JSON, ODATA and SSDP, are corresponding to the %1$s of the Redfish Scalable Platforms Management API Specification of the version noted above.",
								formatAsExternalLink("normative references", "http://redfish.dmtf.org/schemas/DSP0266_1.1.html#normative-references")));

		formatted.add(formatAsCaptionLvl1("Endpoint Definitions"));
		formatted.add("Here will be a table of all URI endpoints, provided by this API.");

		formatted.add(formatAsCaptionLvl1("Schema Definitions"));

		// The same link list is built again later for the navigation menu, and both calls give the
		// same result as long as outputFiles holds the same definition files.
		List<String> definitionLinks = createNavigationLinks(namespaces);
		formatted.addAll(formatAsColumns(definitionLinks, 4));

		return formatted;
	}

	/**
	 * Links follow the iteration order of the namespaces map and use the namespace name itself.
	 * The existence check uses the lowercased name, so "Chassis" links only if the key built from
	 * "chassis" is present.
	 */
	protected List<String> createNavigationLinks(Map<String, Namespace> namespaces)
	{
		List<String> definitionLinks = new ArrayList<String>();

		for (Entry<String, Namespace> namespaceEntry : namespaces.entrySet())
		{

			Namespace namespace = namespaceEntry.getValue();

			// Only use main-namespaces
			if (namespace != null && namespace.getEntityDefinition() != null && namespace.getVersion() == null)
			{
				if (outputFiles.containsKey(namespace.getName().toLowerCase() + getFileExtension()))
				{
					definitionLinks.add(formatAsLocalLink(namespace.getName()));
				}
			}
		}

		return definitionLinks;
	}

	/**
	 * Adds a definition to the processing queue.
	 * @param definition the definition
	 * @return true if the queue has not already contained the element, indicates if this call changed the queue; otherwise false
	 */
	protected boolean addToDefinitionsQueue(ComplexDefinition definition)
	{
		// Because definitions are marked when they are queued, a definition that is referenced
		// again, for example A referencing B and B referencing A, is never queued a second time.
		// This is what lets the traversal stop.
		if (processedDefinitions.contains(definition))
		{
			return false;
		}

		processedDefinitions.add(definition);
		return definitions.add(definition);
	}

	/**
	 * Process all definitions added to the queue until it is empty.
	 */
	protected void processDefinitionsQueue()
	{
		// The queue can grow while this loop runs, because formatDefinition reaches
		// formatProperty, which queues referenced entities. The loop ends only once formatting
		// finds no new definitions.
		while (!definitions.isEmpty())
		{
			ComplexDefinition definition = definitions.poll();

			if (definition != null)
			{
				List<String> formattedDefinition = formatDefinition(definition);
				// Definitions whose names are equal after lowercasing share one key, and the one
				// formatted later replaces the earlier file.
				outputFiles.put(definition.getName().toLowerCase() + getFileExtension(), formattedDefinition);
			}
		}
	}

	/**
	 * Formats a {@link ComplexDefinition}.
	 * @param definition the definition
	 * @return the formatted definition
	 */
	protected List<String> formatDefinition(ComplexDefinition definition)
	{

		// The page layout is: caption, schema description, properties table, an actions section
		// (only when there are actions), then the operations section.
		List<String> formattedDefinition = new ArrayList<String>();

		formattedDefinition.add(formatAsCaptionLvl0(escape(definition.getName())));
		formattedDefinition.add(formatAsCaptionLvl1("Schema Definition"));

		// Whichever description is chosen is added only when it is non-null. Short text falls back
		// to the normative text when it is missing.
		String description = normative ? definition.getLongDescription() : (definition.getDescription() != null ? definition.getDescription() : definition.getLongDescription());
		if (description != null)
		{
			formattedDefinition.add(description);
		}

		/*
		 * Properties
		 */

		List<ReferencingActionProperty> actionProperties = new ArrayList<ReferencingActionProperty>();
		// formatProperties fills actionProperties as a side effect while it walks the properties,
		// so it must run before the actions and operations sections read that list.
		List<String> propertiesDefinition = formatProperties(definition, actionProperties);
		formattedDefinition.addAll(propertiesDefinition);

		/*
		 * Actions
		 */

		if (!actionProperties.isEmpty())
		{
			// Each collected action gets its own parameters table and example request and
			// response.
			List<String> actionsDefinition = formatActionProperties(actionProperties);
			formattedDefinition.addAll(actionsDefinition);
		}

		/*
		 * Operations (GET, POST, PATCH, DELETE)
		 */

		List<String> operationsDefinition = formatOperations(definition, actionProperties);
		// formatOperations returns an empty list when the definition has no operations or no URLs,
		// so the page then simply ends after the actions.
		formattedDefinition.addAll(operationsDefinition);

		return formattedDefinition;
	}

	/**
	 * Every top-level property becomes one or more rows at depth 0 and starts from its own state.
	 * The header row is passed to formatAsTable as the first element.
	 */
	protected List<String> formatProperties(ComplexDefinition definition, List<ReferencingActionProperty> actionProperties)
	{
		List<String> propertiesDefinition = new ArrayList<String>();

		propertiesDefinition.add(formatAsCaptionLvl2("Properties"));

		List<String> schemaTable = new ArrayList<String>();
		schemaTable.add(formatAsTableHeader("Property", "Type", "Nullable", "Required", "Permission", "Description"));

		for (Entry<String, Property> propertyEntry : definition.entrySet())
		{
			// For a complex property this call returns its opening row, all nested rows and a
			// closing row, so a single entry can add many rows.
			schemaTable.addAll(formatProperty(propertyEntry.getValue(), 0, actionProperties, propertyEntry.getValue().getState()));
		}

		schemaTable = formatAsTable(schemaTable);

		propertiesDefinition.addAll(schemaTable);

		return propertiesDefinition;
	}

	/**
	 * Builds the table rows for one property: a six-cell row, then for a non-empty complex
	 * property the rows of each nested property at depth + 1 and a closing row. The state
	 * argument, not the property's own state, decides whether rows are hidden or dropped.
	 */
	protected List<String> formatProperty(Property property, int depth, List<ReferencingActionProperty> actionProperties, PropertyState state)
	{
		List<String> formattedProperty = new ArrayList<String>();

		// A removed property yields no rows, and because nothing below this return runs, its
		// nested properties and any action it holds are dropped as well.
		if (state.equals(PropertyState.Removed))
		{
			return formattedProperty;
		}

		// Actions are collected in table order, at any depth. A null list turns collection off.
		if (actionProperties != null && (property instanceof ReferencingActionProperty))
		{
			actionProperties.add((ReferencingActionProperty) property);
		}

		// Cells are built from getPropertyInfo's result, not from the property itself. That result
		// must not be a ReferencingProperty, or formatProperty throws further down.
		Property propertyInfo = property.getPropertyInfo();
		String[] cells = new String[6];

		String name = escape(propertyInfo.getName());

		// The name gets a suffix showing its shape. A non-empty array of objects "Items" becomes
		// "Items [ {" and is later closed by "} ]"; an empty one becomes "Items [ { } ]"; a
		// primitive array becomes "Items [ ]".
		if (propertyInfo instanceof ComplexProperty)
		{
			if (((ComplexProperty) propertyInfo).isEmpty())
			{
				if (propertyInfo.isArray())
				{
					name += " [ { } ]";
				}
				else
				{
					name += " { }";
				}
			}
			else
			{
				if (propertyInfo.isArray())
				{
					name += " [ {";
				}
				else
				{
					name += " {";
				}
			}
		}
		else if (propertyInfo.isArray())
		{
			name += " [ ]";
		}

		// Indentation comes from indent, so nested rows are pushed right by four getWhitespace
		// units for each level.
		cells[0] = indent(name, depth);

		/*
		 * Type
		 */
		String type = "";

		if (propertyInfo instanceof PrimitiveProperty)
		{
			type = escape(String.join(",", ((PrimitiveProperty) propertyInfo).getTypes()));
		}
		else if (propertyInfo instanceof EnumProperty)
		{
			type = "string";
		}
		else if (propertyInfo instanceof ComplexProperty)
		{
			// Only an entity reference links to another page, and it also queues the referenced
			// definition. This is how the traversal finds definitions beyond ServiceRoot.
			if (((ComplexProperty) propertyInfo).isReferenceProperty())
			{
				if (((ComplexProperty) propertyInfo).isEntityReferenceProperty())
				{
					ComplexDefinition referencedDefinition = ((ComplexProperty) propertyInfo).getReferencedEntityDefinition();

					type = "reference(" + formatAsLocalLink(escape(referencedDefinition.getName())) + ")";

					addToDefinitionsQueue(referencedDefinition);
				}
				else
				{
					type = "reference";
				}
			}
			else
			{
				type = "object";
			}
		}
		else if (propertyInfo instanceof ReferencingProperty)
		{
			throw new InvalidPropertyException("No Property with type ReferencingProperty should occur here, because it is the calculated property info!", propertyInfo);
		}

		// The type name is wrapped after it is chosen. A primitive array with types "string" and
		// "null" gives "array[string,null]", assuming escaping leaves those characters as they
		// are.
		if (propertyInfo.isArray())
		{
			type = "array[" + type + "]";
		}

		cells[1] = type;

		/*
		 * Nullable
		 */

		cells[2] = (propertyInfo.isNullable() ? "Yes" : "");

		/*
		 * Required
		 */

		List<String> required = new ArrayList<String>(2);
		// The Required cell lists the operations that need the property. It gives "GET,POST" when
		// both flags are set and an empty cell when neither is.
		if (propertyInfo.isRequired())
		{
			required.add("GET");
		}

		if (propertyInfo.isRequiredOnCreate())
		{
			required.add("POST");
		}

		cells[3] = String.join(",", required);

		/*
		 * Permission
		 */

		cells[4] = (propertyInfo.isReadonly() ? "read-only" : "read-write");

		String description = "";
		// The preferred text falls back to the other when it is null. Normative mode prefers the
		// long description and short mode prefers the short one.
		if (normative)
		{
			description = propertyInfo.getLongDescription() != null ? propertyInfo.getLongDescription() : propertyInfo.getDescription();
		}
		else
		{
			description = propertyInfo.getDescription() != null ? propertyInfo.getDescription() : propertyInfo.getLongDescription();
		}

		// Only the base description is escaped here. Each detail appended below escapes its own
		// value, so nothing is escaped twice.
		description = description != null ? escape(description) : "";

		if (propertyInfo instanceof PrimitiveProperty)
		{
			/*
			 * Unit
			 */
			if (((PrimitiveProperty) propertyInfo).getUnits() != null)
			{
				// Each detail begins with a line break. A leading break that remains when the base
				// description was empty is removed at the end.
				description += getLinebreak();
				description += String.format("%1$s: %2$s", "Unit", escape(((PrimitiveProperty) propertyInfo).getUnits()));
			}

			/*
			 * Minimum
			 */
			if (((PrimitiveProperty) propertyInfo).getMinimum() != null)
			{
				description += getLinebreak();
				// The %d conversion needs an integral value such as Integer or Long; any other
				// type makes String.format throw IllegalFormatConversionException.
				description += String.format("%1$s: %2$d", "Minimum", ((PrimitiveProperty) propertyInfo).getMinimum());
			}

			/*
			 * Maximum
			 */
			if (((PrimitiveProperty) propertyInfo).getMaximum() != null)
			{
				description += getLinebreak();
				description += String.format("%1$s: %2$d", "Maximum", ((PrimitiveProperty) propertyInfo).getMaximum());
			}

			/*
			 * Format
			 */
			if (((PrimitiveProperty) propertyInfo).getFormat() != null)
			{
				description += getLinebreak();
				description += String.format("%1$s: %2$s", "Format", escape(((PrimitiveProperty) propertyInfo).getFormat()));
			}

			/*
			 * RegEx
			 */
			if (((PrimitiveProperty) propertyInfo).getPattern() != null)
			{
				description += getLinebreak();
				description += String.format("%1$s: %2$s", "Pattern", escape(((PrimitiveProperty) propertyInfo).getPattern()));
			}
		}
		else if (propertyInfo instanceof EnumProperty)
		{
			// Enum values are listed in the order the enum items map iterates them, each followed
			// by its description when one exists.
			description += getLinebreak();
			description += "Possible Values:";

			List<String> enumValues = new ArrayList<String>();
			for (Entry<String, EnumDescription> enumEntry : ((EnumProperty) propertyInfo).getEnumItems().entrySet())
			{
				String enumValue = escape(enumEntry.getKey());

				String enumDescr = null;
				if (normative)
				{
					enumDescr = enumEntry.getValue().getLongDescription() != null ? enumEntry.getValue().getLongDescription() : enumEntry.getValue().getDescription();
				}
				else
				{
					enumDescr = enumEntry.getValue().getDescription() != null ? enumEntry.getValue().getDescription() : enumEntry.getValue().getLongDescription();
				}

				if (enumDescr != null)
				{
					// The ": description" part is escaped on its own because enumValue was already
					// escaped, which avoids escaping the value twice.
					enumValue += escape(String.format(": %1$s", enumDescr));
				}

				enumValues.add(enumValue);
			}

			// The list lines are joined with the system line separator, not getLinebreak, so they
			// stay inside a single cell string.
			description += String.join(System.getProperty("line.separator"), formatAsUnorderedList(enumValues));
		}

		// An empty base description followed by one unit detail "x" would start with a break.
		// After this strip the cell reads "Unit: x".
		description = StringUtils.removeStart(description, getLinebreak());
		description = StringUtils.removeEnd(description, getLinebreak());

		cells[5] = description;

		/*
		 * Row
		 */
		formattedProperty.add(state.equals(PropertyState.Hidden) ? formatAsHiddenTableRow(cells) : formatAsTableRow(cells));

		/*
		 * Unwind complex properties
		 */
		if ((propertyInfo instanceof ComplexProperty) && !((ComplexProperty) propertyInfo).isEmpty())
		{
			// Nested rows are produced recursively with the same action list, so actions nested at
			// any depth are collected too.
			for (Entry<String, Property> propertyEntry : ((ComplexProperty) propertyInfo).entrySet())
			{
				Property nestedProperty = propertyEntry.getValue();

				PropertyState nestedPropertyState = nestedProperty.getState();
				// The state with the higher PropertyState ordinal wins, so the parent's state
				// overrides any nested state that comes earlier in that enum.
				nestedPropertyState = nestedPropertyState.ordinal() < state.ordinal() ? state : nestedPropertyState;

				formattedProperty.addAll(formatProperty(propertyEntry.getValue(), depth + 1, actionProperties, nestedPropertyState));
			}

			// The closing row keeps the parent's indentation and hidden status, so it lines up
			// with and hides together with its opening row.
			String closer = "}";

			if (propertyInfo.isArray())
			{
				closer += " ]";
			}

			formattedProperty.add(state.equals(PropertyState.Hidden) ? formatAsHiddenTableRow(indent(closer, depth), "", "", "", "", "") : formatAsTableRow(indent(closer, depth), "", "", "", "",
					""));

			return formattedProperty;
		}

		return formattedProperty;
	}

	/**
	 * Each action gets a caption, then a parameters table or a no-parameters note, then an example
	 * request and an example response, in list order.
	 */
	protected List<String> formatActionProperties(List<ReferencingActionProperty> actionProperties)
	{
		List<String> actionsDefinition = new ArrayList<String>();

		actionsDefinition.add(formatAsCaptionLvl1("Actions"));

		for (ReferencingActionProperty actionProperty : actionProperties)
		{
			/*
			 * Name
			 */

			actionsDefinition.add(formatAsCaptionLvl2(actionProperty.getName()));

			/*
			 * Parameters
			 */
			actionsDefinition.add(formatAsCaptionLvl3("Parameters"));

			if (!actionProperty.isEmpty())
			{
				List<String> actionTable = new ArrayList<String>();
				actionTable.add(formatAsTableHeader("Property", "Type", "Nullable", "Required", "Permission", "Description"));

				for (Entry<String, Property> propertyEntry : actionProperty.entrySet())
				{
					// Null turns off action collection. Appending to actionProperties here would
					// change the list this loop is iterating and throw
					// ConcurrentModificationException.
					actionTable.addAll(formatProperty(propertyEntry.getValue(), 0, null, propertyEntry.getValue().getState()));
				}

				actionTable = formatAsTable(actionTable);

				actionsDefinition.addAll(actionTable);
			}
			else
			{
				actionsDefinition.add("This action has no parameters.");
			}

			/*
			 * Request
			 */
			actionsDefinition.add(formatAsCaptionLvl3("Request"));
			actionsDefinition.addAll(formatActionRequest(actionProperty));

			/*
			 * Response
			 */
			actionsDefinition.add(formatAsCaptionLvl3("Response"));
			actionsDefinition.addAll(formatActionResponse(actionProperty));
		}

		return actionsDefinition;
	}

	/**
	 * The request posts to the action URL's example. The body lists only writable parameters at
	 * depth 1, because the last argument to formatOperationsProperty is true.
	 */
	protected List<String> formatActionRequest(ReferencingActionProperty actionProperty)
	{
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add(String.format("POST %1$s", actionProperty.getUrl().getExample()));
		formattedContent.add("Content-Type: application/json");
		formattedContent.add("{");

		for (Entry<String, Property> propertyEntry : actionProperty.entrySet())
		{
			formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
		}

		formattedContent.add("}");

		return formatAsCode(formattedContent);
	}

	/**
	 * Builds a status line, the headers and the body from the action's parsed Response. Without a
	 * Response the code block is empty.
	 */
	protected List<String> formatActionResponse(ReferencingActionProperty actionProperty)
	{
		List<String> formattedContent = new ArrayList<String>();

		Response response = actionProperty.getResponse();

		if (response != null)
		{
			formattedContent.add(String.format("HTTP/1.1 %1$s", response.getStatus()));

			if (response.getHeaders() != null)
			{
				for (Entry<String, String> headerEntry : response.getHeaders().entrySet())
				{
					String value = headerEntry.getValue();

					// A Location header naming a namespace is replaced by the example URL of its entity
					if (headerEntry.getKey().equalsIgnoreCase("Location") && namespaces.containsKey(value))
					{
						ComplexDefinition entityDefinition = namespaces.get(value).getEntityDefinition();
						if (entityDefinition != null)
						{
							if (entityDefinition.getUrls() != null && !entityDefinition.getUrls().isEmpty())
							{
								// Only the first URL is used, prefixed with the host placeholder.
								// A Location value naming a namespace without an entity definition
								// or URLs stays as it is.
								value = String.format("http://{IP}:{PORT}%1$s", entityDefinition.getUrls().get(0).getExample());
							}
						}
					}

					formattedContent.add(String.format("%1$s: %2$s", headerEntry.getKey(), value));
				}
			}

			if (response.getBody() != null)
			{
				// The body is added as a single line, exactly as given.
				formattedContent.add(response.getBody());
			}
		}

		return formatAsCode(formattedContent);
	}

	/**
	 * After the two checks, GET, POST, PATCH and DELETE sections always appear in that order. An
	 * unsupported method shows a 405 response, preceded by two separate line-break entries.
	 */
	protected List<String> formatOperations(ComplexDefinition definition, List<ReferencingActionProperty> actionProperties)
	{
		List<String> operationsDefinition = new ArrayList<String>();

		List<Operation> operations = definition.getOperations();

		// Without operations only a warning is printed
		if (operations == null || operations.isEmpty())
		{
			// The warning goes to standard output, and returning here leaves the page without an
			// operations section; nothing is thrown.
			System.out.println(String.format("Warning: No operations are defined for the definition '%1$s'.", definition.getName()));
			return operationsDefinition;
		}

		// Without URLs only a warning is printed
		if (definition.getUrls() == null || definition.getUrls().isEmpty())
		{
			System.out.println(String.format("Warning: No URLs are defined for the definition '%1$s'.", definition.getName()));
			return operationsDefinition;
		}

		operationsDefinition.add(formatAsCaptionLvl1("Operations"));

		/*
		 * GET
		 */
		operationsDefinition.add(formatAsCaptionLvl2("GET"));

		if (operations.contains(Operation.GET))
		{
			operationsDefinition.add(formatAsCaptionLvl3("Request"));
			operationsDefinition.addAll(formatGetRequest(definition));

			operationsDefinition.add(formatAsCaptionLvl3("Response"));
			operationsDefinition.addAll(formatGetResponse(definition));

		}
		else
		{
			operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
			operationsDefinition.add(getLinebreak());
			operationsDefinition.add(getLinebreak());
			operationsDefinition.addAll(formatMethodNotAllowdResponse());
		}

		/*
		 * POST
		 */
		operationsDefinition.add(formatAsCaptionLvl2("POST"));

		// For a definition that is not a collection, formatPostRequest throws
		// NotImplementedException, which stops the whole format call.
		if (operations.contains(Operation.POST))
		{
			operationsDefinition.add(formatAsCaptionLvl3("Request"));
			operationsDefinition.addAll(formatPostRequest(definition));

			operationsDefinition.add(formatAsCaptionLvl3("Response"));
			operationsDefinition.addAll(formatPostResponse(definition));
		}
		else
		{
			operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
			operationsDefinition.add(getLinebreak());
			operationsDefinition.add(getLinebreak());
			operationsDefinition.addAll(formatMethodNotAllowdResponse());
		}

		/*
		 * PATCH
		 */
		operationsDefinition.add(formatAsCaptionLvl2("PATCH"));

		if (operations.contains(Operation.PATCH))
		{
			operationsDefinition.add(formatAsCaptionLvl3("Request"));
			operationsDefinition.addAll(formatPatchRequest(definition));

			operationsDefinition.add(formatAsCaptionLvl3("Response"));
			operationsDefinition.addAll(formatPatchResponse(definition));
		}
		else
		{
			operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
			operationsDefinition.add(getLinebreak());
			operationsDefinition.add(getLinebreak());
			operationsDefinition.addAll(formatMethodNotAllowdResponse());
		}

		/*
		 * DELETE
		 */
		operationsDefinition.add(formatAsCaptionLvl2("DELETE"));

		if (operations.contains(Operation.DELETE))
		{
			operationsDefinition.add(formatAsCaptionLvl3("Request"));
			operationsDefinition.addAll(formatDeleteRequest(definition));

			operationsDefinition.add(formatAsCaptionLvl3("Response"));
			operationsDefinition.addAll(formatDeleteResponse(definition));
		}
		else
		{
			operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
			operationsDefinition.add(getLinebreak());
			operationsDefinition.add(getLinebreak());
			operationsDefinition.addAll(formatMethodNotAllowdResponse());
		}

		return operationsDefinition;
	}

	/**
	 * Renders one property as example JSON-like lines at the given depth and returns them. With
	 * onlyWriteableProperties set, it drops read-only properties, navigation links, "Actions",
	 * "Links" and empty objects, as request bodies need.
	 */
	protected List<String> formatOperationsProperty(Property property, int depth, PropertyState state, boolean onlyWriteableProperties)
	{
		List<String> formattedProperty = new ArrayList<String>();

		// As in formatProperty, a removed property and everything nested inside it produce no
		// lines.
		if (state.equals(PropertyState.Removed))
		{
			return formattedProperty;
		}

		Property propertyInfo = property.getPropertyInfo();

		if (onlyWriteableProperties)
		{
			if (propertyInfo.isReadonly())
			{
				return formattedProperty;
			}
			if (propertyInfo.getName().endsWith("@odata.navigationLink"))
			{
				return formattedProperty;
			}
			if (propertyInfo.getName().equals("Actions"))
			{
				return formattedProperty;
			}
			if (propertyInfo.getName().equals("Links"))
			{
				return formattedProperty;
			}
			if (propertyInfo instanceof ComplexProperty && ((ComplexProperty) propertyInfo).isEmpty())
			{
				return formattedProperty;
			}
		}

		String name = escape(propertyInfo.getName());

		// Casting to PrimitiveProperty assumes "@odata.id" is always primitive. Its value starts
		// as the first type name and becomes the first URL example when the container is a
		// ComplexDefinition with URLs.
		if (propertyInfo.getName().equalsIgnoreCase("@odata.id"))
		{
			String value = ((PrimitiveProperty) propertyInfo).getTypes().get(0);

			if (property.getContainer() != null && (property.getContainer() instanceof ComplexDefinition))
			{
				if (!((ComplexDefinition) property.getContainer()).getUrls().isEmpty())
				{
					value = ((ComplexDefinition) property.getContainer()).getUrls().get(0).getExample();
				}
			}

			formattedProperty.add(indent(String.format("\"%1$s\": \"%2$s\"", name, value), depth));
		}
		else if (propertyInfo instanceof ComplexProperty)
		{
			if (((ComplexProperty) propertyInfo).isEmpty())
			{
				String brackets;
				if (propertyInfo.isArray())
				{
					brackets = "[{ }]";
				}
				else
				{
					brackets = "{ }";
				}

				formattedProperty.add(indent(String.format("\"%1$s\": %2$s", name, brackets), depth));
			}
			else
			{
				String brackets;
				if (propertyInfo.isArray())
				{
					brackets = "[{";
				}
				else
				{
					brackets = "{";
				}

				formattedProperty.add(indent(String.format("\"%1$s\": %2$s", name, brackets), depth));

				// A plain object recurses into its members. An entity reference instead shows only
				// an "@odata.id" pointing to the referenced resource.
				if (!((ComplexProperty) propertyInfo).isEntityReferenceProperty())
				{
					List<String> formattedNestedProperties = new ArrayList<String>();
					for (Entry<String, Property> propertyEntry : ((ComplexProperty) propertyInfo).entrySet())
					{
						Property nestedProperty = propertyEntry.getValue();

						PropertyState nestedPropertyState = nestedProperty.getState();
						nestedPropertyState = nestedPropertyState.ordinal() < state.ordinal() ? state : nestedPropertyState;

						if ((property instanceof ReferencingActionProperty) && nestedProperty.getName().equals("target"))
						{
							// An action's "target" member shows the action's own example URL, not
							// a rendering of its declared type.
							formattedNestedProperties.add(indent(String.format("\"target\": \"%1$s\"", ((ReferencingProperty) property).getUrl().getExample()), depth + 1));
						}
						else
						{
							formattedNestedProperties.addAll(formatOperationsProperty(nestedProperty, depth + 1, nestedPropertyState, onlyWriteableProperties));
						}
					}

					if (formattedNestedProperties.isEmpty())
					{
						// Drop the opening line again when nothing is nested
						formattedProperty.remove(formattedProperty.size() - 1);
						return formattedProperty;
					}
					else
					{
						formattedProperty.addAll(formattedNestedProperties);

						if (propertyInfo.isArray())
						{
							brackets = "}]";
						}
						else
						{
							brackets = "}";
						}
						formattedProperty.add(indent(brackets, depth));
					}
				}
				else
				{
					// The URL is chosen in this order: the property's own URL example, then the
					// referenced definition's first URL example, then the literal "uri".
					String url = "uri";
					if (((ReferencingProperty) property).getUrl() != null)
					{
						url = ((ReferencingProperty) property).getUrl().getExample();
					}
					else if (((ReferencingProperty) property).getReferencedDefinition() != null
							&& (((ReferencingProperty) property).getReferencedDefinition() instanceof ComplexDefinition)
							&& ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).getUrls() != null
							&& !((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).getUrls().isEmpty())
					{
						url = ((ComplexDefinition) ((ReferencingProperty) property).getReferencedDefinition()).getUrls().get(0).getExample();
					}

					formattedProperty.add(indent(String.format("\"%1$s\": \"%2$s\"", "@odata.id", url), depth + 1));

					if (propertyInfo.isArray())
					{
						brackets = "}]";
					}
					else
					{
						brackets = "}";
					}

					formattedProperty.add(indent(brackets, depth));
				}
			}
		}
		else if (propertyInfo instanceof PrimitiveProperty)
		{
			String value = ((PrimitiveProperty) propertyInfo).getTypes().get(0);

			// Non-numbers show the quoted format, or the type name when no format is set. For
			// example, type "string" with format "date-time" gives "\"date-time\"". Numbers and
			// integers show the minimum, or 0 when none is set.
			if (!value.equalsIgnoreCase("number") && !value.equalsIgnoreCase("integer"))
			{
				value = String.format("\"%1$s\"", ((PrimitiveProperty) propertyInfo).getFormat() != null ? ((PrimitiveProperty) propertyInfo).getFormat() : value);
			}
			else
			{
				// Count properties always show 1, whatever minimum they declare.
				if (name.endsWith("@odata.count"))
				{
					value = "1";
				}
				else
				{
					value = ((PrimitiveProperty) propertyInfo).getMinimum() != null ? ((PrimitiveProperty) propertyInfo).getMinimum().toString() : "0";
				}
			}

			if (propertyInfo.isArray())
			{
				// An array wraps its single example value, so an integer array without a minimum
				// shows "[ 0 ]".
				value = String.format("[ %1$s ]", value);
			}

			formattedProperty.add(indent(String.format("\"%1$s\": %2$s", name, value), depth));
		}
		else if (propertyInfo instanceof EnumProperty)
		{
			// The first enum key is the example value; with no enum items the value stays
			// "string". For writable keys On, Off on "PowerState", the lines are "PowerState":
			// "On" and an AllowableValues line listing "On", "Off".
			String value = "\"string\"";
			List<String> allowableValues = new ArrayList<String>();
			boolean firstValue = true;

			for (String key : ((EnumProperty) propertyInfo).getEnumItems().keySet())
			{
				if (firstValue)
				{
					value = String.format("\"%1$s\"", key);
					firstValue = false;
				}

				allowableValues.add(String.format("\"%1$s\"", key));
			}

			if (propertyInfo.isArray())
			{
				value = String.format("[ %1$s ]", value);
			}

			formattedProperty.add(indent(String.format("\"%1$s\": %2$s", name, value), depth));

			if (!propertyInfo.isReadonly())
			{
				formattedProperty.add(indent(String.format("\"%1$s@Redfish.AllowableValues\": [%2$s]", name, StringUtils.join(allowableValues, ", ")), depth));
			}

			// Enum values have no nested members, so this returns before reaching the shared
			// return below.
			return formattedProperty;
		}

		return formattedProperty;
	}

	protected List<String> formatGetRequest(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		// The request uses only the first URL; formatOperations has already made sure the URL list
		// is not empty.
		formattedContent.add(String.format("GET %1$s", definition.getUrls().get(0).getExample()));
		formattedContent.add("Content-Type: application/json");

		return formatAsCode(formattedContent);
	}

	/**
	 * The response body includes read-only properties, because the last argument is false, at
	 * depth 1 inside braces.
	 */
	protected List<String> formatGetResponse(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("{");

		for (Entry<String, Property> propertyEntry : definition.entrySet())
		{
			formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), false));
		}

		formattedContent.add("}");

		return formatAsCode(formattedContent);
	}

	protected List<String> formatPostRequest(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		// For a collection, the request body is built from the writable properties of the
		// definition referenced by its "Members" property, which must be a ReferencingProperty.
		if (definition.isCollectionDefinition())
		{
			// Collection

			ReferencingProperty membersProperty = (ReferencingProperty) definition.get("Members");
			ComplexDefinition membersDefinition = (ComplexDefinition) membersProperty.getReferencedDefinition();

			formattedContent.add(String.format("POST %1$s", definition.getUrls().get(0).getExample()));
			formattedContent.add("Content-Type: application/json");
			formattedContent.add("{");

			for (Entry<String, Property> propertyEntry : membersDefinition.entrySet())
			{
				formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
			}

			formattedContent.add("}");

			return formatAsCode(formattedContent);
		}

		// Any non-collection definition ends here.
		throw new NotImplementedException("The POST operation is only supported for Collections and Actions!");
	}

	protected List<String> formatPostResponse(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		if (definition.isCollectionDefinition())
		{
			// Collection

			ReferencingProperty membersProperty = (ReferencingProperty) definition.get("Members");
			ComplexDefinition membersDefinition = (ComplexDefinition) membersProperty.getReferencedDefinition();

			formattedContent.add("HTTP/1.1 201 Created");
			// Location uses the first URL example of the member definition, which must have at
			// least one URL.
			formattedContent.add(String.format("Location: http://{IP}:{PORT}%1$s", membersDefinition.getUrls().get(0).getExample()));

			return formatAsCode(formattedContent);
		}

		throw new NotImplementedException("The POST operation is only supported for Collections and Actions!");
	}

	protected List<String> formatPatchRequest(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		// Like a POST body, the PATCH body lists only writable properties, here of the definition
		// itself.
		formattedContent.add(String.format("PATCH %1$s", definition.getUrls().get(0).getExample()));
		formattedContent.add("Content-Type: application/json");
		formattedContent.add("{");

		for (Entry<String, Property> propertyEntry : definition.entrySet())
		{
			formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
		}

		formattedContent.add("}");

		return formatAsCode(formattedContent);
	}

	protected List<String> formatPatchResponse(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("HTTP/1.1 204 No Content");

		return formatAsCode(formattedContent);
	}

	protected List<String> formatDeleteRequest(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		// A DELETE request is a single line, with no headers and no body.
		formattedContent.add(String.format("DELETE %1$s", definition.getUrls().get(0).getExample()));

		return formatAsCode(formattedContent);
	}

	protected List<String> formatDeleteResponse(ComplexDefinition definition)
	{
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("HTTP/1.1 204 No Content");

		return formatAsCode(formattedContent);
	}

	/**
	 * Shared by every unsupported operation in formatOperations.
	 */
	protected List<String> formatMethodNotAllowdResponse()
	{
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("HTTP/1.1 405 Method Not Allowed");

		return formatAsCode(formattedContent);
	}

	/**
	 * Each depth level adds four getWhitespace units before the content, so depth 2 adds eight
	 * units and depth 0 leaves the content unchanged.
	 */
	protected String indent(String content, int depth)
	{
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < depth; i++)
		{
			result.append(getWhitespace());
			result.append(getWhitespace());
			result.append(getWhitespace());
			result.append(getWhitespace());
		}

		result.append(content);
		return result.toString();
	}

	/**
	 * Appended to lowercased definition names and to getMainFilename to form the keys in
	 * outputFiles.
	 */
	protected abstract String getFileExtension();

	protected abstract String getMainFilename();

	protected abstract String getWhitespace();

	/**
	 * Used both between lines and as the separator inside table-cell descriptions, where
	 * formatProperty strips it from the start and end.
	 */
	protected abstract String getLinebreak();

	protected abstract String escape(String text);

	/**
	 * The returned list replaces the file's content in outputFiles.
	 */
	protected abstract List<String> addNavigationMenu(List<String> content, List<String> navigationLinks);

	/**
	 * Called last, after the navigation menu has been added; the result replaces the content
	 * again.
	 */
	protected abstract List<String> formatAsDocument(List<String> content, String title);

	protected abstract String formatAsCaptionLvl0(String text);

	protected abstract String formatAsCaptionLvl1(String text);

	protected abstract String formatAsCaptionLvl2(String text);

	protected abstract String formatAsCaptionLvl3(String text);

	protected abstract String formatAsCaptionLvl4(String text);

	protected abstract String formatAsCaptionLvl5(String text);

	protected abstract List<String> formatAsUnorderedList(List<String> items);

	protected abstract List<String> formatAsOrderedList(List<String> items);

	protected abstract List<String> formatAsColumns(List<String> items, int columnCount);

	/**
	 * The first element passed in is the header row from formatAsTableHeader, and the rest are
	 * data rows.
	 */
	protected abstract List<String> formatAsTable(List<String> rows);

	protected abstract String formatAsTableHeader(String... cells);

	protected abstract String formatAsTableRow(String... cells);

	/**
	 * Used for rows whose effective state is Hidden, including closing rows of hidden objects.
	 */
	protected abstract String formatAsHiddenTableRow(String... cells);

	protected abstract String formatAsLocalLink(String text, String target);

	/**
	 * Receives a definition or namespace name; the file for that name is stored under its
	 * lowercased form plus getFileExtension.
	 */
	protected abstract String formatAsLocalLink(String text);

	protected abstract String formatAsExternalLink(String text, String url);

	protected abstract String formatAsExternalLink(String text);

	/**
	 * Wraps example HTTP requests, responses and JSON bodies; the lines come in unescaped.
	 */
	protected abstract List<String> formatAsCode(List<String> lines);

}
