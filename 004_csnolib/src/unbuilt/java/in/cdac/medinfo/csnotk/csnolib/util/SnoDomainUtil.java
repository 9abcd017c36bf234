/*
 * Reads terminology rows from relational tables in batches and turns them into model objects:
 * descriptions or text definitions joined with their language refset rows, relationships, concrete
 * relationships, transitive-closure rows and simple-map rows. getDomain picks the column list for
 * the named table, modifyDBQuery adds a resume condition built from cursor values held in static
 * DBSchemaMapping fields, and the matching set*List method builds the objects and moves that
 * cursor to the last row read. Description and refset rows are then enriched one by one with
 * hierarchy, preferred flag, concept state, FSN and definition status through further queries. All
 * of these steps share the instance's connection, statement and resultSet fields, so calls on one
 * instance have to run one after another.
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

/**
 * Retrieves all the data from RDBMS and create their respective bean class
 * object
 * 
 */
public class SnoDomainUtil {

	/**
	 * The connection, statement and resultSet are shared by every query in a call: each helper
	 * query puts its result into the same resultSet field, and the finally blocks close whatever
	 * it holds last.
	 */
	Connection connection;
	Statement statement;
	ResultSet resultSet;
	/**
	 * Filled by the description and refset readers and then enriched in place by
	 * setDescriptionListForQuickSearch. Each reader creates a new list before filling it, because
	 * the set*List helpers only append to this field.
	 */
	private List<CompositeDescription> compositeDescriptionList = null;
	// List for place holder of Optimized TC
	private List<RelationshipTC> relationship_tcList = null;

	/**
	 * Same column order as columnArray, so setDescriptionList reads text definitions with the same
	 * indices 1 to 9 as descriptions.
	 */
	private static final String[] definitionColumnArray = { "sct2_textdefinition.id", "sct2_textdefinition.active",
			"sct2_textdefinition.conceptId", "sct2_textdefinition.typeId", "sct2_textdefinition.term",
			"sct2_textdefinition.moduleId", "sct2_textdefinition.effectiveTime",
			"sct2_textdefinition.caseSignificanceId", "sct2_textdefinition.languageCode" };

	/**
	 * Positions 1 to 9 of the description result set. The four language refset columns follow at
	 * 10 to 13.
	 */
	private static final String[] columnArray = { "sct2_description.id", "sct2_description.active",
			"sct2_description.conceptId", "sct2_description.typeId", "sct2_description.term",
			"sct2_description.moduleId", "sct2_description.effectiveTime", "sct2_description.caseSignificanceId",
			"sct2_description.languageCode" };

	/**
	 * The order fixes the indices read in setRelationshipList: id at 1, source at 5, destination
	 * at 6, group at 7, type at 8, characteristic type at 9, modifier at 10.
	 */
	private static final String[] relationshipColumnArray = { "sct2_relationship.id", "sct2_relationship.effectiveTime",
			"sct2_relationship.active", "sct2_relationship.moduleId", "sct2_relationship.sourceId",
			"sct2_relationship.destinationId", "sct2_relationship.relationshipGroup", "sct2_relationship.typeId",
			"sct2_relationship.characteristicTypeId", "sct2_relationship.modifierId" };

	// Language refset columns
	private static final String[] refsetLangColoumnArray = { "der2_refset_lang.referencedComponentId",
			"der2_refset_lang.refsetId", "der2_refset_lang.active", "der2_refset_lang.acceptabilityId" };

	// Relationship_tc Table
	private static final String[] relationshipTCColumnArray = { "parentId", "childId", "countOfChildrens",
			"isImmediateChildren" };

	// Simple map refset columns
	private static final String[] simpleMapColumnArray = { "der2_refset_simplemap.id",
			"der2_refset_simplemap.effectiveTime", "der2_refset_simplemap.active", "der2_refset_simplemap.moduleId",
			"der2_refset_simplemap.refsetId", "der2_refset_simplemap.referencedComponentId",
			"der2_refset_simplemap.mapTarget" };

