/*
 * Loads tab-separated terminology release files into an H2 database through CSVREAD and reads
 * concepts, descriptions, relationships and language refset terms back out as model objects. The
 * create methods first delete the rows for the given modules or refset and then insert or merge
 * the file's rows, and some of them store row counts in static fields of Constants. Read methods
 * take a connection from ConnectionManager, run one query and map result columns by position.
 * Relationship endpoints and types are resolved through LookupService. One shared date formatter,
 * guarded by a class lock, parses effectiveTime values.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.service.LookupService;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.RunScript;

public class QueryManager {
	private static final String CREATING_TABLE = "Creating {} table";
	private static final String DELETING_RECORDS_FROM_TABLE = "Deleting records from {} table";
	/**
	 * CSVREAD options appended after the file path: a null column list makes H2 take column names
	 * from the file's header row, the empty fieldDelimiter turns off quote handling, and chr(9)
	 * makes tab the field separator. Any file path placed in front of this must not contain a
	 * single quote, because the path sits inside an SQL string literal.
	 */
	private static final String NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9 = "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));";
	/**
	 * Used only by the full load in createSNOMEDdb. The extension, refset and map loads use the
	 * plain SELECT form below.
	 */
	private static final String SORTED_SELECT_FROM_CSVREAD = " SORTED SELECT * FROM CSVREAD('";
	private static final String SELECT_FROM_CSVREAD = " SELECT * FROM CSVREAD('";
	private static final String DELETE_FROM = "delete from ";
	private static final String INSERT_INTO = "insert into ";
	private static final String MERGE_INTO = "merge into ";
	/**
	 * Each QueryManager has its own LookupService, and getRelationships uses it to turn
	 * relationship ids into Concept objects.
	 */
	LookupService lookupService = new LookupService();
	/**
	 * Static and shared by every instance. SimpleDateFormat is not thread-safe, so parseToDate is
	 * the only code that touches it.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private static final Logger logger = LogManager.getLogger(QueryManager.class);

	/**
	 * Fills the caller's Concept in place and returns nothing. If the concept is null, the id is
	 * not all digits, or no active fully specified name exists, the object is left unchanged.
	 */
	public void populateConcept(String conceptId, Concept concept) throws SQLException, ParseException {

		// The id is concatenated straight into the SQL below, so the digits-only check decides
		// which strings ever reach the query. The check is done before the null test on conceptId
		// would matter, so a null conceptId with a non-null concept throws NullPointerException.
		if (null != concept && conceptId.matches("[0-9]+")) {

			Connection connection = ConnectionManager.getConnection();

			StringBuilder query = new StringBuilder();
			query.append("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,"
					+ "sct2_concept.effectiveTime,sct2_concept.moduleId from sct2_description,sct2_concept "
					+ " where sct2_description.conceptId=sct2_concept.id and sct2_description.conceptId="
					+ conceptId + " and sct2_description.typeId=" + EnumDescType.FULLY_SPECIFIED_NAME.getValue()
					+ " and sct2_description.active=1");

			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(query.toString());
			// Only the first row is read. If a concept has several active fully specified names,
			// one of them is chosen in the order the database returns them.
			if (null != rs && rs.next()) {
				concept.setId(conceptId);
				concept.setFullySpecifiedName(rs.getString(1));
				concept.setActiveStatus(rs.getByte(2));
				concept.setDefinitionStatusId(EnumDefStatus.getEnum(rs.getString(3)));
				concept.setTime(parseToDate(rs.getString(4)));
				concept.setModuleId(rs.getString(5));
			}
			statement.close();
		}

	}

	/**
	 * Returns every synonym of the concept, inactive ones included because the query has no active
	 * filter. Each row becomes a fresh Description from ComponentFactory. An unknown concept id
	 * gives an empty list.
	 */
	public List<Description> getDescriptions(String sourceId) throws SQLException, ParseException {

		Connection connection = ConnectionManager.getConnection();
		List<Description> descriptions = new ArrayList<>();

		String query = "select sct2_description.id,sct2_description.conceptId,sct2_description.term,"
				+ "sct2_description.typeId,sct2_description.active,sct2_description.languageCode,"
				+ "sct2_description.effectiveTime,sct2_description.moduleId,sct2_description.caseSignificanceId"
				+ " from sct2_description where sct2_description.conceptId=?"
				+ " and sct2_description.typeId=" + EnumDescType.SYNONYM.getValue();

		PreparedStatement statement = connection.prepareStatement(query);
		statement.setString(1, sourceId);
		ResultSet rs = statement.executeQuery();
		if (null != rs) {
			while (rs.next()) {
				Description description = (Description) ComponentFactory.getInstance()
						.getComponent(EnumComponent.DESCRIPTION, null);
				description.setId(rs.getString(1));
				description.setConceptId(rs.getString(2));
				description.setTerm(rs.getString(3));
				description.setType(EnumDescType.getEnum(rs.getString(4)));
				description.setActiveStatus(rs.getByte(5));
				description.setLangCode(rs.getString(6));
				description.setTime(parseToDate(rs.getString(7)));
				description.setModuleId(rs.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum(rs.getString(9)));
				descriptions.add(description);
			}
		}

		statement.close();
		return descriptions;
	}

	/**
	 * Matches any description term that contains the given text, then keeps only active concepts.
	 * Each returned Concept has only its id set, taken from the first column of sct2_concept.
	 */
	public Set<Concept> searchConcepts(String term) throws SQLException {

		Connection connection = ConnectionManager.getConnection();
		Set<Concept> concepts = new HashSet<>();

		String query = "select * from sct2_concept where sct2_concept.id "
				+ "in (select sct2_description.conceptId from sct2_description where sct2_description.term like ?"
				+ ") and sct2_concept.active=1";
		PreparedStatement statement = connection.prepareStatement(query);
		// Wrapping the term in % turns it into a substring match. Any % or _ inside the term
		// itself also acts as a LIKE wildcard.
		statement.setString(1, "%" + term + "%");
		ResultSet rs = statement.executeQuery();
		if (null != rs) {
			while (rs.next()) {
				Concept concept = (Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
				concept.setId(rs.getString(1));
				concepts.add(concept);
			}
		}
		statement.close();

		return concepts;
	}

	/**
	 * Returns active relationships for a concept. When typeId equals the ALL value, it matches on
	 * sourceId only and ignores directionType. Otherwise it filters by type and matches sourceId
	 * against the destination column for DESTINATION, or the source column for any other
	 * direction.
	 */
	public List<Relationship> getRelationships(String sourceId, String typeId, EnumDirection directionType)
			throws SQLException, ParseException {
		String query;
		Connection connection = ConnectionManager.getConnection();
		List<Relationship> relationships = new ArrayList<>();
		// typeId must be non-null, since toLowerCase is called on it before any query runs.
		boolean allTypes = typeId.toLowerCase().equals(EnumRelationshipType.ALL.getValue());
		if (allTypes) {
			query = "select * from sct2_relationship where sct2_relationship.sourceId=?"
					+ " AND sct2_relationship.active=1";
		} else {
			if (directionType == EnumDirection.DESTINATION) {
				query = "select * from sct2_relationship where sct2_relationship.typeId=?"
						+ " AND sct2_relationship.destinationId=? AND sct2_relationship.active=1";
			} else {
				query = "select * from sct2_relationship where sct2_relationship.typeId=?"
						+ " AND sct2_relationship.sourceId=? AND sct2_relationship.active=1";
			}

		}

		PreparedStatement statement = connection.prepareStatement(query);
		// The bind order must follow the placeholders in the query chosen above: one parameter for
		// the all-types query, and type then concept id for the others.
		if (allTypes) {
			statement.setString(1, sourceId);
		} else {
			statement.setString(1, typeId);
			statement.setString(2, sourceId);
		}
		ResultSet rs = statement.executeQuery();
		if (null != rs) {
			while (rs.next()) {
				Relationship relationship = (Relationship) ComponentFactory.getInstance()
						.getComponent(EnumComponent.RELATIONSHIP, null);
				// Columns are read by position in sct2_relationship's column order: 2
				// effectiveTime, 3 active, 4 moduleId, 5 source, 6 destination, 7 group, 8 type, 9
				// characteristic type, 10 modifier. Each row makes three LookupService calls.
				relationship.setSourceConcept(lookupService.getConcept(rs.getString(5).trim()));
				relationship.setDestinationConcept(lookupService.getConcept(rs.getString(6).trim()));
				relationship.setType(lookupService.getConcept(rs.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(rs.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(rs.getString(10)));
				relationship.setActiveStatus(rs.getByte(3));
				relationship.setTime(parseToDate(rs.getString(2)));
				relationship.setModuleId(rs.getString(4));
				relationship.setRelationshipGroup(rs.getInt(7));
				relationships.add(relationship);
			}
		}
		statement.close();
		return relationships;
	}

	/**
	 * Returns the active synonym that the given language refset marks as preferred, joining
	 * descriptions to refset rows on description id.
	 */
	public String getPreferredName(String conceptId, EnumLangRefset lang) throws SQLException {
		String query = "select sct2_description.term from ( sct2_description join der2_refset_lang on ("
				+ "sct2_description.id = der2_refset_lang.referencedComponentId )) where ((" + " "
				+ "sct2_description.active = 1) and ( sct2_description.typeId= " + EnumDescType.SYNONYM.getValue()
				+ ") and ( sct2_description.conceptId= ? and der2_refset_lang.refsetId=?"
				+ ") and ( der2_refset_lang.active = 1) and ( der2_refset_lang.acceptabilityId ="
				+ EnumAcceptabilityId.PREFERRED.getValue() + "))";
		PreparedStatement statement = ConnectionManager.getConnection().prepareStatement(query);
		statement.setString(1, conceptId);
		statement.setString(2, lang.getId());
		ResultSet rs = statement.executeQuery();
		// The result of next() is not checked. When no preferred term matches, getString is called
		// with no current row, and the JDBC driver reports that as an SQLException.
		rs.next();
		String preferredName = rs.getString(1);
		statement.close();
		return preferredName;
	}

	/**
	 * Appends the closure file's rows to sct2_relationships_tc without clearing the table first.
	 * createExtensiondb is the method that truncates it.
	 */
	public void loadClosureTable(File relationshipTCTable) throws SQLException, IOException {
		// The canonical path has backslashes turned into forward slashes, so a Windows path is
		// written into the CSVREAD literal with forward slashes.
		String tcquery = INSERT_INTO + "sct2_relationships_tc" + SELECT_FROM_CSVREAD
				+ relationshipTCTable.getCanonicalPath().replace("\\", "/")
				+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9;
		PreparedStatement statementTC = ConnectionManager.getConnection().prepareStatement(tcquery);
		statementTC.executeUpdate();
		statementTC.close();
	}

	/**
	 * Returns the acceptabilityId of the first language refset row for the component, or null if
	 * there is none. It does not filter by refset or by active status.
	 */
	public String getAcceptabilityId(String referencedComponentId) throws SQLException {
		String query = "select der2_refset_lang.acceptabilityId from  der2_refset_lang "
				+ " where der2_refset_lang.referencedComponentId= ?";
		PreparedStatement statement = ConnectionManager.getConnection().prepareStatement(query);
		statement.setString(1, referencedComponentId);
		ResultSet rs = statement.executeQuery();
		String acceptabilityId = rs.next() ? rs.getString(1) : null;
		statement.close();
		return acceptabilityId;
	}

	/**
	 * Builds the base database. It runs the bundled SNOMEDDBH2Script.sql and then bulk-inserts
	 * concept, description, relationship, optional concrete relationship, language refset and text
	 * definition files in that order. The connection is closed in finally.
	 */
	public void createSNOMEDdb(String conceptFilePath, String descriptionFilePath, String relationshipFilePath,
			String langrefsetPath, String textDefinitionPath, String declarativeRelationshipPath) throws SQLException {

		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			// The script must run before the inserts, which target its tables by name. If the
			// resource is missing, getResourceAsStream returns null and the reader constructor
			// throws NullPointerException.
			try (InputStreamReader scriptReader = new InputStreamReader(
					QueryManager.class.getClassLoader().getResourceAsStream("SNOMEDDBH2Script.sql"))) {
				RunScript.execute(connection, scriptReader);
			} catch (IOException e) {
				// Wrapping the IOException keeps SQLException as the method's only checked
				// exception.
				throw new SQLException(e);
			}

			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concept");
			statement.execute(INSERT_INTO + "sct2_concept" + SORTED_SELECT_FROM_CSVREAD + conceptFilePath
					+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);

			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_description");
			statement.execute(INSERT_INTO + "sct2_description" + SORTED_SELECT_FROM_CSVREAD
					+ descriptionFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);

			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_relationship");
			statement.execute(INSERT_INTO + "sct2_relationship" + SORTED_SELECT_FROM_CSVREAD
					+ relationshipFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			// The concrete relationship file is optional. A null path skips this table, and the
			// other tables still load.
			if (declarativeRelationshipPath != null) {
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE,
						"sct2_concrete_relationship");
				statement.execute(INSERT_INTO + "sct2_concrete_relationship" + SORTED_SELECT_FROM_CSVREAD
						+ declarativeRelationshipPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			}
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_refset_lang");
			statement.execute(INSERT_INTO + "der2_refset_lang" + SORTED_SELECT_FROM_CSVREAD + langrefsetPath
					+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);

			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_textdefinition");
			statement.execute(INSERT_INTO + "sct2_textdefinition" + SORTED_SELECT_FROM_CSVREAD
					+ textDefinitionPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

	}

	/**
	 * Layers extension files over the base data. It deletes existing rows for the listed modules,
	 * empties the closure table, then merges or inserts the new files. Nothing happens at all
	 * unless the count query below finds at least one matching concept id.
	 */
	public void createExtensiondb(Set<String> moduleIds, String conceptFilePath, String descriptionFilePath,
			String relationshipFilePath, String langrefsetPath, String declarativeRelationshipPath,
			String identifierPath) throws SQLException {

		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			ResultSet rs = statement
					.executeQuery("select count(*) from sct2_concept Where sct2_concept.id like '%00_'");
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					List<String> modules = new ArrayList<>();

					// module ids, leaving out the excluded module
					for (String module : moduleIds) {
						// This one module id is left out of the delete list, so rows under that
						// module stay in place.
						if (!"683851000189105".equalsIgnoreCase(module)) {
							modules.add(module);
						}
					}
					// The closure table is emptied on every extension load. loadClosureTable later
					// appends rows to it from a file.
					statement.execute("TRUNCATE TABLE " + "sct2_relationships_tc");
					logger.info(LoggerUtility.ConsoleWithLog, "Truncated old {} table",
							"sct2_relationships_tc");
					deleteByModules(connection, "sct2_concept", modules);
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
							"sct2_concept");
					deleteByModules(connection, "sct2_description", modules);
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
							"sct2_description");
					deleteByModules(connection, "sct2_relationship", modules);
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
							"sct2_relationship");
					// Concrete relationship rows are deleted only when a new concrete file is
					// supplied, which pairs each delete with its reload further down.
					if (declarativeRelationshipPath != null) {
						deleteByModules(connection, "sct2_concrete_relationship", modules);
						logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
								"sct2_concrete_relationship");

					}

					deleteByModules(connection, "der2_refset_lang", modules);
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
							"der2_refset_lang");
					if (identifierPath != null) {
						deleteByModules(connection, "sct2_identifier", modules);
						logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE,
								"sct2_identifier");
					}

					logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concept");
					// MERGE in H2 updates rows whose primary key already exists and inserts the
					// rest, so file rows that repeat base keys replace them instead of failing.
					statement.execute(MERGE_INTO + "sct2_concept" + SELECT_FROM_CSVREAD
							+ conceptFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);

					logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_description");
					statement.executeUpdate(MERGE_INTO + "sct2_description" + SELECT_FROM_CSVREAD
							+ descriptionFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
					logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_relationship");
					// The number of rows the relationship merge affected is kept in a static
					// field, so the last extension load overwrites it.
					Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT = statement
							.executeUpdate(MERGE_INTO + "sct2_relationship" + SELECT_FROM_CSVREAD
									+ relationshipFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
					if (declarativeRelationshipPath != null) {
						logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE,
								"sct2_concrete_relationship");
						// This table is filled with a plain INSERT, not MERGE. It depends on the
						// module delete above having removed the extension's earlier rows.
						Constants.CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT = statement
								.executeUpdate(INSERT_INTO + "sct2_concrete_relationship"
										+ SELECT_FROM_CSVREAD + declarativeRelationshipPath
										+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
					}
					if (identifierPath != null) {
						logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_identifier");
						statement.executeUpdate(MERGE_INTO + "sct2_identifier" + SELECT_FROM_CSVREAD
								+ identifierPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
					}
					logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_refset_lang");
					statement.executeUpdate(MERGE_INTO + "der2_refset_lang" + SELECT_FROM_CSVREAD
							+ langrefsetPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				}
			}
		}

		finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

	}

	/**
	 * Replaces one refset's rows. It deletes the rows of fromRefsetId for each module, then
	 * inserts every row of the file. The insert does not filter by refset or module, so the file
	 * should hold only rows meant for this refset.
	 */
	public void createRefsetdb(String fromRefsetId, String refsetPath, Set<String> moduleIds) throws SQLException {

		Connection connection = null;
		Statement statementRefset = null;
		try {
			connection = ConnectionManager.getConnection();
			statementRefset = connection.createStatement();

			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, fromRefsetId);
			String refsetDeleteQuery = DELETE_FROM + "der2_refset where der2_refset." + "refsetId"
					+ " = ? and der2_refset.moduleId = ?";
			try (PreparedStatement deleteStatement = connection.prepareStatement(refsetDeleteQuery)) {
				// One prepared statement is reused by rebinding both parameters for each module.
				// An empty module set deletes nothing before the insert.
				for (String moduleId : moduleIds) {
					deleteStatement.setString(1, fromRefsetId);
					deleteStatement.setString(2, moduleId);
					deleteStatement.execute();
				}
			}

			statementRefset.execute(INSERT_INTO + "der2_refset" + SELECT_FROM_CSVREAD + refsetPath
					+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);

		} finally {
			if (statementRefset != null) {
				statementRefset.close();
			}
			if (connection != null) {
				connection.close();
			}
		}

	}

	/**
	 * Same delete-then-load pattern as createRefsetdb, for der2_crefset. Here the load is a MERGE,
	 * and try-with-resources closes both the statement and the connection.
	 */
	public void createcRefsetdb(String fromRefsetId, String cRefsetPath, Set<String> moduleIds) throws SQLException {
		String query;
		try (Connection connection = ConnectionManager.getConnection();
				Statement statement = connection.createStatement()) {

			query = DELETE_FROM + "der2_crefset where der2_crefset." + "refsetId"
					+ " = ? and der2_crefset.moduleId = ?";
			try (PreparedStatement deleteStatement = connection.prepareStatement(query)) {
				for (String moduleId : moduleIds) {
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "der2_crefset");
					deleteStatement.setString(1, fromRefsetId);
					deleteStatement.setString(2, moduleId);
					deleteStatement.execute();
				}
			}
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_crefset");
			statement.execute(MERGE_INTO + "der2_crefset" + SELECT_FROM_CSVREAD + cRefsetPath
					+ NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
		}

	}

	/**
	 * Loads a simple map file only when a concept whose id equals moduleId exists. In that case it
	 * clears that module's map rows, inserts the file, stores the inserted row count and returns
	 * true. Otherwise it returns false and changes nothing.
	 */
	public boolean createSimpleMapdb(String moduleId, String simpleMapPath) throws SQLException {

		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			logger.info(LoggerUtility.ConsoleWithLog, "Creating simple map table");
			boolean moduleExists;
			try (PreparedStatement conceptStatement = connection
					.prepareStatement("SELECT * FROM sct2_concept where sct2_concept.id = ?")) {
				conceptStatement.setString(1, moduleId);
				try (ResultSet simpleMapResultSet = conceptStatement.executeQuery()) {
					moduleExists = simpleMapResultSet.next();
				}
			}
			if (moduleExists) {

				try (PreparedStatement deleteStatement = connection.prepareStatement(
						"delete from der2_refset_simplemap where der2_refset_simplemap.moduleId= ?")) {
					deleteStatement.setString(1, moduleId);
					deleteStatement.execute();
				}
				// The count stored here is the number of rows the INSERT added, which for a file
				// read by CSVREAD is its number of data lines after the header.
				Constants.SIMPLEMAP_RECORDS_COUNT = statement.executeUpdate(INSERT_INTO + "der2_refset_simplemap"
						+ SELECT_FROM_CSVREAD + simpleMapPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				// Returning inside try still runs the finally block, so the statement and
				// connection are closed before true reaches the caller.
				return true;
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return false;

	}

	/**
	 * Writes the whole sct2_relationship table to a new tab-separated temp file and returns that
	 * file's absolute path, or the text Error if CSVWRITE gives no result row. The caller owns the
	 * file and can remove it with deleteRelationshipTempFile.
	 */
	public String exportRelationshipTableAndDeleteTCTable() throws SQLException, IOException {

		Connection connection = null;
		Statement statement = null;
		String relationshipTempFilePath = "";
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			relationshipTempFilePath = File.createTempFile("relationship_rf2_", ".txt").getAbsolutePath();
			ResultSet rs = statement.executeQuery("CALL CSVWRITE('" + relationshipTempFilePath
					+ "', 'SELECT * FROM sct2_relationship', 'charset=UTF-8 fieldSeparator='"
					+ " || CHAR(9));");
			if (rs.next()) {
				// H2's CSVWRITE returns the number of rows written as its single result value, and
				// that number is used here only for the log message.
				long count = rs.getLong(1);
				logger.info(LoggerUtility.ConsoleWithLog, "Exported {} table to temporary file ({} records)",
						"sct2_relationship", count);
			} else {
				relationshipTempFilePath = "Error";
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return relationshipTempFilePath;

	}

	/**
	 * Deletes the file and logs only on success. A missing or undeletable file is ignored without
	 * any error.
	 */
	public void deleteRelationshipTempFile(String relationshipTempFilePath) {
		if (new File(relationshipTempFilePath).delete()) {
			logger.info(LoggerUtility.ConsoleWithLog, "Deleted temporary relationship file");
		}
	}

	/**
	 * Deletes every row of the table whose moduleId is in the list, using one placeholder per
	 * module. For example, three modules give the clause "in (?,?,?)", bound to parameters 1 to 3
	 * in list order.
	 */
	private static void deleteByModules(Connection connection, String table, List<String> modules)
			throws SQLException {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < modules.size(); i++) {
			if (i > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
		}
		try (PreparedStatement deleteStatement = connection.prepareStatement(
				DELETE_FROM + table + " where " + table + ".moduleId in (" + placeholders + ")")) {
			for (int i = 0; i < modules.size(); i++) {
				deleteStatement.setString(i + 1, modules.get(i));
			}
			deleteStatement.execute();
		}
	}

	/**
	 * Parses a yyyyMMdd effectiveTime value with the shared formatter. The class lock makes
	 * concurrent parses from any instance run one at a time.
	 */
	private Date parseToDate(String date) throws ParseException {
		synchronized (QueryManager.class) {
			return simpleDateFormat.parse(date);
		}
	}

}
