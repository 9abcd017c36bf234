/*
 * Reads SNOMED CT release rows from SQL tables in batches and turns them into domain objects:
 * descriptions and text definitions joined with their language refset rows, relationships,
 * concrete relationships, simple maps, identifiers, transitive-closure rows and refset members.
 * Each public read opens a statement, builds a query, passes it to DBUtil with the offset and
 * limit, parses the result set column by column, and closes the result set and statement when it
 * ends. Outside REST calls, paging uses cursor values kept as static fields of DBSchemaMapping:
 * the query asks for rows after the stored cursor, and each parser stores the key of its last row
 * for the next batch. Description and refset batches are then enriched by per-row lookups that run
 * on the same statement field, so each set of rows is fully read before the next query on that
 * statement.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import in.cdac.medinfo.csnotk.csnolib.commons.DBSchemaMapping;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.exception.ConceptDefException;
import in.cdac.medinfo.csnotk.csnolib.exception.ConceptFSNException;
import in.cdac.medinfo.csnotk.csnolib.exception.ConceptStateException;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.ConcreteRelationship;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.RefSetMember;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides different utility methods for handling SNOMED CT
 * domains.
 */
public class SnoDomainUtil {
	/**
	 * These three are instance fields reused by every method, including the lookups, so calls on
	 * one instance must not overlap; each new query on the statement replaces the result set held
	 * here.
	 */
	Connection connection;
	Statement statement;
	ResultSet resultSet;
	/**
	 * Rebuilt at the start of each description or refset read, filled by the parsers and returned
	 * to the caller as is.
	 */
	private List<CompositeDescription> compositeDescriptionList = null;
	private List<RelationshipTC> relationshipTCList = null;

	/**
	 * Column order must match the index positions read in setDescriptionList: id at 1 through
	 * languageCode at 9.
	 */
	private static final String[] definitionColumnArray = { "sct2_textdefinition.id",
			"sct2_textdefinition.active", "sct2_textdefinition.conceptId", "sct2_textdefinition.typeId", "sct2_textdefinition.term",
			"sct2_textdefinition.moduleId", "sct2_textdefinition.effectiveTime", "sct2_textdefinition.caseSignificanceId",
			"sct2_textdefinition.languageCode" };

	/**
	 * Same nine columns in the same order as definitionColumnArray, so one parser reads both
	 * tables.
	 */
	private static final String[] columnArray = { "sct2_description.id", "sct2_description.active", "sct2_description.conceptId",
			"sct2_description.typeId", "sct2_description.term", "sct2_description.moduleId", "sct2_description.effectiveTime",
			"sct2_description.caseSignificanceId", "sct2_description.languageCode" };

	/**
	 * Order matches the indexes read in setRelationshipList, where effectiveTime is second, unlike
	 * the description arrays.
	 */
	private static final String[] relationshipColumnArray = { "sct2_relationship.id", "sct2_relationship.effectiveTime",
			"sct2_relationship.active", "sct2_relationship.moduleId", "sct2_relationship.sourceId", "sct2_relationship.destinationId",
			"sct2_relationship.relationshipGroup", "sct2_relationship.typeId", "sct2_relationship.characteristicTypeId",
			"sct2_relationship.modifierId" };

	/**
	 * Appended after the nine description columns, so these land at positions 10 to 13 of each
	 * joined row.
	 */
	private static final String[] refsetLangColoumnArray = { "der2_refset_lang.referencedComponentId",
			"der2_refset_lang.refsetId", "der2_refset_lang.active", "der2_refset_lang.acceptabilityId" };
	/**
	 * Unqualified names, since the transitive-closure query reads one table; read as parentId 1,
	 * childId 2, count 3 and immediate-child flag 4.
	 */
	private static final String[] relationshipTCColumnArray = { "parentId", "childId", "countOfChildrens", "isImmediateChildren" };

	/**
	 * Positions 1 to 7 as read in setSimpleMapList.
	 */
	private static final String[] simpleMapColumnArray = { "der2_refset_simplemap.id", "der2_refset_simplemap.effectiveTime",
			"der2_refset_simplemap.active", "der2_refset_simplemap.moduleId", "der2_refset_simplemap.refsetId",
			"der2_refset_simplemap.referencedComponentId", "der2_refset_simplemap.mapTarget" };
	/**
	 * Positions 1 to 6 as read in setIdentifierList.
	 */
	private static final String[] identifierColumnArray = { "sct2_identifier.alternateIdentifier", "sct2_identifier.effectiveTime",
			"sct2_identifier.active", "sct2_identifier.moduleId", "sct2_identifier.identifierSchemeId",
			"sct2_identifier.referencedComponentId" };

