/*
 * Unchecked exception for a definition that cannot be found in a namespace. The constructors
 * taking a namespace and a uri build the message from the namespace's full name and the path, and
 * they also keep both values for callers. The other constructors leave uri and context null unless
 * the setters are used.
 */
package info.melrelor.redfish.model.definition;

import info.melrelor.redfish.model.Namespace;

/**
 * Exception for not finding a definition in a namespace.
 */
public class NoSuchDefinitionException extends RuntimeException {

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = -7459700551883933447L;
	private String uri;
	private Namespace context;

	public NoSuchDefinitionException() {
		super();
	}

	public NoSuchDefinitionException(String message) {
		super(message);
	}

	/**
	 * The context must not be null, because createMessage calls getFullName on it before any field
	 * is set.
	 */
	public NoSuchDefinitionException(Namespace context, String uri) {
		super(createMessage(context, uri));
		this.uri = uri;
		this.context = context;
	}

	public NoSuchDefinitionException(Throwable cause) {
		super(cause);
	}

	public NoSuchDefinitionException(Namespace context, String uri, Throwable cause) {
		super(createMessage(context, uri), cause);
		this.uri = uri;
		this.context = context;
	}

	public NoSuchDefinitionException(String message, Throwable cause) {
		super(message, cause);
	}

	private static String createMessage(Namespace context, String uri) {
		return String.format("No definition found in namespace '%1$s' at path '%2$s'!", context.getFullName(), uri);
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
