package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumDescType implements Serializable {
    
    FULLY_SPECIFIED_NAME("900000000000003001"), SYNONYM("900000000000013009"), DEFINITION("900000000000550004");

    private static final Map<String, EnumDescType> lookup = new ConcurrentHashMap<String, EnumDescType>();

    static {
        for (EnumDescType d : EnumDescType.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumDescType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keyed by value. Returns null for any other value; a null argument throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumDescType getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
