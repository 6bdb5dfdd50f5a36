package info.melrelor.redfish.doc.model.property;

/**
 * How a property and its sub-properties appear in the current context.
 */
public enum PropertyState {
	/**
	 * The property is visible, including all its existing sub-properties
	 */
	Visible, 
	
	/**
	 * The property is only hidden in the current context, but its subproperties may be part of later profiles
	 */
	Hidden,
	
	/**
	 * The property including all subproperties is not required or allowed in this local context
	 */
	Removed
}
