package info.melrelor.redfish.model.definition;

import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.parse.CsdlPropertyParser;
import info.melrelor.redfish.parse.FilterParser;
import info.melrelor.redfish.parse.ReferenceUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a Redfish entity type, complex type or action defined in a specific
 * {@code Namespace}, holding its properties by name.
 */
public class ComplexDefinition extends Definition implements IPropertyContainer, Cloneable {

	/** The name of the property that holds the URL of an entity. */
	public static final String ODATA_ID_PROPERTY_NAME = "@odata.id";

	/**
	 * LinkedHashMap keeps the properties in the order they were put.
	 */
	private Map<String, Property> properties = new LinkedHashMap<>();

	/** The REST operations allowed on this definition, in the order they were added. */
	private List<Operation> operations = new ArrayList<>();

	/** The URLs under which this definition is reachable from the ServiceRoot. */
	private List<ReferenceUrl> urls = new ArrayList<>();

	/** true, if this definition describes an action, false otherwise. */
	private boolean action;

	/** true, if the OData.AdditionalProperties annotation allows further properties. */
	private boolean additionalProperties;


	public ComplexDefinition(FilterParser filterParser) {
		super(filterParser);
	}


	/**
	 * Creates a new {@link ComplexProperty} which corresponds to this definition. It holds copies
	 * of the properties of this definition, each with the new property as container. A property
	 * that stands for an entity refers to it, so it holds the copy of its @odata.id only.
	 */
	@Override
	public ComplexProperty toProperty() {
		ComplexProperty property = new ComplexProperty(filterParser);
		property.setTypeDefinition(this);
		addGenericInfo(property);
		Map<String, Property> copiedProperties = new LinkedHashMap<>(properties);
		if (isEntityDefinition()) {
			copiedProperties.keySet().retainAll(Collections.singleton(ODATA_ID_PROPERTY_NAME));
		}
		Property.putCopies(copiedProperties, property);
		return property;
	}

	/**
	 * Copies this definition, with copies of its properties that have the copy as container.
	 */
	@Override
	public ComplexDefinition clone() throws CloneNotSupportedException {
		ComplexDefinition copy = (ComplexDefinition) super.clone();
		copy.properties = new LinkedHashMap<>();
		copy.operations = new ArrayList<>(operations);
		copy.urls = new ArrayList<>(urls);
		Property.putCopies(this, copy);
		return copy;
	}


	/**
	 * The main entity type of its namespace, e.g. "Chassis" in "Chassis.v1_0_0", is its entity
	 * definition.
	 */
	public boolean isEntityDefinition() {
		return getNamespace() != null && getNamespace().getEntityDefinition() == this;
	}

	/**
	 * A definition whose name ends with "Collection", e.g. "ChassisCollection", holds the members
	 * of a resource collection.
	 */
	public boolean isCollectionDefinition() {
		return StringUtils.endsWith(getName(), "Collection");
	}

	public boolean hasActions() {
		return !getActionProperties().isEmpty();
	}

	/**
	 * @return the action properties below the Actions property that have a URL, i.e. that are
	 *         neither removed nor filtered out.
	 */
	public List<ReferencingActionProperty> getActionProperties() {
		List<ReferencingActionProperty> actionProperties = new ArrayList<>();
		Property actionsProperty = get(CsdlPropertyParser.ACTIONS_PROPERTY_NAME);
		if (actionsProperty instanceof ComplexProperty) {
			for (Property property : ((ComplexProperty) actionsProperty).values()) {
				if (property instanceof ReferencingActionProperty && ((ReferencingActionProperty) property).getUrl() != null) {
					actionProperties.add((ReferencingActionProperty) property);
				}
			}
		}
		return actionProperties;
	}


	public List<Operation> getOperations() {
		return operations;
	}

	public void addOperation(Operation operation) {
		if (!operations.contains(operation)) {
			operations.add(operation);
		}
	}

	public List<ReferenceUrl> getUrls() {
		return urls;
	}

	public void addUrl(ReferenceUrl url) {
		if (!urls.contains(url)) {
			urls.add(url);
		}
	}

	public boolean isAction() {
		return action;
	}
	public void setAction(boolean action) {
		this.action = action;
	}

	public void setAdditionalProperties(boolean additionalProperties) {
		this.additionalProperties = additionalProperties;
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
