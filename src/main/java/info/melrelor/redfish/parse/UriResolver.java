package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.Version;
import info.melrelor.redfish.model.definition.Definition;
import info.melrelor.redfish.model.definition.NoSuchDefinitionException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves URIs (type names with optional namespace references) typically
 * extracted from REF properties to fully qualified namespace names (i.e. name
 * and versions) and definitions.
 */
public class UriResolver {

    // Public Constants
    public static final String FILE_EXTENSION = ".json";


    // Private Constructors
    private UriResolver() {}


    // Public Methods
    /**
     * Resolve the given URI as string in JSON $REF format to a definition and
     * return it.
     * <p>
     * Substrings in the URI, separated by hashtags ('#'), can first specify a
     * namespace (type plus version, e.g. 'ComputerSystem.v1_0_0') and second
     * specify the type including the JSON tree path (e.g. '/Definitions/Device'
     * tells the path to the property type definition). If no namespace
     * reference is supplied in the substring before the hashtag, it is assumed
     * that the reference point to the same file {@code context} is coming from.
     * <p>
     * Examples (note that only the "Reference" URI parts can occurr):
     * 1. #/Definitions/Device. 2. ComputerSystem.v1_0_0#/Definitions/Device.
     *
     * @param uri The URI as text in JSON $REF format to be resolved.
     * @param context The namespace the $REF URI is coming from, used to resolve
     *        same file references.
     * @param namespaces All namespaces read to resolve namespace references
     *        within the $REF URI.
     * @return The complex definition or entity type referenced in the URI.
     * @throws IllegalArgumentException if no valid URI is provided.
     * @throws NoSuchDefinitionException if no valid definition was found in the
     *         given context.
     */
    public static Definition resolveUri(String uri,
            Namespace context, Map<String,Namespace>namespaces) {
        // Split the versioned namespace name n-tuple
        // Namespaces are separated by a "#", resulting in a 1- or 2-tuple
        // Throw if there are not 1 or 2 elements
        String[] refTokens = StringUtils.split(uri, '#');
        // StringUtils.split drops empty tokens, so a leading '#' gives one token and a null URI
        // gives null. Both failure cases throw here.
        if ((refTokens == null) || (refTokens.length > 2) || (refTokens.length < 1)) {
            throw new IllegalArgumentException(
                    "Type reference '" + uri + "' is not valid!");
        }

        // Extract namespace version and definition name
        String[] pathTokens = StringUtils.split(refTokens[refTokens.length - 1], '/');
        // The last non-empty path segment is the definition name, e.g. "/Definitions/Device" gives
        // "Device".
        String definitionName = pathTokens[pathTokens.length - 1];
        String namespaceFullName = null;

        // If the uri has network file separated by "/"
        // and ends with expected file extension, we remove it
        if (refTokens.length == 2) {
            // Only the last path segment of the file part names the namespace, e.g.
            // "schemas/ComputerSystem.v1_0_0.json" gives "ComputerSystem.v1_0_0".
            String[] fileTokens = StringUtils.split(refTokens[0], '/');
            String file = fileTokens[fileTokens.length - 1];
            namespaceFullName = StringUtils.removeEnd(file, FILE_EXTENSION);
        }

        // Get the namespace from the uri or the provided context
        Namespace namespace = context;
        // An unknown namespace name silently falls back to the context namespace instead of
        // failing.
        if ((namespaceFullName != null) && namespaces.containsKey(namespaceFullName)) {
            namespace = namespaces.get(namespaceFullName);
        }

        // If a definition cannot be found, retry with latest version of the namespace
        Definition definition = namespace.get(definitionName);
        if (definition == null) {
            Version latestVersion = namespace.getLatestVersion();
            if (latestVersion != null) {
                // The retry key is the namespace name, a dot, then the latest version. It only
                // applies if such a namespace was read.
                namespaceFullName = String.format("%1$s.%2$s", namespace.getName(), latestVersion);
                if (namespaces.containsKey(namespaceFullName)) {
                    namespace = namespaces.get(namespaceFullName);
                    definition = namespace.get(definitionName);
                }
            }
        }

        // Return the definition from the resolved namespace
        if (definition == null) {
            // The exception names the original context and URI, not the namespace tried last.
            throw new NoSuchDefinitionException(context, uri);
        }
        return namespace.get(definitionName);
    }

}
