package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.parse.FilterParser;
import info.melrelor.redfish.parse.Response;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The property that refers to a bound action, holding the action's parameters by name and the
 * response that the action gives.
 */
public class ReferencingActionProperty extends ReferencingProperty implements IPropertyContainer {

	/**
	 * LinkedHashMap keeps the parameters in the order they were put.
	 */
	private final Map<String, Property> parameters = new LinkedHashMap<>();

	private Response response;

	public ReferencingActionProperty(FilterParser filterParser) {
		super(filterParser);
	}

	/**
	 * Copies this property, with copies of its parameters that have the copy as container.
	 */
	@Override
	public ReferencingActionProperty clone() {
		ReferencingActionProperty copy = copyTo(new ReferencingActionProperty(filterParser));
		copy.setUrl(getUrl());
		copy.setReferencedDefinition(getReferencedDefinition());
		copy.setResponse(getResponse());
		putCopies(this, copy);
		return copy;
	}

	/**
	 * @return the namespace of the definition that holds this property.
	 */
	@Override
	public Namespace getNamespace() {
		return (getContainer() != null) ? getContainer().getNamespace() : null;
	}

	public Response getResponse() {
		return response;
	}
	public void setResponse(Response response) {
		this.response = response;
	}


	/**
	 * All Map methods delegate to the parameters map. keySet, values and entrySet return that
	 * map's views, so changes made through them write through.
	 */
	public int size() {
		return parameters.size();
	}

	public boolean isEmpty() {
		return parameters.isEmpty();
	}

	public boolean containsKey(Object key) {
		return parameters.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return parameters.containsValue(value);
	}

	public Property get(Object key) {
		return parameters.get(key);
	}

	public Property put(String key, Property value) {
		return parameters.put(key, value);
	}

	public Property remove(Object key) {
		return parameters.remove(key);
	}

	public void putAll(Map<? extends String, ? extends Property> m) {
		parameters.putAll(m);
	}

	public void clear() {
		parameters.clear();
	}

	public Set<String> keySet() {
		return parameters.keySet();
	}

	public Collection<Property> values() {
		return parameters.values();
	}

	public Set<Map.Entry<String, Property>> entrySet() {
		return parameters.entrySet();
	}
}
