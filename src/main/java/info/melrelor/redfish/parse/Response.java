package info.melrelor.redfish.parse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response that an action gives: its HTTP status, headers and body.
 */
public class Response {

	private final int status;

	/**
	 * LinkedHashMap keeps the headers in the order they were put.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();

	/** Null if the response has no body. */
	private String body;


	public Response(int status) {
		this.status = status;
	}


	public int getStatus() {
		return status;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String putHeader(String name, String value) {
		return headers.put(name, value);
	}

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
}
