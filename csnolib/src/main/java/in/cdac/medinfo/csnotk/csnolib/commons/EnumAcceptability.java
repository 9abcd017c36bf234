package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumAcceptability implements Serializable {
    
    ALL("all"), PREFERRED("preferred"), ACCEPTABLE("acceptable"), SYNONYMS("synonyms"), PREFERRED_EXCLUDING_FSN("preferred_excluding_fsn");

    private static final Map<String, EnumAcceptability> lookup = new ConcurrentHashMap<String, EnumAcceptability>();

    static {
        for (EnumAcceptability d : EnumAcceptability.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumAcceptability(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keyed by value. Returns null for any other value; a null argument throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumAcceptability getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
