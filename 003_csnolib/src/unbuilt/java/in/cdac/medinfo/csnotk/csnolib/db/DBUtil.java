/*
 * Builds SQL text for lookups and row counts over concept, description, refset and closure tables,
 * and runs it through a Statement that the caller supplies. When a query takes a concept, module
 * or refset value, a private helper binds it as a parameter on a statement prepared from the
 * Statement's connection. Table and column names are pasted straight into the text. Methods that
 * return a ResultSet leave closing it to the caller, while the two count methods read a single
 * value and close their result set themselves.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * This class builds queries against the H2 database and returns their
 * results
 */
public class DBUtil {

	// Runs a query with one bound value on the connection of the given
	// Statement; the prepared statement is closed with its result set
	private static ResultSet executeQuery(Statement st, String sql, String value)
			throws SQLException {
		// The Statement only supplies the connection; the query runs on a new PreparedStatement so
		// that the value is bound as parameter 1 rather than pasted into the text.
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		try {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			// closeOnCompletion ties the prepared statement's life to the returned ResultSet:
			// closing that result set also closes the statement, so callers need only close rs.
			ps.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			// On failure no ResultSet reaches the caller, so the statement is closed here before
			// the exception is rethrown.
			ps.close();
			throw e;
		}
	}

	// Function to return a Statement object
	public static Statement getStatement(Connection con) throws SQLException {
		Statement st = null;
		st = con.createStatement();
		return st;
	}

	// Function to retrieve all the values from the table
	public static ResultSet retrieveAll(String tableName, Statement st) throws SQLException {

		ResultSet rs = null;
		StringBuilder query = new StringBuilder();
		query.append("Select * from ");
		query.append(tableName);
		query.append(";");
		// Running a query on st closes any ResultSet that st returned earlier, so callers must
		// finish reading earlier results from the same Statement first.
		rs = st.executeQuery(query.toString());
		return rs;
	}

	// Function to retrieve values from the mentioned columns
	public static ResultSet retrieveColumns(String tableName, String[] columns, Statement st,
			long offset, long pageSize) throws SQLException {

		ResultSet rs = null;

		StringBuilder query = new StringBuilder();
		query.append("select");
		for (String col : columns) {
			query.append(" " + col + ",");
		}

		// Drops the comma left after the last column; for columns {"id","term"}, table t, offset 0
		// and pageSize 50 the text becomes "select id, term from t Limit 0, 50;".
		query.replace(0, query.length(), query.substring(0, query.length() - 1));
		query.append(" from ");
		query.append(tableName);
		query.append(" Limit ");
		query.append(offset);
		query.append(", ");
		query.append(pageSize);
		query.append(";");
		rs = st.executeQuery(query.toString());
		return rs;

	}

