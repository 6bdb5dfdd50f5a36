/*
 * Property for enumerated values that carries an ordered item map and the definition it came from.
 * getFilteredEnumItems narrows the items to the allowed values that the FilterParser reports for
 * this property. clone puts the items into the clone's own fresh map, so later puts on either
 * object do not reach the other, while the referenced definition is shared.
 */
package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.EnumDescription;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.parse.FilterParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnumProperty extends Property {
	
	/**
	 * Definition referenced from this property.
	 */
	private Definition referencedDefinition;
	/**
	 * Starts empty and ordered. setEnumItems replaces the instance, so after
	 * EnumDefinition.toProperty this map is the definition's own map.
	 */
	private Map<String, EnumDescription> enumItems = new LinkedHashMap<String, EnumDescription>();

	public EnumProperty(FilterParser filterParser) {
		super(filterParser);
	}

	@Override
	public EnumProperty clone() {
		// The copy is built by hand, so any field that is not set by copyTo or below is not
		// carried over to the clone.
		EnumProperty copy = copyTo(new EnumProperty(filterParser));
		copy.setReferencedDefinition(getReferencedDefinition());
		copy.enumItems.putAll(enumItems);
		return copy;
	}

	public Definition getReferencedDefinition() {
		return referencedDefinition;
	}

	public void setReferencedDefinition(Definition referencedDefinition) {
		this.referencedDefinition = referencedDefinition;
	}
	
	public Map<String, EnumDescription> getFilteredEnumItems() {
		Map<String, EnumDescription> filteredEnumItems = new LinkedHashMap<String, EnumDescription>();
		// A null list means no restriction, so every item is kept. Otherwise only listed keys
		// survive, in the item map's order, and listed values with no matching key are ignored.
		// Example: items A, B, C with allowed values [C, A] give A, C.
		List<String> allowableValues = filterParser.lookupPropertyAllowedValues(this);
		for (Map.Entry<String, EnumDescription> enumItemEntry : enumItems.entrySet()) {
			if (allowableValues == null 
					|| allowableValues.contains(enumItemEntry.getKey())) {
				filteredEnumItems.put(enumItemEntry.getKey(), enumItemEntry.getValue());
			}
		}
		return filteredEnumItems;
	}

	public Map<String, EnumDescription> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, EnumDescription> enumItems) {
		this.enumItems = enumItems;
	}
	
	/**
	 * Returns the previous description under that name, or null.
	 */
	public EnumDescription putEnumItem(String enumName, EnumDescription enumDescription) {
		return enumItems.put(enumName, enumDescription);
	}
}
