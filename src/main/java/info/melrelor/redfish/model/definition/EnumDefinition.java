/*
 * Holds an ordered map from enum item names to their descriptions and turns it into an
 * EnumProperty on request. toProperty hands the property this definition's own map object, not a
 * copy, and sets this definition as both its referenced definition and its type definition.
 */
package info.melrelor.redfish.model.definition;

import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.parse.FilterParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents a Redfish enumeration defined in a specific {@code Namespace}.
 */
public class EnumDefinition extends Definition {
	
	/**
	 * The LinkedHashMap keeps items in insertion order, and that order carries through to the
	 * property's item map.
	 */
	private Map<String, EnumDescription> enumItems = new LinkedHashMap<>();
	
	public EnumDefinition(FilterParser filterParser) {
		super(filterParser);
	}

	/**
	 * Creates a new {@link EnumProperty} which corresponds to this definition.
	 */
	@Override
	public EnumProperty toProperty() {
		EnumProperty property = new EnumProperty(filterParser);
		property.setReferencedDefinition(this);
		property.setEnumItems(getEnumItems());
		property.setTypeDefinition(this);
		addGenericInfo(property);
		return property;
	}

	public Map<String, EnumDescription> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, EnumDescription> enumItems) {
		this.enumItems = enumItems;
	}
	
	/**
	 * Returns the description stored before under the name, or null. With the default
	 * LinkedHashMap, a duplicate name replaces the value but keeps its original position.
	 */
	public EnumDescription putEnumItem(String enumName, EnumDescription enumDescription) {
		return enumItems.put(enumName, enumDescription);
	}
}
