package info.melrelor.redfish.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Parser for JSON files with information which schema definition URIs should be
 * ignored.
 */
public class UriFilterParser extends JsonFileParser {

    // Public Constants
    public static final String WILDCARD = "*";

    // Private Enums
    private enum FilterName {
        /**
         * The constant's name is used verbatim as the JSON key under each namespace, so renaming
         * it changes which key is read.
         */
        REMOVE
    }


    // Constructors
    public UriFilterParser(Path filterFile) {
        super(filterFile);
    }

    public UriFilterParser(Path filterFile, JsonParser jsonParser) {
        super(filterFile, jsonParser);
    }


    // Public Methods
    public boolean isFiltered(ComplexDefinition definition, String uri) {
        // A missing or blank URI is never filtered.
        if ((uri == null) || uri.isBlank()) return false;

        // Get all URI filters for the definition
        List<String> filters = getFilters(definition, FilterName.REMOVE);
        if (filters.isEmpty()) return false;

        // Check if the URI matches the filter
        return matchesFilter(uri, filters);
    }


    // Private Methods
    /**
     * Get the filters in {@link #data} for the definition and the given
     * filter name.
     *
     * @param definition The definition to get the URI filters for.
     * @param filterName The name of the filters to get, e.g. "REMOVE".
     * @return The URI filters for the given definition, might be an
     *         empty list.
     */
    private List<String> getFilters(ComplexDefinition definition, FilterName filterName) {
        // Return empty list if there is no filter data
        // or the namespace of the definition is not available
        if ((data == null) || (data.size() == 0) || (definition.getNamespace() == null)) {
            return new ArrayList<>(0);
        }

        // Get the filters related to the namespace
        // For OEM definitions we need a reference to the vendor section
        String namespaceName = definition.getNamespace().getName();
        if (definition.getNamespace().isOem()) {
            // OEM namespaces are looked up by the part after the last underscore, e.g.
            // "Oem_Vendor" looks up "Vendor".
            namespaceName = StringUtils.substringAfterLast(namespaceName, "_");
        }
        JsonElement namespaceObj = data.get(namespaceName);
        // A missing namespace entry, or one that is not an object, means no filters apply.
        if ((namespaceObj == null) || !namespaceObj.isJsonObject()) return new ArrayList<>(0);

        // Get the filters for the given filter name
        JsonElement removeObj = namespaceObj.getAsJsonObject().get(filterName.toString());
        // Only an array value holds filters; any other JSON type under the key is ignored.
        if ((removeObj == null) || !removeObj.isJsonArray()) return new ArrayList<>(0);

        // Deserialize the array to a list
        return gson.fromJson(removeObj, new TypeToken<List<String>>() {}.getType());
    }

    /**
     * Check if the URI matches one of the filters in the list.
     *
     * @param uri The URI to check according to the filters in the list.
     * @param filters The filters to check the URI against, can contain wildcard
     *        in which case all URIs that start with the filter text (excluding
     *        the wildcard) are filtered.
     * @return <code>true</code> if the URI matches at least one of the filters,
     *         or <code>false</code> if no filter in the list matches the URI.
     */
    private boolean matchesFilter(String uri, List<String> filters) {
        boolean matches = false;
        for (String filter : filters) {
            // JSON nulls in the array deserialize to null entries and are skipped.
            if (filter == null) continue;
            if (filter.endsWith(WILDCARD)) {
                matches |= uri.startsWith(StringUtils.removeEnd(filter, WILDCARD));
            } else {
                // Without a trailing wildcard the match is exact and case-sensitive.
                matches |= uri.equals(filter);
            }
        }
        return matches;
    }

}
