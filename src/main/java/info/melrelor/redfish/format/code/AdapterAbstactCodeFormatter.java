/*
 * Adapter code formatter fixed to ABSTRACT mode; its only constructor passes the base package and
 * mapper straight to the parent.
 */
package info.melrelor.redfish.format.code;

public class AdapterAbstactCodeFormatter extends AdapterCodeFormatter {

	public AdapterAbstactCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper, AdapterCodeMode.ABSTRACT);
	}

}
