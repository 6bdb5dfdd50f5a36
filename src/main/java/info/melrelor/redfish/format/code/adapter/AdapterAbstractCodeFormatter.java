/*
 * Configures the shared adapter formatter in abstract mode and, unlike the implementation variant,
 * leaves the output package unchanged.
 */
package info.melrelor.redfish.format.code.adapter;

import info.melrelor.redfish.format.code.ClassMapper;

public class AdapterAbstractCodeFormatter extends AdapterCodeFormatter {

	public AdapterAbstractCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper, AdapterCodeMode.ABSTRACT);
	}
	
}
