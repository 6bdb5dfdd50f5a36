/*
 * Runtime exception that can carry the Property it concerns. Each of RuntimeException's
 * constructor forms comes in a plain variant and a variant that also stores the property. With the
 * plain variants the property stays null until setProperty is called.
 */
package info.melrelor.redfish.format;

import info.melrelor.redfish.model.property.Property;

public class InvalidPropertyException extends RuntimeException {
	
	private static final long serialVersionUID = -3708272985783163003L;
	
	
	
	private Property property;
	
	
	
	public InvalidPropertyException() {
		
	}
	
	public InvalidPropertyException(Property property) {
		this.property = property;
	}

	public InvalidPropertyException(String message) {
		super(message);
	}
	
	public InvalidPropertyException(String message, Property property) {
		super(message);
		this.property = property;
	}

	public InvalidPropertyException(Throwable cause) {
		super(cause);
	}
	
	public InvalidPropertyException(Throwable cause, Property property) {
		super(cause);
		this.property = property;
	}
	
	public InvalidPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidPropertyException(String message, Throwable cause, Property property) {
		super(message, cause);
		this.property = property;
	}
	
	public InvalidPropertyException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public InvalidPropertyException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace, Property property) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.property = property;
	}
	
	
	
	public Property getProperty() {
		return property;
	}
	
	public void setProperty(Property property) {
		this.property = property;
	}
	
}
