/*
 * Shared names and values for the ICD map code: the table name, the table-qualified column names
 * used by QueryManager's columnArray, the active flag and category ids that are concatenated into
 * SQL, and status strings.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

class MappingConstants {
	static final String CATAGORY_ID_MAP_SOURCE_PROPERLY_CLASSIFIED = "447637006";
	static final String CATAGORY_ID_MAP_SOURCE_CONTEXT_DEPENDENT = "447639009";
	static final String ICD_MAP_TABLE = "der2_refset_snomedctmapicd";
	/**
	 * Concatenated into query text, where it appears as 1.
	 */
	static final byte ACTIVE = 1;
	static final int MAP_ALL_RECORD = 200000;
	static final String NO_MAP_FOUND = "NO_MAP_FOUND";
	static final String MAP_FOUND = "MAP_FOUND";
	static final String INDETERMINATE_MAP = "INDETERMINATE_MAP";
	static final String MAP_INDEX = "MapIndex";
	static final String dot = ".";
	/**
	 * Each column name is prefixed with the table name and a dot, for example
	 * der2_refset_snomedctmapicd.ID, while result rows are later read by the bare label.
	 */
	static final String ID="der2_refset_snomedctmapicd"+dot+"ID";
	static final String EFFECTIVE_TIME="der2_refset_snomedctmapicd"+dot+"EFFECTIVETIME";
	static final String ICD_ACTIVE="der2_refset_snomedctmapicd"+dot+"ACTIVE";
	static final String MODULE_ID="der2_refset_snomedctmapicd"+dot+"MODULEID";
	static final String REFSET_ID="der2_refset_snomedctmapicd"+dot+"REFSETID";
	static final String REFERENCED_COMPONENT_ID="der2_refset_snomedctmapicd"+dot+"REFERENCEDCOMPONENTID";
	static final String MAP_GROUP="der2_refset_snomedctmapicd"+dot+"MAPGROUP";
	static final String MAP_PRIORITY="der2_refset_snomedctmapicd"+dot+"MAPPRIORITY";
	static final String MAP_RULE="der2_refset_snomedctmapicd"+dot+"MAPRULE";
	static final String MAP_ADVICE="der2_refset_snomedctmapicd"+dot+"MAPADVICE";
	static final String MAP_TARGET="der2_refset_snomedctmapicd"+dot+"MAPTARGET";
	static final String CORRELATION_ID="der2_refset_snomedctmapicd"+dot+"CORRELATIONID";
	static final String MAPCATEGORY_ID="der2_refset_snomedctmapicd"+dot+"MAPCATEGORYID";

}