	/**
	 * Same layout as relationshipColumnArray, except that position 6 holds a literal destination
	 * value instead of a destination concept id.
	 */
	private static final String[] concreteRelationshipColumnArray = { "sct2_concrete_relationship.id",
			"sct2_concrete_relationship.effectiveTime", "sct2_concrete_relationship.active", "sct2_concrete_relationship.moduleId",
			"sct2_concrete_relationship.sourceId", "sct2_concrete_relationship.destinationValue",
			"sct2_concrete_relationship.relationshipGroup", "sct2_concrete_relationship.typeId",
			"sct2_concrete_relationship.characteristicTypeId", "sct2_concrete_relationship.modifierId" };

	/**
	 * Parses eight-digit year-month-day effectiveTime text; SimpleDateFormat keeps state while
	 * parsing, so this instance must serve one caller at a time.
	 */
	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd");
	private static ComponentFactory componentFactory = ComponentFactory.getInstance();
	/**
	 * Row offset passed to every DBUtil read; set by the caller through setOffset and never
	 * advanced here.
	 */
	private long offset;
	/**
	 * Only stored and returned; no read in this class uses it.
	 */
	private long numberOfRecords;
	Properties properties = null;
	/**
	 * Starts true and is cleared after the first cRefset read, so the consolidated rows are
	 * fetched once per instance.
	 */
	private boolean flag = true;
	private static final Logger logger = LogManager.getLogger(SnoDomainUtil.class);

	// Parses the domain object types from the snomed CT SQL tables and builds
	// the snomed API domain objects
	@SuppressWarnings("unchecked")
	public <T> List<T> getDomain(String tableName, long recordsRequested, long limit, boolean isRest)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		try {
			properties = PropertyReader.loadSystemProperties();
			connection = ConnectionManager.getConnection();
			statement = DBUtil.getStatement(connection);

			String query = "";

			// To get composite description objects, from the queries on
			// SCT2_DESCRIPTION table and its associated tables
			if ((tableName != null && "sct2_description".equals(tableName))
					|| ("sct2_textdefinition".equals(tableName))) {
				// Sized for 13 columns: nine from the description or definition table plus four
				// language refset columns; both nine-column arrays fit.
				String[] tempArrayForDescr = new String[columnArray.length + refsetLangColoumnArray.length];
				String tableColumn = null;
				int count = 0;
				// The table name becomes a FROM fragment that joins the language refset and
				// already holds a where clause, so modifyDBQuery adds its cursor test with AND;
				// tableColumn keeps the bare name for the switch there.
				if (tableName.equalsIgnoreCase("sct2_textdefinition")) {
					tableColumn = "sct2_textdefinition";
					tableName = "sct2_textdefinition,der2_refset_lang where sct2_textdefinition.id=der2_refset_lang.referencedComponentId";
					for (String column : definitionColumnArray) {
						tempArrayForDescr[count++] = column;
					}
				} else {
					tableColumn = "sct2_description";
					tableName = "sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId";
					for (String column : columnArray) {
						tempArrayForDescr[count++] = column;
					}
				}

				for (String refsetLangColumn : refsetLangColoumnArray) {
					tempArrayForDescr[count++] = refsetLangColumn;
				}
				query = modifyDBQuery(tableName, tableColumn, isRest);
				// The offset from setOffset and the limit go along with the query; with isRest the
				// query carries no cursor condition.
				resultSet = DBUtil.retrieveColumns(query, tempArrayForDescr, statement, getOffset(), limit, isRest);
				compositeDescriptionList = new ArrayList<CompositeDescription>();
				if (query != null) {
					// Parsing must finish before the enrichment step, because those lookups run
					// new queries on the same statement, and under JDBC re-executing a statement
					// closes its open result set.
					setDescriptionList(resultSet);
					setDescriptionListForQuickSearch();
				}

				// After a text-definition batch the shared description cursor goes back to "0", so
				// the next non-REST description or text-definition read starts again from the
				// lowest id.
				if (tableColumn.equalsIgnoreCase("sct2_textdefinition")) {
					DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = "0";
					DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = "0";
				}
				int i = 1;
				if (i == 1 && !compositeDescriptionList.isEmpty()) {
					CompositeDescription cd = compositeDescriptionList.get(0);
					i++;
				}
				return (List<T>) compositeDescriptionList;
			} else if ((tableName != null && "sct2_relationship".equals(tableName))) {
				// Relationship rows are paged on id alone; setRelationshipList stores the last id
				// for the next call.
				query = modifyDBQuery(tableName, "sct2_relationship", isRest);
				resultSet = DBUtil.retrieveColumns(query, relationshipColumnArray, statement, getOffset(), limit, isRest);
				return (List<T>) setRelationshipList(resultSet);
			} else if ((tableName != null && "der2_refset_simplemap".equals(tableName))) {
				query = modifyDBQuery(tableName, "der2_refset_simplemap", isRest);
				resultSet = DBUtil.retrieveColumns(query, simpleMapColumnArray, statement, getOffset(), limit, isRest);
				return (List<T>) setSimpleMapList(resultSet);
			} else if ((tableName != null && "sct2_identifier".equals(tableName))) {
				query = modifyDBQuery(tableName, "sct2_identifier", isRest);
				resultSet = DBUtil.retrieveColumns(query, identifierColumnArray, statement, getOffset(), limit, isRest);
				return (List<T>) setIdentifierList(resultSet);
			} else if ((tableName != null && "sct2_relationships_tc".equals(tableName))) {
				query = modifyDBQuery(tableName, "sct2_relationships_tc", isRest);
				resultSet = DBUtil.retrieveColumns(query, relationshipTCColumnArray, statement, getOffset(), limit, isRest);
				// Created before parsing because setRelationships_tcList adds to this field rather
				// than returning a list.
				relationshipTCList = new ArrayList<RelationshipTC>();
				setRelationships_tcList(resultSet);
				return (List<T>) relationshipTCList;
			} else if ((tableName != null && "sct2_concrete_relationship".equals(tableName))) {
				query = modifyDBQuery(tableName, "sct2_concrete_relationship", isRest);
				resultSet = DBUtil.retrieveColumns(query, concreteRelationshipColumnArray, statement, getOffset(), limit, isRest);
				return (List<T>) setConcreteRelationshipList(resultSet);
			}
		} finally {
			// Closes the result set last assigned to the field, which after enrichment is the last
			// lookup's, and the statement, even when parsing or a lookup throws.
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
		// Reached only when tableName is null or names none of the six handled tables.
		return null;
	}

