/*
 * Runtime exception for a namespace lookup that failed, as thrown by BaseFormatter.lookupDefintion
 * when no namespace matches the requested SchemaName. The SchemaName can be attached at
 * construction or later through the setter. Constructors without a name parameter leave it null.
 */
package info.melrelor.redfish.format;

import info.melrelor.redfish.model.SchemaName;

public class NamespaceNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = 7810885087821546017L;
	
	
	
	private SchemaName namespaceName;
	
	
	
	public NamespaceNotFoundException() {
		
	}

	public NamespaceNotFoundException(String message) {
		super(message);
	}
	
	public NamespaceNotFoundException(String message, SchemaName namespaceName) {
		super(message);
		this.namespaceName = namespaceName;
	}

	public NamespaceNotFoundException(Throwable cause) {
		super(cause);
	}
	
	public NamespaceNotFoundException(Throwable cause, SchemaName namespaceName) {
		super(cause);
		this.namespaceName = namespaceName;
	}
	
	public NamespaceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public NamespaceNotFoundException(String message, Throwable cause, SchemaName namespaceName) {
		super(message, cause);
		this.namespaceName = namespaceName;
	}
	
	public NamespaceNotFoundException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public NamespaceNotFoundException(String message, Throwable cause,  boolean enableSuppression, boolean writableStackTrace, SchemaName namespaceName) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.namespaceName = namespaceName;
	}
	
	
	
	public SchemaName getNamespaceName() {
		return namespaceName;
	}
	
	public void setNamespaceName(SchemaName namespaceName) {
		this.namespaceName = namespaceName;
	}
	
}
