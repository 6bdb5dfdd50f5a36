/*
 * Property that points at another Definition and, through getPropertyInfo, resolves into a
 * Property built from that definition. The result takes its type and content from the definition,
 * but its name, flags, array state and container come from this referencing property, and its
 * descriptions fall back to the definition's. Enum results are then trimmed to the values the
 * FilterParser allows, and complex results have their nested properties repointed to the new
 * container.
 */
package info.melrelor.redfish.doc.model.property;

import info.melrelor.redfish.doc.model.EnumDescription;
import info.melrelor.redfish.doc.model.definition.Definition;
import info.melrelor.redfish.doc.parse.FilterParser;
import info.melrelor.redfish.doc.parse.ReferenceUrl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReferencingProperty extends Property {
	private Definition referencedDefinition;
	private ReferenceUrl url;
	
	public ReferencingProperty(FilterParser filterParser) {
		super(filterParser);
	}

	@Override
	public Property getPropertyInfo() {
		// referencedDefinition must be set first, since toProperty is called on it directly.
		Property property = referencedDefinition.toProperty();

		property.setName(this.getName());
		// Read-only if either side is: a writable reference to a read-only definition stays
		// read-only.
		property.setReadonly(this.isReadonly() || property.isReadonly());
		property.setNullable(this.isNullable());
		property.setRequired(this.isRequired());
		property.setRequiredOnCreate(this.isRequiredOnCreate());
		property.setDeprecated(this.getDeprecated());
		
		//take description from referencing property, but if nonexistant, from referenced definition
		property.setDescription(this.getDescription() != null? this.getDescription() : property.getDescription());
		property.setLongDescription(this.getLongDescription() != null? this.getLongDescription() : property.getLongDescription());
		
		property.setArray(this.isArray());
		
		//Ensure that container is overwritten with current one. This is especially true for
		//inner properties of inline definitions and referenced definitions (such as EnumItems, units etc.) 
		property.setContainer(this.getContainer());

		if (property instanceof EnumProperty) {
			// A null list means no filter applies and the items stay as built. Otherwise items
			// follow the order of the allowed list and unknown values are dropped: allowed [C, A,
			// X] over items {A, B, C} gives {C, A}.
			List<String> allowableValues = filterParser.lookupPropertyAllowedValues((EnumProperty) property);
			
			if(allowableValues != null) {
				Map<String, EnumDescription> originalEnumItems = ((EnumProperty) property).getEnumItems();
				
				// A new map is built rather than removing from the existing one, which for an
				// EnumDefinition result is the definition's own item map.
				Map<String, EnumDescription> allowedEnumItems = new LinkedHashMap<>(allowableValues.size());
				
				for(String allowableValue : allowableValues) {
					if(originalEnumItems.containsKey(allowableValue)) {
						allowedEnumItems.put(allowableValue, originalEnumItems.get(allowableValue));
					}
				}
				
				((EnumProperty) property).setEnumItems(allowedEnumItems);
				
				return property;
			}
			
		} else if (property instanceof ComplexProperty) {
			//All inner properties in referenced complex definition have to
			//be reassigned to this new container
			for(Map.Entry<String, Property> nestedPropertyEntry : ((ComplexProperty) property).entrySet()) {
				// The nested properties are the objects held by the returned ComplexProperty, so
				// their container is changed in place.
				nestedPropertyEntry.getValue().setContainer((ComplexProperty)property);
			}
			return property;
		}
		
		return property;
	}

	public Definition getReferencedDefinition() {
		return referencedDefinition;
	}

	public void setReferencedDefinition(Definition referencedDefinition) {
		this.referencedDefinition = referencedDefinition;
	}

	public ReferenceUrl getUrl() {
		return url;
	}

	public void setUrl(ReferenceUrl url) {
		this.url = url;
	}
}
