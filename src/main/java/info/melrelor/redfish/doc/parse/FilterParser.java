package info.melrelor.redfish.doc.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import info.melrelor.redfish.doc.model.IPropertyContainer;
import info.melrelor.redfish.doc.model.property.ComplexProperty;
import info.melrelor.redfish.doc.model.property.EnumProperty;
import info.melrelor.redfish.doc.model.property.Property;
import info.melrelor.redfish.doc.model.property.PropertyState;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The FilterParser class parses a filter file into a JsonObject and
 * allows convenient lookups of property and action states.
 */
public class FilterParser {

	/**
	 * The filter to look up filter values.
	 */
	protected JsonObject filter;
	
	
	/**
	 * Creates a new FilterParser and parses a filter file with the help of the passed JsonParser.
	 * 
	 * @param filterFile The file to parse
	 * @param jsonParser The JsonParser to parse the JSON data
	 */
	public FilterParser(final Path filterFile, final JsonParser jsonParser) {
	  // A null or missing file, or any error below, leaves filter null. Every lookup then returns
	  // null, so states default to Visible and enum values come from the definition.
	  if (filterFile != null && Files.exists(filterFile)) {
			try (BufferedReader filterFileReader = Files.newBufferedReader(filterFile, Charset.defaultCharset())) {
				// getAsJsonObject throws IllegalStateException when the top level is not an
				// object; that case is caught below.
				this.filter = jsonParser.parse(filterFileReader).getAsJsonObject();
			} catch (final JsonIOException e) {
				System.out.println(String.format("Json IO error parsing filter file! (Cause: %1$s)", e.getMessage()));
				System.out.println("Ignoring filter file.");
			} catch (final JsonSyntaxException e) {
				System.out.println(String.format("Syntax error parsing filter file! (Cause: %1$s)", e.getMessage()));
				System.out.println("Ignoring filter file.");
			} catch (final JsonParseException e) {
				System.out.println(String.format("The filter file is no valid JSON file! (Cause: %1$s)", e.getMessage()));
				System.out.println("Ignoring filter file.");
			} catch (final IllegalStateException e) {
				System.out.println(String.format("Error parsing filter file! (Cause: %1$s)", e.getMessage()));
				System.out.println("Ignoring filter file.");
			} catch (final IOException e) {
				System.out.println(String.format("IO Error parsing filter file! (Cause: %1$s)", e.getMessage()));
				System.out.println("Ignoring filter file.");
			}
		}
	}
	
	
	/**
	 * Looks up a property filter.
	 * 
	 * @param property The property to filter
	 * @return The json element containing the filter value.
	 */
	protected JsonElement lookupPropertyFilter(final Property property) {
		if (this.filter == null || this.filter.size() == 0) {
			return null;
		}
		
		final Deque<String> propertyList = new LinkedList<>();

		// Add the name to the list, but consider action names
		propertyList.addFirst(StringUtils.substringBefore(property.getName(), "@"));
		// The container must be non-null because the loop below reads it before testing.
		IPropertyContainer propertyContainer = property.getContainer();

		// Add all names of the parent complex type to the list
		do {
			propertyList.addFirst(propertyContainer.getName());
			if (propertyContainer instanceof ComplexProperty) {
				propertyContainer = ((ComplexProperty) propertyContainer).getContainer();
			} else {
				break;
			}
		} while (propertyContainer != null);
		
		// If we have an action, we must consider that the property
		// is nested in the Actions > #DEF.Reset container
		if (propertyList.getFirst().startsWith("#")) {
			final String actionPropertyName = propertyList.getFirst(); 
			propertyList.addFirst("Actions");
			propertyList.addFirst(StringUtils.substringBetween(actionPropertyName, "#", "."));
		}
		// Step through the property list, look up if a filter was set
		// for this space, select the first
		JsonObject currentPropertyEntry = this.filter;
		// A missing key ends the walk with null. The first non-object value is returned even
		// partway down, so it applies to every property beneath it.
		for (final String propertyKey : propertyList) {
			final JsonElement currentPropertyElement = currentPropertyEntry.get(propertyKey);
			if (currentPropertyElement == null) {
				break;
			} else if (!currentPropertyElement.isJsonObject()) {
				return currentPropertyElement;
			} else {
				currentPropertyEntry = currentPropertyElement.getAsJsonObject();
			}
		}
		return null;
	}
	
	
	/**
	 * Looks up a property's state from the property filter.
	 * 
	 * @param property The property to lookup
	 * @return The property's filtered state.
	 */
	public PropertyState lookupPropertyState(final Property property) {
		final JsonElement filterElement = this.lookupPropertyFilter(property);
		PropertyState state = PropertyState.Visible;
		if (filterElement != null && filterElement.isJsonPrimitive()) {
			// true gives Removed and false gives Hidden. An object or array value leaves the state
			// Visible.
			state = filterElement.getAsBoolean() ? PropertyState.Removed : PropertyState.Hidden; 
		}
		return state;
	}
	
	
	/**
	 * Looks up a property's allowed enum values from the property filter.
	 * 
	 * @param property The property to lookup
	 * @return The allowed values.
	 */
	public List<String> lookupPropertyAllowedValues(final EnumProperty property) {
		final JsonElement filterElement = this.lookupPropertyFilter(property);
		// An empty array yields an empty list, which differs from null. Non-primitive items are
		// skipped.
		if (filterElement != null && filterElement.isJsonArray()) {
			final List<String> allowedValues = new ArrayList<>();
			for (final JsonElement allowedElement : filterElement.getAsJsonArray()) {
				if (allowedElement.isJsonPrimitive()) {
					allowedValues.add(allowedElement.getAsString());
				}
			}
			return allowedValues;
		}
		// Return null per default. This will result in the usage of the allowed values from the definition. 
		return null;
	}
	
}