	// Appends the condition on the last read id and the ordering, unless the
	// query is made for a REST call
	private String modifyDBQuery(String query, String schemaTable, boolean isRest) {
		// For REST the query is passed through unchanged, with neither cursor nor ordering.
		if (isRest) {
			return query;
		} else {
			switch (schemaTable) {
			// Example: after a batch ending with description id 101 in refset 900, the condition
			// is id>101 OR id=101 AND refsetId>900; since AND binds tighter than OR, the remaining
			// refset rows of id 101 come first, then higher ids.
			case "sct2_textdefinition":
			case "sct2_description":
				// A batch starts after the last row read. A description has a row for each language
				// refset, so the refset id orders the rows of one id. The cursor values are put
				// into the SQL unquoted, so they must be plain numeric ids.
				return query + " AND (" + schemaTable + ".id>" + DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID
						+ " OR " + schemaTable + ".id=" + DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID
						+ " AND der2_refset_lang.refsetId>" + DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID
						+ ") ORDER BY " + schemaTable + ".id, der2_refset_lang.refsetId";
			// Each relationship id is one row, so a strict greater-than on the last id suffices;
			// the appended where assumes the query is a bare table name.
			case "sct2_relationship":
				return query + " where sct2_relationship.id>" + DBSchemaMapping.RELATIONSHIP_CURRENTID
						+ " ORDER BY sct2_relationship.id";
			case "sct2_concrete_relationship":
				return query + " where sct2_concrete_relationship.id>" + DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID
						+ " ORDER BY sct2_concrete_relationship.id";
			// Example: with the cursor at child 50 and parent 7, rows of child 50 with a parent
			// above 7 come next, then every row of children above 50.
			case "sct2_relationships_tc":
				// The transitive closure table is paged on childid and then parentid, since rows
				// share a childid.
				return query + " where (sct2_relationships_tc.childid>" + DBSchemaMapping.TRANSCLOSURE_CURRENTID
						+ " OR sct2_relationships_tc.childid=" + DBSchemaMapping.TRANSCLOSURE_CURRENTID
						+ " AND sct2_relationships_tc.parentid>" + DBSchemaMapping.TRANSCLOSURE_CURRENTPARENTID
						+ ") ORDER BY sct2_relationships_tc.childid, sct2_relationships_tc.parentid";
			default:
				break;
			}
			// Any other schema, such as der2_refset_simplemap or sct2_identifier, reaches here and
			// keeps its query without a position condition.
			logger.error(LoggerUtility.Exception, "query not modifiable for schema {}", schemaTable);
			return query;
		}
	}

