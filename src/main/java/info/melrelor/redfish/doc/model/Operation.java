/*
 * Enumerates four operations: GET, POST, PATCH and DELETE.
 */
package info.melrelor.redfish.doc.model;

public enum Operation {
	GET,
	POST,
	PATCH,
	DELETE,
}
