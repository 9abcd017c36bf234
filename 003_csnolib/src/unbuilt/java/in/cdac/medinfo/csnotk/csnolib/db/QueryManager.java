/*
 * Reads and loads a SNOMED CT release held in H2 tables, using a connection obtained from
 * ConnectionManager in each method. Read methods build SQL over sct2_concept, sct2_description,
 * sct2_relationship, der2_refset_lang, der2_refset and the closure table sct2_relationships_tc.
 * They map each result row by column position onto model objects and close their statement before
 * returning on the normal path. Release dates arrive as yyyyMMdd text and are parsed by one shared
 * formatter. Load methods insert rows from tab separated files with H2 CSVREAD; createSNOMEDdb
 * runs a bundled script first, and the extension and refset loaders delete the rows of a given
 * module or refset before inserting.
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
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.tools.RunScript;

/**
 * Has no explicit constructor; apart from the agent field and the shared date formatter, all state
 * lives in the database.
 */
public class QueryManager {

	/**
	 * Used only by getRelationships, which passes it the trimmed source, destination and type ids
	 * of each row to get Concept objects; each QueryManager instance has its own.
	 */
	SNOMEDAgent snomedAgent = new SNOMEDAgent();
	/**
	 * Shared by every instance; it turns effectiveTime text such as "20170131" into a Date, and a
	 * value not in yyyyMMdd form makes the calling method throw ParseException.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Returns the situation hierarchy when a fully specified name carries a
	 * semantic tag that is not recognised, otherwise an empty string.
	 * 
	 * @param concept_id
	 * @param desc_type
	 * @param lex
	 * @return
	 * @throws SQLException
	 */
	public String getHierarchy(String concept_id, String desc_type, String lex)
			throws SQLException {
		// Stays empty unless an unrecognised semantic tag is found, so the normal result is ""
		// rather than null.
		String hie = "";
		String typeId = "";

		// Short-circuit order matters: lex is read only when desc_type is the fully specified name
		// type, so lex may be null for other types, while desc_type itself must be non-null. A
		// fully specified name passed without both parentheses falls through to the database
		// branch.
		if (desc_type.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME
				.getValue()) && lex.contains("(") && lex.contains(")")) {
			// A null result from SemanticTagBuilder is the only trigger for the situation
			// hierarchy; any non-null tag leaves hie empty.
			if (null == SemanticTagBuilder.buildSemanticTagFromString(lex))
				hie = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT
						.getValue();
		} else {

			// look up the concept's active fully specified names
			Connection conn = ConnectionManager.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select sct2_description.term,sct2_description.typeId from sct2_description ");
			sb.append(" where sct2_description.conceptId=? and ");
			sb.append("sct2_description.typeId").append("=")
					.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue())
					.append(" and ");
			// The LIKE '%)%' prefilter keeps only terms containing a closing parenthesis; the loop
			// below still checks for both parentheses.
			sb.append("sct2_description.term").append(" like '%)%' and ");
			sb.append("sct2_description.active").append("=1;");

