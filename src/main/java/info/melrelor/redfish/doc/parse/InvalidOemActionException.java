package info.melrelor.redfish.doc.parse;

import info.melrelor.redfish.doc.model.definition.ComplexDefinition;

import org.w3c.dom.Node;

/**
 * Unchecked exception for an invalid OEM action. Besides the usual message and cause, it can carry
 * the OEM definition and the CSDL action node involved. Both are null when a constructor without
 * them is used, until the setters fill them in.
 */
public class InvalidOemActionException extends RuntimeException {

	/**
	 * the serialVersionUID. 
	 */
	private static final long serialVersionUID = 7829218580287063943L;

	/**
	 * the OEM definition causing to the error.
	 */
	private ComplexDefinition oemDefinition;

	/**
	 * the action node causing the error.
	 */
	private Node actionNode;

	/**
	 * standard constructor, creating a new Exception
	 * with a null-message and without a cause.
	 */
	public InvalidOemActionException() {
		// nothing to do
	}

	/**
	 * creates a new InvalidOemActionException.
	 * 
	 * @param oemDefinition the OEM definition causing to the error.
	 * @param actionNode the action node causing the error.
	 */
	public InvalidOemActionException(ComplexDefinition oemDefinition, Node actionNode) {
		// No super call with a message is made here, so getMessage() and getCause() both return
		// null. Only the two context fields are set.
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message.
	 * 
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 */
	public InvalidOemActionException(String message) {
		super(message);
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 * @param oemDefinition the oem definition causing to the error.
	 * @param actionNode the action node causing the error.
	 */
	public InvalidOemActionException(String message, ComplexDefinition oemDefinition, Node actionNode) {
		// The message and context are set, and no cause is attached.
		super(message);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified cause and a detail message of
	 * (cause==null ? null : cause.toString()) (which typically contains
	 * the class and detail message of cause).
	 *
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 */
	public InvalidOemActionException(Throwable cause) {
		super(cause);
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified cause and a detail message of
	 * (cause==null ? null : cause.toString()) (which typically contains
	 * the class and detail message of cause).
	 *
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 * @param oemDefinition the oem definition causing to the error.
	 * @param actionNode the action node causing the error.
	 */
	public InvalidOemActionException(Throwable cause, ComplexDefinition oemDefinition, Node actionNode) {
		// Because this delegates to super(cause), the message is taken from the cause as Throwable
		// defines it.
		super(cause);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message and cause.
	 * 
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this Exception's detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 */
	public InvalidOemActionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message and cause.
	 * 
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this Exception's detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 * @param oemDefinition the oem definition causing to the error.
	 * @param actionNode the action node causing the error.
	 */
	public InvalidOemActionException(String message, Throwable cause, ComplexDefinition oemDefinition, Node actionNode) {
		super(message, cause);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message and cause and enabes/disables suppression
	 * as well as writing the stack trace.
	 * 
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this Exception's detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 * @param enableSuppression whether or not suppression is enabled
	 *                          or disabled
	 * @param writableStackTrace whether or not the stack trace should
	 *                           be writable
	 */
	public InvalidOemActionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		// This passes straight to the four-argument RuntimeException constructor, and both context
		// fields stay null. With writableStackTrace false, no stack trace is recorded.
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * constructs a new InvalidOemActionException
	 * with the specified detail message and cause and enabes/disables suppression
	 * as well as writing the stack trace.
	 * 
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this Exception's detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link Throwable#getMessage()} method.
	 * @param cause the cause (which is saved for later retrieval by the
	 *        {@link Throwable#getCause()} method). (A null value is permitted,
	 *        and indicates that the cause is nonexistent or unknown.)
	 * @param enableSuppression whether or not suppression is enabled
	 *                          or disabled
	 * @param writableStackTrace whether or not the stack trace should
	 *                           be writable
	 * @param oemDefinition the oem definition causing to the error.
	 * @param actionNode the action node causing the error.
	 */
	public InvalidOemActionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, ComplexDefinition oemDefinition, Node actionNode) {
		// Same as the four-argument form, and it also records the OEM definition and action node.
		super(message, cause, enableSuppression, writableStackTrace);
		this.oemDefinition = oemDefinition;
		this.actionNode = actionNode;
	}

	/**
	 * @return the oemDefinition
	 */
	public ComplexDefinition getOemDefinition() {
		// This returns null unless the definition was passed to a constructor or set afterwards.
		return this.oemDefinition;
	}

	/**
	 * @param oemDefinition the oemDefinition to set
	 */
	public void setOemDefinition(final ComplexDefinition oemDefinition) {
		// This replaces any definition given at construction. A null value is accepted and clears
		// it.
		this.oemDefinition = oemDefinition;
	}

	/**
	 * @return the node.
	 */
	public Node getActionNode() {
		// This returns null unless the node was passed to a constructor or set afterwards.
		return this.actionNode;
	}

	/**
	 * @param actionNode the actionNode to set
	 */
	public void setActionNode(final Node actionNode) {
		// This replaces any node given at construction. A null value is accepted.
		this.actionNode = actionNode;
	}

}
