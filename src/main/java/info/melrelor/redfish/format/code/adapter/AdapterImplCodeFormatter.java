/*
 * Configures the shared adapter formatter in implementation mode and writes its generated files
 * into the adapter implementation package.
 */
package info.melrelor.redfish.format.code.adapter;

import info.melrelor.redfish.format.code.ClassMapper;

public class AdapterImplCodeFormatter extends AdapterCodeFormatter {

	public AdapterImplCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper, AdapterCodeMode.IMPLEMENTATION);
		this.outputPackage = this.adapterImplPackage;
	}

}
