/*
 * Lists SNOMED categories, each pairing its suffix text with a record count, and maps suffix text
 * back to a constant. The constants are built first, then the static block indexes each one by its
 * text in a concurrent map that getEnum reads. Both fields have public setters, so their values
 * can change at run time on the shared constants.
 */
package in.cdac.medinfo.csnotk.csnolib.commons;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is an enum to define and validate SNOMED Category (or Suffix).
 */
public enum EnumSuffix implements Serializable {
    /**
     * The string is the key that getEnum matches, and the int is the count that getRecordNumber
     * returns.
     */
    PROCEDURE("procedure", 92937),
    DISORDER("disorder", 113421),
    FINDING("finding", 75929),
    OBSERVABLE_ENTITY("observable entity", 10489),
    BODY_STRUCTURE("body structure", 32018),
    ORGANISM("organism", 69690),
    SUBSTANCE("substance", 59032),
    PHARMACEUTICAL("pharmaceutical", 100),
    BIOLOGIC_PRODUCT("biological product", 100),
    SPECIMEN("specimen", 1538),
    SPECIAL_CONCEPT("special concept", 31),
    LINKAGE_CONCEPT("linkage concept", 2),
    PHYSICAL_FORCE("physical force", 250),
    EVENT("event", 15377),
    ENVIRONMENT("environment", 1421),
    GEOGRAPHIC_LOCATION("geographic location", 1334),
    SOCIAL_CONCEPT("social concept", 41),
    /**
     * The suffix text here is only "situation", so getEnum("situation") returns this constant.
     */
    SITUATION_WITH_EXPLICIT_CONTEXT("situation", 11500),
    STAGING_SCALE("staging scale", 97),
    PHYSICAL_OBJECT("physical object", 5763),
    QUALIFIER_VALUE("qualifier value", 16406),
    RECORD_ARTIFACT("record artifact", 434),
    PERSON("person", 719),
    LINK_ASSERTION("link assertion", 16),
    NAMESPACE_CONCEPT("namespace concept", 291),
    ATTRIBUTE("attribute", 2417),
    ASSESSMENT_SCALE("assessment scale", 1811),
    RACIAL_GROUP("racial group", 21),
    TUMOR_STAGING("tumor staging", 1731),
    OCCUPATION("occupation", 6775),
    MORPHOLOGIC_ABNORMALITY("morphologic abnormality", 6634),
    CELL("cell", 1427),
    CELL_STRUCTURE("cell structure", 611),
    ETHNIC_GROUP("ethnic group", 607),
    PRODUCT("product", 34834),
    INACTIVE_CONCEPT("inactive concept", 12),
    NAVIGATIONAL_CONCEPT("navigational concept", 790),
    LIFE_STYLE("life style", 237),
    REGIME_THERAPY("regime/therapy", 8297),
    RELIGION_PHILOSOPHY("religion/philosophy", 397);

    private static final Map<String, EnumSuffix> lookup = new ConcurrentHashMap<String, EnumSuffix>();
    
    private String value;

    /**
     * Number of records in database.
     */
    private int recordNumber;

    /*Static block*/
    static{
        // The map is filled here and not in the constructor because enum constants are created
        // before static fields are initialised, so lookup would still be null there. The forty
        // suffix strings all differ, so no entry overwrites another.
        for (final EnumSuffix t : EnumSuffix.values()) {
            lookup.put(t.getValue(), t);
        }
    }
    EnumSuffix(final String val, final int recordNumber) {
        setValue(val);
        setRecordNumber(recordNumber);
    }

    /**
     * Set Type of Suffix.
     * @param value
     */
    public void setValue(final String value) {
        // The map is not updated here, so getEnum still finds this constant only under its first
        // text.
        this.value = value;
    }

    /**
     * Get Value of Suffix.
     * @return
     */
    public String getValue() {
        return this.value;
    }
    /**
     * Get Number of Records for Suffix.
     * @return
     */
    public int getRecordNumber() {
        return recordNumber;
    }

    /**
     * Set Number of Records of Suffix.
     * @param recordNumber
     */
    public void setRecordNumber(final int recordNumber) {
        this.recordNumber = recordNumber;
    }

    /**
     * Get the EnumSuffix corresponding to the given String.
     * 
     * @param value
     * @return
     */
    public static EnumSuffix getEnum(final String value) {
        // Matching is exact and case-sensitive, so "Disorder" or any unknown text gives null, and
        // a null argument throws NullPointerException from ConcurrentHashMap.
        return lookup.get(value);
    }
}
