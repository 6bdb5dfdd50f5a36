/*
 * Reads a literals JSON file and gives typed views of its top-level sections: the API name, the
 * version numbers of the API, Redfish and OData sections, UUIDs, and a list of referenced
 * documents. Each getter walks data from the root and checks every level for presence and for
 * object or array shape. When a step is missing it falls back to a default. Every getter
 * dereferences data, so the constructor must have loaded the file. The nested ReferencedDocument
 * and Version classes are value holders that those getters fill.
 */
package info.melrelor.redfish.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class LiteralsParser extends JsonFileParser {

    public LiteralsParser(Path literalsFile) {
        super(literalsFile);
    }

    public LiteralsParser(Path literalsFile, JsonParser jsonParser) {
        super(literalsFile, jsonParser);
    }

    public String getApiName() {
        // Falls back to the fixed name when there is no API object or the API object has no Name
        // member.
        if (data.has("API")) {
            JsonElement apiJ = data.get("API");
            if (apiJ.isJsonObject() && apiJ.getAsJsonObject().has("Name")) {
                return apiJ.getAsJsonObject().get("Name").getAsString();
            }
        }
        return "Redfish API";
    }

    public Version getApiVersion() {
        return getVersion("API");
    }

    public Version getRedfishVersion() {
        return getVersion("Redfish");
    }

    public Version getOdataVersion() {
        return getVersion("ODATA");
    }

    /**
     * Fills Version from data[name].Version one level at a time: Minor is read only when Major is
     * present, and Errata only when Minor is present. For {"Major":1,"Minor":2} the result prints
     * as 1.2. With no Version object it stays at 0.0 with errata -1.
     */
    protected Version getVersion(String name) {
        Version version = new Version();
        if (data.has(name)) {
            JsonElement baseJ = data.get(name);
            if (baseJ.isJsonObject() && baseJ.getAsJsonObject().has("Version")) {
                JsonElement versionJ = baseJ.getAsJsonObject().get("Version");
                if (versionJ.isJsonObject() && versionJ.getAsJsonObject().has("Major")) {
                    version.setMajor(versionJ.getAsJsonObject().get("Major").getAsInt());
                    if (versionJ.getAsJsonObject().has("Minor")) {
                        version.setMinor(versionJ.getAsJsonObject().get("Minor").getAsInt());
                        if (versionJ.getAsJsonObject().has("Errata")) {
                            version.setErrata(versionJ.getAsJsonObject().get("Errata").getAsInt());
                        }
                    }
                }
            }
        }
        return version;
    }

    public String getServiceRootUUID() {
        return getUUID("ServiceRoot");
    }

    /**
     * Returns the string under UUIDs[name], or null when either level is missing.
     */
    protected String getUUID(String name) {
        if (data.has("UUIDs")) {
            JsonElement uuidsJ = data.get("UUIDs");
            if (uuidsJ.isJsonObject() && uuidsJ.getAsJsonObject().has(name)) {
                return uuidsJ.getAsJsonObject().get(name).getAsString();
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when the section is missing or is not an array. Array
     * entries that are not objects are skipped, and a member absent from an entry leaves that
     * field null.
     */
    public List<ReferencedDocument> getReferencedDocuments() {
        List<ReferencedDocument> referencedDocuments = new ArrayList<ReferencedDocument>();
        if (data.has("ReferencedDocuments")) {
            JsonElement referencedDocumentsJ = data.get("ReferencedDocuments");
            if (referencedDocumentsJ.isJsonArray()) {
                for (JsonElement referencedDocumentJ : referencedDocumentsJ.getAsJsonArray()) {
                    if (referencedDocumentJ.isJsonObject()) {
                        ReferencedDocument referencedDocument = new ReferencedDocument();
                        if (referencedDocumentJ.getAsJsonObject().has("Name")) {
                            referencedDocument.setName(referencedDocumentJ.getAsJsonObject().get("Name").getAsString());
                        }
                        if (referencedDocumentJ.getAsJsonObject().has("Version")) {
                            referencedDocument.setVersion(referencedDocumentJ.getAsJsonObject().get("Version").getAsString());
                        }
                        if (referencedDocumentJ.getAsJsonObject().has("URL")) {
                            referencedDocument.setUrl(referencedDocumentJ.getAsJsonObject().get("URL").getAsString());
                        }
                        referencedDocuments.add(referencedDocument);
                    }
                }
            }
        }
        return referencedDocuments;
    }

    /**
     * Holds the Name, Version and URL strings of one ReferencedDocuments entry; any of them may be
     * null.
     */
    public static class ReferencedDocument {
        private String name;
        private String version;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    /**
     * Defaults are major 0, minor 0 and errata -1; the negative errata marks it as unset.
     */
    public static class Version {
        private int major = 0;
        private int minor = 0;
        private int errata = -1;

        public int getMajor() {
            return major;
        }

        public void setMajor(int major) {
            this.major = major;
        }

        public int getMinor() {
            return minor;
        }

        public void setMinor(int minor) {
            this.minor = minor;
        }

        public int getErrata() {
            return errata;
        }

        public void setErrata(int errata) {
            this.errata = errata;
        }

        /**
         * Prints major.minor and appends .errata only when errata is zero or more. So 1.2 with
         * errata 3 gives 1.2.3, and 1.2 with errata -1 gives 1.2.
         */
        public String toString() {
            StringBuffer version = new StringBuffer();
            version.append(this.major);
            version.append('.');
            version.append(this.minor);
            if (this.errata >= 0) {
                version.append('.');
                version.append(this.errata);
            }
            return version.toString();
        }
    }
}
