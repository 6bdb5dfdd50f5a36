/*
 * Contract for a String-keyed map of Property objects that also carries a name and two lists of
 * property names, those required and those required on create; each list has a setter, a getter
 * and a boolean-returning add method.
 */
package info.melrelor.redfish.doc.model;

import info.melrelor.redfish.doc.model.property.Property;

import java.util.List;
import java.util.Map;

public interface IPropertyContainer extends Map<String, Property> {

	public abstract String getName();

	public abstract void setName(String name);

	public abstract List<String> getRequiredProperties();

	public abstract void setRequiredProperties(List<String> requiredProperties);

	public abstract boolean addRequiredProperties(String requiredProperty);
	
	public abstract List<String> getRequiredOnCreateProperties();
	
	public abstract void setRequiredOnCreateProperties(List<String> requiredOnCreateProperties);
	
	public abstract boolean addRequiredOnCreateProperties(String requiredonCreateProperty);
}
