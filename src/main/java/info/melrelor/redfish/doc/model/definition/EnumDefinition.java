/*
 * Definition of an enumeration whose items map names to EnumDescription in insertion order.
 * toProperty turns it into an EnumProperty that holds the same item map rather than a copy, so
 * changes to that map's contents show through both objects.
 */
package info.melrelor.redfish.doc.model.definition;

import info.melrelor.redfish.doc.model.EnumDescription;
import info.melrelor.redfish.doc.model.property.EnumProperty;
import info.melrelor.redfish.doc.parse.FilterParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnumDefinition extends Definition {
	private Map<String, EnumDescription> enumItems = new LinkedHashMap<>();

	public EnumDefinition(FilterParser filterParser) {
		super(filterParser);
	}

	@Override
	public EnumProperty toProperty() {
		EnumProperty property = new EnumProperty(filterParser);
		property.setEnumItems(getEnumItems());
		// addGenericInfo is inherited from Definition and runs after the items are set.
		addGenericInfo(property);
		return property;
	}
	
	public Map<String, EnumDescription> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, EnumDescription> enumItems) {
		this.enumItems = enumItems;
	}
	
	public EnumDescription putEnumItem(String enumName, EnumDescription enumDescription) {
		return enumItems.put(enumName, enumDescription);
	}
}
