/*
 * Stores and reads SNOMED CT RF2 data in an H2 database that is reached through ConnectionManager.
 * Lookup methods run parameterised queries and turn each row into a model object from
 * ComponentFactory, parsing yyyyMMdd effective times through one shared, synchronized formatter.
 * createSNOMEDdb runs a bundled schema script and bulk-loads the base tables from tab-separated
 * files with H2 CSVREAD. The extension, refset and simple-map loaders first delete rows for the
 * given modules or refset, then insert or merge the new file, and some of them store insert counts
 * in Constants. The relationship export writes a temp file whose path is later passed to
 * deleteRelationshipTempFile.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.agents.SNOMEDAgent;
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
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;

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
	 * Appended right after a quoted file path. It closes the literal and passes null as the column
	 * list, so CSVREAD takes column names from the file's header line. It also sets UTF-8, an
	 * empty field delimiter so quote characters are read as plain text, and a tab separator built
	 * with chr(9).
	 */
	private static final String NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9 = "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));";
	/**
	 * The SORTED hint is used only for the initial bulk loads in createSNOMEDdb. The later loaders
	 * use the plain form.
	 */
	private static final String SORTED_SELECT_FROM_CSVREAD = " SORTED SELECT * FROM CSVREAD('";
	private static final String SELECT_FROM_CSVREAD = " SELECT * FROM CSVREAD('";
	private static final String DELETE_FROM = "delete from ";
	private static final String INSERT_INTO = "insert into ";
	private static final String MERGE_INTO = "merge into ";
	/**
	 * getRelationships uses this to turn each source, destination and type id into a full Concept,
	 * which costs three lookups per relationship row.
	 */
	SNOMEDAgent snomedAgent=new SNOMEDAgent();
	/**
	 * SimpleDateFormat is not thread-safe, so every parse goes through parseToDate, which locks on
	 * this shared instance.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private static final Logger logger = LogManager.getLogger(QueryManager.class);
	/**
	 * Returns the explicit-context situation tag value when the fully specified name carries a
	 * bracketed tag that SemanticTagBuilder cannot build, and an empty string otherwise. The
	 * database is read only when the caller's own term cannot be checked directly.
	 */
	public String getHierarchy(String id, String type, String term) throws SQLException {
		String hierarchy="";
		// For example, type FSN with term "X (y)" is checked in memory with no query. Type FSN
		// with no parentheses, or any other type, falls through to the query on the concept id.
		if(type.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term.contains("(") && term.contains(")")){
			if(null==SemanticTagBuilder.buildSemanticTagFromString(term)){
				hierarchy=EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
			}
		}else{
			Connection connection = ConnectionManager.getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append("select sct2_description.term,sct2_description.typeId from sct2_description "
					+ " where sct2_description.conceptId=? and sct2_description.typeId="
					+ EnumDescType.FULLY_SPECIFIED_NAME.getValue() + " and sct2_description.term like '%)%'"
					+ " and sct2_description.active=1;");
			// The id is bound as a parameter, but the type and the LIKE pattern are fixed into the
			// SQL text. Only active FSN rows containing ')' come back.
			PreparedStatement statement = connection.prepareStatement(sql.toString());
			statement.setString(1, id);
			ResultSet resultSet = statement.executeQuery();
			if (null != resultSet) {
				String term2;
				while (resultSet.next()) {
					term2 = resultSet.getString(1);
					if (resultSet.getString(2).equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())) {
						if (term2.contains("(") && term2.contains(")")) {
							if (null == SemanticTagBuilder.buildSemanticTagFromString(term2)) {
								hierarchy = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
								// The first active FSN with an unrecognised tag decides the
								// result, so any remaining rows are not examined.
								break;
							}
						}
					}
				}
			}
			statement.close();
		}
		return hierarchy;
	}

	/**
	 * Fills the given concept from its active fully specified name row joined to sct2_concept.
	 * Nothing happens when the concept is null or the id holds a non-digit character. When no row
	 * matches, the concept is left unchanged.
	 */
	public void populateConcept(String conceptId, Concept snoConcept) throws SQLException, ParseException {
		if (null != snoConcept && conceptId.matches("[0-9]*")) {
			Connection connection = ConnectionManager.getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append(
					"select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_concept.effectiveTime,sct2_concept.moduleId from sct2_description,sct2_concept ");
			sql.append(" where sct2_description.conceptId=sct2_concept.id and sct2_description.conceptId=");
			sql.append("? and sct2_description.typeId=" + EnumDescType.FULLY_SPECIFIED_NAME.getValue()
					+ " and sct2_description.active=1");
			PreparedStatement statement = connection.prepareStatement(sql.toString());
			statement.setString(1, conceptId);
			ResultSet resultSet = statement.executeQuery();
			// Only the first matching row is used. If a concept has several active FSNs, which one
			// wins depends on database row order.
			if (null != resultSet && resultSet.next()) {
				snoConcept.setId(conceptId);
				snoConcept.setFullySpecifiedName(resultSet.getString(1));
				snoConcept.setActiveStatus(resultSet.getByte(2));
				snoConcept.setDefinitionStatusId(EnumDefStatus.getEnum(resultSet.getString(3)));
				// A ParseException is thrown when effectiveTime is not in yyyyMMdd form.
				snoConcept.setTime(parseToDate(resultSet.getString(4)));
				snoConcept.setModuleId(resultSet.getString(5));
			}
			statement.close();
		}
	}

	/**
	 * Returns every synonym of the concept, inactive ones included, because the query has no
	 * active filter. The fully specified name is excluded by the typeId condition. An unknown id
	 * gives an empty list.
	 */
	public List<Description> getDescriptions(String id) throws SQLException, ParseException {
		Connection connection = ConnectionManager.getConnection();
		List<Description> descriptions = new ArrayList<Description>();
		String sql ="select sct2_description.id,sct2_description.conceptId,sct2_description.term,sct2_description.typeId,sct2_description.active,sct2_description.languageCode,sct2_description.effectiveTime,sct2_description.moduleId,sct2_description.caseSignificanceId from sct2_description where "
				+ "sct2_description.conceptId=? and sct2_description.typeId=" + EnumDescType.SYNONYM.getValue();
		PreparedStatement statement = connection.prepareStatement(sql);
		statement.setString(1, id);
		ResultSet resultSet = statement.executeQuery();
		if (null != resultSet) {
			while (resultSet.next()) {
				Description description = (Description) ComponentFactory.getInstance().getComponent(EnumComponent.DESCRIPTION, null);
				description.setId(resultSet.getString(1));
				description.setConceptId(resultSet.getString(2));
				description.setTerm(resultSet.getString(3));
				description.setType(EnumDescType.getEnum(resultSet.getString(4)));
				description.setActiveStatus(resultSet.getByte(5));
				description.setLangCode(resultSet.getString(6));
				description.setTime(parseToDate(resultSet.getString(7)));
				description.setModuleId(resultSet.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum(resultSet.getString(9)));
				descriptions.add(description);
			}
		}
		statement.close();
		return descriptions;
	}
	/**
	 * Returns concepts that have any description containing the term as a substring. Only the id
	 * is set on each result. The description subquery does not filter on active, but the concept
	 * itself must be active.
	 */
	public Set<Concept> searchConcepts(String term) throws SQLException {
		Connection connection = ConnectionManager.getConnection();
		Set<Concept> searchResults = new HashSet<Concept>();
		String sql ="select * from sct2_concept where sct2_concept.id in (select sct2_description.conceptId from sct2_description where "
				+ "sct2_description.term like ?) and sct2_concept.active=1";
		PreparedStatement statement = connection.prepareStatement(sql);
		// The term is wrapped in '%' wildcards. Any '%' or '_' inside the term keeps its LIKE
		// meaning.
		statement.setString(1, "%" + term + "%");
		ResultSet resultSet = statement.executeQuery();
		if (null != resultSet) {
			while (resultSet.next()) {
				Concept concept = (Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
				concept.setId(resultSet.getString(1));
				searchResults.add(concept);
			}
		}
		statement.close();
		return searchResults;
	}

	/**
	 * Lists active relationships of one concept. For the type value ALL, compared in lower case,
	 * every relationship where the concept is the source is returned and the direction is ignored.
	 * Otherwise the rows are filtered by typeId, and the concept is matched as the destination for
	 * DESTINATION or as the source for any other direction.
	 */
	public List<Relationship> getRelationships(String snomedId, String relationType, EnumDirection relDirection) throws SQLException, ParseException {
		Connection connection = ConnectionManager.getConnection();
		List<Relationship> relationships = new ArrayList<Relationship>();
		String sql;
		boolean allTypes = relationType.toLowerCase().equals(EnumRelationshipType.ALL.getValue());
		if (allTypes) {
			sql = "select * from sct2_relationship where sct2_relationship.sourceId=? AND sct2_relationship.active=1";
		} else {
			if (relDirection == EnumDirection.DESTINATION) {
				sql = "select * from sct2_relationship where sct2_relationship.typeId=?"
						+ " AND sct2_relationship.destinationId=? AND sct2_relationship.active=1";
			} else {
				sql = "select * from sct2_relationship where sct2_relationship.typeId=? AND sct2_relationship.sourceId="
						+ "? AND sct2_relationship.active=1";
			}
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		// The bind order must match the SQL chosen above. Only the ALL query has a single
		// parameter; the others bind typeId first and the concept id second.
		if (allTypes) {
			statement.setString(1, snomedId);
		} else {
			statement.setString(1, relationType);
			statement.setString(2, snomedId);
		}
		ResultSet resultSet = statement.executeQuery();
		if (null != resultSet) {
			while (resultSet.next()) {
				Relationship relationship = (Relationship) ComponentFactory.getInstance().getComponent(EnumComponent.RELATIONSHIP, null);
				// Columns are read by position in RF2 relationship order: 1 id, 2 effectiveTime, 3
				// active, 4 moduleId, 5 sourceId, 6 destinationId, 7 relationshipGroup, 8 typeId,
				// 9 characteristicTypeId, 10 modifierId. The table layout from the schema script
				// must keep this order.
				relationship.setSourceConcept(snomedAgent.getConcept(resultSet.getString(5).trim()));
				relationship.setDestinationConcept(snomedAgent.getConcept(resultSet.getString(6).trim()));
				relationship.setType(snomedAgent.getConcept(resultSet.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(resultSet.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(resultSet.getString(10)));
				relationship.setActiveStatus(resultSet.getByte(3));
				relationship.setTime(parseToDate(resultSet.getString(2)));
				relationship.setModuleId(resultSet.getString(4));
				relationship.setRelationshipGroup(resultSet.getInt(7));
				relationships.add(relationship);
			}
		}
		statement.close();
		return relationships;
	}
	
	/**
	 * Joins descriptions to language refset members to find the active synonym that is marked
	 * preferred and active in the given refset. Returns its term, or null when there is none. With
	 * several matches, the first row returned wins, since there is no ORDER BY.
	 */
	public String getPreferredName(String snomedId, EnumLangRefset refset) throws SQLException {
		String q = "select sct2_description.term from ( sct2_description join der2_refset_lang on (sct2_description.id = der2_refset_lang.referencedComponentId )) "
				+ "where (( sct2_description.active = 1) and ( sct2_description.typeId= " + EnumDescType.SYNONYM.getValue()
				+ ") and ( sct2_description.conceptId= ? and der2_refset_lang.refsetId=?"
				+ ") and ( der2_refset_lang.active = 1) and ( der2_refset_lang.acceptabilityId =" + EnumAcceptabilityId.PREFERRED.getValue() + "))";
		PreparedStatement s = ConnectionManager.getConnection().prepareStatement(q);
		try {
			s.setString(1, snomedId);
			s.setString(2, String.valueOf(refset.getId()));
			ResultSet resultSet = s.executeQuery();
			return resultSet.next() ? resultSet.getString(1) : null;
		} finally {
			s.close();
		}
	}

	/**
	 * Bulk-inserts a transitive closure file into sct2_relationships_tc.
	 */
	public void loadClosureTable(File inputFile) throws SQLException, IOException {
		// The canonical path has its backslashes turned into forward slashes so that a Windows
		// path can sit inside the CSVREAD string literal.
		String tcTableCreationSQL = INSERT_INTO + "sct2_relationships_tc" + SELECT_FROM_CSVREAD
				+ inputFile.getCanonicalPath().replace("\\", "/") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9;
		PreparedStatement preparedStatement = ConnectionManager.getConnection().prepareStatement(tcTableCreationSQL);
		preparedStatement.executeUpdate();
		preparedStatement.close();
	}

	/**
	 * The argument is matched against referencedComponentId, in whatever refset the row belongs
	 * to. Returns the acceptabilityId of the first matching row, or null.
	 */
	public String getAcceptabilityId(String inputRefsetId) throws SQLException {
		String queryStr = "select der2_refset_lang.acceptabilityId from  der2_refset_lang "
				+ " where der2_refset_lang.referencedComponentId= ?";
		PreparedStatement preparedStatement = ConnectionManager.getConnection().prepareStatement(queryStr);
		try {
			preparedStatement.setString(1, inputRefsetId);
			ResultSet execute = preparedStatement.executeQuery();
			return execute.next() ? execute.getString(1) : null;
		} finally {
			preparedStatement.close();
		}
	}

	/**
	 * Builds the base database: it runs the classpath script SNOMEDDBH2Script.sql, then loads each
	 * RF2 file into its table. The script must run first, because the inserts expect the tables to
	 * exist. A null concrete relationship path skips that table, while the other paths must be
	 * non-null. The connection is closed at the end, even on failure.
	 */
	public void createSNOMEDdb(String conceptFilePath, String descFilePath, String relFilePath, String refsetLangFilePath, String textDefFilePath, String concreteRelationshipFilePath) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			RunScript.execute(connection, new InputStreamReader(QueryManager.class.getClassLoader().getResourceAsStream("SNOMEDDBH2Script.sql")));
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concept");
			// Each single quote in the path is doubled so the path stays inside the SQL string
			// literal.
			statement.execute(INSERT_INTO + "sct2_concept" + SORTED_SELECT_FROM_CSVREAD + conceptFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_description");
			statement.execute(INSERT_INTO + "sct2_description" + SORTED_SELECT_FROM_CSVREAD + descFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_relationship");
			statement.execute(INSERT_INTO + "sct2_relationship" + SORTED_SELECT_FROM_CSVREAD + relFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			if (concreteRelationshipFilePath != null) {
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concrete_relationship");
				statement.execute(INSERT_INTO + "sct2_concrete_relationship" + SORTED_SELECT_FROM_CSVREAD + concreteRelationshipFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			}
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_refset_lang");
			statement.execute(INSERT_INTO + "der2_refset_lang" + SORTED_SELECT_FROM_CSVREAD + refsetLangFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_textdefinition");
			statement.execute(INSERT_INTO + "sct2_textdefinition" + SORTED_SELECT_FROM_CSVREAD + textDefFilePath.replace("'", "''") + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Loads an extension over an existing database. It acts only when sct2_concept already holds
	 * an id matching '%00_'; otherwise the method changes nothing. It then truncates the closure
	 * table, deletes rows of the dependency modules from each table, and merges the extension
	 * files, so rows with an existing key are replaced.
	 */
	public void createExtensiondb(Set<String> dependencyModules, String concepFilePath, String descFilePath, String relFilePath, String refsetLangFilePath, String concreteRelationshipFilePath) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			ResultSet executeQuery = statement.executeQuery("select count(*) from sct2_concept Where sct2_concept.id like '%00_'");
			if (executeQuery.next() && executeQuery.getInt(1) > 0) {
				List<String> moduleIds = new ArrayList<String>();
				for (String dependencyModuleId : dependencyModules) {
					// This one module id is left out of the delete list, so its rows survive while
					// the other dependency modules are cleared.
					if ("683851000189105".equalsIgnoreCase(dependencyModuleId))
						continue;
					moduleIds.add(dependencyModuleId);
				}
				// One '?' per kept module. For example, two modules give "?,?", which
				// executeForModules binds in list order.
				String modulePlaceholders = placeholders(moduleIds.size());

				statement.execute("TRUNCATE TABLE sct2_relationships_tc");
				logger.info(LoggerUtility.ConsoleWithLog, "Truncated old {} table", "sct2_relationships_tc");
				executeForModules(connection, DELETE_FROM + "sct2_concept where sct2_concept.moduleId in (" + modulePlaceholders + ")", moduleIds);
				logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "sct2_concept");
				executeForModules(connection, DELETE_FROM + "sct2_description where sct2_description.moduleId in (" + modulePlaceholders + ")", moduleIds);
				logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "sct2_description");
				executeForModules(connection, DELETE_FROM + "sct2_relationship where sct2_relationship.moduleId in (" + modulePlaceholders + ")", moduleIds);
				logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "sct2_relationship");
				if (concreteRelationshipFilePath != null) {
					executeForModules(connection, DELETE_FROM + "sct2_concrete_relationship where sct2_concrete_relationship.moduleId in (" + modulePlaceholders + ")", moduleIds);
					logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "sct2_concrete_relationship");
				}
				executeForModules(connection, DELETE_FROM + "der2_refset_lang where der2_refset_lang.moduleId in (" + modulePlaceholders + ")", moduleIds);
				logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "der2_refset_lang");
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concept");
				// Here the paths go into the SQL unchanged, with no quote doubling.
				statement.execute(MERGE_INTO + "sct2_concept" + SELECT_FROM_CSVREAD + concepFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_description");
				statement.executeUpdate(MERGE_INTO + "sct2_description" + SELECT_FROM_CSVREAD + descFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_relationship");
				// Stores the merge's update count for other code to read.
				Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT = statement.executeUpdate(MERGE_INTO + "sct2_relationship" + SELECT_FROM_CSVREAD + relFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				if (concreteRelationshipFilePath != null) {
					logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "sct2_concrete_relationship");
					// Concrete relationships use a plain insert rather than a merge, so keys
					// already in the table are not replaced.
					Constants.CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT = statement
							.executeUpdate(INSERT_INTO + "sct2_concrete_relationship" + SELECT_FROM_CSVREAD + concreteRelationshipFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				}
				logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_refset_lang");
				statement.executeUpdate(MERGE_INTO + "der2_refset_lang" + SELECT_FROM_CSVREAD + refsetLangFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
			}
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * The refsetTableName argument is used as the refsetId value. For each dependency module, that
	 * refset's rows in der2_refset are deleted, and then the whole file is inserted. Each delete
	 * commits on its own statement, so a failing insert leaves the deletes applied.
	 */
	public void createRefsetdb(String refsetTableName, String refsetFilePath, Set<String> dependencyModules) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, refsetTableName);
			for (String dependencyModuleId : dependencyModules) {
				PreparedStatement deleteStatement = connection.prepareStatement("delete from der2_refset where der2_refset.refsetId = ? and der2_refset.moduleId = ? ;");
				try {
					deleteStatement.setString(1, refsetTableName);
					deleteStatement.setString(2, dependencyModuleId);
					deleteStatement.execute();
				} finally {
					deleteStatement.close();
				}
			}
			statement.execute(INSERT_INTO + "der2_refset" + SELECT_FROM_CSVREAD + refsetFilePath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Works like createRefsetdb on der2_crefset, but uses MERGE, so file rows whose key already
	 * exists replace the stored ones.
	 */
	public void createcRefsetdb(String refsetTableName, String refsetPath, Set<String> dependencyModules) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			for (String dependencyModuleId : dependencyModules) {
				logger.info(LoggerUtility.ConsoleWithLog, DELETING_RECORDS_FROM_TABLE, "der2_crefset");
				PreparedStatement deleteStatement = connection.prepareStatement("delete from der2_crefset where der2_crefset.refsetId = ? and der2_crefset.moduleId = ?;");
				try {
					deleteStatement.setString(1, refsetTableName);
					deleteStatement.setString(2, dependencyModuleId);
					deleteStatement.execute();
				} finally {
					deleteStatement.close();
				}
			}
			logger.info(LoggerUtility.ConsoleWithLog, CREATING_TABLE, "der2_crefset");
			statement.execute(MERGE_INTO + "der2_crefset" + SELECT_FROM_CSVREAD + refsetPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Loads a simple map only if sct2_concept has a concept whose id equals refsetTableName. In
	 * that case it deletes simple-map rows whose moduleId equals that same value, inserts the
	 * file, stores the count, and returns true. Otherwise it returns false with no changes.
	 */
	public boolean createSimpleMapdb(String refsetTableName, String refsetPath) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			logger.info(LoggerUtility.ConsoleWithLog, "Creating simple map table");
			PreparedStatement conceptQuery = connection.prepareStatement("SELECT * FROM sct2_concept where sct2_concept.id = ?;");
			boolean conceptExists;
			try {
				conceptQuery.setString(1, refsetTableName);
				ResultSet executeQuery = conceptQuery.executeQuery();
				conceptExists = executeQuery.next();
			} finally {
				conceptQuery.close();
			}
			if (conceptExists) {
				PreparedStatement deleteStatement = connection.prepareStatement("delete from der2_refset_simplemap where der2_refset_simplemap.moduleId= ?;");
				try {
					deleteStatement.setString(1, refsetTableName);
					deleteStatement.execute();
				} finally {
					deleteStatement.close();
				}
				Constants.SIMPLEMAP_RECORDS_COUNT = statement
						.executeUpdate(INSERT_INTO + "der2_refset_simplemap" + SELECT_FROM_CSVREAD + refsetPath + NULL_CHARSET_UTF_8_FIELD_DELIMITER_FIELD_SEPARATOR_CHR_9);
				return true;
			}
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}
		return false;
	}

	/**
	 * Writes all sct2_relationship rows to a new temp file as tab-separated UTF-8 text with a
	 * header. It returns the file's path, or "Error" when CSVWRITE gives back no result row. The
	 * file is not removed here; the caller passes the path to deleteRelationshipTempFile.
	 */
	public String exportRelationshipTableAndDeleteTCTable() throws SQLException, IOException {
		Connection connection = null;
		Statement statement = null;
		String ret = "";
		try {
			connection = ConnectionManager.getConnection();
			statement = connection.createStatement();
			File file = File.createTempFile("relationship_rf2_", ".txt");
			String absolutePath = file.getAbsolutePath();
			ResultSet execute = statement.executeQuery("CALL CSVWRITE('" + absolutePath + "', 'SELECT * FROM sct2_relationship', 'charset=UTF-8 fieldSeparator=' || CHAR(9));");
			// CSVWRITE returns one row holding the number of rows written, which is logged.
			if (execute.next()) {
				logger.info(LoggerUtility.ConsoleWithLog, "Exported {} table to temporary file ({} records)", "sct2_relationship", execute.getLong(1));
				ret = absolutePath;
			} else {
				ret = "Error";
			}
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}

		return ret;
	}

	/**
	 * Removes the file named by the path. A failed delete gives no log line and no exception.
	 */
	public void deleteRelationshipTempFile(String absolutePath) {
		File file = new File(absolutePath);
		if (file.delete()) {
			logger.info(LoggerUtility.ConsoleWithLog, "Deleted temporary relationship file");
		}
	}
	/**
	 * Builds a comma-separated list of '?' markers. For example, 3 gives "?,?,?" and 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				builder.append(',');
			builder.append('?');
		}
		return builder.toString();
	}

	/**
	 * The SQL must hold exactly moduleIds.size() parameters. Each id is bound in list order to
	 * positions 1 through n.
	 */
	private static void executeForModules(Connection connection, String sql, List<String> moduleIds) throws SQLException {
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < moduleIds.size(); i++)
				preparedStatement.setString(i + 1, moduleIds.get(i));
			preparedStatement.execute();
		} finally {
			preparedStatement.close();
		}
	}

	/**
	 * Parses an RF2 yyyyMMdd time, for example "20200131". Locking the shared formatter keeps
	 * concurrent callers from corrupting its state.
	 */
	private Date parseToDate(String strDate) throws ParseException {
		synchronized (simpleDateFormat) {
			return simpleDateFormat.parse(strDate);
		}
	}

}