	// Concrete Relationship Table
	private static final String[] concreteRelationshipColumnArray = { "sct2_concrete_relationship.id",
			"sct2_concrete_relationship.effectiveTime", "sct2_concrete_relationship.active",
			"sct2_concrete_relationship.moduleId", "sct2_concrete_relationship.sourceId",
			"sct2_concrete_relationship.destinationValue", "sct2_concrete_relationship.relationshipGroup",
			"sct2_concrete_relationship.typeId", "sct2_concrete_relationship.characteristicTypeId",
			"sct2_concrete_relationship.modifierId" };

	/**
	 * effectiveTime values are parsed as eight-digit year, month, day strings. Any other text
	 * makes parse throw ParseException and ends the batch.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd");

	private static ComponentFactory componentFactory = ComponentFactory.getInstance();

	/**
	 * Every reader in this class passes this value to DBUtil as the batch offset.
	 */
	private long offset;
	private long numberOfRecords;
	Properties properties = null;

	/**
	 * True until getDomaincRefset has read the by-refset rows of a cRefset once on this instance.
	 */
	private boolean flag = true;

	/**
	 * Dispatches on the exact table name and returns a list whose element type depends on the
	 * table. The cast to List<T> is unchecked, so the caller must ask for the matching type. A
	 * null or unknown name matches no branch and yields null. For "sct2_textdefinition" the null
	 * check only guards the first test, but equals on a literal is false for null, so null still
	 * falls through to the final return.
	 */
	public <T> List<T> getDomain(String baseTable, long start_Offset, long limit, boolean entireTable)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		try {
			properties = PropertyReader.loadSystemProperties();
			connection = ConnectionManager.getConnection();
			statement = DBUtil.getStatement(connection);
			String baseQuery = "";
			// Descriptions and text definitions share one path: both are joined with
			// der2_refset_lang and both give the same 13-column row layout.
			if ((null != baseTable && "sct2_description".equals(baseTable))
					|| "sct2_textdefinition".equals(baseTable)) {
				// Sized as 9 + 4 = 13. definitionColumnArray also has 9 entries, so either branch
				// fills the array exactly.
				String[] combinedArray = new String[columnArray.length + refsetLangColoumnArray.length];
				int combinedCount = 0;

				if (baseTable.equalsIgnoreCase("sct2_textdefinition")) {
					baseTable = "sct2_textdefinition";
					baseQuery = "sct2_textdefinition,der2_refset_lang where sct2_textdefinition.id=der2_refset_lang.referencedComponentId";
					for (String element : definitionColumnArray) {
						combinedArray[combinedCount] = element;
						combinedCount++;
					}
				}

				else {
					baseTable = "sct2_description";
					baseQuery = "sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId";
					for (String element : columnArray) {
						combinedArray[combinedCount] = element;
						combinedCount++;
					}
				}
				for (String element : refsetLangColoumnArray) {
					combinedArray[combinedCount] = element;
					combinedCount++;
				}
				// baseQuery here already carries a where clause, which is why modifyDBQuery joins
				// its resume condition with AND for these two tables.
				String query = modifyDBQuery(baseQuery, baseTable, entireTable);
				this.resultSet = DBUtil.retrieveColumns(query, combinedArray, statement, getOffset(), limit,
						entireTable);
				this.compositeDescriptionList = new ArrayList<CompositeDescription>();
				if (null != query) {
					// setDescriptionList must drain the batch before enrichment starts, because
					// the enrichment queries overwrite the shared resultSet field.
					setDescriptionList(resultSet);
					setDescriptionListForQuickSearch();
				}
				// Resetting the text definition position after the RDBMS read is complete.
				if (baseTable.equalsIgnoreCase("sct2_textdefinition")) {
					DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = "0";
					DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = "0";
				}
				int counter = 1;
				if (counter == 1 && !this.compositeDescriptionList.isEmpty()) {
					this.compositeDescriptionList.get(0);
					counter++;
				}
				return (List<T>) this.compositeDescriptionList;
			} else if ((null != baseTable && "sct2_relationship".equals(baseTable))) {

				// For the remaining tables the bare table name is passed as the base query, and
				// modifyDBQuery adds the where clause itself.
				this.resultSet = DBUtil.retrieveColumns(modifyDBQuery(baseTable, "sct2_relationship", entireTable),
						relationshipColumnArray, statement, getOffset(), limit, entireTable);

				return (List<T>) setRelationshipList(this.resultSet);
			} else if ((null != baseTable && "der2_refset_simplemap".equals(baseTable))) {

				// modifyDBQuery has no case for this table, so it logs and returns the bare name.
				// Simple-map batches therefore carry no id cursor and depend only on the offset
				// and limit given to DBUtil.
				this.resultSet = DBUtil.retrieveColumns(modifyDBQuery(baseTable, "der2_refset_simplemap", entireTable),
						simpleMapColumnArray, statement, getOffset(), limit, entireTable);
				return (List<T>) setSimpleMapList(this.resultSet);
			} else if ((null != baseTable && "sct2_relationships_tc".equals(baseTable))) {
				this.resultSet = DBUtil.retrieveColumns(modifyDBQuery(baseTable, "sct2_relationships_tc", entireTable),
						relationshipTCColumnArray, statement, getOffset(), limit, entireTable);
				// Must be created before setRelationships_tcList runs, since that method appends
				// to this field and reads its last element.
				relationship_tcList = new ArrayList<RelationshipTC>();
				setRelationships_tcList(this.resultSet);
				return (List<T>) relationship_tcList;

			} else if ((null != baseTable && "sct2_concrete_relationship".equals(baseTable))) {

				this.resultSet = DBUtil
						.retrieveColumns(
								modifyDBQuery(baseTable, "sct2_concrete_relationship", entireTable),
								concreteRelationshipColumnArray, statement, getOffset(), limit, entireTable);

				return (List<T>) setConcreteRelationshipList(this.resultSet);
			}
			return null;
		} finally {
			// Closes the result set the field holds last, which after description enrichment comes
			// from the last helper query, and then the shared statement.
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
	}

