/*
 * Lists four characteristic-type concepts by their id string, as stored in a relationship's
 * characteristicTypeId column. The static initializer copies every constant into lookup under its
 * id, and afterwards the map is only read.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumCharacteristicType implements Serializable {
    
    STATED("900000000000010007"), INFERRED("900000000000011006"), ADDITIONAL("900000000000227009"),
    QUALIFYING("900000000000225001");

    private static final Map<String, EnumCharacteristicType> lookup = new ConcurrentHashMap<String, EnumCharacteristicType>();

    static {
        for (EnumCharacteristicType d : EnumCharacteristicType.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumCharacteristicType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keyed by value. Returns null for any other value; a null argument throws
     * NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumCharacteristicType getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
