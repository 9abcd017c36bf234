package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumState implements Serializable {
    
    BOTH("both"), ACTIVE("active"), INACTIVE("inactive");

    private static final Map<String, EnumState> lookup = new ConcurrentHashMap<String, EnumState>();

    static {
        for (EnumState d : EnumState.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keyed by value. Returns null for any other value; a null argument throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumState getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
