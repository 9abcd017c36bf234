/*
 * Ties the universal and existential restriction constants to code strings and resolves a code
 * string back to its constant through a lookup map.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumModifier implements Serializable {
    
    UNIVERSAL_RESTRICTION("900000000000452009"), EXISTENTIAL_RESTRICTION(
            "900000000000451002");

    private static final Map<String, EnumModifier> lookup = new ConcurrentHashMap<String, EnumModifier>();

    static {
        // Keyed by each constant's value at class initialization, with one entry per constant.
        for (EnumModifier d : EnumModifier.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumModifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null when no constant carries the given code, and a null argument throws
     * NullPointerException from ConcurrentHashMap.
     */
    public static EnumModifier getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