			// Only concept_id is bound as a parameter; the type value is embedded in the SQL text.
			PreparedStatement st = conn.prepareStatement(sb.toString());
			st.setString(1, concept_id);
			ResultSet rs = st.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					String term = rs.getString(1);
					typeId = rs.getString(2);
					if (typeId
							.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME
									.getValue())) {
						if (term.contains("(") && term.contains(")")) {
							if (null == SemanticTagBuilder
									.buildSemanticTagFromString(term)) {
								hie = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT
										.getValue();
								// Stops at the first fully specified name with an unrecognised
								// tag; later rows are not read.
								break;
							}
						}
					}

				}
			}
			// The statement exists only in this branch, so it is closed here rather than after the
			// if.
			st.close();
		}
		return hie;
	}

	/**
	 * Fills the given concept from its first active fully specified name row.
	 * 
	 * @param concept_id
	 * @param concept
	 * @throws SQLException
	 * @throws ParseException
	 */
	public void populateConcept(String concept_id, Concept concept)
			throws SQLException, ParseException {
		// A null concept, or an id with any non-digit character, leaves the concept untouched; the
		// digits-only check is what lets the id be appended straight into the SQL text below.
		if (null != concept && concept_id.matches("[0-9]*")) {
			Connection conn = ConnectionManager.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_concept.effectiveTime,sct2_concept.moduleId from ");
			sb.append("sct2_description,sct2_concept ");
			sb.append(" where sct2_description.conceptId=sct2_concept.id and ");
			sb.append("sct2_description.conceptId=").append(concept_id)
					.append(" and ");
			sb.append("sct2_description.typeId").append("=")
					.append(EnumDescType.FULLY_SPECIFIED_NAME.getValue())
					.append(" and ");
			sb.append("sct2_description.active").append("=1");

			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sb.toString());

			// Only the first matching row is used. When the concept has no active fully specified
			// name nothing is set, not even the id.
			if (null != rs && rs.next()) {
				concept.setId(concept_id);
				concept.setFullySpecifiedName(rs.getString(1));
				concept.setActiveStatus(rs.getInt(2));
				concept.setDefinitionStatusId(EnumDefStatus.getEnum(rs
						.getString(3)));
				// Earlier setters have already run when this parse throws, so a bad effectiveTime
				// leaves the concept partly filled.
				concept.setTime(df.parse(rs.getString(4)));
				concept.setModuleId(rs.getString(5));
			}
			st.close();
		}
	}

	/**
	 * Returns the synonyms of a concept.
	 * 
	 * @param concept_id
	 * @return
	 * @throws SQLException
	 * @throws ParseException
	 */
	public List<Description> getDescriptions(String concept_id)
			throws SQLException, ParseException {
		Connection conn = ConnectionManager.getConnection();
		List<Description> desclist = new ArrayList<Description>();
		StringBuilder sb = new StringBuilder();
		sb.append("select sct2_description.id,");
		sb.append("sct2_description.conceptId,sct2_description.term,");
		sb.append("sct2_description.typeId,sct2_description.active,");
		sb.append("sct2_description.languageCode,sct2_description.effectiveTime,");
		sb.append("sct2_description.moduleId,sct2_description.caseSignificanceId from ");
		sb.append("sct2_description ");

		// There is no active filter, so synonyms of every active status are returned, in whatever
		// order the database yields them.
		sb.append("where sct2_description.conceptId=? and ");
		sb.append("sct2_description.typeId").append("=")
				.append(EnumDescType.SYNONYM.getValue());

		PreparedStatement st = conn.prepareStatement(sb.toString());
		st.setString(1, concept_id);
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				// A fresh Description is built per row from the factory with a null second
				// argument; its fields are then set from columns 1 to 9 in select order.
				Description description = (Description) ComponentFactory
						.getInstance()
						.getComponent(EnumComponent.DESCRIPTION, null);
				description.setId(rs.getString(1));
				description.setConceptId(rs.getString(2));
				description.setTerm(rs.getString(3));
				description.setType(EnumDescType.getEnum(rs.getString(4)));
				description.setActiveStatus(rs.getInt(5));
				description.setLangCode(rs.getString(6));
				// A ParseException here abandons the whole call, so rows already mapped are not
				// returned.
				description.setTime(df.parse(rs.getString(7)));
				description.setModuleId(rs.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum(rs
						.getString(9)));
				desclist.add(description);
			}
		}
		st.close();
		return desclist;
	}

	/**
	 * Returns all descriptions of a concept in the given language refset,
	 * together with the concept's fully specified name and hierarchy.
	 * 
	 * @param concept_id
	 * @param lr
	 * @return
	 * @throws SQLException
	 * @throws ParseException
	 */
	public List<CompositeDescription> getAllDescriptions(String concept_id,
			EnumLangRefset lr) throws SQLException, ParseException {
		Connection conn = ConnectionManager.getConnection();
		List<CompositeDescription> desclist = new ArrayList<CompositeDescription>();
		// Joins each description of the concept to its language refset member for lr. Only the
		// member must be active, so an inactive description with an active member still appears,
		// while a description with no member in lr is left out.
		String query = "select sct2_description.id,"
				+ "sct2_description.conceptId,sct2_description.term,"
				+ "sct2_description.typeId,sct2_description.active,"
				+ "sct2_description.languageCode,sct2_description.effectiveTime,"
				+ "sct2_description.moduleId,sct2_description.caseSignificanceId,"
				+ "der2_refset_lang.acceptabilityId,sct2_concept.active,"
				+ "sct2_concept.definitionStatusId from sct2_description,der2_refset_lang,sct2_concept "
				+ "where sct2_description.conceptId=? and "
				+ "sct2_description.conceptId" + "=" + "sct2_concept.id"
				+ " and " + "sct2_description.id" + "="
				+ "der2_refset_lang.referencedComponentId" + " and "
				+ "der2_refset_lang.refsetId" + "=" + lr.getId() + " and "
				+ "der2_refset_lang.active" + "=1";
		PreparedStatement st = conn.prepareStatement(query);
		st.setString(1, concept_id);
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				CompositeDescription description = new CompositeDescription();
				description.setId(rs.getString(1));
				description.setConceptId(rs.getString(2));
				description.setTerm(rs.getString(3));
				description.setType(EnumDescType.getEnum(rs.getString(4)));
				description.setActiveStatus(rs.getInt(5));
				description.setLangCode(rs.getString(6));
				description.setTime(df.parse(rs.getString(7)));
				description.setModuleId(rs.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum(rs
						.getString(9)));
				// Columns 11 and 12 are the concept's active flag and definition status, kept as
				// raw strings rather than enums.
				description.setConceptState(rs.getString(11));
				description.setDefinitionStatus(rs.getString(12));
				// Runs once per description row with the same concept_id, so every
				// CompositeDescription in the list gets the same fully specified name and
				// hierarchy.
				String sct = "select sct2_description.term,sct2_concept.active,"
						+ "sct2_concept.definitionStatusId,sct2_description.moduleId "
						+ "from sct2_description,sct2_concept  where sct2_description.conceptId=sct2_concept.id "
						+ "and sct2_description.conceptId=?"
						+ " and " + "sct2_description.typeId" + "="
						+ EnumDescType.FULLY_SPECIFIED_NAME.getValue()
						+ " and " + "sct2_description.active" + "=1;";
				PreparedStatement fsnStatement = conn.prepareStatement(sct);
				fsnStatement.setString(1, concept_id);
				ResultSet fullnames = fsnStatement.executeQuery();
				// Only the first active fully specified name is used; with none, conceptFsn and
				// hierarchy stay unset.
				if (fullnames.next()) {
					description.setConceptFsn(fullnames.getString(1));
					description.setHierachy(SemanticTagBuilder
							.buildSemanticTagFromString(fullnames.getString(1)));
				}
				fsnStatement.close();
				// Column 10 is the acceptability id; PREFERRED yields "1", and any other value,
				// null included, yields "0".
				if (EnumAcceptabilityId.PREFERRED.getValue().equalsIgnoreCase(
						rs.getString(10))) {
					description.setIsPreferredTerm("1");
				} else {
					description.setIsPreferredTerm("0");
				}
				desclist.add(description);
			}
		}
		st.close();
		return desclist;
	}

	/**
	 * Returns the active concepts having a description that contains the given
	 * text.
	 * 
	 * @param fullySpecifiedName
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> searchConcepts(String fullySpecifiedName)
			throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		Set<Concept> concept = new HashSet<Concept>();
		StringBuilder sb = new StringBuilder();
		// The description side has no active filter, so a match in an inactive description still
		// finds an active concept; only sct2_concept.active is checked.
		sb.append("select * from sct2_concept where sct2_concept.id ");
		sb.append("in (select sct2_description.conceptId from ");
		sb.append("sct2_description where sct2_description.term like ?) and ");
		sb.append("sct2_concept.active").append("=1");
		PreparedStatement st = conn.prepareStatement(sb.toString());
		// The text is wrapped for substring matching, so "" matches every description and returns
		// all active concepts, and any % or _ in the input acts as a LIKE wildcard.
		st.setString(1, "%" + fullySpecifiedName + "%");
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Concept conceptName = (Concept) ComponentFactory.getInstance()
						.getComponent(EnumComponent.CONCEPT, null);
				// Only the id, column 1 of sct2_concept, is set on each result; no other concept
				// field is loaded.
				conceptName.setId(rs.getString(1));
				concept.add(conceptName);
			}
		}
		st.close();
		return concept;
	}

	/**
	 * Returns the active relationships of a concept, of all types or of the
	 * given type in the given direction.
	 * 
	 * @param concept_id
	 * @param rel_type
	 * @param direction
	 * @return
	 * @throws SQLException
	 * @throws ParseException
	 */
	public List<Relationship> getRelationships(String concept_id,
			EnumRelationshipType rel_type, EnumDirection direction)
			throws SQLException, ParseException {
		Connection conn = ConnectionManager.getConnection();
		List<Relationship> relationship_list = new ArrayList<Relationship>();
		String query = "";
		// ALL ignores direction and always selects by sourceId, returning the concept's active
		// outgoing relationships of every type.
		if (rel_type == EnumRelationshipType.ALL) {
			query = "select * from sct2_relationship where sct2_relationship.sourceId="
					+ "?"
					+ " AND "
					+ "sct2_relationship.active"
					+ "="
					+ "1";
		} else if (direction == EnumDirection.DESTINATION) {
			// Only DESTINATION selects by destinationId, giving the incoming relationships of
			// rel_type.
			query = "select * from sct2_relationship where sct2_relationship.typeId="
					+ rel_type.getId()
					+ " AND "
					+ "sct2_relationship.destinationId"
					+ "="
					+ "?"
					+ " AND "
					+ "sct2_relationship.active"
					+ "="
					+ "1";

		} else {
			// Outgoing relationships of rel_type, chosen for every direction other than
			// DESTINATION.
			query = "select * from sct2_relationship where sct2_relationship.typeId="
					+ rel_type.getId()
					+ " AND "
					+ "sct2_relationship.sourceId"
					+ "="
					+ "?"
					+ " AND "
					+ "sct2_relationship.active"
					+ "="
					+ "1";
		}
		PreparedStatement st = conn.prepareStatement(query);
		// In each of the three queries the concept id is the sole parameter; the type id is
		// embedded as text.
		st.setString(1, concept_id);
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Relationship relationship = (Relationship) ComponentFactory
						.getInstance().getComponent(EnumComponent.RELATIONSHIP,
								null);
				// Columns are read by position from select *: 5 source, 6 destination and 8 type
				// are ids that are trimmed and resolved through snomedAgent, so each row makes
				// three getConcept calls.
				relationship.setSourceConcept(snomedAgent
						.getConcept(rs.getString(5).trim()));
				relationship.setDestinationConcept(snomedAgent
						.getConcept(rs.getString(6).trim()));
				relationship.setType(snomedAgent.getConcept(rs
						.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType
						.getEnum(rs.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(rs
						.getString(10)));
				// The remaining positions are 3 active flag, 2 effective time, 4 module and 7
				// relationship group.
				relationship.setActiveStatus(rs.getInt(3));
				relationship.setTime(df.parse(rs.getString(2)));
				relationship.setModuleId(rs.getString(4));
				relationship.setRelationshipGroup(rs.getInt(7));
				relationship_list.add(relationship);
			}
		}
		st.close();
		return relationship_list;
	}

	/**
	 * Returns the direct IS_A parents of a concept.
	 * 
	 * @param concept_id
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> getParents(String concept_id) throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		Set<Concept> concept = new HashSet<Concept>();
		// The given concept is the relationship source and each parent is the destination of an
		// active IS_A row. The join to active fully specified names supplies the name, so a parent
		// with two such names yields two rows and two Concept objects, and a parent with none is
		// omitted.
		String query = "SELECT sct2_description.conceptId,sct2_description.term,"
				+ "sct2_concept.active,sct2_concept.moduleId,"
				+ "sct2_concept.definitionStatusId FROM sct2_description,"
				+ "sct2_concept,sct2_relationship WHERE sct2_description.conceptId="
				+ "sct2_concept.id AND sct2_concept.id = sct2_relationship.destinationId AND "
				+ "sct2_relationship.typeId="
				+ EnumRelationshipType.IS_A.getId()
				+ " AND "
				+ "sct2_relationship.sourceId"
				+ "="
				+ "?"
				+ " AND "
				+ "sct2_relationship.active"
				+ "="
				+ "1 and "
				+ "sct2_description.typeId"
				+ "="
				+ EnumDescType.FULLY_SPECIFIED_NAME.getValue()
				+ " and "
				+ "sct2_description.active" + "=1;";
		PreparedStatement st = conn.prepareStatement(query);
		st.setString(1, concept_id);
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Concept parentConcept = (Concept) ComponentFactory
						.getInstance().getComponent(EnumComponent.CONCEPT, null);
				// Column order here is active, moduleId, definitionStatusId; getChildren selects
				// the last two the other way round, so the indexes are not interchangeable between
				// the two methods.
				parentConcept.setId(rs.getString(1));
				parentConcept.setFullySpecifiedName(rs.getString(2));
				parentConcept.setActiveStatus(rs.getInt(3));
				parentConcept.setModuleId(rs.getString(4));
				parentConcept.setDefinitionStatusId(EnumDefStatus.getEnum(rs
						.getString(5)));
				concept.add(parentConcept);
			}
		}
		st.close();
		return concept;
	}

	/**
	 * Returns the direct IS_A children of a concept.
	 * 
	 * @param concept_id
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> getChildren(String concept_id) throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		Set<Concept> concept = new HashSet<Concept>();
		// Mirrors getParents: the given concept is the IS_A destination and each child is a
		// source, with the same fully specified name join.
		String query = "SELECT sct2_description.conceptId,sct2_description.term,"
				+ "sct2_concept.active,sct2_concept.definitionStatusId,"
				+ "sct2_concept.moduleId FROM sct2_description,"
				+ "sct2_concept,sct2_relationship WHERE sct2_description.conceptId="
				+ "sct2_concept.id AND sct2_concept.id = sct2_relationship.sourceId AND "
				+ "sct2_relationship.typeId="
				+ EnumRelationshipType.IS_A.getId()
				+ " AND "
				+ "sct2_relationship.destinationId"
				+ "="
				+ "?"
				+ " AND "
				+ "sct2_relationship.active"
				+ "="
				+ "1 and "
				+ "sct2_description.typeId"
				+ "="
				+ EnumDescType.FULLY_SPECIFIED_NAME.getValue()
				+ " and "
				+ "sct2_description.active" + "=1;";

		PreparedStatement st = conn.prepareStatement(query);
		st.setString(1, concept_id);
		ResultSet rs = st.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Concept childConcept = (Concept) ComponentFactory.getInstance()
						.getComponent(EnumComponent.CONCEPT, null);
				childConcept.setId(rs.getString(1));
				childConcept.setFullySpecifiedName(rs.getString(2));
				childConcept.setActiveStatus(rs.getInt(3));
				childConcept.setDefinitionStatusId(EnumDefStatus.getEnum(rs
						.getString(4)));
				childConcept.setModuleId(rs.getString(5));
				concept.add(childConcept);
			}
		}
		st.close();
		return concept;
	}

	/**
	 * Returns the preferred synonym of a concept in the given language refset.
	 * 
	 * @param concept_id
	 * @param lr
	 * @return
	 * @throws SQLException
	 */
	public String getPreferredName(String concept_id, EnumLangRefset lr)
			throws SQLException {
		// Requires all of these: an active synonym of the concept, membership in lr with refsetId
		// compared as a quoted string, an active member, and acceptability PREFERRED.
		String query = "select sct2_description.term from ( "
				+ "sct2_description join der2_refset_lang on ("
				+ "sct2_description.id = der2_refset_lang.referencedComponentId )) "
				+ "where (( sct2_description.active = 1) and ( "
				+ "sct2_description.typeId"
				+ "= "
				+ EnumDescType.SYNONYM.getValue()
				+ ") and ( "
				+ "sct2_description.conceptId"
				+ "= "
				+ "?"
				+ " and "
				+ "der2_refset_lang.refsetId"
				+ "='"
				+ lr.getId()
				+ "') and ( "
				+ "der2_refset_lang.active"
				+ " = 1) and ( "
				+ "der2_refset_lang.acceptabilityId"
				+ " ="
				+ EnumAcceptabilityId.PREFERRED.getValue() + "))";
		PreparedStatement ps = ConnectionManager.getConnection()
				.prepareStatement(query);
		ps.setString(1, concept_id);
		ResultSet rs = ps.executeQuery();

		// Null when no row matches; when several match, only the first returned row is used, and
		// no ordering is requested.
		String name = null;
		if (rs.next())
			name = rs.getString(1);
		ps.close();
		return name;
	}

	/**
	 * Returns all descendants of a concept from the closure table.
	 * 
	 * @param concept_id
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> getAllDescendantConcepts(String concept_id)
			throws SQLException {
		Set<Concept> concepts = new HashSet<Concept>();
		// Reads the closure table, which loadClosureTable fills and createExtensiondb prunes;
		// every childId stored for the parent is returned, with no active or depth filter.
		String query = "select sct2_relationships_tc.childId from sct2_relationships_tc where sct2_relationships_tc.parentId="
				+ "?";
		PreparedStatement ps = ConnectionManager.getConnection()
				.prepareStatement(query);
		ps.setString(1, concept_id);
		ResultSet rs = ps.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				// Unlike the mapping methods above, the id goes to the factory as its second
				// argument rather than through setId.
				Concept childConcept = (Concept) ComponentFactory.getInstance()
						.getComponent(EnumComponent.CONCEPT, rs.getString(1));
				concepts.add(childConcept);
			}
		}
		ps.close();
		return concepts;
	}

	/**
	 * Returns the members of a reference set.
	 * 
	 * @param reference_set_id
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> getAllRefsetMembers(String reference_set_id)
			throws SQLException {
		Set<Concept> conceptset = new HashSet<Concept>();
		// Returns every member row of the refset, with no active filter; each
		// referencedComponentId is passed to the factory as a CONCEPT component.
		String query = "select der2_refset.referencedComponentId from der2_refset where der2_refset.refsetId= ?";
		PreparedStatement ps = ConnectionManager.getConnection()
				.prepareStatement(query);
		ps.setString(1, reference_set_id);
		ResultSet rs = ps.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Concept member = (Concept) ComponentFactory.getInstance()
						.getComponent(EnumComponent.CONCEPT, rs.getString(1));
				conceptset.add(member);
			}
		}
		ps.close();
		return conceptset;
	}

	/**
	 * Returns one concept per distinct reference set id.
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Set<Concept> getAllRefsets() throws SQLException {
		Set<Concept> conceptSet = new HashSet<Concept>();
		String query = "select distinct( der2_refset.refsetId) from der2_refset";
		Connection conn = ConnectionManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(query);

		ResultSet rs = ps.executeQuery();

		if (null != rs) {
			while (rs.next()) {
				Concept refset_concept = null;
				ComponentFactory cf = ComponentFactory.getInstance();
				// Only an all-digit id is appended into the concept lookup below; other ids skip
				// the lookup.
				if (rs.getString(1).matches("[0-9]*")) {
					PreparedStatement ps_concept = conn
							.prepareStatement("select * from sct2_concept where sct2_concept.id="
									+ rs.getString(1));
					ResultSet rs_concept = ps_concept.executeQuery();
					// Any row in sct2_concept counts here, active or not.
					if (rs_concept.next()) {
						// refset id is a known concept
						refset_concept = (Concept) cf.getComponent(
								EnumComponent.CONCEPT, rs.getString(1));
					} else {
						// concept not found: only the id and a placeholder name are set
						refset_concept = (Concept) cf.getComponent(
								EnumComponent.CONCEPT, null);
						refset_concept.setId(rs.getString(1));
						refset_concept
								.setFullySpecifiedName("Beta version of the reference set");
					}
					// Closed inside the loop because a new lookup statement is prepared for each
					// distinct refset id.
					ps_concept.close();
				} else {
					// non-numeric refset id: only the id and a placeholder name are set
					refset_concept = (Concept) cf.getComponent(
							EnumComponent.CONCEPT, null);
					refset_concept.setId(rs.getString(1));
					refset_concept
							.setFullySpecifiedName("Beta version of the reference set");
				}
				conceptSet.add(refset_concept);
			}
		}
		ps.close();
		return conceptSet;
	}

	/**
	 * Loads the snomed closure table from a tab separated file.
	 * 
	 * @param closureFile
	 * @throws SQLException
	 * @throws IOException
	 */
	public void loadClosureTable(File closureFile) throws SQLException,
			IOException {
		// With a null column list, H2 CSVREAD takes the file's first line as column names and
		// splits fields on tab (chr(9)), with an empty field delimiter. Backslashes become forward
		// slashes, so C:\data\tc.txt is written as C:/data/tc.txt inside the SQL literal, and
		// select * inserts by position, so the file's column order must match the table.
		String query = "insert into sct2_relationships_tc SELECT * FROM "
				+ "CSVREAD('" + closureFile.getCanonicalPath().replace("\\", "/")
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))";
		PreparedStatement ps = ConnectionManager.getConnection()
				.prepareStatement(query);
		// Rows are appended and existing closure rows are not removed first, so loading the same
		// file twice stores them twice.
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Returns the acceptability id of a referenced component in the language
	 * refset.
	 * 
	 * @param referenced_componentId
	 * @return
	 * @throws SQLException
	 */
	public String getAcceptabilityId(String referenced_componentId)
			throws SQLException {

		// Matches members of any language refset and any active status; when the component has
		// several, the first returned row wins, and none gives null.
		String query = "select der2_refset_lang.acceptabilityId from  der2_refset_lang  "
				+ "where der2_refset_lang.referencedComponentId= "
				+ "?";
		PreparedStatement ps = ConnectionManager.getConnection()
				.prepareStatement(query);
		ps.setString(1, referenced_componentId);
		ResultSet rs = ps.executeQuery();
		String name = rs.next() ? rs.getString(1) : null;
		ps.close();
		return name;
	}

	/**
	 * Builds the database from five tab separated release files in a fixed order: concepts,
	 * descriptions, relationships, language refset, text definitions. Paths go into the SQL
	 * literals as given, without the slash conversion that loadClosureTable applies.
	 */
	public void createSNOMEDdb(String infile_concept,
			String infile_description, String infile_relationship,
			String infile_langrefset, String infile_textdef) throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		Statement st = conn.createStatement();
		// getResourceAsStream returns null when the script is not on the classpath, and the
		// InputStreamReader constructor then throws NullPointerException before the try block is
		// entered.
		InputStreamReader scriptReader = new InputStreamReader(QueryManager.class
				.getClassLoader().getResourceAsStream("SNOMEDDBH2Script.sql"));
		try {
		// The script runs on the same connection before any insert, so whatever it sets up is in
		// place when the CSV rows arrive; a failure here skips every load.
		RunScript.execute(conn, scriptReader);
		System.out.println("Creating sct2_concept table");
		// Each insert reads a whole file under the same header-line and tab conventions as
		// loadClosureTable; an exception stops the sequence at that file.
		st.execute("insert into "
				+ "sct2_concept"
				+ " SORTED SELECT * FROM "
				+ "CSVREAD('"
				+ infile_concept
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		System.out.println("Creating sct2_description table");
		st.execute("insert into "
				+ "sct2_description"
				+ " SORTED SELECT * FROM "
				+ "CSVREAD('"
				+ infile_description
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		System.out.println("Creating sct2_relationship table");
		st.execute("insert into "
				+ "sct2_relationship"
				+ " SORTED SELECT * FROM "
				+ "CSVREAD('"
				+ infile_relationship
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		System.out.println("Creating der2_refset_lang table");
		st.execute("insert into "
				+ "der2_refset_lang"
				+ " SORTED SELECT * FROM "
				+ "CSVREAD('"
				+ infile_langrefset
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		System.out.println("Creating sct2_textdefinition table");
		st.execute("insert into "
				+ "sct2_textdefinition"
				+ " SORTED SELECT * FROM "
				+ "CSVREAD('"
				+ infile_textdef
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		} finally {
			// Runs whether or not a load failed; an IOException on closing the reader is ignored.
			st.close();
			try {
				scriptReader.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}

	/**
	 * Replaces one module's rows in four tables with the rows of the given files and records how
	 * many relationship rows were inserted; text definitions are not touched.
	 */
	public void createExtensiondb(String moduleId, String infile_concept,
			String infile_description, String infile_relationship,
			String infile_langrefset) throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		Statement st = conn.createStatement();
		// Counts concepts whose id matches the LIKE pattern '%00_', that is, ending in 00 followed
		// by one more character; only a count above zero lets the replacement run, otherwise the
		// method changes nothing.
		ResultSet rs = st.executeQuery("select count(*) from "
				+ "sct2_concept"
				+ " Where sct2_concept.id like '%00_'");
		if (rs.next()) {
			int relRecords = rs.getInt(1);
			if (relRecords > 0) {

				// drop closure rows whose child belongs to the module being replaced
				String query = "delete from sct2_relationships_tc"
						+ " tc where exists (select tc."
						+ "parentId" + ", tc."
						+ "childId" + " from "
						+ "sct2_concept" + " co where tc."
						+ "childid" + " =co."
						+ "id" + " and co."
						+ "moduleid" + " =?)";
				// Must run before the concept delete, because the exists subquery finds the
				// module's concepts through sct2_concept; after that delete it would match nothing
				// and the module's closure rows would stay.
				executeForModule(conn, query, moduleId);
				System.out.println("Creating sct2_concept table");
				// Each table follows delete-then-insert. Only rows whose moduleId equals the
				// argument are removed, while file rows are inserted whatever module they carry.
				executeForModule(conn, "delete from " + "sct2_concept"
						+ " where sct2_concept.moduleId = ?", moduleId);
				st.execute("insert into "
						+ "sct2_concept"
						+ " SELECT * FROM "
						+ "CSVREAD('"
						+ infile_concept
						+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				System.out.println("Creating sct2_description table");
				executeForModule(conn, "delete from " + "sct2_description"
						+ " where sct2_description.moduleId = ?", moduleId);
				st.executeUpdate("insert into "
						+ "sct2_description"
						+ " SELECT * FROM "
						+ "CSVREAD('"
						+ infile_description
						+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				System.out.println("Creating sct2_relationship table");
				executeForModule(conn, "delete from " + "sct2_relationship"
						+ " where sct2_relationship.moduleId = ?", moduleId);
				int recordsInFile = st
						.executeUpdate("insert into "
								+ "sct2_relationship"
								+ " SELECT * FROM "
								+ "CSVREAD('"
								+ infile_relationship
								+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				// Stored in a static shared field, so other code sees the count from the most
				// recent extension load; it is not set when the gate above finds no concept.
				Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT = recordsInFile;
				System.out.println("Creating der2_refset_lang table");
				executeForModule(conn, "delete from " + "der2_refset_lang"
						+ " where der2_refset_lang.moduleId = ?", moduleId);
				st.executeUpdate("insert into "
						+ "der2_refset_lang"
						+ " SELECT * FROM "
						+ "CSVREAD('"
						+ infile_langrefset
						+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			}
		}
		// Closing the statement also closes the count result set opened from it.
		st.close();
	}

	/**
	 * Prepares, binds moduleId as the first parameter, executes and closes; each SQL string passed
	 * in must hold exactly one placeholder.
	 */
	private static void executeForModule(Connection conn, String sql,
			String moduleId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, moduleId);
		ps.execute();
		ps.close();
	}

	/**
	 * The argument named moduleId is matched against der2_refset.refsetId, so all existing members
	 * of that refset are removed before the file's rows are appended; refsets with other ids keep
	 * their rows.
	 */
	public void createRefsetdb(String moduleId, String infile_refset)
			throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		PreparedStatement ps = conn
				.prepareStatement("delete from der2_refset where der2_refset.refsetId = ?");
		ps.setString(1, moduleId);
		ps.execute();
		ps.close();
		Statement st = conn.createStatement();
		// The file's rows are inserted whatever refsetId they carry, so rows for other refsets in
		// the file are added alongside any already stored.
		st.execute("insert into "
				+ "der2_refset"
				+ " SELECT * FROM "
				+ "CSVREAD('"
				+ infile_refset
				+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));");
		st.close();
	}
}
