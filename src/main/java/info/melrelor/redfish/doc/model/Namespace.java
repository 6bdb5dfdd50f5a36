package info.melrelor.redfish.doc.model;

import info.melrelor.redfish.doc.model.definition.ComplexDefinition;
import info.melrelor.redfish.doc.model.definition.Definition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Namespace implements IDefinitionContainer {
	private String name;
	private String fullName;
	private Version version;
	private Version latestVersion;
	private String redfishSchema;
	private String title;
	private String copyright;
	private ComplexDefinition entityDefinition;
	
	/**
	 * Backing store for the Map view; LinkedHashMap keeps definitions in the order they were first
	 * put, so iteration over keys, values or entries follows that order.
	 */
	private Map<String, Definition> definitions = new LinkedHashMap<>();
	
	/**
	 * Defaults to false until setOem is called.
	 */
	private boolean oem;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public Version getVersion() {
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}

	public Version getLatestVersion() {
		return latestVersion;
	}
	public void setLatestVersion(Version latestVersion) {
		this.latestVersion = latestVersion;
	}
	
	public String getRedfishSchema() {
		return redfishSchema;
	}
	public void setRedfishSchema(String redfishSchema) {
		this.redfishSchema = redfishSchema;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public ComplexDefinition getEntityDefinition() {
		return entityDefinition;
	}
	public void setEntityDefinition(ComplexDefinition entityDefinition) {
		this.entityDefinition = entityDefinition;
	}
	
	//pass-through methods for definitions

	@Override
	public int size() {
		return definitions.size();
	}
	@Override
	public boolean isEmpty() {
		return definitions.isEmpty();
	}
	@Override
	public boolean containsKey(Object key) {
		return definitions.containsKey(key);
	}
	@Override
	public boolean containsValue(Object value) {
		return definitions.containsValue(value);
	}
	@Override
	public Definition get(Object key) {
		return definitions.get(key);
	}
	@Override
	public Definition put(String key, Definition value) {
		// Putting an existing key replaces its definition without moving its iteration position
		// and returns the old definition; a new key returns null.
		return definitions.put(key, value);
	}
	@Override
	public Definition remove(Object key) {
		return definitions.remove(key);
	}
	@Override
	public void putAll(Map<? extends String, ? extends Definition> m) {
		definitions.putAll(m);	
	}
	@Override
	public void clear() {
		definitions.clear();
	}
	@Override
	public Set<String> keySet() {
		// keySet, values and entrySet hand out live views of the backing map, so removals through
		// them remove definitions from the namespace.
		return definitions.keySet();
	}
	@Override
	public Collection<Definition> values() {
		return definitions.values();
	}
	@Override
	public Set<Map.Entry<String, Definition>> entrySet() {
		return definitions.entrySet();
	}

	
	public boolean isOem() {
		return oem;
	}
	public void setOem(boolean oem) {
		this.oem = oem;
	}
}
