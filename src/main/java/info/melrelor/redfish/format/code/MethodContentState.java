/*
 * Holds mutable bookkeeping while one method body is generated: two sets of variable names that
 * grow as code is emitted, and the model variable, property and adapter variable handled most
 * recently. The getters return the sets themselves, so callers add to them in place; the three
 * last-handled fields stay null until set.
 */
package info.melrelor.redfish.format.code;

import info.melrelor.redfish.model.property.Property;

import java.util.HashSet;
import java.util.Set;

/**
 * Tuple object that holds the state within a method's implementation.
 */

public class MethodContentState {

	private final Set<String> adapterVars;
	private final Set<String> usedVars;
	private String lastModelVar;
	private Property lastProperty;
	private String lastAdapterVar;

	public MethodContentState() {
		this.adapterVars = new HashSet<>();
		this.usedVars = new HashSet<>();
	}

	public Set<String> getAdapterVars() {
		return this.adapterVars;
	}

	public Set<String> getUsedVars() {
		return this.usedVars;
	}

	public String getLastModelVar() {
		return this.lastModelVar;
	}

	public void setLastModelVar(String lastModelVar) {
		this.lastModelVar = lastModelVar;
	}

	public Property getLastProperty() {
		return this.lastProperty;
	}

	public void setLastProperty(Property lastProperty) {
		this.lastProperty = lastProperty;
	}

	public String getLastAdapterVar() {
		return this.lastAdapterVar;
	}

	public void setLastAdapterVar(String lastAdapterVar) {
		this.lastAdapterVar = lastAdapterVar;
	}
}
