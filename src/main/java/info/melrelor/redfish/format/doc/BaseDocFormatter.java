/*
 * Turns parsed Redfish namespaces into documentation pages. The output is a main page listing
 * referenced versions, schema links and endpoints, plus per-definition pages with a property
 * table, action sections and example HTTP exchanges for GET, POST, PATCH and DELETE. format drives
 * the run: it stores the namespaces, fills the inherited definitions queue, builds the main file
 * and then processes the queue, whose formatDefinition hook is overridden here. Two recursive
 * walkers do most of the work: formatProperty emits table rows and formatOperationsProperty emits
 * JSON-like example bodies. All concrete markup, such as captions, tables, links and code blocks,
 * comes from the abstract formatAs methods, so each subclass picks the document syntax.
 */
package info.melrelor.redfish.format.doc;

import info.melrelor.redfish.format.BaseFormatter;
import info.melrelor.redfish.format.IFormatter;
import info.melrelor.redfish.format.InvalidPropertyException;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;
import info.melrelor.redfish.parse.LiteralsParser;
import info.melrelor.redfish.parse.Response;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseDocFormatter extends BaseFormatter implements IFormatter {

	/**
	 * Lines of the main page, reassigned on each format call before it is registered as an output
	 * file.
	 */
	protected List<String> mainFile;
	/**
	 * Local links to the listed entity definitions with Error last, recomputed on each format call
	 * after the definitions queue is populated.
	 */
	protected List<String> navigationLinks;
	
	/**
	 * Supplies the API name, API version and referenced documents shown on the main page.
	 */
	protected LiteralsParser literalsParser;
	
	/**
	 * The mapper goes to the base formatter; the literals file path is handed to a new
	 * LiteralsParser.
	 */
	public BaseDocFormatter(Path literalsFile, ClassMapper mapper) {
		super(mapper);
		
		literalsParser = new LiteralsParser(literalsFile);
	}

	@Override
	public Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException {
		// Stored first because the inherited queue handling and the response formatting later read
		// the namespaces field.
		this.namespaces = namespaces;
		
		// Runs before the link and main-file steps, which only list entity definitions already
		// contained in the inherited definitions collection.
		populateDefinitionsQueue();
		navigationLinks = createNavigationLinks(this.namespaces);
		
		mainFile = formatMainFile(this.namespaces);
		// Title text, e.g. name "Foo API" and version "1.2" give "Foo API v1.2"; the main file
		// name is getMainFilename() plus getFileExtension().
		String apiName = String.format("%1$s v%2$s", literalsParser.getApiName(), literalsParser.getApiVersion());
		addOutputFile(mainFile, getMainFilename()+getFileExtension(), apiName);

		// Definition pages are produced after the main file; the returned map is the inherited
		// outputFiles collection.
		processDefinitionsQueue();

		return outputFiles;
	}
	
	/**
	 * Builds the main page in a fixed order: title, introduction with hard-coded ServiceRoot and
	 * Error links, referenced versions list, four-column schema links, then an endpoint table.
	 */
	protected List<String> formatMainFile(Map<SchemaName, Namespace> namespaces) {
		List<String> formatted = new ArrayList<String>();
		
		String apiName = String.format("%1$s v%2$s", literalsParser.getApiName(), literalsParser.getApiVersion());
		formatted.add(formatAsCaptionLvl0(this.escape(apiName)));
		formatted.add(String.format("This is the documentation of the %1$s.", apiName));
		formatted.add(getLinebreak());
		formatted.add(String.format("The entry point of this API (and any Redfish API) is the %1$s.", formatAsLocalLink("ServiceRoot")));
		formatted.add("One should start exploring at that Schema.");
		formatted.add(getLinebreak());
		formatted.add(getLinebreak());
		formatted.add("In case of an error, the API will respond with an HTTP status code as defined by the Redfish standard.");
		formatted.add(getLinebreak());
		formatted.add(String.format("In addition to that, an error description will be returned in the format described in the %1$s schema.", formatAsLocalLink("Error")));
		formatted.add(formatAsCaptionLvl1("Referenced Versions"));
		
		List<String> referenceItems = new ArrayList<String>();
		// Each referenced document becomes "name link", where the link text is its version and the
		// target its URL.
		for(LiteralsParser.ReferencedDocument refDoc : literalsParser.getReferencedDocuments()) {
			referenceItems.add(String.format("%1$s %2$s", refDoc.getName(), formatAsExternalLink(refDoc.getVersion(), refDoc.getUrl())));
		}
		formatted.addAll(formatAsUnorderedList(referenceItems));
		formatted.add("All other referred versions, such as JSON, ODATA and SSDP, are corresponding to the normative references of the Redfish Scalable Platforms Management API Specification of the version noted above.");

		formatted.add(formatAsCaptionLvl1("Schema Definitions"));
		// Rebuilt from the argument instead of reading navigationLinks, so the method does not
		// depend on format having set that field.
		List<String> definitionLinks = createNavigationLinks(namespaces);
		formatted.addAll(formatAsColumns(definitionLinks, 4));

		formatted.add(formatAsCaptionLvl1("Endpoint Definitions"));
		
		List<String> endpointTable = new ArrayList<String>();
		endpointTable.add(formatAsTableHeader("Resource", "URI"));
		for(Entry<SchemaName, Namespace> namespaceEntry : namespaces.entrySet()) {
			Namespace namespace = namespaceEntry.getValue();
			// A row needs a non-null namespace with an entity definition, no namespace version,
			// membership in the definitions collection and at least one URL. Hidden URLs are
			// dropped only from the joined cell, so a definition whose URLs are all hidden still
			// gets a row with an empty URI cell.
			if(namespace!=null && namespace.getEntityDefinition()!=null && namespace.getVersion()==null && definitions.contains(namespace.getEntityDefinition()) && !namespace.getEntityDefinition().getUrls().isEmpty()) {
				ComplexDefinition definition = namespace.getEntityDefinition();
				endpointTable.add(formatAsTableRow(formatAsLocalLink(definition.getName()), StringUtils.join(definition.getUrls().stream().filter(url -> !url.isHidden()).toArray(), getLinebreak())));
			}
		}
		// The header and rows are collected first and passed together so the subclass can wrap
		// them in its table markup.
		endpointTable = this.formatAsTable(endpointTable);
		formatted.addAll(endpointTable);
		
		return formatted;
	}
	
	/**
	 * Lists every unversioned, queued entity definition except Error; Error is excluded in the
	 * loop and appended at the end, so it appears exactly once and always last.
	 */
	protected List<String> createNavigationLinks(Map<SchemaName, Namespace> namespaces) {
		List<String> definitionLinks = new ArrayList<String>();
		for(Entry<SchemaName, Namespace> namespaceEntry : namespaces.entrySet()) {
			Namespace namespace = namespaceEntry.getValue();
			if(namespace!=null && namespace.getEntityDefinition()!=null && !"Error".equals(namespace.getEntityDefinition().getName()) && namespace.getVersion()==null && definitions.contains(namespace.getEntityDefinition())) {
				definitionLinks.add(formatAsLocalLink(namespace.getEntityDefinition().getName()));
			}
		}
		
		definitionLinks.add(formatAsLocalLink("Error"));
		
		return definitionLinks;
	}

	@Override
	protected List<String> formatDefinition(ComplexDefinition definition, String title) {
		List<String> formattedDefinition = new ArrayList<String>();

		formattedDefinition.add(formatAsCaptionLvl0(this.escape(title)));
		formattedDefinition.add(formatAsCaptionLvl1("Schema Definition"));

		String description = definition.getDescription();
		if(description!=null)
			formattedDefinition.add(description);
		
		List<ReferencingActionProperty> actionProperties = new ArrayList<ReferencingActionProperty>();
		List<String> propertiesDefinition = formatProperties(definition, actionProperties);
		
		formattedDefinition.addAll(propertiesDefinition);
		
		if(!actionProperties.isEmpty()) {
			List<String> actionsDefinition = formatActionProperties(actionProperties);
			formattedDefinition.addAll(actionsDefinition);
		}
		
		List<String> operationsDefinition = formatOperations(definition, actionProperties);
		formattedDefinition.addAll(operationsDefinition);

		return formattedDefinition;
	}
	
	protected List<String> formatProperties(ComplexDefinition definition, List<ReferencingActionProperty> actionProperties) {
		List<String> propertiesDefinition = new ArrayList<String>();
		
		propertiesDefinition.add(formatAsCaptionLvl2("Properties"));

		List<String> schemaTable = new ArrayList<String>();
		schemaTable.add(formatAsTableHeader("Property", "Type", "Nullable", "Required", "Permission", "Description"));
		for(Entry<String, Property> propertyEntry : definition.entrySet()) {
			if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
				schemaTable.addAll(formatProperty(propertyEntry.getValue(), 0, actionProperties, propertyEntry.getValue().getState(), false));
		}
		schemaTable = formatAsTable(schemaTable);
		propertiesDefinition.addAll(schemaTable);
		
		return propertiesDefinition;
	}
	
	/**
	 * The state is passed separately so recursive callers can hand in a state inherited from the
	 * parent rather than the property's own. The property's container must not be null, since its
	 * name is read unconditionally.
	 */
	protected boolean skipProperty(Property property, PropertyState state) {
		// Removed properties never produce rows, request or response lines, or collected actions.
		if(state.equals(PropertyState.REMOVED)) {
			return true;
		}

		IPropertyContainer container = property.getContainer();
		String containerName = container.getName();
		String propertyName = property.getName();
		// Drops OData bookkeeping properties from the Error schema and the Oem property under
		// @Message.ExtendedInfo.
		if(containerName.equals("Error") && propertyName.startsWith("@odata.")) {
			return true;
		}
		if(containerName.equals("@Message.ExtendedInfo") && propertyName.equals("Oem")) {
			return true;
		}
		// An action whose URL the URI filter removed is gone with it.
		if(property instanceof ReferencingActionProperty && ((ReferencingActionProperty)property).getUrl()==null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns one table row for the property and, for a non-empty complex property, the rows of
	 * its nested properties at depth+1 followed by a closing row. Actions met at any depth are
	 * added to actionProperties when that list is non-null.
	 */
	protected List<String> formatProperty(Property property, int depth, List<ReferencingActionProperty> actionProperties, PropertyState state, boolean skipOdataCount) {
		List<String> formattedProperty = new ArrayList<String>();
		// Only action parameter tables pass true, which hides @odata.count parameters there.
		if(property.getName().endsWith("@odata.count") && skipOdataCount) {
			return formattedProperty;
		}
		
		// Every caller checks skipProperty first, so collected actions always have a non-null URL
		// when formatActionRequest later reads it.
		if(actionProperties!=null && (property instanceof ReferencingActionProperty)) {
			actionProperties.add((ReferencingActionProperty)property);
		}
		
		// Cells are filled from the resolved property info, not from the property itself; a
		// ReferencingProperty reaching this point is rejected below.
		Property propertyInfo = property.getPropertyInfo();
		// Six cells, matching the six header columns.
		String[] cells = new String[6];
		
		String name = this.escape(propertyInfo.getName());
		// Name suffixes show the shape, e.g. a non-empty complex array "Status [ {" is later
		// closed by "} ]", and an empty complex object becomes "Oem { }".
		if(propertyInfo instanceof ComplexProperty) { 
			if(((ComplexProperty)propertyInfo).isEmpty()) {
				if(propertyInfo.isArray()) {
					name += " [ { } ]";
				}
				else {
					name += " { }";
				}
			}
			else {
				if(propertyInfo.isArray()) {
					name += " [ {";
				}
				else {
					name += " {";
				}
			}
		}
		else {
			if(propertyInfo.isArray())
				name += " [ ]";
		}
		cells[0] = indent(name, depth);
		
		String type = "";
		// Examples: a primitive keeps its OData type name, an enum is shown as String, and an
		// entity reference to Chassis becomes "Reference(<link to Chassis>)". Arrays then wrap the
		// type, e.g. "Array[String]".
		if(propertyInfo instanceof PrimitiveProperty) {
			type = ((PrimitiveProperty)propertyInfo).getType().getName();
		}
		else if(propertyInfo instanceof EnumProperty) {
			type = OdataType.STRING.getName();
		}
		else if(propertyInfo instanceof ComplexProperty) {
			if(((ComplexProperty) propertyInfo).isReferenceProperty()) {
				if(((ComplexProperty) propertyInfo).isEntityReferenceProperty()) {
					ComplexDefinition referencedDefinition = ((ComplexProperty) propertyInfo).getReferencedEntityDefinition();
					type = "Reference(" + formatAsLocalLink(escape(referencedDefinition.getName())) + ")";
				}
				else {
					type = "Reference";
				}
			}
			else {
				type = "Object";
			}
		}
		else if(propertyInfo instanceof ReferencingProperty) {
			throw new InvalidPropertyException("No Property with type ReferencingProperty should occur here, because it is the calculated property info!", propertyInfo);
		}
		
		if(propertyInfo.isArray()) {
			type = "Array[" + type + "]";
		}
		cells[1] = type;
		
		cells[2] = propertyInfo.isNullable()?"Yes":"";
		
		// The Required cell lists GET when required and POST when required on create, e.g.
		// "GET,POST"; it is empty when neither applies.
		List<String> required = new ArrayList<String>(2);
		if(propertyInfo.isRequired()) {
			required.add("GET");
		}
		if(propertyInfo.isRequiredOnCreate()) {
			required.add("POST");
		}
		cells[3] = String.join(",", required);
		
		boolean readonly = propertyInfo.isReadonly();
		// Members of a definition that supports POST are shown read-write even when marked
		// read-only, because clients add members by posting to the collection.
		if("Members".equals(propertyInfo.getName()) && (propertyInfo.getContainer() instanceof ComplexDefinition)) {
			// Exception for members
			ComplexDefinition collectionDefinition = (ComplexDefinition)propertyInfo.getContainer();
			List<Operation> operations = collectionDefinition.getOperations();
			if(operations.contains(Operation.POST)) {
				readonly = false;
			}
		}
		cells[4] = readonly?"read-only":"read-write";
		
		// Falls back to the long description; a missing text becomes an empty string before the
		// extras are appended.
		String description = propertyInfo.getDescription()!=null ? propertyInfo.getDescription() : propertyInfo.getLongDescription();
		description = (description!=null) ? this.escape(description) : "";
		// Each constraint is prefixed with getLinebreak(); e.g. units "W" and minimum 0 yield
		// "desc" + linebreak + "Unit: W" + linebreak + "Minimum: 0".
		if(propertyInfo instanceof PrimitiveProperty) {
			if(((PrimitiveProperty)propertyInfo).getUnits()!=null)
				description += getLinebreak() + String.format("%1$s: %2$s", "Unit", this.escape(((PrimitiveProperty)propertyInfo).getUnits()));
			if(((PrimitiveProperty)propertyInfo).getMinimum()!=null)
				description += getLinebreak() + String.format("%1$s: %2$d", "Minimum", ((PrimitiveProperty)propertyInfo).getMinimum());
			if(((PrimitiveProperty)propertyInfo).getMaximum()!=null)
				description += getLinebreak() + String.format("%1$s: %2$d", "Maximum", ((PrimitiveProperty)propertyInfo).getMaximum());
			if(((PrimitiveProperty)propertyInfo).getFormat()!=null)
				description += getLinebreak() + String.format("%1$s: %2$s", "Format", this.escape(((PrimitiveProperty)propertyInfo).getFormat()));
			if(((PrimitiveProperty)propertyInfo).getPattern()!=null)
				description += getLinebreak() + String.format("%1$s: %2$s", "Pattern", this.escape(((PrimitiveProperty)propertyInfo).getPattern()));
		}
		else if(propertyInfo instanceof EnumProperty) {
			// Enum values come from the filtered items, each as "Value: description" when a
			// description exists, rendered as an unordered list joined with the platform line
			// separator.
			description += getLinebreak();
			description += "Possible Values:";
			
			List<String> enumValues = new ArrayList<String>();
			for(Entry<String, EnumDescription> enumEntry : ((EnumProperty) propertyInfo).getFilteredEnumItems().entrySet()) {
				String enumValue = this.escape(enumEntry.getKey());
				String enumDescr = (enumEntry.getValue().getDescription()!=null) ? enumEntry.getValue().getDescription() : enumEntry.getValue().getLongDescription();
				if(enumDescr!=null)
					enumValue += this.escape(String.format(": %1$s", enumDescr));
				enumValues.add(enumValue);
			}
			
			description += String.join(System.getProperty("line.separator"), formatAsUnorderedList(enumValues));
		}
		
		// Removes the single leading linebreak left when the description was empty, e.g. no
		// description and units "W" gives "Unit: W" rather than a cell starting with a break.
		description = StringUtils.removeStart(description, getLinebreak());
		description = StringUtils.removeEnd(description, getLinebreak());
		cells[5] = description;
		
		// Hidden properties use the subclass's hidden row format; nested and closing rows below
		// follow the same state.
		formattedProperty.add(state.equals(PropertyState.HIDDEN) ? formatAsHiddenTableRow(cells) : formatAsTableRow(cells));
		
		if(propertyInfo instanceof ComplexProperty && !((ComplexProperty)propertyInfo).isEmpty()) {
			for(Entry<String, Property> propertyEntry : ((ComplexProperty)propertyInfo).entrySet()) {
				Property nestedProperty = propertyEntry.getValue();
				PropertyState nestedPropertyState = nestedProperty.getState();
				// The state declared later in PropertyState order wins, so a parent's state
				// carries down to children whose own state is declared earlier.
				nestedPropertyState = (nestedPropertyState.ordinal()<state.ordinal()) ? state : nestedPropertyState;
				
				if(!skipProperty(propertyEntry.getValue(), nestedPropertyState))
					formattedProperty.addAll(formatProperty(propertyEntry.getValue(), depth+1, actionProperties, nestedPropertyState, skipOdataCount));
			}
			// The closing row mirrors the opener, "}" or "} ]", indented to the parent's depth
			// with the other cells empty.
			String closer = "}";
			if(propertyInfo.isArray()) {
				closer += " ]";
			}
			formattedProperty.add(state.equals(PropertyState.HIDDEN)
					? formatAsHiddenTableRow(indent(closer, depth), "", "", "", "", "")
					: formatAsTableRow(indent(closer, depth), "", "", "", "", ""));
		}
		
		return formattedProperty;
	}
	
	/**
	 * For each collected action, in collection order, writes a caption with the action name, a
	 * parameter table or a no-parameters note, an example request and an example response.
	 */
	protected List<String> formatActionProperties(List<ReferencingActionProperty> actionProperties) {
		List<String> actionsDefinition = new ArrayList<String>();

		actionsDefinition.add(formatAsCaptionLvl1("Actions"));
		for(ReferencingActionProperty actionProperty : actionProperties) {
			actionsDefinition.add(formatAsCaptionLvl2(actionProperty.getName()));
			actionsDefinition.add(formatAsCaptionLvl3("Parameters"));

			if(!actionProperty.isEmpty()) {
				List<String> actionTable = new ArrayList<String>();
				actionTable.add(formatAsTableHeader("Property", "Type", "Nullable", "Required", "Permission", "Description"));
				for(Entry<String, Property> propertyEntry : actionProperty.entrySet()) {
					if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
						actionTable.addAll(formatProperty(propertyEntry.getValue(), 0, null, propertyEntry.getValue().getState(), true));
				}
				actionTable = formatAsTable(actionTable);
				actionsDefinition.addAll(actionTable);
			}
			else {
				actionsDefinition.add("This action has no parameters.");
			}
			
			actionsDefinition.add(formatAsCaptionLvl3("Request"));
			actionsDefinition.addAll(formatActionRequest(actionProperty));

			actionsDefinition.add(formatAsCaptionLvl3("Response"));
			actionsDefinition.addAll(formatActionResponse(actionProperty));
		}
		
		return actionsDefinition;
	}
	
	/**
	 * Builds a POST to the action's example URL whose body lists only writable parameters, each
	 * line ending in a comma.
	 */
	protected List<String> formatActionRequest(ReferencingActionProperty actionProperty) {
		List<String> formattedContent = new ArrayList<String>();
		
		formattedContent.add(String.format("POST %1$s", actionProperty.getUrl().getExample()));
		formattedContent.add("Content-Type: application/json");
		formattedContent.add("{");
		for(Entry<String, Property> propertyEntry : actionProperty.entrySet()) {
			if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
				formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
		}
		// The list always holds the request lines, so this runs every time; it strips the comma
		// from the last body line, e.g. "  \"ResetType\": \"On\"," loses its comma. With no
		// parameters the last line is "{" and nothing changes.
		if(!formattedContent.isEmpty()) {
			formattedContent.add(StringUtils.removeEnd(formattedContent.remove(formattedContent.size()-1), ","));
		}
		formattedContent.add("}");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	/**
	 * Renders the stored response, if any, as status line, headers and body in a code block;
	 * without a response the code block is empty.
	 */
	protected List<String> formatActionResponse(ReferencingActionProperty actionProperty) {
		List<String> formattedContent = new ArrayList<String>();
		
		Response response = actionProperty.getResponse();
		if(response!=null) {
			formattedContent.add(String.format("HTTP/1.1 %1$s", response.getStatus()));

			if(response.getHeaders()!=null) {
				for(Entry<String, String> headerEntry : response.getHeaders().entrySet()) {
					String value = headerEntry.getValue();
					if("Location".equalsIgnoreCase(headerEntry.getKey())) {
						String definitionName = StringUtils.substringBetween(actionProperty.getName(), "#", ".");
						String actionName = StringUtils.substringAfterLast(actionProperty.getName(), ".");
						
						if(mapper.isReturnValueDefined(definitionName, actionName)) {
							value = mapper.mapReturnValue(definitionName, actionName, false);
							value = cleanName(value);
						}

						SchemaName schemaName = new SchemaName(value);
						if(namespaces.containsKey(schemaName)) {
							ComplexDefinition entityDefinition = namespaces.get(schemaName).getEntityDefinition();
							if(entityDefinition!=null && entityDefinition.getUrls()!=null && !entityDefinition.getUrls().isEmpty()) {
								value = String.format("http://{IP}:{PORT}%1$s", entityDefinition.getUrls().get(0).getExample());
							}
						}
					}
					formattedContent.add(String.format("%1$s: %2$s", headerEntry.getKey(), value));
				}
			}
			
			if(response.getBody()!=null) {
				formattedContent.add(response.getBody());
			}
		}
		
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	/**
	 * Without operations it only prints a warning and returns an empty list. The Error schema gets
	 * no captions and no request, only a GET response when GET is listed. Every other definition
	 * gets GET, POST, PATCH and DELETE sections, each with request and response or the 405
	 * example.
	 */
	protected List<String> formatOperations(ComplexDefinition definition, List<ReferencingActionProperty> actionProperties) {
		List<String> operationsDefinition = new ArrayList<String>();
		
		List<Operation> operations = definition.getOperations();
		if(operations==null || operations.isEmpty()) {
			System.out.println(String.format("Warning: No operations are defined for the definition '%1$s'.", definition.getName()));
		}
		else {
			if(!definition.getName().equals("Error")) {
				operationsDefinition.add(formatAsCaptionLvl1("Operations"));
				operationsDefinition.add(formatAsCaptionLvl2("GET"));
			}
			if(operations.contains(Operation.GET)) {
				if(!definition.getName().equals("Error")) {
					operationsDefinition.add(formatAsCaptionLvl3("Request"));
					operationsDefinition.addAll(formatGetRequest(definition));
				}
				operationsDefinition.add(formatAsCaptionLvl3("Response"));
				operationsDefinition.addAll(formatGetResponse(definition));
			}
			else {
				// Also reached for Error when it lacks GET, in which case the text appears without
				// a GET caption.
				operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
				operationsDefinition.add(getLinebreak());
				operationsDefinition.add(getLinebreak());
				operationsDefinition.addAll(formatMethodNotAllowdResponse());
			}
			
			if(!definition.getName().equals("Error")) {
				operationsDefinition.add(formatAsCaptionLvl2("POST"));
				if(operations.contains(Operation.POST)) {
					operationsDefinition.add(formatAsCaptionLvl3("Request"));
					// Throws NotImplementedException for a non-collection definition that lists
					// POST, which aborts the whole definition page.
					operationsDefinition.addAll(formatPostRequest(definition));
					operationsDefinition.add(formatAsCaptionLvl3("Response"));
					operationsDefinition.addAll(formatPostResponse(definition));
				}
				else {
					operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
					operationsDefinition.add(getLinebreak());
					operationsDefinition.add(getLinebreak());
					operationsDefinition.addAll(formatMethodNotAllowdResponse());
				}
				
				operationsDefinition.add(formatAsCaptionLvl2("PATCH"));
				if(operations.contains(Operation.PATCH)) {
					operationsDefinition.add(formatAsCaptionLvl3("Request"));
					operationsDefinition.addAll(formatPatchRequest(definition));
					operationsDefinition.add(formatAsCaptionLvl3("Response"));
					operationsDefinition.addAll(formatPatchResponse(definition));
				}
				else {
					operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
					operationsDefinition.add(getLinebreak());
					operationsDefinition.add(getLinebreak());
					operationsDefinition.addAll(formatMethodNotAllowdResponse());
				}

				operationsDefinition.add(formatAsCaptionLvl2("DELETE"));
				if(operations.contains(Operation.DELETE)) {
					operationsDefinition.add(formatAsCaptionLvl3("Request"));
					operationsDefinition.addAll(formatDeleteRequest(definition));
					operationsDefinition.add(formatAsCaptionLvl3("Response"));
					operationsDefinition.addAll(formatDeleteResponse(definition));
				}
				else {
					operationsDefinition.add("This operation is not supported on this resource and will result in the following response:");
					operationsDefinition.add(getLinebreak());
					operationsDefinition.add(getLinebreak());
					operationsDefinition.addAll(formatMethodNotAllowdResponse());
				}
			}
		}
		
		return operationsDefinition;
	}
	
	/**
	 * Emits JSON-like lines at the given indent depth, each ending in a comma that callers strip
	 * from the last line. With onlyWriteableProperties set, read-only properties, navigation
	 * links, Actions, Links and empty complex properties produce nothing, so request bodies show
	 * only settable fields.
	 */
	protected List<String> formatOperationsProperty(Property property, int depth, PropertyState state, boolean onlyWriteableProperties) {
		List<String> formattedProperty = new ArrayList<String>();
		Property propertyInfo = property.getPropertyInfo();
		
		if(onlyWriteableProperties) {
			// Skip readonly properties, navigation links, actions, links and empty complex properties
			if(propertyInfo.isReadonly()) {
				return formattedProperty;
			}
			if(propertyInfo.getName().endsWith("@odata.navigationLink")) {
				return formattedProperty;
			}
			if(propertyInfo.getName().equals("Actions")) {
				return formattedProperty;
			}
			if(propertyInfo.getName().equals("Links")) {
				return formattedProperty;
			}
			if(propertyInfo instanceof ComplexProperty) {
				if(((ComplexProperty)propertyInfo).isEmpty())
					return formattedProperty;
			}
		}
		
		String name = this.escape(propertyInfo.getName());
		// The value is the containing definition's first example URL, or the placeholder "URL"
		// when the container is not a definition or has no URLs.
		if(propertyInfo.getName().equalsIgnoreCase("@odata.id")) {
			String value = "URL";
			if(property.getContainer()!=null && property.getContainer() instanceof ComplexDefinition) {
				if(!((ComplexDefinition)property.getContainer()).getUrls().isEmpty()) {
					value = ((ComplexDefinition)property.getContainer()).getUrls().get(0).getExample();
				}
			}
			formattedProperty.add(indent(String.format("\"%1$s\": \"%2$s\",", name, value), depth));
		}
		else if(propertyInfo instanceof ComplexProperty) {
			// An empty complex property is a single line such as "\"Oem\": { },".
			if(((ComplexProperty)propertyInfo).isEmpty()) {
				String brackets = propertyInfo.isArray() ? "[{ }]" : "{ }";
				formattedProperty.add(indent(String.format("\"%1$s\": %2$s,", name, brackets), depth));
			}
			else {
				String brackets = propertyInfo.isArray() ? "[{" : "{";
				formattedProperty.add(indent(String.format("\"%1$s\": %2$s", name, brackets), depth));
				
				// Non-reference objects recurse into their members; reference objects collapse to
				// a single @odata.id line in the else branch.
				if(!((ComplexProperty)propertyInfo).isReferenceProperty()) {
					List<String> formattedNestedProperties = new ArrayList<String>();
					for(Entry<String, Property> propertyEntry : ((ComplexProperty)propertyInfo).entrySet()) {
						Property nestedProperty = propertyEntry.getValue();
						PropertyState nestedPropertyState = nestedProperty.getState();
						nestedPropertyState = (nestedPropertyState.ordinal()<state.ordinal()) ? state : nestedPropertyState;

						if((property instanceof ReferencingActionProperty) && nestedProperty.getName().equals("target")) {
							formattedNestedProperties.add(indent(String.format("\"target\": \"%1$s\",", ((ReferencingProperty)property).getUrl().getExample()), depth+1));
							
							for(Entry<String, Property> paramPropertyEntry : ((ReferencingActionProperty)property).entrySet()) {
								Property paramPropertyInfo = paramPropertyEntry.getValue().getPropertyInfo();
								if(paramPropertyInfo instanceof EnumProperty) {
									List<String> allowableValues = new ArrayList<String>();
									for(String key : ((EnumProperty)paramPropertyInfo).getFilteredEnumItems().keySet()) {
										allowableValues.add(String.format("\"%1$s\"", key));
									}
									formattedNestedProperties.add(indent(String.format("\"%1$s@Redfish.AllowableValues\": [%2$s],", paramPropertyEntry.getKey(), StringUtils.join(allowableValues, ", ")), depth+1));
								}
							}
						}
						else if(!skipProperty(nestedProperty, nestedPropertyState))
							formattedNestedProperties.addAll(formatOperationsProperty(nestedProperty, depth+1, nestedPropertyState, onlyWriteableProperties));
					}
					// Strips the comma from the last nested line and closes with "}," or "}],". If
					// every member was filtered out, the opening line is removed as well, so the
					// property disappears entirely, e.g. from a PATCH body whose nested fields are
					// all read-only.
					if(!formattedNestedProperties.isEmpty()) {
						formattedNestedProperties.add(StringUtils.removeEnd(formattedNestedProperties.remove(formattedNestedProperties.size()-1), ","));
						formattedProperty.addAll(formattedNestedProperties);
						
						brackets = propertyInfo.isArray() ? "}]," : "},";
						formattedProperty.add(indent(brackets, depth));
					}
					else {
						formattedProperty.remove(formattedProperty.size()-1);
					}
				}
				else {
					// The URL comes from the property's own URL, else the referenced definition's
					// first example URL, else the placeholder "uri". The @odata.id line has no
					// trailing comma because it is the only member.
					String url = "uri";
					if(((ReferencingProperty)property).getUrl()!=null) {
						url = ((ReferencingProperty)property).getUrl().getExample();
					}
					else if(((ReferencingProperty)property).getReferencedDefinition()!=null
							&& ((ReferencingProperty)property).getReferencedDefinition() instanceof ComplexDefinition
							&& ((ComplexDefinition)((ReferencingProperty)property).getReferencedDefinition()).getUrls()!=null
							&& !((ComplexDefinition)((ReferencingProperty)property).getReferencedDefinition()).getUrls().isEmpty()) {
						url = ((ComplexDefinition)((ReferencingProperty)property).getReferencedDefinition()).getUrls().get(0).getExample();
					}
					formattedProperty.add(indent(String.format("\"%1$s\": \"%2$s\"", "@odata.id", url), depth+1));
					
					brackets = propertyInfo.isArray() ? "}]," : "},";
					formattedProperty.add(indent(brackets, depth));
				}
			}
		}
		else if(propertyInfo instanceof PrimitiveProperty) {
			OdataType redfishType = ((PrimitiveProperty)propertyInfo).getType();
			
			// Placeholder precedence is format, then minimum, then 1 for @odata.count, then false,
			// "String" or an all-zero GUID by type, and otherwise 0. For example, a string with
			// format "uri" yields "\"uri\"", and an integer with minimum 5 yields 5.
			String value = "0";
			if(((PrimitiveProperty)propertyInfo).getFormat()!=null) {
				value = String.format("\"%1$s\"", ((PrimitiveProperty)propertyInfo).getFormat());
			}
			else if(((PrimitiveProperty)propertyInfo).getMinimum()!=null) {
				value = ((PrimitiveProperty)propertyInfo).getMinimum().toString();
			}
			else if(name.endsWith("@odata.count")) {
				value = "1";
			}
			else if(OdataType.BOOLEAN.equals(redfishType)) {
				value = "false";
			}
			else if(OdataType.STRING.equals(redfishType)) {
				value = "\"String\"";
			}
			else if(OdataType.GUID.equals(redfishType)) {
				value = "\"00000000-0000-0000-0000-000000000000\"";
			}
			
			// Arrays wrap the placeholder once, e.g. "[ \"String\" ]".
			if(propertyInfo.isArray())
				value = String.format("[ %1$s ]", value);
			formattedProperty.add(indent(String.format("\"%1$s\": %2$s,", name, value), depth));
		}
		else if(propertyInfo instanceof EnumProperty) {
			String value = "\"String\"";
			
			// Uses only the first filtered key as the example, or "String" when no keys exist.
			for(Iterator<String> iterator = ((EnumProperty)propertyInfo).getFilteredEnumItems().keySet().iterator(); iterator.hasNext(); ) {
				String key = iterator.next();
				
				value = String.format("\"%1$s\"", key);
				break;
			}
			
			if(propertyInfo.isArray())
				value = String.format("[ %1$s ]", value);
			formattedProperty.add(indent(String.format("\"%1$s\": %2$s,", name, value), depth));
			
			// Allowable values are listed only for writable enums in full bodies, e.g. keys On and
			// Off give "[\"On\", \"Off\"]".
			if(!propertyInfo.isReadonly() && !onlyWriteableProperties) {
				formattedProperty.add(indent(String.format("\"%1$s@Redfish.AllowableValues\": [\"%2$s\"],", name, StringUtils.join(((EnumProperty)propertyInfo).getFilteredEnumItems().keySet(), "\", \"")), depth));
			}
		}
		
		return formattedProperty;
	}
	
	/**
	 * Uses the first example URL, or "*" when the definition has none.
	 */
	protected List<String> formatGetRequest(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		String url = "*";
		if(definition.getUrls()!=null && !definition.getUrls().isEmpty())
			url = definition.getUrls().get(0).getExample();
		
		formattedContent.add(String.format("GET %1$s", url));
		formattedContent.add("Content-Type: application/json");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	/**
	 * Shows every non-skipped property, read-only ones included, since onlyWriteableProperties is
	 * false. The list holds at least "{" when the comma is stripped, so the remove never fails.
	 */
	protected List<String> formatGetResponse(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("{");
		for(Entry<String, Property> propertyEntry : definition.entrySet()) {
			if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
				formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), false));
		}
		if(!formattedContent.isEmpty()) {
			formattedContent.add(StringUtils.removeEnd(formattedContent.remove(formattedContent.size()-1), ","));
		}
		formattedContent.add("}");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	/**
	 * Only collections are supported. Members must be a ReferencingProperty whose referenced
	 * definition is a ComplexDefinition, and the body shows that member type's writable
	 * properties.
	 */
	protected List<String> formatPostRequest(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		if(definition.isCollectionDefinition()) {
			ReferencingProperty membersProperty = (ReferencingProperty) definition.get("Members");
			ComplexDefinition membersDefinition = (ComplexDefinition) membersProperty.getReferencedDefinition();
			
			String url = "*";
			if(definition.getUrls()!=null && !definition.getUrls().isEmpty())
				url = definition.getUrls().get(0).getExample();
			
			formattedContent.add(String.format("POST %1$s", url));
			formattedContent.add("Content-Type: application/json");
			formattedContent.add("{");
			for(Entry<String, Property> propertyEntry : membersDefinition.entrySet()) {
				if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
					formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
			}
			if(!formattedContent.isEmpty()) {
				formattedContent.add(StringUtils.removeEnd(formattedContent.remove(formattedContent.size()-1), ","));
			}
			formattedContent.add("}");
			formattedContent = formatAsCode(formattedContent);
		}
		else {
			throw new NotImplementedException("The POST operation is only supported for Collections and Actions!");
		}
		
		return formattedContent;
	}
	
	protected List<String> formatPostResponse(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		if(definition.isCollectionDefinition()) {
			ReferencingProperty membersProperty = (ReferencingProperty) definition.get("Members");
			ComplexDefinition membersDefinition = (ComplexDefinition) membersProperty.getReferencedDefinition();
			
			formattedContent.add("HTTP/1.1 201 Created");
			formattedContent.add(String.format("Location: http://{IP}:{PORT}%1$s", membersDefinition.getUrls().get(0).getExample()));
			formattedContent = formatAsCode(formattedContent);
		}
		else {
			throw new NotImplementedException("The POST operation is only supported for Collections and Actions!");
		}
		
		return formattedContent;
	}
	
	/**
	 * Same shape as the collection POST, but the body lists the definition's own writable
	 * properties.
	 */
	protected List<String> formatPatchRequest(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		String url = "*";
		if(definition.getUrls()!=null && !definition.getUrls().isEmpty())
			url = definition.getUrls().get(0).getExample();
		
		formattedContent.add(String.format("PATCH %1$s", url));
		formattedContent.add("Content-Type: application/json");
		formattedContent.add("{");
		for(Entry<String, Property> propertyEntry : definition.entrySet()) {
			if(!skipProperty(propertyEntry.getValue(), propertyEntry.getValue().getState()))
				formattedContent.addAll(formatOperationsProperty(propertyEntry.getValue(), 1, propertyEntry.getValue().getState(), true));
		}
		if(!formattedContent.isEmpty()) {
			formattedContent.add(StringUtils.removeEnd(formattedContent.remove(formattedContent.size()-1), ","));
		}
		formattedContent.add("}");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	protected List<String> formatPatchResponse(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("HTTP/1.1 204 No Content");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	protected List<String> formatDeleteRequest(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		String url = "*";
		if(definition.getUrls()!=null && !definition.getUrls().isEmpty())
			url = definition.getUrls().get(0).getExample();
		
		formattedContent.add(String.format("DELETE %1$s", url));
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	protected List<String> formatDeleteResponse(ComplexDefinition definition) {
		List<String> formattedContent = new ArrayList<String>();

		formattedContent.add("HTTP/1.1 204 No Content");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	/**
	 * Shared 405 example used for every unsupported operation section.
	 */
	protected List<String> formatMethodNotAllowdResponse() {
		List<String> formattedContent = new ArrayList<String>();
		
		formattedContent.add("HTTP/1.1 405 Method Not Allowed");
		formattedContent = formatAsCode(formattedContent);
		
		return formattedContent;
	}
	
	
	/**
	 * Syntax hooks implemented by each concrete document format; this class only decides the order
	 * and content of what they render.
	 */
	protected abstract List<String> addNavigationMenu(List<String> content, List<String> links);
	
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
	 * Receives the header row followed by all data rows, as built by formatAsTableHeader and
	 * formatAsTableRow.
	 */
	protected abstract List<String> formatAsTable(List<String> rows);
	protected abstract String formatAsTableHeader(String... headers);
	protected abstract String formatAsTableRow(String... cells);
	protected abstract String formatAsHiddenTableRow(String... cells);
	
	protected abstract String formatAsLocalLink(String text, String target);
	protected abstract String formatAsLocalLink(String target);
	protected abstract String formatAsExternalLink(String text, String url);
	protected abstract String formatAsExternalLink(String url);
	
	/**
	 * Wraps example request and response lines in the format's code markup.
	 */
	protected abstract List<String> formatAsCode(List<String> lines);
	
	/**
	 * Base name of the main page; format appends getFileExtension() to it.
	 */
	protected abstract String getMainFilename();
}
