/*
 * Finds per-property settings in a JSON filter file. It builds a key path from the property up to
 * its root definition and walks that path through the parsed JSON object. The first non-object
 * value met on the path is the property's filter. lookupPropertyState turns that filter into a
 * PropertyState, VISIBLE by default, and lookupPropertyAllowedValues reads it as an array of
 * allowed enum values.
 */
package info.melrelor.redfish.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FilterParser extends JsonFileParser {
	
	public FilterParser(Path filterFile) {
		super(filterFile);
	}
	
	public FilterParser(Path filterFile,final JsonParser jsonParser) {
		super(filterFile, jsonParser);
	}
	
	
	/**
	 * Returns null when there is no data, when a key on the path is missing, or when the path ends
	 * on an object. Example: property Speed inside complex property Fan of non-OEM definition
	 * Chassis gives the path <namespace name> / Chassis / Fan / Speed.
	 */
	protected JsonElement lookupPropertyFilter(Property property) {
		// No filter data available
		if(this.data == null || this.data.size() == 0) {
			return null;
		}
		
		Deque<String> chain = new LinkedList<>();
		
		chain.addFirst(StringUtils.substringBefore(property.getName(), "@"));	//Remove @odata annotation suffix
		
		// Find root Complex
		IPropertyContainer container = property.getContainer();
		// Every step prepends, so the finished deque reads from the outermost key down to the
		// property.
		do {
			if(container instanceof ComplexProperty) {
				chain.addFirst(container.getName());
				container = ((ComplexProperty)container).getContainer();
			}
			else if(container instanceof ReferencingActionProperty) {
				String actionPropertyName = container.getName();
				chain.addFirst(actionPropertyName);
				chain.addFirst("Actions");
				// The text between # and the first dot becomes the top key; for example,
				// #ComputerSystem.Reset gives ComputerSystem / Actions / #ComputerSystem.Reset /
				// <property>.
				chain.addFirst(StringUtils.substringBetween(actionPropertyName, "#", "."));
				break;
			}
			else {
				Namespace namespace = ((ComplexDefinition)container).getNamespace();
				
				if(namespace.isOem()) {	// OEM properties have additional "Oem" object and a hardcoded oem name
					if(property.getName().equals("Links") || property.getName().equals("Actions")) {
						// Links and Actions are special cases, they are direct children of the root object and not of the Oem object, even for vendor namespaces
						chain.addFirst(container.getName());
						chain.addFirst(namespace.getName());
					}
					else {
						chain.addFirst("EID_47597");
						chain.addFirst("Oem");
						chain.addFirst(container.getName());
						// The OEM path starts with the part of the namespace name after its last
						// underscore, followed by the definition name, then Oem and a fixed key,
						// and then the property's own keys.
						chain.addFirst(StringUtils.substringAfterLast(namespace.getName(), "_"));
					}
				}
				else {	// Configuration properties do not, only OEM properties
					// An action property that sits directly on a definition skips the definition
					// name, so its path is only the namespace name followed by the property name.
					if(!(property instanceof ReferencingActionProperty)) {
						chain.addFirst(container.getName());
					}
					chain.addFirst(namespace.getName());
				}
				break;
			}
		} while(container != null);
		
		// Look up filter in chain
		JsonObject containerObj = this.data;
		// Walks key by key; a primitive or array value ends the lookup early, even when keys
		// remain.
		for(String containerName : chain) {
			JsonElement element = containerObj.get(containerName);
			if(element == null) {
				break;
			}
			
			if(!element.isJsonObject()) {
				return element;
			}
			containerObj = element.getAsJsonObject();
		}
		return null;
	}
	
	/**
	 * No filter, or a value that is not primitive, gives VISIBLE; a primitive value goes through
	 * PropertyState.valueOfOrDefault.
	 */
	public PropertyState lookupPropertyState(Property property) {
		JsonElement filterElement = this.lookupPropertyFilter(property);
		return this.getElementState(filterElement);
	}
	
	/**
	 * Returns null when the filter is absent or is not an array. Non-primitive array entries are
	 * dropped, so an array of only objects gives an empty list rather than null.
	 */
	public List<String> lookupPropertyAllowedValues(EnumProperty property) {
		JsonElement filterElement = this.lookupPropertyFilter(property);
		
		if (filterElement != null && filterElement.isJsonArray()) {
			List<String> allowedValues = new ArrayList<>();
			
			for (JsonElement allowedElement : filterElement.getAsJsonArray()) {
				if (allowedElement.isJsonPrimitive()) {
					allowedValues.add(allowedElement.getAsString());
				}
			}
			
			return allowedValues;
		}
		
		return null;
	}
	
	
	protected PropertyState getElementState(JsonElement element) {
		PropertyState state = PropertyState.VISIBLE;	//Default state if nothing is specified
		
		if (element != null && element.isJsonPrimitive()) {
			state = PropertyState.valueOfOrDefault(element.getAsString());
		}
		
		return state;
	}
	
}
