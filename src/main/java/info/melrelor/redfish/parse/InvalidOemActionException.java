/*
 * Unchecked exception that can carry the OEM complex definition and the XML action node involved,
 * alongside the usual message and cause.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.definition.ComplexDefinition;

import org.w3c.dom.Node;

public class InvalidOemActionException extends RuntimeException {
	
	private static final long serialVersionUID = 7829218580287063943L;
	
	/**
	 * Both context fields stay null unless a constructor that takes them, or a setter, supplies
	 * them.
	 */
	private ComplexDefinition oemDefinition;
	private Node actionNode;
	
	
	/**
	 * Each standard RuntimeException constructor is paired with one that also takes the definition
	 * and the node, so context can be attached with any combination of message and cause.
	 */
	public InvalidOemActionException() {
	}
	
	public InvalidOemActionException( ComplexDefinition oemDefinition,  Node actionNode) {
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}
	
	public InvalidOemActionException(String message) {
		super(message);
	}
	
	public InvalidOemActionException(String message,  ComplexDefinition oemDefinition,  Node actionNode) {
		super(message);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}
	
	public InvalidOemActionException(Throwable cause) {
		super(cause);
	}
	
	public InvalidOemActionException(Throwable cause,  ComplexDefinition oemDefinition,  Node actionNode) {
		super(cause);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}
	
	public InvalidOemActionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidOemActionException(String message, Throwable cause,  ComplexDefinition oemDefinition,  Node actionNode) {
		super(message, cause);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}
	
	/**
	 * The suppression and stack-trace flags pass straight through to RuntimeException.
	 */
	public InvalidOemActionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	public InvalidOemActionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, ComplexDefinition oemDefinition,  Node actionNode) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}
	
	public ComplexDefinition getOemDefinition() {
		return this.oemDefinition;
	}
	
	/**
	 * The fields are not final, so a handler can attach context after the exception has been
	 * constructed.
	 */
	public void setOemDefinition( ComplexDefinition oemDefinition ) {
		this.oemDefinition = oemDefinition;
	}
	
	public Node getActionNode() {
		return this.actionNode;
	}
	
	public void setActionNode( Node actionNode ) {
		this.actionNode = actionNode;
	}
	
}