	// Function to retrieve values from the table
	public static ResultSet retrieveFSNforHierachy(String code, Statement st) throws SQLException {

		ResultSet rs = null;
		StringBuilder queryBuild = new StringBuilder();
		// The code is bound to conceptId, and only active descriptions of the fully specified name
		// type are returned, as the term and typeId columns.
		queryBuild
				.append("select sct2_description.term,sct2_description.typeId from sct2_description where sct2_description.conceptId=");
		queryBuild.append("?");
		queryBuild.append(" and ");
		queryBuild.append("sct2_description.typeId").append("=")
				.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue());
		queryBuild.append(" and ");
		queryBuild.append("sct2_description.active").append(" =1;");
		StringBuilder sb = new StringBuilder();
		sb.append(queryBuild);
		rs = executeQuery(st, sb.toString(), code);
		return rs;
	}

	// Function to retrieve values from the table
	public static ResultSet retrieveConceptDetails(String code, Statement st) throws SQLException {

		ResultSet rs = null;
		StringBuilder queryBuild = new StringBuilder();
		queryBuild
				.append("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_description.moduleId");
		// Joins each description to its concept so that one row carries the term, the concept's
		// active flag and definition status, and the description's moduleId, limited to the active
		// fully specified name.
		queryBuild.append(" from sct2_description,sct2_concept ");
		queryBuild.append(" where sct2_description.conceptId=sct2_concept.id ");
		queryBuild.append("and sct2_description.conceptId=");
		queryBuild.append("?");
		queryBuild.append(" and ");
		queryBuild.append("sct2_description.typeId").append("=")
				.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue());
		queryBuild.append(" and ");
		queryBuild.append("sct2_description.active").append("=1;");
		StringBuilder sb = new StringBuilder();
		sb.append(queryBuild);
		rs = executeQuery(st, sb.toString(), code);
		return rs;
	}

	public static ResultSet retrieveAcceptabilityId(String code, Statement st) throws SQLException {

		ResultSet rs = null;
		StringBuilder queryBuild = new StringBuilder();
		// Only rows whose acceptability is the preferred value are selected, so an empty result
		// means the component has no preferred entry; the active flag of the language refset row
		// is not checked.
		queryBuild.append("select der2_refset_lang.acceptabilityId");
		queryBuild
				.append(" from der2_refset_lang WHERE der2_refset_lang.referencedComponentId = ");
		queryBuild.append("?");
		queryBuild.append(" AND ");
		queryBuild.append("der2_refset_lang.acceptabilityId").append(" = ")
				.append(EnumAcceptabilityId.PREFERRED.getValue()).append(";");
		StringBuilder sb = new StringBuilder();
		sb.append(queryBuild);
		rs = executeQuery(st, sb.toString(), code);
		return rs;
	}

	// Function to retrieve values from the table
	public static ResultSet retrieveConceptState(String code, Statement st) throws SQLException {

		ResultSet rs = null;
		StringBuilder queryBuild = new StringBuilder();
		// Returns the active column for the concept with the given id, or no row when that id is
		// absent.
		queryBuild.append("select sct2_concept.active");
		queryBuild.append(" from sct2_concept WHERE sct2_concept.id = ");
		queryBuild.append("?");
		queryBuild.append(";");
		StringBuilder sb = new StringBuilder();
		sb.append(queryBuild);
		rs = executeQuery(st, sb.toString(), code);
		return rs;
	}

	/**
	 * Each close helper ignores null, so it can be called from a finally block even when the
	 * resource was never created.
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

	public static void closeResultSet(ResultSet rs) throws SQLException {
		if (null != rs) {
			rs.close();
		}
	}

	// Function to get the total no of rows in a table
	public static long getTotalRows(String tableName, Statement st, String moduleId)
			throws SQLException {

		ResultSet rs = null;
		long totalRows = 0;
		StringBuilder sb;
		try {
			// treat an empty module id as absent
			if (null != moduleId && moduleId.isEmpty()) {
				moduleId = null;
			}

			// Descriptions are counted through a join with the language refset, so a description
			// with two language rows counts twice and one with none is not counted at all.
			if (null != tableName && "sct2_description".equals(tableName)) {
				// descriptions are counted joined with the language refset
				if (null != moduleId) {
					sb = new StringBuilder()
							.append("sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId")
							.append(" AND sct2_description.moduleId=").append("?");
					rs = executeQuery(st, "select count(*) from " + sb.toString() + ";", moduleId);
				} else {
					sb = new StringBuilder()
							.append("sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId");
					rs = st.executeQuery("select count(*) from " + sb.toString() + ";");
				}
			} else if (null != tableName
					&& "sct2_textdefinition".equals(tableName)) {
				// Text definitions are counted the same way, but moduleId is not used for this
				// table.
				sb = new StringBuilder()
						.append("sct2_textdefinition,der2_refset_lang where sct2_textdefinition.id=der2_refset_lang.referencedComponentId");
				rs = st.executeQuery("select count(*) from " + sb.toString() + ";");
			} else if (null != tableName && null != moduleId
					&& "sct2_relationships_tc".equals(tableName)) {

				// The closure table is filtered only when a module is given: a row counts when its
				// child concept belongs to that module. With no module, the call falls through to
				// the plain count below.
				sb = new StringBuilder().append("select count(*) from ")
						.append("sct2_relationships_tc").append(" tc")
						.append(" where exists ");
				sb.append("(select tc.parentId, tc.childId from ")
						.append("sct2_concept").append(" co");
				sb.append(" where tc.childid =co.id and co.moduleid =?");
				sb.append(")");
				rs = executeQuery(st, sb.toString(), moduleId);
			} else {
				// Any other table, including the closure table when no module is given, is counted
				// whole.
				rs = st.executeQuery("select count(*) from " + tableName + ";");
			}
			// count(*) yields one row, so totalRows stays 0 only if no row comes back.
			if (rs.next()) {
				totalRows = rs.getLong(1);
			}
		} finally {
			// Closing here also closes the prepared statement from executeQuery, through
			// closeOnCompletion.
			closeResultSet(rs);
		}
		return totalRows;
	}

	// Function to retrieve the active descriptions of a refset with their
	// language refset entries; offset and pageSize are not applied
	public static ResultSet retrieveRefsetColumns(String code, Statement st, long offset,
			long pageSize) throws SQLException {

		ResultSet rs = null;

		StringBuilder query = new StringBuilder();
		query.append("select ");
		query.append("sct2_description.id, ");
		query.append("sct2_description.active, ");
		query.append("sct2_description.conceptId, ");
		query.append("sct2_description.typeId, ");
		query.append("sct2_description.term, ");
		query.append("sct2_description.moduleId, ");
		query.append("sct2_description.effectiveTime, ");
		query.append("sct2_description.caseSignificanceId, ");
		query.append("sct2_description.languageCode, ");
		query.append("der2_refset_lang.referencedComponentId, ");
		query.append("der2_refset_lang.refsetId, ");
		query.append("der2_refset_lang.active, ");
		query.append("der2_refset_lang.acceptabilityId");
		query.append(" from ");
		query.append("sct2_description");
		query.append(",").append("der2_refset");
		query.append(",").append("der2_refset_lang");
		query.append("  where ");
		// The refset id is bound here. The joins pair each active member concept of the refset
		// with its active descriptions, then pair each description with its language refset rows,
		// whose active flag is not filtered, so a description appears once per language row.
		query.append("der2_refset.refsetId").append("=?").append(" AND ");
		query.append("sct2_description.conceptId").append("=");
		query.append("der2_refset.referencedComponentId").append(" and ");
		query.append("sct2_description.id").append("=");
		query.append("der2_refset_lang.referencedComponentId").append(" and ");
		query.append("sct2_description.active").append("=1 and ");
		query.append("der2_refset.active").append("=1;");

		rs = executeQuery(st, query.toString(), code);
		return rs;

	}

	/**
	 * Counts the active descriptions of the refset's active member concepts. Unlike
	 * retrieveRefsetColumns, it does not join der2_refset_lang, so each description counts once
	 * however many language rows it has.
	 */
	public static long getTotalRefsetRows(String refsetId, Statement st) throws SQLException {

		ResultSet rs = null;
		long totalRows = 0;
		StringBuilder queryBuild;
		try {

			queryBuild = new StringBuilder().append("select count(*) from ")
					.append("sct2_description").append(",")
					.append("der2_refset").append("  where ")
					.append("der2_refset.refsetId").append("=?")
					.append(" AND ").append("sct2_description.conceptId").append("=")
					.append("der2_refset.referencedComponentId").append(" and ")
					.append("sct2_description.active").append("=1 and ")
					.append("der2_refset.active").append("=1;");
			rs = executeQuery(st, queryBuild.toString(), refsetId);
			if (rs.next()) {
				totalRows = rs.getLong(1);
			}
		} finally {
			closeResultSet(rs);
		}
		return totalRows;
	}

}
