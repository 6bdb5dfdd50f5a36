/*
 * Runtime exception for a definition lookup that failed, as thrown by
 * BaseFormatter.lookupDefintion when a name is missing or is not a complex definition. It can
 * carry the definition name and the namespace that was searched. Each of RuntimeException's
 * constructor forms appears twice: once plain, and once also recording these two fields. With the
 * plain forms both fields stay null unless the setters are used.
 */
package info.melrelor.redfish.format;

import info.melrelor.redfish.model.Namespace;

public class DefinitionNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = 7810885087821546017L;
	
	
	
	private String definitionName;
	private Namespace namespace;
	
	
	
	public DefinitionNotFoundException() {
		
	}

	public DefinitionNotFoundException(String message) {
		super(message);
	}
	
	public DefinitionNotFoundException(String message, String definitionName, Namespace namespace) {
		super(message);
		this.definitionName = definitionName;
		setNamespace(namespace);
	}

	public DefinitionNotFoundException(Throwable cause) {
		super(cause);
	}
	
	public DefinitionNotFoundException(Throwable cause, String definitionName, Namespace namespace) {
		super(cause);
		this.definitionName = definitionName;
		setNamespace(namespace);
	}
	
	public DefinitionNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DefinitionNotFoundException(String message, Throwable cause, String definitionName, Namespace namespace) {
		super(message, cause);
		this.definitionName = definitionName;
		setNamespace(namespace);
	}
	
	public DefinitionNotFoundException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public DefinitionNotFoundException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace, String definitionName, Namespace namespace) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.definitionName = definitionName;
		setNamespace(namespace);
	}
	
	
	
	public String getDefinitionName() {
		return definitionName;
	}
	
	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}
	
	public Namespace getNamespace() {
		return namespace;
	}
	
	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}
	
}
