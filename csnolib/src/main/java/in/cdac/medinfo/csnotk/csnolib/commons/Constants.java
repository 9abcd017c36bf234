package in.cdac.medinfo.csnotk.csnolib.commons;

/**
 * Record counts kept between the import and the searches of one JVM.
 */
public class Constants {

	/**
	 * Row counts of the indexed tables, passed as Lucene hit counts. IndexCreationDeletion sets
	 * them after each table is indexed; until then (after a restart) they keep the 200000 slots
	 * that SearchIndex gives an unknown index, since a collector refuses 0.
	 */
	public static int DESCRIPTION_ALL_RECORDS = 200000;
	public static int RELATIONSHIP_ALL_RECORDS = 200000;
	public static int CONCRETE_RELATIONSHIP_ALL_RECORDS = 200000;
	public static int RELATIONSHIP_TC_ALL_RECORDS = 200000;
	public static int IDENTIFIER_RECORDS_COUNT = 200000;
	/** Only read: the semantic tag and relation type indexes are small. */
	public static int SEMANTIC_ALL_RECORDS = 200000;
	public static int RELATION_TYPE_ALL_RECORDS = 200000;

	/**
	 * Rows loaded by the last extension or simple map import, set by QueryManager. Indexing
	 * starts that many rows before the end of the table; 0 means nothing was loaded.
	 */
	public static int RELATIONSHIP_EXTENSION_RECORDS_COUNT = 0;
	public static int CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT = 0;
	public static int SIMPLEMAP_RECORDS_COUNT = 0;

	/** Second-to-last digit of an SCTID: partition of a concept and of a description. */
	public static final String CONCEPT_CHECKPONT = "0";
	public static final String DESC_CHECKPONT = "1";

}
