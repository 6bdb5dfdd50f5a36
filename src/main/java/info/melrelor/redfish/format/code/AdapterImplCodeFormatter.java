package info.melrelor.redfish.format.code;

/**
 * Formatter to generate adapter implementations.
 *
 */
public class AdapterImplCodeFormatter extends AdapterCodeFormatter {

	/**
	 * Instantiates a new adapter implementation code formatter.
	 *
	 * @param basePackage
	 *            the base package where the generated classes will be placed in
	 *            a folder structure
	 * @param mapper
	 *            the mapper to be used for type and member mappings
	 */
	public AdapterImplCodeFormatter(final String basePackage, final ClassMapper mapper) {
		// IMPLEMENTATION mode selects implementation output from the shared adapter formatter. The
		// output package is then switched to the adapter implementation package.
		super(basePackage, mapper, AdapterCodeMode.IMPLEMENTATION);

		outputPackage = adapterImplPackage;
	}

}
