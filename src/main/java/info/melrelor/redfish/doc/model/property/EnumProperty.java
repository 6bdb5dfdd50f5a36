/*
 * Property for an enumeration, holding its item names mapped to EnumDescription in insertion
 * order.
 */
package info.melrelor.redfish.doc.model.property;

import info.melrelor.redfish.doc.model.EnumDescription;
import info.melrelor.redfish.doc.parse.FilterParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnumProperty extends Property {
	private Map<String, EnumDescription> enumItems = new LinkedHashMap<>();
	
	public EnumProperty(FilterParser filterParser) {
		super(filterParser);
	}
	
	public Map<String, EnumDescription> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, EnumDescription> enumItems) {
		// Stores the given map itself, not a copy, so later changes through either reference are
		// shared.
		this.enumItems = enumItems;
	}
	
	public EnumDescription putEnumItem(String enumName, EnumDescription enumDescription) {
		return enumItems.put(enumName, enumDescription);
	}
		
}
