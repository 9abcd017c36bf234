/*
 * Builds and runs SQL against the description, concept, language refset, simple refset, content
 * refset, text definition and closure tables named in DBSchemaMapping. It either returns the rows
 * to callers or reduces them to counts and id-to-term maps. Caller-supplied ids go through
 * executeQuery, which prepares a new statement on the connection behind the caller's Statement and
 * binds each value as a string. Table names, enum ids and paging numbers are written into the SQL
 * text instead. Queries without parameters run directly on the caller's Statement, so under JDBC
 * rules a later such query on the same Statement closes the ResultSet of the earlier one. Methods
 * returning a ResultSet leave closing it to the caller, while the count and map methods close
 * their own results in finally blocks.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.commons.DBSchemaMapping;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRefset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds only static members, so every caller in the process shares the one exclusion clause kept
 * below.
 */
public class DBUtil {

	/**
	 * This is shared by all calls and threads. retrievecRefsetColumns replaces its content on
	 * content-specific calls and reads it on later cRefset calls, holding its lock for both.
	 */
	static StringBuilder excludeClause = new StringBuilder();

	/**
	 * The caller owns this Statement and should release it with closeStatement; most methods here
	 * use it only to reach its Connection, and the rest execute directly on it.
	 */
	public static Statement getStatement(Connection con) throws SQLException {
		Statement st = con.createStatement();
		return st;
	}

