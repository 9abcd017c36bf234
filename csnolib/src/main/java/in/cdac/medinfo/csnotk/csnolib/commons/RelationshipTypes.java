package in.cdac.medinfo.csnotk.csnolib.commons;

/**
 * This is an enum to define Relationship Type ID.
 */
public enum RelationshipTypes {
    /**
     * Each value is a SNOMED concept id held as a long.
     */
    IS_A(116680003L),
    FINDING_SITE(363698007L),
    CAUSATIVE_AGENT(246075003L),
    HAS_INTENT(363702006L),
    PROCEDURE_SITE(363704007L),
    SPECIMEN_SUBSTANCE(370133003L),
    ASSOCIATED_FINDING(246090004L),
    ASSOCIATED_WITH(47429007L),
    ASSOCIATED_MORPHOLOGY(116676008L),
    HAS_ACTIVE_INGREDIENT(127489000L),
    PROCEDURE_SITE_DIRECT(405813007L),
    SPECIMEN_SOURCE_TOPOGRAPHY(118169006L),
    /**
     * Shares 363702006 with HAS_INTENT, so getEnum(363702006) always returns HAS_INTENT, the
     * earlier constant.
     */
    HAS_FOCUS(363702006L),
    HAS_MEASURED_COMPONENT(116678009L),
    COMPONENT(246093002L),
    PROCEDURE_SITE_INDIRECT(405814001L),
    USING(261583007L),
    DIRECT_DEVICE(363699004L),
    USING_DEVICE(424226004L),
    SPECIMEN_SOURCE_MORPHOLOGY(118168003L),
    DIRECT_MORPHOLOGY(363700003L),
    INDIRECT_MORPHOLOGY(363709002L),
    PART_OF(123005000L),
    DUE_TO(42752001L),
    RECIPIENT_CATEGORY(370131001L),
    SUBJECT_RELATIONSHIP_CONTEXT(408732007L),
    DIRECT_SUBSTANCE(363701004L),
    USING_SUBSTANCE(424361007L),
    INTERPRETS(363714003L),
    SPECIMEN_PROCEDURE(118171006L),
    HAS_DEFINITIONAL_MANIFESTATION(363705008L),
    ASSOCIATED_ETIOLOGIC_FINDING(363715002L),
    HAS_INTERPRETATION(363713009L),
    AFTER(255234002L),
    METHOD(260686004L),
    TEMPORALLY_FOLLOWS(363708005L),
    ASSOCIATED_PROCEDURE(363589002L),
    ASSOCIATED_FUNCTION(116683001L),
    PROCEDURE_DEVICE(405815000L),
    REVISION_STATUS(246513007L),
    MEASUREMENT_METHOD(370129005L),
    OCCURRENCE(246454002L),
    MEASURES(367346004L),
    PROCEDURE_MORPHOLOGY(405816004L),
    FINDING_METHOD(418775008L),
    INDIRECT_DEVICE(363710007L),
    ROUTE_OF_ADMINISTRATION(410675002L),
    USING_ACCESS_DEVICE(425391005L),
    TEMPORAL_CONTEXT(408731000L),
    APPROACH(260669005L),
    SURGICAL_APPROACH(424876005L),
    SEVERITY(246112005L),
    COURSE(260908002L),
    CLINICAL_COURSE(263502005L),
    LATERALITY(272741003L),
    HAS_DOSE_FORM(411116001L),
    SPECIMEN_SOURCE_IDENTITY(118170007L),
    ACCESS_INSTRUMENT(370127007L),
    STAGE(258214002L),
    USING_ENERGY(424244007L),
    ONSET(246100006L),
    INSTRUMENTATION(309824003L),
    PRIORITY(260870009L),
    EXTENT(260858005L),
    SCALE_TYPE(370132008L),
    SUBJECT_OF_INFORMATION(131195008L),
    FINDING_CONTEXT(408729009L),
    HAS_SPECIMEN(116686009L),
    ACCESS(260507000L),
    PROPERTY(370130000L),
    TIME_ASPECT(370134009L),
    EPISODICITY(246456000L),
    LOCATION(246267002L),
    PATHOLOGICAL_PROCESS(370135005L),
    COMMUNICATION_WITH_WOUND(263535000L),
    PROCEDURE_CONTEXT(408730004L),
    FINDING_INFORMER(419066007L);

    /**
     * Mutable through setValue and shared by every user of the constant.
     */
    private long value;

    RelationshipTypes(final long val) {
        setValue(val);
    }

    /**
     * Set ID of RelationshipType Enum.
     * @param value
     */
    public void setValue(final long value) {
        this.value = value;
    }

    /**
     * Get ID of Relationship Type Enum.
     * @return
     */
    public long getValue() {
        return this.value;
    }

    /**
     * Get Relationship Type Enum from SNOMED ID.
     * @param value
     * @return
     */
    public static RelationshipTypes getEnum(final long value) {
        // Linear scan in declaration order; the first match wins.
        for (final RelationshipTypes t : RelationshipTypes.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        // Unknown ids throw IllegalArgumentException with no message, unlike EnumSuffix.getEnum,
        // which returns null.
        throw new IllegalArgumentException();
    }
}
