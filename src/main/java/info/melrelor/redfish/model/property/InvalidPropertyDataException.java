package info.melrelor.redfish.model.property;

import com.google.gson.JsonObject;

/**
 * Unchecked exception for unusable property data that can carry the offending JSON object. Each
 * RuntimeException-style constructor has a twin taking an extra JsonObject that it stores.
 * Constructors without that parameter leave propertyData null until setPropertyData is called.
 */
public class InvalidPropertyDataException extends RuntimeException {
	private static final long serialVersionUID = 6287049868087957580L;
	/**
	 * Kept by reference, so any change to the JsonObject after construction shows up in
	 * getPropertyData.
	 */
	private JsonObject propertyData;

	public InvalidPropertyDataException() {
		super();
	}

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

	/**
	 * Both flags go straight to RuntimeException: false for writableStackTrace skips filling in
	 * the stack trace, and false for enableSuppression makes addSuppressed a no-op.
	 */
	public InvalidPropertyDataException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public InvalidPropertyDataException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, JsonObject propertyData) {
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