	/**
	 * Binds params[0] to the first ? mark, params[1] to the second, and so on, always with
	 * setString; every ? in sql needs a matching value.
	 */
	private static ResultSet executeQuery(Statement st, String sql, String... params) throws SQLException {
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			// closeOnCompletion ties the prepared statement's life to its ResultSet, so a caller
			// that closes the returned result also closes the statement, which no other reference
			// reaches.
			ps.closeOnCompletion();
			return ps.executeQuery();
		} catch (SQLException e) {
			// When execution fails there is no ResultSet to trigger the close, so the statement is
			// closed here before the exception is passed on.
			ps.close();
			throw e;
		}
	}
	
	/**
	 * Returns every row and column of tableName from a query run directly on st; tableName is
	 * inserted as text and must be an exact table name.
	 */
	public static ResultSet retrieveAll(String tableName,Statement st) throws SQLException{

		ResultSet result = st.executeQuery("Select * from " + tableName +";");
		return result;
		
	}
	
	/**
	 * Joins the column names into a select list and pages through tableName. With maxSize the
	 * two-argument Limit takes rows as the offset and batchSize as the count; without it only the
	 * first batchSize rows return and rows plays no part. Example: columns {id, term}, rows 100,
	 * batchSize 50, maxSize true gives "select id, term from T Limit 100, 50;", which returns rows
	 * 101 to 150.
	 */
	public static ResultSet retrieveColumns(String tableName,String[] columns,
			Statement st, long rows, long batchSize,boolean maxSize) throws SQLException {
		StringBuilder sb = new StringBuilder("select");
		for(String column : columns){
			sb.append(" "+column+",");
		}
		// drop the trailing comma
		sb.replace(0, sb.length(), sb.substring(0, sb.length()-1));
		if(maxSize)
		sb.append(" from " + tableName
				+ " Limit " + rows + ", " + batchSize + ";");
		
		else {
			sb.append(" from " + tableName
					+ " Limit " + batchSize + ";");
		}
		ResultSet result = st.executeQuery(sb.toString());
		return result;
	}
	
	
	/**
	 * Returns term and typeId for the active fully specified name descriptions of concept id in
	 * language langCode, binding both values; an empty result means the concept has no such
	 * description in that language.
	 */
	public static ResultSet retrieveFSNforHierachy(String id,
			Statement st, String langCode) throws SQLException {
		
		ResultSet resultSet = executeQuery(st, new StringBuilder("select "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "term" + ","
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "typeId" + " from "
				+ DBSchemaMapping.DESCRIPTION + " where "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "conceptId" + "=?"
				+ " and " + DBSchemaMapping.DESCRIPTION
				+ "." + "typeId" + "="
				+ EnumDescType.FULLY_SPECIFIED_NAME
						.getValue()+" and "+ DBSchemaMapping.DESCRIPTION+ "." +"languageCode" 
						+"=? and "+ DBSchemaMapping.DESCRIPTION
						+ "." + "active"+" =1;").toString(), id, langCode);
		
		return resultSet;
	}
	
	
	/**
	 * Joins description to concept on conceptId = concept.id and returns one row per active fully
	 * specified name of concept id in langCode. The columns are term, the concept's active flag,
	 * its definitionStatusId and the description's moduleId, in that order.
	 */
	public static ResultSet retrieveConceptDetails(String id,
			String langCode, Statement st) throws SQLException {
		ResultSet resultSet = executeQuery(st, new StringBuilder("select "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "term" + ","
				+ DBSchemaMapping.CONCEPT + "."
				+ "active" + "," + DBSchemaMapping.CONCEPT + "."
				+ "definitionStatusId" + ","
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "moduleId" + " from "
				+ DBSchemaMapping.DESCRIPTION + ","
				+ DBSchemaMapping.CONCEPT + "  where "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "conceptId" + "="
				+ DBSchemaMapping.CONCEPT + "."
				+ "id" + " and "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "conceptId" + "=?"
				+ " and " + DBSchemaMapping.DESCRIPTION + "."
				+ "typeId" + "="
				+ EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and " +DBSchemaMapping.DESCRIPTION + "."
				+"languageCode" +"=? and " + DBSchemaMapping.DESCRIPTION + "."
				+ "active"+"=1" +";").toString(), id, langCode);

		return resultSet;
	}
	
	/**
	 * Uses the same join and columns as the language-filtered overload but has no languageCode
	 * condition, so a concept with active fully specified names in several languages yields one
	 * row per description.
	 */
	public static ResultSet retrieveConceptDetails(String id,
			 Statement st) throws SQLException {
		ResultSet resultSet = executeQuery(st, new StringBuilder("select "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "term" + ","
				+ DBSchemaMapping.CONCEPT + "."
				+ "active" + "," + DBSchemaMapping.CONCEPT + "."
				+ "definitionStatusId" + ","
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "moduleId" + " from "
				+ DBSchemaMapping.DESCRIPTION + ","
				+ DBSchemaMapping.CONCEPT + "  where "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "conceptId" + "="
				+ DBSchemaMapping.CONCEPT + "."
				+ "id" + " and "
				+ DBSchemaMapping.DESCRIPTION + "."
				+ "conceptId" + "=?"
				+ " and " + DBSchemaMapping.DESCRIPTION + "."
				+ "typeId" + "="
				+ EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and " +DBSchemaMapping.DESCRIPTION + "."
						+ "active"+"=1" +";").toString(), id);

				return resultSet;	}
	
	/**
	 * Matches language refset rows for component id only when their acceptabilityId equals the
	 * preferred value, so the single returned column always holds that value; what matters to a
	 * caller is whether any row comes back.
	 */
	public static ResultSet retrieveAcceptabilityId(String id,
			Statement st) throws SQLException {
		ResultSet resultSet = executeQuery(st, "select "
				+ DBSchemaMapping.REFSETLANG + "." + "acceptabilityId" + " from "
				+ DBSchemaMapping.REFSETLANG +" WHERE " +DBSchemaMapping.REFSETLANG + "." + "referencedComponentId" +" = ?" +" AND "
				+ DBSchemaMapping.REFSETLANG + "." + "acceptabilityId" + " = " + EnumAcceptabilityId.PREFERRED.getValue() +";", id);

		return resultSet;
		
	}
	
	
	/**
	 * Returns the concept's active flag for id, or an empty result when no concept row has that
	 * id.
	 */
	public static ResultSet retrieveConceptState(String id,
			Statement st) throws SQLException {
		ResultSet resultSet = executeQuery(st, "select " + DBSchemaMapping.CONCEPT + "."
		+ "active" + " from "+ DBSchemaMapping.CONCEPT+" WHERE " + DBSchemaMapping.CONCEPT + "." + "id" + " = ?"+";", id);
		return resultSet;
	}
	

	
	/**
	 * Ignores null so that finally blocks can close whatever was opened before a failure; the two
	 * closers below follow the same rule.
	 */
	public static void closeConnection(Connection con) throws SQLException {
		if (null != con) {
			con.close();
		}
	}

	public static void closeStatement(Statement st) throws SQLException {
		if (null != st) {
			st.close();
		}

	}

	public static void closeResultSet(ResultSet result) throws SQLException {
		if (null != result) {
			result.close();
		}

	}
	
	/**
	 * Returns the row count for tableName. Description and text definition rows are counted joined
	 * to the language refset on id = referencedComponentId, so a component with two language
	 * refset rows counts twice and one with none is not counted. The closure table is filtered by
	 * module only when a module is given; every other table, and the closure table without a
	 * module, gets a plain count.
	 */
	public static long getTotalRows(String tableName, Statement st,
			String moduleId) throws SQLException {

		ResultSet result = null;
		long totalNoOfRows = 0;
		try {
			// An empty moduleId is treated as absent, so the unfiltered description count runs
			// instead of matching an empty module string.
			if (moduleId != null) {
				if (moduleId.isEmpty()) {
					moduleId = null;
				}
			}
			if (tableName != null && DBSchemaMapping.DESCRIPTION.equals(tableName)) {
				String condition = null;
				if (moduleId != null) {
					condition = DBSchemaMapping.DESCRIPTION + ","
							+ DBSchemaMapping.REFSETLANG + " where "
							+ DBSchemaMapping.DESCRIPTION + "."
							+ "id" + "="
							+ DBSchemaMapping.REFSETLANG + "."
							+ "referencedComponentId"
							+ " AND " + DBSchemaMapping.DESCRIPTION + "."
							+ "moduleId" + "=?";
				} else {

					condition = DBSchemaMapping.DESCRIPTION + ","
							+ DBSchemaMapping.REFSETLANG + " where "
							+ DBSchemaMapping.DESCRIPTION + "."
							+ "id" + "="
							+ DBSchemaMapping.REFSETLANG + "."
							+ "referencedComponentId";
				}
				// Only the module-filtered form has a placeholder, so only it goes through
				// executeQuery; the other form runs directly on st.
				if (moduleId != null) {
					result = executeQuery(st, "select count(*) from "
							+ condition + ";", moduleId);
				} else {
					result = st.executeQuery("select count(*) from "
							+ condition + ";");
				}
			} else if (tableName != null
					&& DBSchemaMapping.TEXTDEFINITION
							.equals(tableName)) {
				result = st.executeQuery(new StringBuilder("select count(*) from ")
						.append(DBSchemaMapping.TEXTDEFINITION
								+ ","
								+ DBSchemaMapping.REFSETLANG
								+ " where "
								+ DBSchemaMapping.TEXTDEFINITION
								+ "."
								+ "id"
								+ "="
								+ DBSchemaMapping.REFSETLANG
								+ "."
								+ "referencedComponentId")
						.append(";").toString());
			} else if (tableName != null
					&& moduleId != null
					&& DBSchemaMapping.TRANSCLOSURE
							.equals(tableName)) {
				// Counts closure rows whose childId is a concept in module moduleId; the exists
				// test depends only on whether such a concept row exists, not on the subquery's
				// select list.
				result = executeQuery(st, "select count(*) from "
						+ DBSchemaMapping.TRANSCLOSURE
						+ " tc"
						+ " "
						+ "where exists (select tc."
						+ "parentId" + ", tc."
						+ "childId"
						+ " from "
						+ DBSchemaMapping.CONCEPT
						+ " co"
						+ " "
						+ "where tc."
						+ "childid" + " =co."
						+ "id" + " and co."
						+ "moduleid" + " =?"
						+ ")", moduleId);
			} else {
				// Plain count of the named table, inserted as text, with no joins or filters.
				result = st.executeQuery("select count(*) from "
						+ tableName + ";");

			}

			if (result.next()) {
				totalNoOfRows = result.getLong(1);
			}
		} finally {
			// For the bound queries, closing the result here also closes its prepared statement
			// through closeOnCompletion.
			closeResultSet(result);
		}
		return totalNoOfRows;
	}
	
	
	
	/**
	 * Returns the active descriptions of each active member of simple refset id, matched on
	 * conceptId = referencedComponentId and joined to their language refset rows, with no active
	 * filter on those rows. Columns 1 to 9 are description fields, 10 to 13 are language refset
	 * fields and 14 to 16 are refset fields. A description with several language refset rows
	 * appears once per row.
	 */
	public static ResultSet retrieveRefsetColumns(String id,
			Statement st, long rows, long batchSize) throws SQLException {
		ResultSet result = executeQuery(st, new StringBuilder("select " 
		
		+ DBSchemaMapping.DESCRIPTION + "."+ "id"+", "
		+ DBSchemaMapping.DESCRIPTION + "."+ "active" +", " 
		+ DBSchemaMapping.DESCRIPTION + "."+ "conceptId" +", "
		+ DBSchemaMapping.DESCRIPTION + "."+ "typeId"+", " 
		+ DBSchemaMapping.DESCRIPTION + "." +"term"+", " 
		+ DBSchemaMapping.DESCRIPTION + "." +"moduleId"+", " 
		+ DBSchemaMapping.DESCRIPTION + "." +"effectiveTime"+", " 
		+ DBSchemaMapping.DESCRIPTION + "." +"caseSignificanceId" +", " 
		+ DBSchemaMapping.DESCRIPTION + "." +"languageCode"+", "
		+ DBSchemaMapping.REFSETLANG + "." + "referencedComponentId" +", " 
		+ DBSchemaMapping.REFSETLANG + "." + "refsetId" +", " 
		+ DBSchemaMapping.REFSETLANG + "." + "active" +", "
		+ DBSchemaMapping.REFSETLANG + "." + "acceptabilityId" +", "
		+ DBSchemaMapping.REFSET + "." + "refsetId" +" ,"
		+ DBSchemaMapping.REFSET + "." + "moduleId" +" , " 
		+ DBSchemaMapping.REFSET + "." + "active" 
		+ " from "+ DBSchemaMapping.DESCRIPTION+","
		+ DBSchemaMapping.REFSET +","+ DBSchemaMapping.REFSETLANG + " "
		+ " where " + DBSchemaMapping.REFSET + "."
		+ "refsetId" + "=?" +" AND "
		+ DBSchemaMapping.DESCRIPTION + "."+ "conceptId"+"=" 
		+ DBSchemaMapping.REFSET + "." + "referencedComponentId"+" and "
		+ DBSchemaMapping.DESCRIPTION + "." + "id" +"="
		+ DBSchemaMapping.REFSETLANG + "." +"referencedComponentId" + " and "	 
		+ DBSchemaMapping.DESCRIPTION + "."	+ "active" +"=1 and " 
		+ DBSchemaMapping.REFSET + "." + "active"+"=1;").toString(), id);
		
		return result;
	}
	
	/**
	 * Each pass over moduleIds builds the same query, which binds every id in the set. A "Refset"
	 * query replaces any content-specific union built
	 * above. The content-specific union inlines refset ids in quotes and has no placeholder, so it
	 * runs unbound.
	 */
	public static ResultSet retrievecRefsetColumns(
			String refsetType, Statement st, long rows, long batchSize,
			Set<String> moduleIds, boolean isContentSpecific)
			throws SQLException {

		// Stays empty unless the content-specific union or one of the module queries below is
		// built.
		String query = "";
		// Set only when a module query is built; after the loop it decides between bound and
		// unbound execution.
		String moduleParam = null;

		// The content-specific path joins description.id = cREFSET.referencedComponentId for each
		// refset it selects. Its union returns 13 columns: 9 description fields and the content
		// refset's refsetId, moduleId, targetId and active.
		if (isContentSpecific) {
			EnumRefset refsets[] = EnumRefset.values();
			StringBuilder exclusions = new StringBuilder();
			for (int i = 0; i < refsets.length; i++) {
				// Only constants whose value is "association type" or "attribute type" add a
				// select, and each inlines that constant's id.
				if (refsets[i].getValue().equals(
						"association type")
						|| refsets[i].getValue().equals(
								"attribute type")) {
					query = query
							+ "select "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "id"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "active"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "conceptId"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "typeId"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "term"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "moduleId"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "effectiveTime"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "caseSignificanceId"
							+ ", "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "languageCode"
							+ ", "
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "refsetId"
							+ " , "
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "moduleId"
							+ " , "
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "targetId"
							+ " , "
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "active"
							+ " "
							+ "from "
							+ DBSchemaMapping.DESCRIPTION
							+ ","
							+ DBSchemaMapping.cREFSET
							+ " "
							+ " where "
							+ DBSchemaMapping.DESCRIPTION
							+ "."
							+ "id"
							+ "="
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "referencedComponentId"
							+ " and "
							+ DBSchemaMapping.cREFSET
							+ "."
							+ "refsetId"
							+ "='"
							+ refsets[i].getId() + "'";
				}
				// A separator is appended after every index except the last, so N constants
				// produce N-1 " union " separators.
				if (i != refsets.length - 1) {
					query += " union ";
				}
				// Every constant adds a != condition whether or not it added a select. With
				// constants X and Y the clause reads " and <cREFSET>.refsetId!='X' and
				// <cREFSET>.refsetId!='Y'".
				exclusions.append(" and "+DBSchemaMapping.cREFSET + "."
						+"refsetId"+"!='"+refsets[i].getId()+"'");
			}
			query+=";";
			// setLength(0) discards the earlier clause before the new one is appended, so repeated
			// calls do not make the clause grow.
			synchronized (excludeClause) {
				excludeClause.setLength(0);
				excludeClause.append(exclusions);
			}

		}
		String excluded;
		// Until a content-specific call has run, the shared clause is empty and the cRefset query
		// below excludes nothing.
		synchronized (excludeClause) {
			excluded = excludeClause.toString();
		}
		StringBuilder moduleIdMarks = new StringBuilder();
		// Writes one placeholder per module id, so three ids give "?,?,?" and an empty set gives
		// an empty string.
		for (int j = 0; j < moduleIds.size(); j++) {
			moduleIdMarks.append(j == 0 ? "?" : ",?");
		}
		for (String id : moduleIds) {
			// This branch is skipped on the content-specific path, so there the union survives
			// unless refsetType is Refset.
			if (refsetType
					.equalsIgnoreCase("cRefset")
					&& !isContentSpecific) {
				// Columns 1 to 9 are description fields, 10 to 13 language refset fields and 14 to
				// 17 content refset fields, so callers reading by index get 17 columns here
				// against 13 from the union. Descriptions join on conceptId here, not on id, and
				// the exclusions come before Limit, so paging counts only rows that are not
				// excluded.
				query = "select "
						+ DBSchemaMapping.DESCRIPTION
						+ "."+ "id"+", "
						+ DBSchemaMapping.DESCRIPTION
						+ "."+ "active" +", " 
						+ DBSchemaMapping.DESCRIPTION
						+ "."+ "conceptId" +", "
						+ DBSchemaMapping.DESCRIPTION
						+ "."+ "typeId"+", " 
						+ DBSchemaMapping.DESCRIPTION
						+ "." +"term"+", " 
						+ DBSchemaMapping.DESCRIPTION
						+ "." +"moduleId"+", " 
						+ DBSchemaMapping.DESCRIPTION
						+ "." +"effectiveTime"+", " 
						+ DBSchemaMapping.DESCRIPTION
						+ "." +"caseSignificanceId" +", " 
						+ DBSchemaMapping.DESCRIPTION 
						+ "." +"languageCode"+", "
						+ DBSchemaMapping.REFSETLANG
						+ "." + "referencedComponentId" +", " 
						+ DBSchemaMapping.REFSETLANG
						+ "." + "refsetId" +", " 
						+ DBSchemaMapping.REFSETLANG
						+ "." + "active" +", "
						+ DBSchemaMapping.REFSETLANG
						+ "." + "acceptabilityId"
						+", "+ DBSchemaMapping.cREFSET
						+ "." + "refsetId"
						+" , "+ DBSchemaMapping.cREFSET
						+ "." + "moduleId"
						+" , "+ DBSchemaMapping.cREFSET
						+ "." + "targetId"
						+" , "+ DBSchemaMapping.cREFSET
						+ "." + "active" +" "
						+ "from " + DBSchemaMapping.DESCRIPTION+"," 
						+ DBSchemaMapping.cREFSET +","
						+ DBSchemaMapping.REFSETLANG +" " 
						+ " where " + DBSchemaMapping.cREFSET + "."
						+ "moduleId" + " in (" + moduleIdMarks + ")" +" AND "
						+ DBSchemaMapping.DESCRIPTION +"." +"conceptId" 
						+"=" + DBSchemaMapping.cREFSET +"."
						+"referencedComponentId" + " and "
						+ DBSchemaMapping.DESCRIPTION +"." +"id"+ "="
						+ DBSchemaMapping.REFSETLANG +"."
						+ "referencedComponentId" + excluded
						+" Limit " + rows + ", " + batchSize + ";";
				// Any non-null value marks the query as needing the module bindings; which id is
				// stored makes no difference.
				moduleParam = id;
			}
		if(refsetType
				.equalsIgnoreCase("Refset")){
			// Builds the same shape over the simple refset table, with 16 columns (14 to 16 being
			// its refsetId, moduleId and active) and no exclusion clause.
			query = "select "
					+ DBSchemaMapping.DESCRIPTION
					+ "."+ "id"+", "
					+ DBSchemaMapping.DESCRIPTION
					+ "."+ "active" +", "
					+ DBSchemaMapping.DESCRIPTION
					+ "."+ "conceptId" +", "
					+ DBSchemaMapping.DESCRIPTION
					+ "."+ "typeId"+", "
					+ DBSchemaMapping.DESCRIPTION
					+ "." +"term"+", "
					+ DBSchemaMapping.DESCRIPTION
					+ "." +"moduleId"+", "
					+ DBSchemaMapping.DESCRIPTION
					+ "." +"effectiveTime"+", "
					+ DBSchemaMapping.DESCRIPTION
					+ "." +"caseSignificanceId" +", " 
					+ DBSchemaMapping.DESCRIPTION
					+ "." +"languageCode"+", "
					+ DBSchemaMapping.REFSETLANG
					+ "." + "referencedComponentId" +", "
					+ DBSchemaMapping.REFSETLANG
					+ "." + "refsetId" +", "
					+ DBSchemaMapping.REFSETLANG
					+ "." + "active" +", "
					+ DBSchemaMapping.REFSETLANG
					+ "." + "acceptabilityId"+", " 
					+ DBSchemaMapping.REFSET
					+ "." + "refsetId"
					+" , "+ DBSchemaMapping.REFSET
					+ "." + "moduleId"
					+" , "+ DBSchemaMapping.REFSET
					+ "." + "active" +" "
					+ "from " + DBSchemaMapping.DESCRIPTION+"," 
					+ DBSchemaMapping.REFSET+"," 
					+ DBSchemaMapping.REFSETLANG +" " 
					+ " where " + DBSchemaMapping.REFSET +"."
					+ "moduleId" + " in (" + moduleIdMarks + ")" +" AND "
					+ DBSchemaMapping.DESCRIPTION +"." +"conceptId"
					+"=" + DBSchemaMapping.REFSET +"."
					+"referencedComponentId" + " and "
					+ DBSchemaMapping.DESCRIPTION+"." +"id"
					+ "=" + DBSchemaMapping.REFSETLANG +"."
					+ "referencedComponentId"
					 +" Limit " + rows + ", " + batchSize + ";";
			moduleParam = id;
		}

		}

		// A query is bound only if it was built with the module placeholders, one for each id.
		ResultSet result = moduleParam != null ? executeQuery(st, query, moduleIds.toArray(new String[0])) : st.executeQuery(query);
		return result;
	}

	
	/**
	 * Maps each refset id to the term of its active description that has the literal typeId in the
	 * query. With simplerefsetId null it lists the refsets of module id; otherwise it looks up
	 * only that refset and id is not read. When several rows share a refset id, the last row read
	 * sets the term.
	 */
	public static HashMap<String, String> getDistinctRefsetId(String id, String simplerefsetId,
			Statement st) throws SQLException {

		ResultSet result = null;
		HashMap<String, String> simplerefsetMap = new HashMap<>();
		String query = null;
		
		try {
			if(simplerefsetId == null){
			query = new StringBuilder("select distinct(" + DBSchemaMapping.REFSET
					+ "." + "refsetId" + "),"
					+DBSchemaMapping.DESCRIPTION+"."+"term"+" from "
					+ DBSchemaMapping.REFSET + ","+DBSchemaMapping.DESCRIPTION
					+" where "+ DBSchemaMapping.REFSET + "." + "moduleId" + "=?"
					+ " and " + DBSchemaMapping.REFSET + "." + "refsetId"
					+ " = " +DBSchemaMapping.DESCRIPTION+"."+"conceptId"
					 + " and " +DBSchemaMapping.DESCRIPTION+"."+"active"+"=1 and "
					 +DBSchemaMapping.DESCRIPTION+"."+"typeId"+"=900000000000003001;" ).toString();
			} else {
				query = new StringBuilder("select " +DBSchemaMapping.REFSET + "." + "refsetId" +" , "
							+DBSchemaMapping.DESCRIPTION+"."+"term"
							+" from "+DBSchemaMapping.REFSET+" , "
						+DBSchemaMapping.DESCRIPTION
							+" where "+ DBSchemaMapping.REFSET + "." + "refsetId" + "=?" +" and "
							+DBSchemaMapping.DESCRIPTION+"."+"conceptId"
							+ "=" +DBSchemaMapping.REFSET+"."+"refsetId" + " and "+DBSchemaMapping.DESCRIPTION+"."+"typeId" 
							+ "=900000000000003001 and "+DBSchemaMapping.DESCRIPTION+"."+"active"+"=1 ;").toString();	
			}
			

			// Each query has exactly one placeholder, filled with the module id or the refset id
			// to match the branch taken above.
			result = executeQuery(st, query, simplerefsetId == null ? id : simplerefsetId);
			// The if and do-while read the first row only once, letting the else branch detect an
			// empty result without a second query.
			if (result.next()) {

				do {

					simplerefsetMap.put(result.getString(1),result.getString(2));
				} while (result.next());
			} else {
				// no named refset found: fall back to the bare refset id
				query = new StringBuilder("select " +DBSchemaMapping.REFSET + "." + "refsetId"
						+" from "+DBSchemaMapping.REFSET
								+" where "+ DBSchemaMapping.REFSET + "." + "refsetId" + "=?" +" limit 1;").toString();	
				// The empty first result is closed here because the finally block only closes
				// whichever result is assigned last.
				DBUtil.closeResultSet(result);
				result = executeQuery(st, query, simplerefsetId);
				// Returns at most one row because of limit 1; the map then holds the refset id
				// with a fixed label in place of a term.
				while(result.next()){
					simplerefsetMap.put(result.getString(1),"Beta version of the reference set");	
				}
			}
			

		} finally {
			DBUtil.closeResultSet(result);
		}
		return simplerefsetMap;
	}

	/**
	 * Maps content refset ids in module id to their active description terms with the literal
	 * typeId. There is no fallback query, so an empty map means nothing matched.
	 */
	public static HashMap<String, String> getDistinctcRefsetId(String id, Statement st) 
			throws SQLException {

		ResultSet result = null;
		HashMap<String, String> simplerefsetMap = new HashMap<>();
		String query = null;
		
		try {
			query = new StringBuilder("select distinct(" + DBSchemaMapping.cREFSET
					+ "." + "refsetId" +"),"+DBSchemaMapping.DESCRIPTION+"."+"term"+" from "
					+ DBSchemaMapping.cREFSET + ","+DBSchemaMapping.DESCRIPTION+" "
							+ "where "+ DBSchemaMapping.cREFSET + "."+"moduleId" + "=?"
							+ " and " +DBSchemaMapping.cREFSET+"."+"refsetId"+" = "+DBSchemaMapping.DESCRIPTION+"."+"conceptId" + 
							" and "+DBSchemaMapping.DESCRIPTION+"."+"active"+"=1 and "+DBSchemaMapping.DESCRIPTION+"."+"typeId"+"=900000000000003001;").toString();
			
			result = executeQuery(st, query, id);
			while (result.next()) {

				// A repeated refset id replaces the earlier term.
				simplerefsetMap.put(result.getString(1),result.getString(2));
			} 
			

		} finally {
			DBUtil.closeResultSet(result);
		}
		return simplerefsetMap;
	}
	
	/**
	 * simplerefsetType must not be null, since equalsIgnoreCase is called on it. "der2_refset" and
	 * "der2_crefset", in any case, count whole joins without binding; the content one alone
	 * requires active descriptions. Any other value is taken as a refset id, and the count covers
	 * its active members' active descriptions.
	 */
	public static long getTotalRefsetRows(
			String simplerefsetType, Statement st) throws SQLException {

		long totalNoOfRows = 0;
		ResultSet result = null;
		String query = null;
		String refsetParam = null;
		try {
			if(simplerefsetType.equalsIgnoreCase("der2_refset"))
				query = "select count(*) from "
						+DBSchemaMapping.DESCRIPTION+","+DBSchemaMapping.REFSET+","+DBSchemaMapping.REFSETLANG
						+ "  where "+DBSchemaMapping.DESCRIPTION+"."+"conceptId"+"="
						+DBSchemaMapping.REFSET+"."+"referencedComponentId" +" and "
						+DBSchemaMapping.DESCRIPTION+"."+"id"+"="+DBSchemaMapping.REFSETLANG+"."+"referencedComponentId"
						+";";
			else if(simplerefsetType.equalsIgnoreCase("der2_crefset"))	
				query =	"select count(*) from "
					    +DBSchemaMapping.DESCRIPTION+","+DBSchemaMapping.cREFSET+","+DBSchemaMapping.REFSETLANG
					    + "  where "+DBSchemaMapping.DESCRIPTION+"."+"conceptId"+"="
					    +DBSchemaMapping.cREFSET+"."+"referencedComponentId"
					    +" and "+DBSchemaMapping.DESCRIPTION+"."+"active"+"=1"
					    +" and "+DBSchemaMapping.DESCRIPTION+"."+"id"+"="+DBSchemaMapping.REFSETLANG+"."+"referencedComponentId"
					    +";" ;	
		else {
			query = 
			"select count(*) from "
			+DBSchemaMapping.DESCRIPTION+","+DBSchemaMapping.REFSET+" "
			+ " where "+ DBSchemaMapping.REFSET + "." + "refsetId" + "=?" 
			+" AND "+DBSchemaMapping.DESCRIPTION+"."+"conceptId"+"="
			+DBSchemaMapping.REFSET+"."+"referencedComponentId" +" and "
			+DBSchemaMapping.DESCRIPTION+"."+"active"+"=1 and "
					+DBSchemaMapping.REFSET + "." + "active"+"=1;";
			refsetParam = simplerefsetType;
		}
			// refsetParam is set only in the last branch, which builds the one query with a
			// placeholder.
			result = refsetParam != null ? executeQuery(st, query, refsetParam) : st.executeQuery(query);
			if (result.next()) {
				totalNoOfRows = result.getLong(1);
			}
		} finally {
			DBUtil.closeResultSet(result);
		}

		return totalNoOfRows;
	}
	
	/**
	 * Counts the active members of refset id in the content refset table and, only when that gives
	 * 0, in the simple refset table. Example: an id with 5 active content rows returns 5 without
	 * the second query, and an id found in neither table returns 0.
	 */
	public static long getTotalRefsetCount(String id, Statement st)
			throws SQLException {
		long totalNoOfRows = 0;
		ResultSet result = null;
		String query = null;
		try {
			
			
				query = 
				"select count(*) from "
				+ DBSchemaMapping.cREFSET + " "
				+ " where "+ DBSchemaMapping.cREFSET + "." + "refsetId" + "=" 
				+"?"+" and " +DBSchemaMapping.cREFSET + "." + "active"+"=1 ;";
				
			result = executeQuery(st, query, id);
			if (result.next()) {
				totalNoOfRows = result.getLong(1);
			}
			// not a content refset: count the simple refset instead
			if(totalNoOfRows==0){
				query ="select count(*) from "
						+ DBSchemaMapping.REFSET + " "
						+ " where "+ DBSchemaMapping.REFSET + "." + "active"+"=1 and " 
						+DBSchemaMapping.REFSET + "." + "refsetId" + "=" 
						+"?"+" ;";
				
						// The first result is closed before being replaced because the finally
						// block closes only the second.
						DBUtil.closeResultSet(result);
						result = executeQuery(st, query, id);
						if (result.next()) {
							totalNoOfRows = result.getLong(1);
						}
			}
		} finally {
			DBUtil.closeResultSet(result);
		}

		return totalNoOfRows;
	}
	}
