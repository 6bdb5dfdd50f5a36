/*
 * Reads an operations JSON file keyed by definition name, where each value maps action names to a
 * canned response description. It lists the actions configured for a definition. It also builds a
 * Response from an action's Status, Headers and Body members, and falls back to a default when no
 * status is configured.
 */
package info.melrelor.redfish.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import info.melrelor.redfish.model.property.ReferencingActionProperty;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OperationsParser extends JsonFileParser {

	public OperationsParser(Path operationsFile) {
		super(operationsFile);
	}

	public OperationsParser(Path operationsFile, JsonParser jsonParser) {
		super(operationsFile, jsonParser);
	}

        /**
         * Look up the action names for a certain definition
         * 
         * @param definitionName
         * 
         * @return the action names, or null if none are defined
         */
	public Set<String> lookupDefinitionOperations(String definitionName) {
		JsonElement operationsElement = data.get(definitionName);
		if (operationsElement != null && operationsElement.isJsonObject()) {
			return operationsElement.getAsJsonObject().keySet();
		}

		return null;
	}

	public Response lookupActionPropertyResponse(ReferencingActionProperty property) {
		// The provider is the text between the first # and the next dot, so an action named
		// #ComputerSystem.Reset is looked up under ComputerSystem and then under its full name.
		String actionProvider = StringUtils.substringBetween(property.getName(), "#", ".");
		// This default is the result whenever the provider, the action entry or a primitive Status
		// is missing.
		Response response = new Response(204);

		JsonElement operationsElement = data.get(actionProvider);
		if (operationsElement != null && operationsElement.isJsonObject()) {
			JsonElement responseElement = operationsElement.getAsJsonObject().get(property.getName());
			if (responseElement != null && responseElement.isJsonObject()) {
				JsonElement statusElement = responseElement.getAsJsonObject().get("Status");
				if (statusElement != null && statusElement.isJsonPrimitive()) {
					response = new Response(statusElement.getAsInt());

					// Headers and Body are read only after a Status was found. Header values that
					// are objects, arrays or JSON null are skipped.
					JsonElement headersElement = responseElement.getAsJsonObject().get("Headers");
					if (headersElement != null && headersElement.isJsonObject()) {
						for (Map.Entry<String, JsonElement> headerEntry : headersElement.getAsJsonObject().entrySet()) {
							if (headerEntry.getValue() != null && headerEntry.getValue().isJsonPrimitive()) {
								response.putHeader(headerEntry.getKey(), headerEntry.getValue().getAsString());
							}
						}
					}

					JsonElement bodyElement = responseElement.getAsJsonObject().get("Body");
					if (bodyElement != null && bodyElement.isJsonPrimitive()) {
						response.setBody(bodyElement.getAsString());
					}
				}
			}
		}
		return response;
	}
}
