package in.cdac.medinfo.csnotk.csnolib.db;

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
 * The Class DBUtil.
 */
public class DBUtil {

	/**
	 * Not used by retrievecRefsetColumns, which holds its "refsetId!=" conditions in a local
	 * builder of the same name for each call.
	 */
	static StringBuilder br = new StringBuilder();

	/**
	 * Get Statement object out of the Connection object passed.
	 *
	 * @param connection
	 *            connection object
	 * @return Statement object
	 * @throws SQLException
	 *             SQLException
	 */
	public static Statement getStatement(Connection connection) throws SQLException {

		return connection.createStatement();
	}

	/**
	 * Binds params in order as strings, so params[0] fills the first ? (index 1), and the count
	 * must match the placeholders. The query runs on st's connection, not on st itself.
	 * closeOnCompletion ties the prepared statement to the returned ResultSet, so callers only
	 * close the result set. On failure the statement is closed here, because the caller never
	 * receives it.
	 */
	private static ResultSet executeBound(Statement st, String sql, String... params) throws SQLException {
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.closeOnCompletion();
			return ps.executeQuery();
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}

	/**
	 * Retrieves All data in the resultset.
	 *
	 * @param table
	 *            table name
	 * @param st
	 *            statement object
	 * @return result set
	 * @throws SQLException
	 *             SQLException
	 */
	public static ResultSet retrieveAll(String table, Statement st) throws SQLException {

		// A table name cannot be bound as a parameter, so it is concatenated and the caller
		// supplies it.
		String query = "Select * from " + table + ";";

		return st.executeQuery(query);
	}

	/**
	 * Retrieve columns.
	 *
	 * @param table
	 *            the table
	 * @param columns
	 *            the columns
	 * @param st
	 *            the st
	 * @param offset
	 *            the offset
	 * @param count
	 *            the count
	 * @param offsetFlag
	 *            the offset flag
	 * @return the result set
	 * @throws SQLException
	 *             the sql exception
	 */
	public static ResultSet retrieveColumns(String table, String[] columns, Statement st, long offset, long count, boolean offsetFlag)
			throws SQLException {

		StringBuilder query = new StringBuilder("select");

		for (String col : columns) {
			query.append(" " + col + ",");
		}
		// Cuts the trailing comma, e.g. {"id","term"} gives "select id, term," then "select id,
		// term". At least one column is needed, or the last letter of "select" is cut instead.
		query.replace(0, query.length(), query.substring(0, query.length() - 1));
		if (offsetFlag) {
			// Offset comes first, then count, e.g. offset 100 and count 50 skip 100 rows and
			// return the next 50.
			query.append(" from " + table + " Limit " + offset + ", " + count + ";");
		} else {
			query.append(" from " + table + " Limit " + count + ";");
		}
		return st.executeQuery(query.toString());
	}

