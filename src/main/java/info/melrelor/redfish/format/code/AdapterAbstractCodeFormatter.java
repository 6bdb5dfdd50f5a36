package info.melrelor.redfish.format.code;

/**
 * A class which formats Java code for abstract REST resource adapter classes.
 * This will generate the code for the REST resource definition.
 */
public class AdapterAbstractCodeFormatter extends AdapterCodeFormatter {

    /**
     * Initializes a new instance.
     * @param basePackage The package path of the Java source code of this project.
     * @param mapper The configurable class mapper for implementation specific classes.
     */
    public AdapterAbstractCodeFormatter(final String basePackage, final ClassMapper mapper) {
        // The mode is fixed to ABSTRACT. All generation logic comes from AdapterCodeFormatter,
        // which receives the same package and mapper.
        super(basePackage, mapper, AdapterCodeMode.ABSTRACT);
    }

}
