package info.melrelor.redfish.model.property;

/**
 * The {@code PropertyState} defines the different states to a property. 
 * A property can be visible, hidden or removed.
 */
public enum PropertyState {
	VISIBLE, HIDDEN, REMOVED;
	
	/**
	 * Returns the corresponding {@code PropertyState} to the given {@code String} or {@link #VISIBLE} by default.
	 * @param name the name of the state to be used
	 * @return the corresponding {@link PropertyState}, 
	 *         or {@link PropertyState#VISIBLE} as it was not identifiable
	 */
	public static PropertyState valueOfOrDefault(String name) {
		// valueOf would throw NullPointerException on null, so null is checked first.
		if (name == null) {
			return VISIBLE;
		} else {
			try {
				// Matching is exact and case-sensitive, so "visible" also falls back to VISIBLE.
				return valueOf(name);
			} catch (IllegalArgumentException ex) {
				return VISIBLE;
			}
		}
	}
}