	/**
	 * Retrieve FSNforHiearchy
	 *
	 * @param conceptId
	 *            conceptid
	 * @param statement
	 *            statement
	 * @param languageCode the language code
	 * @return the ResultSet
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static ResultSet retrieveFSNforHierachy(String conceptId, Statement statement, String languageCode) throws SQLException {

		StringBuilder query = new StringBuilder(
				"select sct2_description.term,sct2_description.typeId from sct2_description where sct2_description.conceptId=");
		// The description type is appended from the enum. Only conceptId and languageCode are
		// bound, in that order, matching the two ? marks.
		query.append("?");
		query.append(" and sct2_description.typeId=");
		query.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue());
		query.append(" and sct2_description.languageCode=");
		query.append("?");
		query.append(" and sct2_description.active =1;");

		return executeBound(statement, query.toString(), conceptId, languageCode);
	}

	/**
	 * Retrieve Concept Details for hierarchy.
	 *
	 * @param conceptId
	 *            the concept id
	 * @param languageCode the language code
	 * @param statement
	 *            the statement
	 * @return the result set
	 * @throws SQLException
	 *             the sql exception
	 * 
	 */
	public static ResultSet retrieveConceptDetails(String conceptId, String languageCode, Statement statement) throws SQLException {
		// The join returns one row per active FSN of the concept in the given language, with the
		// concept's status and definition status.
		StringBuilder query = new StringBuilder(
				"select sct2_description.term," + "sct2_concept.active," + "sct2_concept.definitionStatusId," + "sct2_description.moduleId"
						+ " from " + "sct2_description," + "sct2_concept " + " where " + "sct2_description.conceptId=sct2_concept.id"
						+ " and " + "sct2_description.conceptId=");
		query.append("?");
		query.append(" and sct2_description.typeId=");
		query.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue());
		query.append(" and sct2_description.languageCode=");
		query.append("?");
		query.append(" and sct2_description.active=1;");
		return executeBound(statement, query.toString(), conceptId, languageCode);
	}

	/**
	 * Retrieve Concept Details for hierarchy
	 *
	 * @param conceptId
	 *            the concept id
	 * @param statement
	 *            the statement
	 * @return the result set
	 * @throws SQLException
	 *             the sql exception
	 * 
	 */
	public static ResultSet retrieveConceptDetails(String conceptId, Statement statement) throws SQLException {
		// With no language filter this returns one row for each active FSN in any language.
		StringBuilder query = new StringBuilder(
				"select sct2_description.term," + "sct2_concept.active," + "sct2_concept.definitionStatusId," + "sct2_description.moduleId"
						+ " from " + "sct2_description," + "sct2_concept " + " where " + "sct2_description.conceptId=sct2_concept.id"
						+ " and " + "sct2_description.conceptId=");
		query.append("?");
		query.append(" and sct2_description.typeId=");
		query.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue());
		query.append(" and sct2_description.active=1;");
		return executeBound(statement, query.toString(), conceptId);
	}

	/**
	 * Retrieve acceptability Id.
	 *
	 * @param componentId
	 *            the component id
	 * @param statement
	 *            the statement
	 * @return the result set
	 * @throws SQLException
	 *             the sql exception
	 * 
	 */
	public static ResultSet retrieveAcceptabilityId(String componentId, Statement statement) throws SQLException {
		StringBuilder query = new StringBuilder(
				"select der2_refset_lang.acceptabilityId from der2_refset_lang WHERE der2_refset_lang.referencedComponentId = ");

		query.append("?");
		query.append(" AND");
		query.append(" der2_refset_lang.acceptabilityId = ");
		// Only PREFERRED rows match, so an empty result means the component has no preferred
		// entry.
		query.append(EnumAcceptabilityId.PREFERRED.getValue());
		query.append(";");

		return executeBound(statement, query.toString(), componentId);
	}

	/**
	 * Retrieve concept state.
	 *
	 * @param componentId the component id
	 * @param statement the statement
	 * @return the result set
	 * @throws SQLException the SQL exception
	 */
	public static ResultSet retrieveConceptState(String componentId, Statement statement) throws SQLException {
		// Returns no row when the id is not in sct2_concept, rather than an inactive flag.
		StringBuilder query = new StringBuilder("select sct2_concept.active from sct2_concept WHERE sct2_concept.id = ").append("?")
				.append(";");
		return executeBound(statement, query.toString(), componentId);
	}

	/**
	 * Close connection.
	 *
	 * @param connection
	 *            Connection object
	 * @throws SQLException
	 *             SQLException
	 */
	public static void closeConnection(Connection connection) throws SQLException {
		if (null != connection) {
			connection.close();

		}
	}

	/**
	 * Closes statement.
	 *
	 * @param statement
	 *            Statement object
	 * @throws SQLException
	 *             SQl Exception
	 */
	public static void closeStatement(Statement statement) throws SQLException {
		if (null != statement) {
			statement.close();
		}
	}

	/**
	 * Close result set.
	 *
	 * @param resultSet
	 *            Resultset object
	 * @throws SQLException
	 *             SQL Exception
	 */
	public static void closeResultSet(ResultSet resultSet) throws SQLException {
		if (null != resultSet) {
			resultSet.close();
		}
	}

	/**
	 * Gets the total rows.
	 *
	 * @param tableName
	 *            the table name
	 * @param st
	 *            the st
	 * @param moduleId
	 *            the module id
	 * @return the total rows
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static long getTotalRows(String tableName, Statement st, String moduleId) throws SQLException {
		long totalCount = 0;

		ResultSet rs = null;
		try {
			// An empty moduleId is treated as null, so no module filter is applied.
			if (moduleId != null && moduleId.isEmpty()) {
				moduleId = null;
			}
			if (tableName != null && "sct2_description".equals(tableName)) {
				String tableQuery;
				if (moduleId != null) {
					// Joining with der2_refset_lang counts a description once per language refset
					// row, not once per description.
					tableQuery = "sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId AND sct2_description.moduleId=?";
				} else {
					tableQuery = "sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId";
				}
				if (moduleId != null) {
					rs = executeBound(st, "select count(*) from " + tableQuery + ";", moduleId);
				} else {
					rs = st.executeQuery("select count(*) from " + tableQuery + ";");
				}
			} else if (tableName != null && "sct2_textdefinition".equals(tableName)) {
				rs = st.executeQuery("select count(*) from "
						+ "sct2_textdefinition,der2_refset_lang where sct2_textdefinition.id=der2_refset_lang.referencedComponentId" + ";");
			} else if (tableName != null && moduleId != null && "sct2_relationships_tc".equals(tableName)) {
				rs = executeBound(st, "select count(*) from " + "sct2_relationships_tc tc where "
						+ "exists (select tc.parentId, tc.childId from sct2_concept co where tc.childid =co.id and co.moduleid =?"
						+ ")", moduleId);
			} else {
				rs = st.executeQuery("select count(*) from " + tableName + ";");
			}
			// count(*) yields one row. If there is none, the count stays 0.
			if (rs.next()) {
				totalCount = rs.getLong(1);
			}
		} finally {
			// Closing rs also closes a prepared statement from executeBound, but never st.
			DBUtil.closeResultSet(rs);
		}
		return totalCount;
	}

	/**
	 * Retrieve refset columns.
	 *
	 * @param refset
	 *            the refset
	 * @param st
	 *            the st
	 * @param offset
	 *            the offset
	 * @param count
	 *            the count
	 * @return the result set
	 * @throws SQLException
	 *             the sql exception
	 */
	public static ResultSet retrieveRefsetColumns(String refset, Statement st, long offset, long count) throws SQLException {
		// Returns only active descriptions whose concept is an active member of the bound refset.
		StringBuilder query = new StringBuilder("select " + "sct2_description.id, " + "sct2_description.active, " + "sct2_description.conceptId, "
				+ "sct2_description.typeId, " + "sct2_description.term, " + "sct2_description.moduleId, "
				+ "sct2_description.effectiveTime, " + "sct2_description.caseSignificanceId, " + "sct2_description.languageCode, "
				+ "der2_refset_lang.referencedComponentId, " + "der2_refset_lang.refsetId, " + "der2_refset_lang.active, "
				+ "der2_refset_lang.acceptabilityId, " + "der2_refset.refsetId " + ",der2_refset.moduleId " + ",der2_refset.active "
				+ "from sct2_description," + "der2_refset," + "der2_refset_lang  where der2_refset.refsetId=");
		query.append("?");
		query.append(" AND sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.id=der2_refset_lang.referencedComponentId and sct2_description.active=1 and der2_refset.active=1 Limit " + offset + ", " + count + ";");

		return executeBound(st, query.toString(), refset);
	}

	/**
	 * Retrieve all the crefset columns from the database.
	 *
	 * @param refset
	 *            the refset
	 * @param st
	 *            the st
	 * @param offset
	 *            the offset
	 * @param count
	 *            the count
	 * @param moduleIds
	 *            the module ids
	 * @param showAll
	 *            the show all
	 * @return the result set
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static ResultSet retrievecRefsetColumns(String refset, Statement st, long offset, long count, Set<String> moduleIds,
			boolean showAll) throws SQLException {
		String queryForAssociationRefsetId = "";
		StringBuilder br = new StringBuilder();
		for (EnumRefset excluded : EnumRefset.values()) {
			br.append(" and der2_crefset.refsetId!=" + "'" + excluded.getId() + "'");
		}
		// Adding query for association and attribute type reference set if
		// showAll is set.
		if (showAll) {
			// With showAll, one select is added for each enum entry whose value is "association
			// type" or "attribute type", filtered by that entry's id.
			EnumRefset[] refSetArr = EnumRefset.values();
			for (int i = 0; i < refSetArr.length; i++) {
				if (refSetArr[i].getValue().equals("association type") || refSetArr[i].getValue().equals("attribute type")) {
					queryForAssociationRefsetId += "select " + "sct2_description.id, " + "sct2_description.active, "
							+ "sct2_description.conceptId, " + "sct2_description.typeId, " + "sct2_description.term, "
							+ "sct2_description.moduleId, " + "sct2_description.effectiveTime, " + "sct2_description.caseSignificanceId, "
							+ "sct2_description.languageCode, " + "der2_crefset.refsetId " + ",der2_crefset.moduleId " + ",der2_crefset.targetId "
							+ ",der2_crefset.active " + "from sct2_description," + "der2_crefset  where sct2_description.id="
							+ "der2_crefset.referencedComponentId" + " and der2_crefset.refsetId=" + "'" + refSetArr[i].getId() + "'";
				}
				if (i != refSetArr.length - 1) {
					queryForAssociationRefsetId += " union ";
				}
			}
			queryForAssociationRefsetId += ";";
		}

		String query = queryForAssociationRefsetId;
		String queryModuleId = null;
		StringBuilder moduleIdMarks = new StringBuilder();
		for (int j = 0; j < moduleIds.size(); j++) {
			moduleIdMarks.append(j == 0 ? "?" : ",?");
		}

		// Each pass builds the same query, which binds every module id in the set.
		for (String moduleId : moduleIds) {
			// The cRefset query is built only when showAll is false. A "Refset" match below
			// overrides it.
			if (refset.equalsIgnoreCase("cRefset") && !showAll) {
				query = "select " + "sct2_description.id, " + "sct2_description.active, " + "sct2_description.conceptId, "
						+ "sct2_description.typeId, " + "sct2_description.term, " + "sct2_description.moduleId, "
						+ "sct2_description.effectiveTime, " + "sct2_description.caseSignificanceId, " + "sct2_description.languageCode, "
						+ "der2_refset_lang.referencedComponentId, " + "der2_refset_lang.refsetId, " + "der2_refset_lang.active, "
						+ "der2_refset_lang.acceptabilityId, " + "der2_crefset.refsetId " + ",der2_crefset.moduleId "
						+ ",der2_crefset.targetId " + ",der2_crefset.active " + "from sct2_description," + "der2_crefset,"
						+ "der2_refset_lang " + " where der2_crefset.moduleId in (" + moduleIdMarks + ")" + " AND "
						+ "sct2_description.conceptId=der2_crefset.referencedComponentId and "
						+ "sct2_description.id=der2_refset_lang.referencedComponentId" + br.toString() + " Limit " + offset + ", "
						+ count + ";";
				queryModuleId = moduleId;
			}
			if (refset.equalsIgnoreCase("Refset")) {
				query = "select " + "sct2_description.id, " + "sct2_description.active, " + "sct2_description.conceptId, "
						+ "sct2_description.typeId, " + "sct2_description.term, " + "sct2_description.moduleId, "
						+ "sct2_description.effectiveTime, " + "sct2_description.caseSignificanceId, " + "sct2_description.languageCode, "
						+ "der2_refset_lang.referencedComponentId, " + "der2_refset_lang.refsetId, " + "der2_refset_lang.active, "
						+ "der2_refset_lang.acceptabilityId, " + "der2_refset.refsetId " + ",der2_refset.moduleId " + ",der2_refset.active "
						+ "from sct2_description," + "der2_refset," + "der2_refset_lang " + " where der2_refset.moduleId in (" + moduleIdMarks + ")"
						+ " AND sct2_description.conceptId=der2_refset.referencedComponentId and "
						+ "sct2_description.id=der2_refset_lang.referencedComponentId Limit " + offset + ", " + count + ";";
				queryModuleId = moduleId;
			}

		}
		// Runs unbound when no module branch set a parameter, as for the showAll union.
		return queryModuleId == null ? st.executeQuery(query) : executeBound(st, query, moduleIds.toArray(new String[moduleIds.size()]));
	}

	/**
	 * Gets the distinct RefsetId from der2_refset table.
	 *
	 * @param moduleId
	 *            the module id
	 * @param reftableName
	 *            the reftable name
	 * @param st
	 *            the st
	 * @return the distinct refset id
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static HashMap<String, String> getDistinctRefsetId(String moduleId, String reftableName, Statement st) throws SQLException {
		ResultSet rs = null;
		String query;
		HashMap<String, String> refID = new HashMap<String, String>();
		String msg = null;
		try {
			String param;
			if (reftableName == null) {
				// Without reftableName, this lists every refset in the module with its active FSN.
				// Otherwise it looks up the named refset id.
				query = "select distinct(der2_refset.refsetId),sct2_description.term from der2_refset,sct2_description where der2_refset.moduleId=?"
						+ " and der2_refset.refsetId = sct2_description.conceptId and sct2_description.active=1 and sct2_description.typeId="
						+ EnumDescType.FULLY_SPECIFIED_NAME.getValue() + ";";
				param = moduleId;
			} else {
				query = "select der2_refset.refsetId " + ", sct2_description.term "
						+ "from der2_refset , sct2_description where der2_refset.refsetId=?"
						+ " and sct2_description.conceptId=der2_refset.refsetId and sct2_description.typeId="
						+ EnumDescType.FULLY_SPECIFIED_NAME.getValue() + " and sct2_description.active=1 ;";
				param = reftableName;
			}

			rs = executeBound(st, query, param);

			// When no active FSN matches, the refset id is still reported if der2_refset holds it,
			// labelled as beta. limit 1 gives at most one entry.
			if (!rs.next()) {
				// No FSN found: the refset is listed as a beta version
				DBUtil.closeResultSet(rs);
				rs = executeBound(st, "select der2_refset.refsetId from der2_refset where der2_refset.refsetId=? limit 1;", reftableName);
				while (rs.next()) {
					refID.put(rs.getString(1), "Beta version of the reference set");
				}
			} else {
				// do-while because the first next() already moved onto row 1.
				do {
					// Keys are refset ids, so a repeated id keeps only the last term read.
					refID.put(rs.getString(1), rs.getString(2));
				} while (rs.next());
			}
		} finally {
			DBUtil.closeResultSet(rs);
		}
		return refID;
	}

	/**
	 * Gets the distinct refset id.
	 *
	 * @param moduleId
	 *            the module id
	 * @param st
	 *            the st
	 * @return the distinct c refset id
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static HashMap<String, String> getDistinctcRefsetId(String moduleId, Statement st) throws SQLException {
		ResultSet rs = null;
		String query;
		HashMap<String, String> refID = new HashMap<String, String>();
		try {
			if ((query = "select distinct(der2_crefset.refsetId),sct2_description.term from der2_crefset,sct2_description where der2_crefset.moduleId=?"
					+ " and der2_crefset.refsetId = sct2_description.conceptId" + " and sct2_description.active=1"
					+ " and sct2_description.typeId=" + EnumDescType.FULLY_SPECIFIED_NAME.getValue() + ";") != null) {
				// Each crefset in the module maps to its active FSN. Refsets without one are left
				// out.
				rs = executeBound(st, query, moduleId);
				while (rs.next()) {
					refID.put(rs.getString(1), rs.getString(2));
				}
			}
		} finally {
			DBUtil.closeResultSet(rs);
		}
		return refID;
	}

	/**
	 * Gets the total refset rows.
	 *
	 * @param reftableName
	 *            the reftable name
	 * @param st
	 *            the st
	 * @return the total refset rows
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static long getTotalRefsetRows(String reftableName, Statement st) throws SQLException {
		long totalCount = 0;
		String query = null;
		ResultSet rs = null;
		String param = null;

		try {
			// Matches case-insensitively. Any other name is bound as a refset id and counts active
			// members with active descriptions. reftableName must not be null.
			if (reftableName.equalsIgnoreCase("der2_refset")) {
				query = "select count(*) from " + "sct2_description," + "der2_refset," + "der2_refset_lang "
						+ " where sct2_description.conceptId=der2_refset.referencedComponentId and "
						+ "sct2_description.id=der2_refset_lang.referencedComponentId" + ";";
			} else if (reftableName.equalsIgnoreCase("der2_crefset")) {
				query = "select count(*) from " + "sct2_description," + "der2_crefset," + "der2_refset_lang "
						+ " where sct2_description.conceptId=der2_crefset.referencedComponentId "
						+ "and sct2_description.active=1 and sct2_description.id=der2_refset_lang.referencedComponentId" + ";";
			} else {
				query = "select count(*) from sct2_description," + "der2_refset "
						+ " where der2_refset.refsetId=?"
						+ " AND sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.active=1 and der2_refset.active=1;";
				param = reftableName;
			}
			rs = param == null ? st.executeQuery(query) : executeBound(st, query, param);

			if (rs.next()) {
				totalCount = rs.getLong(1);
			}
		} finally {
			DBUtil.closeResultSet(rs);
		}
		return totalCount;
	}

	/**
	 * Gets the total refset count.
	 *
	 * @param reftableName
	 *            the reftable name
	 * @param st
	 *            the st
	 * @return the total refset count
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static long getTotalRefsetCount(String reftableName, Statement st) throws SQLException {
		long count = 0;
		ResultSet rs = null;
		String query = null;
		try {
			// The id is counted in der2_crefset first. Only a zero there falls back to
			// der2_refset, so an id present in both never reaches the second count.
			query = "select count(*) from der2_crefset" + " where der2_crefset.refsetId=?" + " and der2_crefset.active=1 ;";
			rs = executeBound(st, query, reftableName);
			if (rs.next()) {
				count = rs.getLong(1);
			}
			if (count == 0) {
				// The first result set is closed before rs is reused, because the finally block
				// closes only the last one.
				DBUtil.closeResultSet(rs);
				query = "select count(*) from der2_refset" + " where " + "der2_refset.active=1 and der2_refset.refsetId=?" + " ;";
				rs = executeBound(st, query, reftableName);
				if (rs.next()) {
					count = rs.getLong(1);
				}

			}

		} finally {
			DBUtil.closeResultSet(rs);
		}
		return count;
	}

	/**
	 * Gets the total extension refset count.
	 *
	 * @param moduleId
	 *            the module id
	 * @param st
	 *            the st
	 * @return the total extension count
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static long getTotalExtensionCount(String moduleId, Statement st) throws SQLException {
		long count = 0;
		ResultSet rs = null;
		String query = null;
		try {
			// Counts concepts in the module whatever their active status.
			query = "select count(*) from sct2_concept" + " where " + "sct2_concept.moduleId=?" + " ;";
			rs = executeBound(st, query, moduleId);
			if (rs.next()) {
				count = rs.getLong(1);
			}
		} finally {
			DBUtil.closeResultSet(rs);
		}
		return count;
	}

	/**
	 * Gets the FSN description of the refset concept
	 * 
	 * @param conceptId the concept id
	 * @param st SQL Statement
	 * @return The fully specified name of the concept
	 * @throws SQLException SQL Exception
	 */
	public static String getConceptFSN(String conceptId, Statement st) throws SQLException {
		String conceptFsn = null;
		ResultSet rs = null;
		String query = null;
		try {
			// No active filter and no ordering, so the first matching FSN, active or not, is
			// returned. Returns null when the concept has none.
			query = "select term" + " from sct2_description where sct2_description.typeId=" + EnumDescType.FULLY_SPECIFIED_NAME.getValue()
					+ " and sct2_description.conceptId=?" + " ;";
			rs = executeBound(st, query, conceptId);
			if (rs.next()) {
				conceptFsn = rs.getString(1);
			}
		} finally {
			DBUtil.closeResultSet(rs);

		}

		return conceptFsn;

	}
}
