/*
 * Names five component kinds by display strings such as "Concept" and turns such a string back
 * into its constant.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EnumComponent implements Serializable {
    
    CONCEPT("Concept"),
    DESCRIPTION("Description"),
    RELATIONSHIP("Relationship"),
    CONCRETERELATIONSHIP("ConcreteRelationship"),
    SIMPLEMAP("SimpleMap");

    private static final Map<String, EnumComponent> lookup = new ConcurrentHashMap<String, EnumComponent>();

    static {
        for (EnumComponent d : EnumComponent.values()) {
            lookup.put(d.getValue(), d);
        }
    }

    private String value;

    EnumComponent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so getEnum("Concept") yields CONCEPT while
     * getEnum("concept") yields null. A null argument throws NullPointerException from
     * ConcurrentHashMap.
     */
    public static EnumComponent getEnum(String dataset) {
        return lookup.get(dataset);
    }

}
