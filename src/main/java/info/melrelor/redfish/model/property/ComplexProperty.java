package info.melrelor.redfish.model.property;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.parse.FilterParser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A property of a complex type, holding its own properties by name.
 */
public class ComplexProperty extends Property implements IPropertyContainer {

	/**
	 * LinkedHashMap keeps the properties in the order they were put.
	 */
	private final Map<String, Property> properties = new LinkedHashMap<>();

	public ComplexProperty(FilterParser filterParser) {
		super(filterParser);
	}

	/**
	 * Copies this property, with copies of its properties that have the copy as container.
	 */
	@Override
	public ComplexProperty clone() {
		ComplexProperty copy = copyTo(new ComplexProperty(filterParser));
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

	/**
	 * A property of a type that stands for a resource, i.e. an entity definition or the
	 * Resource.Item, refers to that resource instead of holding it.
	 */
	public boolean isReferenceProperty() {
		return isEntityReferenceProperty()
			|| (getTypeDefinition() instanceof ComplexDefinition && "Item".equals(getTypeDefinition().getName())
				&& getTypeDefinition().getNamespace() != null && "Resource".equals(getTypeDefinition().getNamespace().getName()));
	}

	public boolean isEntityReferenceProperty() {
		return getTypeDefinition() instanceof ComplexDefinition && ((ComplexDefinition) getTypeDefinition()).isEntityDefinition();
	}

	/**
	 * @return the referenced entity definition, or null if this property refers to no entity.
	 */
	public ComplexDefinition getReferencedEntityDefinition() {
		return isEntityReferenceProperty() ? (ComplexDefinition) getTypeDefinition() : null;
	}


	/**
	 * All Map methods delegate to the properties map. keySet, values and entrySet return that
	 * map's views, so changes made through them write through.
	 */
	public int size() {
		return properties.size();
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	public boolean containsKey(Object key) {
		return properties.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return properties.containsValue(value);
	}

	public Property get(Object key) {
		return properties.get(key);
	}

	public Property put(String key, Property value) {
		return properties.put(key, value);
	}

	public Property remove(Object key) {
		return properties.remove(key);
	}

	public void putAll(Map<? extends String, ? extends Property> m) {
		properties.putAll(m);
	}

	public void clear() {
		properties.clear();
	}

	public Set<String> keySet() {
		return properties.keySet();
	}

	public Collection<Property> values() {
		return properties.values();
	}

	public Set<Map.Entry<String, Property>> entrySet() {
		return properties.entrySet();
	}
}
