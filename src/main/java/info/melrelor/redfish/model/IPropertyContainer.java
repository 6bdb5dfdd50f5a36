/*
 * A Map of String keys to Property values with a settable name and description and a Namespace.
 */
package info.melrelor.redfish.model;

import info.melrelor.redfish.model.property.Property;

import java.util.Map;

public interface IPropertyContainer extends Map<String, Property> {

	String getName();
	void setName(String name);
	
	String getDescription();
	void setDescription(String description);
	
	Namespace getNamespace();
}
