/*
 * Stores one schema namespace: its SchemaName, a version and a latest version, an entity
 * definition, an OEM flag and a map of definitions. All Map methods pass straight to that map, so
 * a Namespace can be used wherever an IDefinitionContainer or Map<String, Definition> is expected.
 * getName, getFullName and toString read from the SchemaName. The version fields and the entity
 * definition stay null until their setters are called.
 */
package info.melrelor.redfish.model;

import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.Definition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class holds the definitions of a schema namespace.
 **/
public class Namespace implements IDefinitionContainer {

	/**
	 * Set only by the constructor; a null name makes getName, getFullName and toString throw
	 * NullPointerException.
	 */
	private SchemaName name;

	/** The version of this namespace. */
	private Version version;
	
	private Version latestVersion;
	
	private ComplexDefinition entityDefinition;

	/**
	 * A LinkedHashMap, so keySet, values and entrySet iterate in first-insertion order; putting an
	 * existing key replaces the value but keeps its place. These views are backed by the map, so
	 * removing through them changes the namespace.
	 */
	private Map<String, Definition> definitions;

	/** true, if this schema is an Oem Namespace, false otherwise. */
	private boolean oem;


	public Namespace(SchemaName name) {
		this.name = name;
		
		definitions = new LinkedHashMap<>();
	}


	public SchemaName getSchemaName() {
		return name;
	}


	public String getName() {
		return name.getName();
	}
	
	
	public String getFullName() {
		return name.getFullName();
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
	
	
	public ComplexDefinition getEntityDefinition() {
		return entityDefinition;
	}
	
	
	public void setEntityDefinition(ComplexDefinition entityDefinition) {
		this.entityDefinition = entityDefinition;
	}


	public int size() {
		return definitions.size();
	}

	public boolean isEmpty() {
		return definitions.isEmpty();
	}

	public boolean containsKey(Object key) {
		return definitions.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return definitions.containsValue(value);
	}

	public Definition get(Object key) {
		return definitions.get(key);
	}

	public Definition put(String key, Definition value) {
		return definitions.put(key, value);
	}

	public Definition remove(Object key) {
		return definitions.remove(key);
	}

	public void putAll(Map<? extends String, ? extends Definition> m) {
		definitions.putAll(m);
	}

	public void clear() {
		definitions.clear();
	}

	public Set<String> keySet() {
		return definitions.keySet();
	}

	public Collection<Definition> values() {
		return definitions.values();
	}

	public Set<java.util.Map.Entry<String, Definition>> entrySet() {
		return definitions.entrySet();
	}
	

	public boolean isOem() {
		return oem;
	}
	public void setOem(boolean oem) {
		this.oem = oem;
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName());
		builder.append(" [");
		builder.append(getFullName());
		builder.append("]");
		
		return builder.toString();
	}
}