	// Unless the entire table is read, resumes from the last read id in id order
	private String modifyDBQuery(String baseQuery, String baseTable, boolean entireTable) {
		// A batch starts after the last row read. Rows that share an id (a description in several
		// language refsets, a child with several parents) are ordered by a second key, which the
		// cursor holds too. Descriptions and text definitions are joined with AND because their base
		// query already has a where clause. The other tables pass their bare name as the base
		// query and get their where clause here.
		String modifiedQuery = null;
		// With entireTable the query gets no resume condition and no ORDER BY, and no cursor value
		// is read.
		if (entireTable) {
			return baseQuery;
		}
		switch (baseTable) {
		case "sct2_description":
		case "sct2_textdefinition":
			// Example with the cursor at id 100 and refset 5: "... AND (sct2_description.id>100 OR
			// sct2_description.id=100 AND der2_refset_lang.refsetId>5) ORDER BY
			// sct2_description.id, der2_refset_lang.refsetId". In SQL, AND binds tighter than OR,
			// so the second alternative keeps the rows that share the last id but come later in
			// refset order. The values are inserted without quotes.
			modifiedQuery = baseQuery + " AND (" + baseTable + ".id" + ">"
					+ DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID + " OR " + baseTable + ".id="
					+ DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID + " AND der2_refset_lang.refsetId>"
					+ DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID + ") ORDER BY "
					+ baseTable + ".id, der2_refset_lang.refsetId";
			break;
		case "sct2_relationship":
			// Each relationship id is a single row, so one key is enough to resume.
			modifiedQuery = baseQuery + " where " + "sct2_relationship.id" + ">"
					+ DBSchemaMapping.RELATIONSHIP_CURRENTID + " ORDER BY "
					+ "sct2_relationship.id";
			break;
		case "sct2_concrete_relationship":
			modifiedQuery = baseQuery + " where " + "sct2_concrete_relationship.id" + ">"
					+ DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID + " ORDER BY "
					+ "sct2_concrete_relationship.id";
			break;
		case "sct2_relationships_tc":
			// Closure rows are keyed by the pair of child id and parent id. The ordering matches
			// the cursor pair that setRelationships_tcList stores.
			modifiedQuery = baseQuery + " where (" + "sct2_relationships_tc" + ".childid"
					+ ">" + DBSchemaMapping.TRANSCLOSURE_CURRENTID + " OR sct2_relationships_tc.childid="
					+ DBSchemaMapping.TRANSCLOSURE_CURRENTID + " AND sct2_relationships_tc.parentid>"
					+ DBSchemaMapping.TRANSCLOSURE_CURRENTPARENTID + ") ORDER BY "
					+ "sct2_relationships_tc" + ".childid, sct2_relationships_tc.parentid";
			break;
		default:
			// Reached for der2_refset_simplemap and for any other table without a cursor.
			Logger.logException("query not modifyble for schema " + baseTable);
			return baseQuery;
		}

		return modifiedQuery;
	}

