package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;

/**
 * The component refsets that DBUtil indexes on their own: the historical association refsets
 * ("association type") and the inactivation indicator refsets ("attribute type"). DBUtil joins
 * one select per constant with union, so every constant must carry one of these two values.
 */
public enum EnumRefset implements Serializable {

    POSSIBLY_EQUIVALENT_TO("association type", "900000000000523009"),
    MOVED_TO("association type", "900000000000524003"),
    MOVED_FROM("association type", "900000000000525002"),
    REPLACED_BY("association type", "900000000000526001"),
    SAME_AS("association type", "900000000000527005"),
    WAS_A("association type", "900000000000528000"),
    SIMILAR_TO("association type", "900000000000529008"),
    ALTERNATIVE("association type", "900000000000530003"),
    REFERS_TO("association type", "900000000000531004"),
    CONCEPT_INACTIVATION_INDICATOR("attribute type", "900000000000489007"),
    DESCRIPTION_INACTIVATION_INDICATOR("attribute type", "900000000000490003");

    private String value, id;

    EnumRefset(String value, String id) {
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

}
