package info.melrelor.redfish.model;

/**
 * This enum describes the available REST-operations.
 *
 */
public enum Operation {

	/** 
	 * Defines, that we want to read a resource at a specific URI.
	 */
	GET,
	/** 
	 * Defines, that we want to create a resource at a specific URI.
	 */
	POST,
	/** 
	 * Defines, that we want to update a resource at a specific URI.
	 */
	PATCH,
	/** 
	 * Defines, that we want to delete a resource at a specific URI.
	 */
	DELETE;
}