	// Setting RelationshipTC.java from resultset
	private void setRelationships_tcList(ResultSet resultSetTC) throws SQLException {
		RelationshipTC relationship_tc = null;
		while (resultSetTC.next()) {
			relationship_tc = new RelationshipTC();
			relationship_tc.setParentId(resultSetTC.getString(1));
			Concept concept = null;
			relationship_tc.setChildConcept(
					(Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSetTC.getString(2)));
			relationship_tc.setCountOfChildrens(Integer.parseInt(resultSetTC.getString(3)));
			relationship_tc.setIsImmediateChildren(resultSetTC.getShort(4));
			relationship_tcList.add(relationship_tc);
		}
		// On an empty batch, get(-1) throws IndexOutOfBoundsException. It is logged, and the
		// cursor keeps its old value.
		try {
			// The next batch resumes after this child concept id and parent id.
			DBSchemaMapping.TRANSCLOSURE_CURRENTID = relationship_tcList.get(relationship_tcList.size() - 1)
					.getChildConcept().getId();
			DBSchemaMapping.TRANSCLOSURE_CURRENTPARENTID = relationship_tcList.get(relationship_tcList.size() - 1)
					.getParentId();
		} catch (IndexOutOfBoundsException exe) {
			Logger.logException("Exception occured in setRelationships_tcList Array index not found");
		}

	}

