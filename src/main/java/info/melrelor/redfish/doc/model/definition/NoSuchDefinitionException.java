/*
 * Unchecked exception for a definition that cannot be found, optionally carrying a uri string and
 * the Namespace given as context. Each of RuntimeException's five constructor shapes has a twin
 * that also sets uri and context; the plain ones leave both null, and the setters let a catcher
 * add them later.
 */
package info.melrelor.redfish.doc.model.definition;

import info.melrelor.redfish.doc.model.Namespace;

public class NoSuchDefinitionException extends RuntimeException {
	private String uri;
	private Namespace context;
	
	private static final long serialVersionUID = -7459700551883933447L;

	public NoSuchDefinitionException() {
		super();
	}

	/**
	 * super() leaves the message null, so getMessage returns null and the details live only in
	 * getUri and getContext.
	 */
	public NoSuchDefinitionException(String uri, Namespace context) {
		super();
		this.uri = uri;
		this.context = context;
	}

	public NoSuchDefinitionException(String message) {
		super(message);
	}

	public NoSuchDefinitionException(String message, String uri, Namespace context) {
		super(message);
		this.uri = uri;
		this.context = context;
	}

	public NoSuchDefinitionException(Throwable cause) {
		super(cause);
	}

	public NoSuchDefinitionException(Throwable cause, String uri, Namespace context) {
		super(cause);
		this.uri = uri;
		this.context = context;
	}

	public NoSuchDefinitionException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoSuchDefinitionException(String message, Throwable cause, String uri, Namespace context) {
		super(message, cause);
		this.uri = uri;
		this.context = context;
	}

	/**
	 * Makes RuntimeException's protected constructor public, allowing suppression and stack trace
	 * capture to be switched off.
	 */
	public NoSuchDefinitionException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public NoSuchDefinitionException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, String uri, Namespace context) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.uri = uri;
		this.context = context;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Namespace getContext() {
		return context;
	}

	public void setContext(Namespace context) {
		this.context = context;
	}
}
