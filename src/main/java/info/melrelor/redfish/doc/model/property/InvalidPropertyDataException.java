/*
 * Unchecked exception for property data that cannot be used, optionally carrying the offending
 * Gson JsonObject so handlers can report or inspect it. The constructors mirror
 * RuntimeException's, and each has a twin that also stores the JsonObject; the others leave it
 * null until setPropertyData is called.
 */
package info.melrelor.redfish.doc.model.property;

import com.google.gson.JsonObject;

public class InvalidPropertyDataException extends RuntimeException {
	private static final long serialVersionUID = 6287049868087957580L;

	/**
	 * Kept as a reference, so later edits to the JsonObject show through getPropertyData.
	 */
	private JsonObject propertyData;
	
	public InvalidPropertyDataException() {
		super();
	}

	/**
	 * With super() the message is null, and the data is the only detail carried.
	 */
	public InvalidPropertyDataException(JsonObject propertyData) {
		super();
		this.propertyData = propertyData;
	}

	public InvalidPropertyDataException(String message) {
		super(message);
	}

	public InvalidPropertyDataException(String message, JsonObject propertyData) {
		super(message);
		this.propertyData = propertyData;
	}

	public InvalidPropertyDataException(Throwable cause) {
		super(cause);
	}

	public InvalidPropertyDataException(Throwable cause, JsonObject propertyData) {
		super(cause);
		this.propertyData = propertyData;
	}

	public InvalidPropertyDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidPropertyDataException(String message, Throwable cause, JsonObject propertyData) {
		super(message, cause);
		this.propertyData = propertyData;
	}

	public InvalidPropertyDataException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public InvalidPropertyDataException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, JsonObject propertyData) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.propertyData = propertyData;
	}

	public JsonObject getPropertyData() {
		return propertyData;
	}

	public void setPropertyData(JsonObject propertyData) {
		this.propertyData = propertyData;
	}
}