	/**
	 * Parses closure rows into the list field, turning the child id into a Concept from the
	 * factory. The count goes through Integer.parseInt, which throws NumberFormatException for
	 * NULL or non-numeric text; getShort yields 0 for a NULL flag.
	 */
	private void setRelationships_tcList(ResultSet resultSet) throws SQLException {
		RelationshipTC relationshipTC;
		Concept concept = null;
		while (resultSet.next()) {
			relationshipTC = new RelationshipTC();
			relationshipTC.setParentId(resultSet.getString(1));
			relationshipTC
					.setChildConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(2)));
			relationshipTC.setCountOfChildrens(Integer.parseInt(resultSet.getString(3)));
			relationshipTC.setIsImmediateChildren(resultSet.getShort(4));
			relationshipTCList.add(relationshipTC);
		}
		try {
			// The last row is the largest child and parent pair because of the ORDER BY. With no
			// rows, get(-1) throws; the catch logs it and the cursor keeps its old value, so the
			// next call asks for the same range again.
			DBSchemaMapping.TRANSCLOSURE_CURRENTID = relationshipTCList.get(relationshipTCList.size() - 1).getChildConcept().getId();
			DBSchemaMapping.TRANSCLOSURE_CURRENTPARENTID = relationshipTCList.get(relationshipTCList.size() - 1).getParentId();
		} catch (IndexOutOfBoundsException e) {
			logger.error(LoggerUtility.Exception, "Exception occurred in setRelationships_tcList Array index not found");
		}
	}

	// A utility method for parsing the snomed CT description objects from the
	// description SQL table
	private void setDescriptionList(ResultSet resultSet) throws SQLException, ParseException {
		CompositeDescription cDscrptn;
		RefSetMember rfsmember;
		Concept concept = null;
		// Columns 1 to 9 fill the description and 10 to 13 a language refset member attached to
		// it, so a description in several language refsets yields one CompositeDescription per
		// refset row. getByte gives 0 for a NULL active flag, and a malformed effectiveTime throws
		// ParseException, ending the batch.
		while (resultSet.next()) {
			cDscrptn = new CompositeDescription();
			cDscrptn.setId(resultSet.getString(1));
			cDscrptn.setActiveStatus(resultSet.getByte(2));

			cDscrptn.setConceptId(resultSet.getString(3));
			cDscrptn.setType(EnumDescType.getEnum(resultSet.getString(4)));
			cDscrptn.setTerm(resultSet.getString(5));
			cDscrptn.setModuleId(resultSet.getString(6));
			cDscrptn.setTime(dateFormater.parse(resultSet.getString(7)));
			cDscrptn.setCaseSId(EnumCaseSignificance.getEnum(resultSet.getString(8)));
			cDscrptn.setLangCode(resultSet.getString(9));
			rfsmember = new RefSetMember();
			rfsmember.setReferencedComponentId(resultSet.getString(10));
			rfsmember.setRefSetId(resultSet.getString(11));
			rfsmember.setActiveStatus(resultSet.getByte(12));
			rfsmember.setAcceptabilityId(resultSet.getString(13));
			cDscrptn.setRefSetLangMember(rfsmember);
			compositeDescriptionList.add(cDscrptn);
		}
		try {
			// Stores both halves of the composite cursor from the last row; an empty batch throws
			// inside get and leaves both unchanged.
			DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = compositeDescriptionList.get(compositeDescriptionList.size() - 1)
					.getId();
			DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = compositeDescriptionList
					.get(compositeDescriptionList.size() - 1).getRefSetLangMember().getRefSetId();
		} catch (IndexOutOfBoundsException e) {
			logger.error(LoggerUtility.Exception, "Exception occurred in setDescriptionList Array index not found");
		}
	}

	// A utility method for adding additional details to search results (for
	// e.g. definition status, hierarchy etc)
	private void setDescriptionListForQuickSearch()
			throws SQLException, ConceptStateException, ConceptFSNException, ConceptDefException {
		// For each description, four lookups fill the preferred-term flag, concept state, FSN in
		// the description's own language and definition status. A missing state, FSN or definition
		// throws and stops the whole batch, so the caller gets no partial list.
		Concept concept = null;
		String conceptId = null;
		for (CompositeDescription cdscription : compositeDescriptionList) {
			conceptId = cdscription.getConceptId();
			cdscription.setIsPreferredTerm(isPreferredTerm(cdscription.getId()));
			cdscription.setConceptState(getConceptState(conceptId));
			cdscription.setConceptFsn(getConceptFsn(conceptId, cdscription.getLangCode()));
			cdscription.setDefinitionStatus(getConceptDefStatus(conceptId));

			// Only a state of "1" gets a semantic-tag hierarchy; any other state string gets the
			// literal "inactive".
			if (cdscription.getConceptState().equalsIgnoreCase("1")) {
				cdscription.setHierarchy(
						getHierarchyByConceptID(cdscription.getConceptId(), cdscription.getType(), cdscription.getTerm(), cdscription.getActiveStatus(),cdscription.getLangCode()));
			} else {
				cdscription.setHierarchy("inactive");
			}

		}
	}

	private List<Relationship> setRelationshipList(ResultSet resultSet) throws SQLException, ParseException {
		Relationship relation;
		Concept concept = null;
		// A null result set yields an empty list and leaves the relationship cursor untouched.
		List<Relationship> relationshipList = new ArrayList<Relationship>();
		if (null != resultSet) {
			while (resultSet.next()) {
				relation = (Relationship) componentFactory.getComponent(EnumComponent.RELATIONSHIP, null);
				relation.setId(resultSet.getString(1));
				relation.setTime(dateFormater.parse(resultSet.getString(2)));
				relation.setActiveStatus(resultSet.getByte(3));
				relation.setModuleId(resultSet.getString(4));
				// Source, destination and type ids are trimmed before being turned into Concept
				// objects by the factory, so padded ids resolve the same way.
				relation.setSourceConcept(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(5).trim()));
				relation.setDestinationConcept(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(6).trim()));
				relation.setRelationshipGroup(resultSet.getInt(7));
				relation.setType(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(8).trim()));
				relation.setCharacteristicTypeId(EnumCharacteristicType.getEnum(resultSet.getString(9)));
				relation.setModifierId(EnumModifier.getEnum(resultSet.getString(10)));

				relationshipList.add(relation);
			}
			try {
				// Stores the last id as the next cursor; with no rows the get throws, is logged,
				// and the cursor stays where it was.
				DBSchemaMapping.RELATIONSHIP_CURRENTID = relationshipList.get(relationshipList.size() - 1).getId();
			} catch (IndexOutOfBoundsException e) {
				logger.error(LoggerUtility.Exception, "Exception occurred in setRelationshipList Array index not found");
			}
		}
		return relationshipList;
	}

	private List<ConcreteRelationship> setConcreteRelationshipList(ResultSet resultSet) throws SQLException, ParseException {
		ConcreteRelationship relation;
		Concept concept = null;
		List<ConcreteRelationship> concreteRelationshipList = new ArrayList<ConcreteRelationship>();
		if (null != resultSet) {
			while (resultSet.next()) {
				// Built like a relationship, except that column 6 is kept as a value rather than
				// resolved to a concept.
				relation = (ConcreteRelationship) componentFactory.getComponent(EnumComponent.CONCRETERELATIONSHIP, null);
				relation.setId(resultSet.getString(1));
				relation.setTime(dateFormater.parse(resultSet.getString(2)));
				relation.setActiveStatus(resultSet.getByte(3));
				relation.setModuleId(resultSet.getString(4));
				relation.setSourceConcept(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(5).trim()));
				// Keeps only ASCII letters, digits and dots, so a stored value such as "#12.5"
				// becomes "12.5"; the raw text with its prefix is kept on the next line.
				relation.setDestinationValue(resultSet.getString(6).replaceAll("[^a-zA-Z0-9\\.]", ""));
				relation.setDestinationValueWithPrefix(resultSet.getString(6));
				relation.setRelationshipGroup(resultSet.getInt(7));
				relation.setType(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(8).trim()));
				relation.setCharacteristicTypeId(EnumCharacteristicType.getEnum(resultSet.getString(9)));
				relation.setModifierId(EnumModifier.getEnum(resultSet.getString(10)));

				concreteRelationshipList.add(relation);
			}
			try {
				// Same cursor rule as for relationships: the last id, or no change on an empty
				// batch.
				DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID = concreteRelationshipList
						.get(concreteRelationshipList.size() - 1).getId();
			} catch (IndexOutOfBoundsException e) {
				logger.error(LoggerUtility.Exception, "Exception occurred in setConcreteRelationshipList Array index not found");
			}
		}
		return concreteRelationshipList;
	}

	private List<SimpleMapRefset> setSimpleMapList(ResultSet resultSet) throws SQLException, ParseException {
		SimpleMapRefset simpleMap;
		Concept concept = null;
		List<SimpleMapRefset> simpleMapList = new ArrayList<SimpleMapRefset>();
		// No cursor is updated here, and modifyDBQuery has no case for this table, so the query
		// carries no position condition.
		if (null != resultSet) {
			while (resultSet.next()) {
				simpleMap = (SimpleMapRefset) componentFactory.getComponent(EnumComponent.SIMPLEMAP, null);
				simpleMap.setId((resultSet.getString(1)));
				simpleMap.setTime(dateFormater.parse(resultSet.getString(2)));
				simpleMap.setActiveStatus(resultSet.getByte(3));
				simpleMap.setModuleId(resultSet.getString(4));
				simpleMap.setRefSetId(resultSet.getString(5));
				// The referenced component id is trimmed and resolved to a Concept through the
				// factory.
				simpleMap.setreferencedComponent(
						(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(6).trim()));
				simpleMap.setMapTarget(resultSet.getString(7));
				simpleMapList.add(simpleMap);
			}
		}
		return simpleMapList;
	}

	private List<Identifier> setIdentifierList(ResultSet resultSet) throws SQLException, ParseException {
		Identifier identifier;
		List<Identifier> identifierList = new ArrayList<Identifier>();
		// Built directly rather than through the factory; getLong gives 0 for a NULL scheme or
		// component id, and no cursor is stored.
		if (null != resultSet) {
			while (resultSet.next()) {
				identifier = new Identifier();
				identifier.setAlternateIdentifier(resultSet.getString(1));
				identifier.setTime(dateFormater.parse(resultSet.getString(2)));
				identifier.setActiveStatus(resultSet.getByte(3));
				identifier.setModuleId(resultSet.getString(4));
				identifier.setIdentifierSchemeId(resultSet.getLong(5));
				identifier.setReferencedComponentId(resultSet.getLong(6));
				identifierList.add(identifier);
			}
		}
		return identifierList;
	}

	public String getHierarchyByConceptID(String conceptId, String getType, String term, int activeStatus, String lang) throws SQLException  {
		// Returns a semantic tag for the concept. It runs on the statement field, which the
		// getDomain methods open and close around their work.
		String semanticTag = "";
		Concept cpt = null;
		String query = "";
		String resultDescriptionTerm = "";
		// An active FSN whose term holds both parentheses supplies its own tag without a query;
		// when the builder returns null, the tag falls back to the value of
		// SITUATION_WITH_EXPLICIT_CONTEXT.
		if (getType.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term.contains("(") && term.contains(")") && activeStatus==1) {
			semanticTag = SemanticTagBuilder.buildSemanticTagFromString(term);
			if (null == semanticTag) {
				semanticTag = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
			}
		} else {
		// Otherwise the concept's FSN rows in the given language are fetched; each row typed as
		// FSN with parentheses overwrites the tag, so the last such row wins, a null from the
		// builder returns the fallback at once, and with no such row the result is the empty
		// string.
		resultSet = DBUtil.retrieveFSNforHierachy(conceptId, statement,lang);
		while (resultSet.next()) {
			resultDescriptionTerm = resultSet.getString(1);
			if (resultSet.getString(2).equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())) {
				if (resultDescriptionTerm.contains("(") && resultDescriptionTerm.contains(")")) {
					semanticTag = SemanticTagBuilder.buildSemanticTagFromString(resultDescriptionTerm);
					if (null == semanticTag) {
						return EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
					}
				}
			}

		}
		}
		return semanticTag;
	}

	// Method to check whether a description is preferred term by looking up
	// its acceptability ID
	private String isPreferredTerm(String descId) throws SQLException {
		// Only the presence of a row counts: "1" if the acceptability query returns any row, "0"
		// otherwise; the acceptability value itself is not read.
		resultSet = DBUtil.retrieveAcceptabilityId(descId, statement);
		if (!resultSet.next()) {
			return "0";
		} else {
			return "1";
		}
	}

	// Method to get FSN for a concept
	private String getConceptFsn(String conceptId, String languageCode) throws SQLException, ConceptFSNException {
		// Takes column 1 of the first row for the concept and language; with no row it throws
		// ConceptFSNException.
		resultSet = DBUtil.retrieveConceptDetails(conceptId, languageCode, statement);
		if (resultSet.next()) {
			return resultSet.getString(1);
		} else {
			throw new ConceptFSNException("Concept FSN is missing for concept id: " + conceptId + ", please check into Description file");
		}
	}

	// Method to get definition status of a concept
	private String getConceptDefStatus(String conceptId) throws SQLException, ConceptDefException {

		// Uses the two-argument retrieveConceptDetails, unlike getConceptFsn, and reads column 3
		// of its first row as the definition status.
		resultSet = DBUtil.retrieveConceptDetails(conceptId, statement);
		if (resultSet.next()) {
			return resultSet.getString(3);
		} else {
			throw new ConceptDefException("Concept definition is missing for concept id: " + conceptId + ", please check into Concept file");
		}
	}

	// Method to get state of a concept
	private String getConceptState(String conceptId) throws SQLException, ConceptStateException {
		// Column 1 of the first row is the state string that setDescriptionListForQuickSearch
		// compares with "1".
		resultSet = DBUtil.retrieveConceptState(conceptId, statement);
		if (resultSet.next()) {
			return resultSet.getString(1);
		} else {
			throw new ConceptStateException("Concept state is missing for concept id: " + conceptId + ", please check into Concept file");
		}
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * Must be set before a read; the same offset is used for every read of this instance until it
	 * is changed.
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(long numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	private void setRefsetList(ResultSet resultSet) throws SQLException, ParseException {
		CompositeDescription cDscrptn;
		RefSetMember rfsmember;
		Refset rfs;
		Concept concept = null;
		// Reads the same 13 columns as setDescriptionList, then the refset at 14 to 16; the refset
		// active flag is text parsed with Integer.parseInt, so NULL or non-numeric text throws
		// NumberFormatException. No cursor is stored here.
		while (resultSet.next()) {
			cDscrptn = new CompositeDescription();
			cDscrptn.setId(resultSet.getString(1));
			cDscrptn.setActiveStatus(resultSet.getByte(2));

			cDscrptn.setConceptId(resultSet.getString(3));
			cDscrptn.setType(EnumDescType.getEnum(resultSet.getString(4)));
			cDscrptn.setTerm(resultSet.getString(5));
			cDscrptn.setModuleId(resultSet.getString(6));
			cDscrptn.setTime(dateFormater.parse(resultSet.getString(7)));
			cDscrptn.setCaseSId(EnumCaseSignificance.getEnum(resultSet.getString(8)));
			cDscrptn.setLangCode(resultSet.getString(9));
			rfsmember = new RefSetMember();
			rfsmember.setReferencedComponentId(resultSet.getString(10));
			rfsmember.setRefSetId(resultSet.getString(11));
			rfsmember.setActiveStatus(resultSet.getByte(12));
			rfsmember.setAcceptabilityId(resultSet.getString(13));
			cDscrptn.setRefSetLangMember(rfsmember);

			rfs = new Refset();
			rfs.setRefSetId(resultSet.getString(14));
			rfs.setModuleId(resultSet.getString(15));
			rfs.setResetActive(Integer.parseInt(resultSet.getString(16)));

			cDscrptn.setRefset(rfs);
			compositeDescriptionList.add(cDscrptn);
		}
	}

	
	private void setcRefsetList(ResultSet resultSet, boolean consolidated) throws SQLException, ParseException {
		CompositeDescription cDscrptn;
		RefSetMember rfsmember;
		Refset rfs;
		Concept concept = null;
		// Consolidated rows carry 13 columns, with the refset at 10 to 13 and no language member,
		// so the member stays unset on them; other rows carry 17, with the member at 10 to 13 and
		// the refset, including its target id, at 14 to 17.
		while (resultSet.next()) {
			cDscrptn = new CompositeDescription();
			cDscrptn.setId(resultSet.getString(1));
			cDscrptn.setActiveStatus(resultSet.getByte(2));

			cDscrptn.setConceptId(resultSet.getString(3));
			cDscrptn.setType(EnumDescType.getEnum(resultSet.getString(4)));
			cDscrptn.setTerm(resultSet.getString(5));
			cDscrptn.setModuleId(resultSet.getString(6));
			cDscrptn.setTime(dateFormater.parse(resultSet.getString(7)));
			cDscrptn.setCaseSId(EnumCaseSignificance.getEnum(resultSet.getString(8)));
			cDscrptn.setLangCode(resultSet.getString(9));
			if (!consolidated) {
				rfsmember = new RefSetMember();
				rfsmember.setReferencedComponentId(resultSet.getString(10));
				rfsmember.setRefSetId(resultSet.getString(11));
				rfsmember.setActiveStatus(resultSet.getByte(12));
				rfsmember.setAcceptabilityId(resultSet.getString(13));
				cDscrptn.setRefSetLangMember(rfsmember);
				rfs = new Refset();
				rfs.setRefSetId(resultSet.getString(14));
				rfs.setModuleId(resultSet.getString(15));
				rfs.setTargetId(resultSet.getString(16));
				rfs.setResetActive(Integer.parseInt(resultSet.getString(17)));
			} else {
				rfs = new Refset();
				rfs.setRefSetId(resultSet.getString(10));
				rfs.setModuleId(resultSet.getString(11));
				rfs.setTargetId(resultSet.getString(12));
				rfs.setResetActive(Integer.parseInt(resultSet.getString(13)));
			}
			cDscrptn.setRefset(rfs);
			compositeDescriptionList.add(cDscrptn);
		}
	}

	/**
	 * Reads one refset batch and adds the lookup details. The result set and statement are closed
	 * when the call ends.
	 */
	public List<CompositeDescription> getDomainRefset(String tableName, long recordsRequested, long limit)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		// The connection and statement are obtained before the try, so a failure there leaves
		// nothing for the finally to close.
		properties = PropertyReader.loadSystemProperties();
		connection = ConnectionManager.getConnection();
		statement = DBUtil.getStatement(connection);
		try {
			resultSet = DBUtil.retrieveRefsetColumns(tableName, statement, getOffset(), limit);
			compositeDescriptionList = new ArrayList<CompositeDescription>();
			// Parsing must end before the lookups, which reuse the statement and would close this
			// result set.
			setRefsetList(resultSet);
			setDescriptionListForQuickSearch();
		} finally {
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
		return compositeDescriptionList;
	}

	public List<CompositeDescription> getDomaincRefset(String tableName, long recordsRequested, long limit, Set<String> refsets)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		properties = PropertyReader.loadSystemProperties();
		connection = ConnectionManager.getConnection();
		statement = DBUtil.getStatement(connection);
		try {
			compositeDescriptionList = new ArrayList<CompositeDescription>();
			// The consolidated rows are read only on the first call of this instance
			if (tableName.equalsIgnoreCase("cRefset") && flag) {
				resultSet = DBUtil.retrievecRefsetColumns(tableName, statement, getOffset(), limit, refsets, true);
				setcRefsetList(resultSet, true);
				setDescriptionListForQuickSearch();
				flag = false;
			}

			// On the first call these rows are appended after the consolidated ones in the same
			// list, and the following lookups run over the whole list again, including rows
			// already enriched.
			resultSet = DBUtil.retrievecRefsetColumns(tableName, statement, getOffset(), limit, refsets, false);
			if (tableName.equalsIgnoreCase("cRefset")) {
				setcRefsetList(resultSet, false);
				setDescriptionListForQuickSearch();
			} else {
				// Any table name other than cRefset is parsed with the 16-column layout of
				// setRefsetList.
				setRefsetList(resultSet);
				setDescriptionListForQuickSearch();
			}
		} finally {
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
		return compositeDescriptionList;
	}

}