	/**
	 * Columns 1 to 9 come from the description or text definition table and 10 to 13 from
	 * der2_refset_lang, in the order of the combined column array built in getDomain. Each row
	 * becomes one CompositeDescription, so a description in two language refsets appears twice.
	 */
	private void setDescriptionList(ResultSet descResultSet) throws SQLException, ParseException {
		CompositeDescription compositeDescription = null;
		RefSetMember refSetMember = null;
		while (descResultSet.next()) {
			compositeDescription = new CompositeDescription();
			compositeDescription.setId(descResultSet.getString(1));
			compositeDescription.setActiveStatus(descResultSet.getByte(2));
			compositeDescription.setConceptId(descResultSet.getString(3));
			compositeDescription.setType(EnumDescType.getEnum(descResultSet.getString(4)));
			compositeDescription.setTerm(descResultSet.getString(5));
			compositeDescription.setModuleId(descResultSet.getString(6));
			compositeDescription.setTime(dateFormater.parse(descResultSet.getString(7)));
			compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(descResultSet.getString(8)));
			compositeDescription.setLangCode(descResultSet.getString(9));

			refSetMember = new RefSetMember();
			refSetMember.setReferencedComponentId(descResultSet.getString(10));
			refSetMember.setRefSetId(descResultSet.getString(11));
			refSetMember.setActiveStatus(descResultSet.getByte(12));
			refSetMember.setAcceptabilityId(descResultSet.getString(13));
			compositeDescription.setRefSetLangMember(refSetMember);
			compositeDescriptionList.add(compositeDescription);
		}
		try {
			// The next batch resumes after the id and language refset id of the last description
			// read. When the query is ordered by them, this is the largest pair in the batch.
			DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTID = compositeDescriptionList
					.get(compositeDescriptionList.size() - 1).getId();
			DBSchemaMapping.DESCRIPTION_TEXTDEFINITION_CURRENTREFSETID = compositeDescriptionList
					.get(compositeDescriptionList.size() - 1).getRefSetLangMember().getRefSetId();
		} catch (IndexOutOfBoundsException exe) {
			// Reached on an empty batch, in which case both cursor values stay as they were.
			Logger.logException("Exception occured in setDescriptionList Array index not found");
		}
	}

	/**
	 * For each description, looks up the hierarchy, the preferred flag, the concept state, the FSN
	 * in the description's language and the definition status. These lookups throw
	 * ConceptStateException, ConceptFSNException or ConceptDefException when the concept has no
	 * matching row, which aborts the whole batch.
	 */
	private void setDescriptionListForQuickSearch() throws SQLException, ConceptStateException, ConceptFSNException,
			ConceptDefException {

		String conceptId = null;
		String hierarchy = null;

		for (CompositeDescription compositeDescription : compositeDescriptionList) {

			hierarchy = getHierarchyByConceptID(compositeDescription.getConceptId(), compositeDescription.getType(),
					compositeDescription.getTerm(), compositeDescription.getActiveStatus(),
					compositeDescription.getLangCode());

			conceptId = compositeDescription.getConceptId();
			compositeDescription.setHierarchy(hierarchy);
			compositeDescription.setIsPreferredTerm(isPreferredTerm(compositeDescription.getId()));
			compositeDescription.setConceptState(getConceptState(conceptId));
			compositeDescription.setConceptFsn(getConceptFsn(conceptId, compositeDescription.getLangCode()));
			compositeDescription.setDefinitionStatus(getConceptDefStatus(conceptId));

		}
	}

	/**
	 * A null result set yields an empty list and leaves RELATIONSHIP_CURRENTID alone. Source,
	 * destination and type ids are trimmed before the factory turns them into Concept objects.
	 */
	private List<Relationship> setRelationshipList(ResultSet relationshipResultSet) throws SQLException, ParseException {
		List<Relationship> relationshipList = new ArrayList<Relationship>();
		if (null != relationshipResultSet) {
			Relationship relationship = null;
			while (relationshipResultSet.next()) {
				relationship = (Relationship) componentFactory.getComponent(EnumComponent.RELATIONSHIP, null);
				relationship.setId(relationshipResultSet.getString(1));
				relationship.setTime(dateFormater.parse(relationshipResultSet.getString(2)));
				relationship.setActiveStatus(relationshipResultSet.getByte(3));
				relationship.setModuleId(relationshipResultSet.getString(4));
				relationship.setSourceConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						relationshipResultSet.getString(5).trim()));
				relationship.setDestinationConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						relationshipResultSet.getString(6).trim()));
				relationship.setRelationshipGroup(relationshipResultSet.getInt(7));
				relationship.setType((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						relationshipResultSet.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(relationshipResultSet.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(relationshipResultSet.getString(10)));
				relationshipList.add(relationship);
			}
			try {
				DBSchemaMapping.RELATIONSHIP_CURRENTID = relationshipList.get(relationshipList.size() - 1).getId();
			} catch (IndexOutOfBoundsException exe) {
				Logger.logException("Exception occured in setRelationshipList Array index not found");
			}
		}
		return relationshipList;
	}

	/**
	 * Same layout as setRelationshipList, except that column 6 is a value rather than a
	 * destination concept. The cursor update is also the same.
	 */
	private List<ConcreteRelationship> setConcreteRelationshipList(ResultSet concreteRelationshipResultSet)
			throws SQLException, ParseException {
		List<ConcreteRelationship> concreteRelationshipList = new ArrayList<ConcreteRelationship>();
		if (null != concreteRelationshipResultSet) {
			ConcreteRelationship concreteRelationship = null;
			while (concreteRelationshipResultSet.next()) {
				concreteRelationship = (ConcreteRelationship) componentFactory
						.getComponent(EnumComponent.CONCRETERELATIONSHIP, null);
				concreteRelationship.setId(concreteRelationshipResultSet.getString(1));
				concreteRelationship.setTime(dateFormater.parse(concreteRelationshipResultSet.getString(2)));
				concreteRelationship.setActiveStatus(concreteRelationshipResultSet.getByte(3));
				concreteRelationship.setModuleId(concreteRelationshipResultSet.getString(4));
				concreteRelationship.setSourceConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						concreteRelationshipResultSet.getString(5).trim()));
				// Removes every character other than ASCII letters, digits and dots, so "#12.5"
				// becomes "12.5". The raw text, prefix included, is kept in the next field.
				concreteRelationship.setDestinationValue(
						concreteRelationshipResultSet.getString(6).replaceAll("[^a-zA-Z0-9\\.]", ""));
				concreteRelationship.setDestinationValueWithPrefix(concreteRelationshipResultSet.getString(6));
				concreteRelationship.setRelationshipGroup(concreteRelationshipResultSet.getInt(7));
				concreteRelationship.setType((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						concreteRelationshipResultSet.getString(8).trim()));
				concreteRelationship
						.setCharacteristicTypeId(EnumCharacteristicType.getEnum(concreteRelationshipResultSet.getString(9)));
				concreteRelationship.setModifierId(EnumModifier.getEnum(concreteRelationshipResultSet.getString(10)));
				concreteRelationshipList.add(concreteRelationship);
			}

			try {
				DBSchemaMapping.CONCRETE_RELATIONSHIP_CURRENTID = concreteRelationshipList
						.get(concreteRelationshipList.size() - 1).getId();
			} catch (IndexOutOfBoundsException exe) {
				Logger.logException("Exception occured in setConcreteRelationshipList Array index not found");
			}
		}
		return concreteRelationshipList;

	}

	/**
	 * Unlike the other readers, this one moves no cursor after the batch. Column 6 is trimmed and
	 * turned into the referenced Concept, and column 7 is stored as the map target text.
	 */
	private List<SimpleMapRefset> setSimpleMapList(ResultSet simpleMapResultSet) throws SQLException, ParseException {
		List<SimpleMapRefset> SimpleMapList = new ArrayList<SimpleMapRefset>();
		if (null != simpleMapResultSet) {
			SimpleMapRefset simpleMap = null;
			while (simpleMapResultSet.next()) {
				simpleMap = (SimpleMapRefset) componentFactory.getComponent(EnumComponent.SIMPLEMAP, null);
				simpleMap.setId(simpleMapResultSet.getString(1));
				simpleMap.setTime(dateFormater.parse(simpleMapResultSet.getString(2)));
				simpleMap.setActiveStatus(simpleMapResultSet.getByte(3));
				simpleMap.setModuleId(simpleMapResultSet.getString(4));
				simpleMap.setRefSetId(simpleMapResultSet.getString(5));
				simpleMap.setreferencedComponent((Concept) componentFactory.getComponent(EnumComponent.CONCEPT,
						simpleMapResultSet.getString(6).trim()));
				simpleMap.setMapTarget(simpleMapResultSet.getString(7));
				SimpleMapList.add(simpleMap);
			}
		}
		return SimpleMapList;
	}

	/**
	 * The hierarchy comes from the semantic tag of an FSN. An active FSN row supplies its own
	 * term. Any other row triggers a query for its concept's FSNs in the given language. When
	 * SemanticTagBuilder returns null, the explicit-context situation tag is returned at once.
	 * When no FSN matches, the result is "".
	 */
	public String getHierarchyByConceptID(String conceptID, String fsnType, String term, int activeStatus,
			String langCode) throws SQLException {
		String tagFromFSN = "";
		String hierarchy = "";

		// The check only needs "(" and ")" to appear somewhere in the term, in any order.
		if (fsnType.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term.contains("(")
				&& term.contains(")") && activeStatus == 1) {

			tagFromFSN = SemanticTagBuilder.buildSemanticTagFromString(term);
			if (null != tagFromFSN) {
				hierarchy = tagFromFSN;
			} else {
				hierarchy = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
				return hierarchy;
			}

		} else {
			// Otherwise the hierarchy is taken from the concept's FSN
			resultSet = DBUtil.retrieveFSNforHierachy(conceptID, statement, langCode);

			while (resultSet.next()) {
				term = resultSet.getString(1);
				fsnType = resultSet.getString(2);

				if (fsnType.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term.contains("(")
						&& term.contains(")")) {
					tagFromFSN = SemanticTagBuilder.buildSemanticTagFromString(term);
					if (null != tagFromFSN) {
						hierarchy = tagFromFSN;
					} else {
						hierarchy = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
						return hierarchy;
					}
				}
			}
		}

		return hierarchy;
	}

	/**
	 * Returns the string "1" when DBUtil finds any acceptability row for the description and "0"
	 * otherwise. The row's contents are not read.
	 */
	private String isPreferredTerm(String descriptionId) throws SQLException {
		resultSet = DBUtil.retrieveAcceptabilityId(descriptionId, statement);
		String isPreferredTerm = "";
		if (resultSet.next()) {
			isPreferredTerm = "1";
		} else {
			isPreferredTerm = "0";
		}
		return isPreferredTerm;

	}

	/**
	 * Takes column 1 of the first row only. A concept with no row for this language fails the
	 * batch instead of returning an empty FSN.
	 */
	private String getConceptFsn(String conceptId, String langCode) throws SQLException, ConceptFSNException {
		resultSet = DBUtil.retrieveConceptDetails(conceptId, langCode, statement);
		String fsnTerm = "";
		if (resultSet.next()) {
			fsnTerm = resultSet.getString(1);
		} else {
			throw new ConceptFSNException(
					"Concept FSN is missing for concept id: " + conceptId + ", please check into Description file");
		}

		return fsnTerm;
	}

	/**
	 * Uses the overload of retrieveConceptDetails without a language code and reads column 3 of
	 * its first row as the definition status.
	 */
	private String getConceptDefStatus(String getConceptId) throws SQLException, ConceptDefException {
		String defStatus = "";
		resultSet = DBUtil.retrieveConceptDetails(getConceptId, statement);
		if (resultSet.next()) {
			defStatus = resultSet.getString(3);
		} else {
			throw new ConceptDefException("Concept definition is missing for concept id: " + getConceptId
					+ ", please check into Concept file");
		}

		return defStatus;
	}

	/**
	 * Reads column 1 of the first row. A missing row throws, so every description in a batch needs
	 * a concept row behind it.
	 */
	private String getConceptState(String conceptId) throws SQLException, ConceptStateException {
		String state = "";
		resultSet = DBUtil.retrieveConceptState(conceptId, statement);
		if (resultSet.next()) {
			state = resultSet.getString(1);
		} else {
			throw new ConceptStateException(
					"Concept state is missing for concept id: " + conceptId + ", please check into Concept file");
		}

		return state;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(long numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	/**
	 * Row layout of 16 columns: 1 to 9 are description fields, 10 to 13 are language refset
	 * fields, and 14 to 16 are refset id, module id and an active value parsed as int. No cursor
	 * is moved, so batching relies on the offset and limit given to DBUtil.
	 */
	private void setRefsetList(ResultSet resultSetRefset) throws SQLException, ParseException {
		CompositeDescription compositeDescription = null;
		RefSetMember refSetMember = null;
		Refset refset = null;
		while (resultSetRefset.next()) {
			compositeDescription = new CompositeDescription();
			compositeDescription.setId(resultSetRefset.getString(1));
			compositeDescription.setActiveStatus(resultSetRefset.getByte(2));
			compositeDescription.setConceptId(resultSetRefset.getString(3));
			compositeDescription.setType(EnumDescType.getEnum(resultSetRefset.getString(4)));
			compositeDescription.setTerm(resultSetRefset.getString(5));
			compositeDescription.setModuleId(resultSetRefset.getString(6));
			compositeDescription.setTime(dateFormater.parse(resultSetRefset.getString(7)));
			compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(resultSetRefset.getString(8)));
			compositeDescription.setLangCode(resultSetRefset.getString(9));

			refSetMember = new RefSetMember();
			refSetMember.setReferencedComponentId(resultSetRefset.getString(10));
			refSetMember.setRefSetId(resultSetRefset.getString(11));
			refSetMember.setActiveStatus(resultSetRefset.getByte(12));
			refSetMember.setAcceptabilityId(resultSetRefset.getString(13));
			compositeDescription.setRefSetLangMember(refSetMember);

			refset = new Refset();
			refset.setRefSetId(resultSetRefset.getString(14));
			refset.setModuleId(resultSetRefset.getString(15));
			refset.setResetActive(Integer.parseInt(resultSetRefset.getString(16)));
			compositeDescription.setRefset(refset);
			compositeDescriptionList.add(compositeDescription);
		}
	}

	/**
	 * byRefset picks one of two layouts. With true, columns 10 to 13 hold refset id, module id,
	 * target id and active, and no language member is set. With false, there are 17 columns:
	 * language refset at 10 to 13 and refset at 14 to 17.
	 */
	private void setcRefsetList(ResultSet resultSetRefset, boolean byRefset) throws SQLException, ParseException {
		CompositeDescription compositeDescription = null;
		RefSetMember refSetMember = null;
		Refset refset = null;
		while (resultSetRefset.next()) {
			compositeDescription = new CompositeDescription();
			compositeDescription.setId(resultSetRefset.getString(1));
			compositeDescription.setActiveStatus(resultSetRefset.getByte(2));
			compositeDescription.setConceptId(resultSetRefset.getString(3));
			compositeDescription.setType(EnumDescType.getEnum(resultSetRefset.getString(4)));
			compositeDescription.setTerm(resultSetRefset.getString(5));
			compositeDescription.setModuleId(resultSetRefset.getString(6));
			compositeDescription.setTime(dateFormater.parse(resultSetRefset.getString(7)));
			compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(resultSetRefset.getString(8)));
			compositeDescription.setLangCode(resultSetRefset.getString(9));
			if (!byRefset) {
				refSetMember = new RefSetMember();
				refSetMember.setReferencedComponentId(resultSetRefset.getString(10));
				refSetMember.setRefSetId(resultSetRefset.getString(11));
				refSetMember.setActiveStatus(resultSetRefset.getByte(12));
				refSetMember.setAcceptabilityId(resultSetRefset.getString(13));
				compositeDescription.setRefSetLangMember(refSetMember);

				refset = new Refset();
				refset.setRefSetId(resultSetRefset.getString(14));
				refset.setModuleId(resultSetRefset.getString(15));
				refset.setTargetId(resultSetRefset.getString(16));
				refset.setResetActive(Integer.parseInt(resultSetRefset.getString(17)));
			} else {
				refset = new Refset();
				refset.setRefSetId(resultSetRefset.getString(10));
				refset.setModuleId(resultSetRefset.getString(11));
				refset.setTargetId(resultSetRefset.getString(12));
				refset.setResetActive(Integer.parseInt(resultSetRefset.getString(13)));
			}
			compositeDescription.setRefset(refset);
			compositeDescriptionList.add(compositeDescription);
		}
	}

	/**
	 * Resets the shared list, fills it from the 16-column refset layout and enriches each entry.
	 * The statement is closed in finally even when enrichment throws.
	 */
	public List<CompositeDescription> getDomainRefset(String refsetName, long start_Offset, long limit)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		properties = PropertyReader.loadSystemProperties();
		connection = ConnectionManager.getConnection();
		statement = DBUtil.getStatement(connection);

		try {
			resultSet = DBUtil.retrieveRefsetColumns(refsetName, statement, getOffset(), limit);

			this.compositeDescriptionList = new ArrayList<CompositeDescription>();
			setRefsetList(this.resultSet);
			setDescriptionListForQuickSearch();
		} finally {
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
		return compositeDescriptionList;
	}

	/**
	 * For "cRefset", the first call on an instance returns the by-refset rows followed by the
	 * language-joined rows in one list. Later calls return only the language-joined rows. Other
	 * refset names always use the 16-column layout of setRefsetList.
	 */
	public List<CompositeDescription> getDomaincRefset(String refsetName, long start_Offset, long limit,
			Set<String> refsetIDList)
			throws SQLException, ParseException, ConceptStateException, ConceptFSNException, ConceptDefException {
		properties = PropertyReader.loadSystemProperties();
		connection = ConnectionManager.getConnection();
		statement = DBUtil.getStatement(connection);

		this.compositeDescriptionList = new ArrayList<CompositeDescription>();

		// The by-refset rows of a cRefset are read only on the first call
		if (refsetName.equalsIgnoreCase("cRefset") && flag) {
			resultSet = DBUtil.retrievecRefsetColumns(refsetName, statement, getOffset(), limit, refsetIDList, true);
			setcRefsetList(this.resultSet, true);
			setDescriptionListForQuickSearch();
			flag = false;
		}
		// Runs after the by-refset read, whose rows are already in the list, so these rows are
		// appended behind them.
		resultSet = DBUtil.retrievecRefsetColumns(refsetName, statement, getOffset(), limit, refsetIDList, false);
		if (refsetName.equalsIgnoreCase("cRefset")) {

			setcRefsetList(this.resultSet, false);
			setDescriptionListForQuickSearch();
		} else {

			setRefsetList(this.resultSet);
			setDescriptionListForQuickSearch();
		}
		DBUtil.closeResultSet(resultSet);
		DBUtil.closeStatement(statement);
		return compositeDescriptionList;
	}
}
