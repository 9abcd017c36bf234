package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

/**
 * Reads relationships, semantic tags and relationship types from the Lucene indexes RelIndex,
 * SemIndex and RelTypeIndex and turns the stored documents into model objects.
 */
public class LookupIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The method configures the values from Document object of target returned by
	 * lucene search
	 * 
	 * @param doc         is of type DOcument which is Apache Lucene class
	 * @param sourceCpt   is of datatype Concept used to configure the values
	 * @param rel         is of datatype Relationship used to configure the values
	 * @param destination is of datatype Concept used to configure the values for
	 *                    the attribute.Value as NULL indicates no data for
	 *                    destination
	 * @throws ParseException
	 */
	private void commonConfigForGetRelationships(Document doc, Concept sourceCpt, Relationship rel,
			Concept destination) throws ParseException {

		// A new formatter is made on every call because SimpleDateFormat keeps mutable state. The
		// English locale lets day and month names such as "Mon" and "Jan" parse whatever the
		// default locale is.
		SimpleDateFormat format = new SimpleDateFormat(LuceneUtility.E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		// configuring the 'sourceCpt'
		sourceCpt.setId(doc.get("sourceconceptId"));
		sourceCpt.setFullySpecifiedName(doc.get("sourceconceptFsn"));
		sourceCpt.setPreferredName(doc.get("sourcePreferredName"));
		// Byte.parseByte throws NumberFormatException when the field is missing or not numeric.
		// The callers catch only parse and IO exceptions, so this escapes to them.
		sourceCpt.setActiveStatus(Byte.parseByte(doc.get("sourceactive")));
		sourceCpt.setDefinitionStatusId(
				EnumDefStatus.getEnum(doc.get("sourcedefinitionStatus")));
		sourceCpt.setTime(format.parse(doc.get("sourceeffectiveTime")));
		sourceCpt.setModuleId(doc.get("sourcemoduleId"));

		// configuring the 'rel'
		rel.setSourceConcept(sourceCpt);
		rel.setRelationshipGroup(Integer.parseInt(doc.get("relationshipGroup")));
		rel.setActiveStatus(Byte.parseByte(doc.get("active")));

		// configuring type of the 'rel'
		if (destination != null) {

			// Passing a null destination leaves module, time, type, modifier and characteristic
			// type unset. Only the source concept, group and active status are filled in.
			rel.setModuleId(doc.get("moduleId"));
			rel.setTime(format.parse(doc.get("effectiveTime")));
			destination.setId(doc.get("typeconceptId"));
			destination.setFullySpecifiedName(doc.get("typeconceptFsn"));
			destination.setPreferredName(doc.get("typePreferredName"));
			destination.setActiveStatus(Byte.parseByte(doc.get("typeactive")));
			destination.setDefinitionStatusId(
					EnumDefStatus.getEnum(doc.get("typedefinitionStatus")));
			destination.setTime(format.parse(doc.get("typeeffectiveTime")));
			destination.setModuleId(doc.get("typemoduleId"));

			// configuring the datatype of 'rel'
			rel.setType(destination);
			rel.setModifierId(EnumModifier.getEnum(doc.get("modifierId")));
			rel.setCharacteristicTypeId(EnumCharacteristicType
					.getEnum(doc.get("characteristicTypeId")));

		}
	}

	/**
	 * The method creates the Relationship List Object to return the values to
	 * Service Module from DAO Module
	 * 
	 * @param docs is of type ScoreDoc[] which is Apache Lucene class
	 * @param val  value can be either blank or "AttributeType"
	 * @throws IOException
	 * @throws ParseException
	 * @return List of type Relationship
	 */

	private List<Relationship> getRelationships(ScoreDoc[] docs, String val) throws IOException, ParseException {

		// Only documents whose "active" field is "1" become relationships, so the list can be
		// shorter than docs. A document without an "active" field causes a NullPointerException.
		List<Relationship> allRelationship = new ArrayList<Relationship>();

		ComponentFactory compFactory = ComponentFactory.getInstance();
		Concept sourceCpt = null;
		Relationship rel = null;
		Concept destination = null;
		SimpleDateFormat format = new SimpleDateFormat(LuceneUtility.E_MMM_DD_HH_MM_SS_Z_YYYY, Locale.ENGLISH);
		Document doc = null;
		// ScoreDoc ids only mean something for the reader that produced them, so docs must come
		// from a search on RelIndex.
		IndexSearcher searcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader("RelIndex"));

		for (int i = 0; i < docs.length; i++) {
			doc = searcher.doc(docs[i].doc);
			// The branch order matters. In "AttributeType" mode every active document is built
			// without type or destination, whatever fields it holds.
			if ("AttributeType".equals(val) && (doc.get("active")
					.equals("1"))) {
				rel = (Relationship) compFactory.getComponent(EnumComponent.RELATIONSHIP, null);
				sourceCpt = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, sourceCpt, rel, null);
				allRelationship.add(rel);

			} else if (doc.get("destinationactive") == null
					&& doc.get("active")
							.equals("1")) {
				// A document with no destinationactive field has a concrete destination. It is
				// marked concrete and only its id is copied from destinationconceptId.
				rel = (Relationship) compFactory.getComponent(EnumComponent.RELATIONSHIP, null);
				sourceCpt = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				destination = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, sourceCpt, rel, destination);

				// configuring the 'destination' for this 'rel'
				Concept module = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				module.setId(doc.get("destinationconceptId"));

				rel.setConcreteRelationship(true);
				rel.setDestinationConcept(module);
				allRelationship.add(rel);

			} else if (doc.get("active")
					.equals("1")) {
				// A document that has destinationactive gets a fully populated destination
				// concept.
				rel = (Relationship) compFactory.getComponent(EnumComponent.RELATIONSHIP, null);
				sourceCpt = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				destination = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				commonConfigForGetRelationships(doc, sourceCpt, rel, destination);
				// configuring the 'destination' for this 'rel'
				Concept module = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
				module.setId(doc.get("destinationconceptId"));
				module.setFullySpecifiedName(doc.get("destinationconceptFsn"));
				module.setPreferredName(doc.get("destinationPreferredName"));
				module.setActiveStatus(Byte.parseByte(doc.get("destinationactive")));
				module.setDefinitionStatusId(EnumDefStatus.getEnum(
						doc.get("destinationdefinitionStatus")));
				module.setTime(format.parse(doc.get("destinationeffectiveTime")));
				module.setModuleId(doc.get("destinationmoduleId"));
				rel.setDestinationConcept(module);
				allRelationship.add(rel);

			}
		}

		return allRelationship;
	}

	/**
	 * The method fetches all Relationships of a Concept for a given Relationship
	 * type.
	 * 
	 * @param conceptId        the specified Concept ID. Must not be blank.
	 * @param relationshipType the specified relationship type. Must not be blank.
	 * @param direction        direction of the relationship (source or
	 *                         destination).
	 * @return List of the Relationships of the specified Concept ID in the given
	 *         direction. List is empty if no relationships are returned.
	 */

	public List<Relationship> getRelationships(String conceptId, String relationshipType, EnumDirection direction) {
		// Errors are logged and an empty list is returned, so callers cannot tell a failure from a
		// concept with no relationships.
		Logger logger = LogManager.getLogger(LookupIndex.class);
		StringBuilder str = null;
		String relSearchField = null;
		ScoreDoc[] docs = null;
		String relType = null;
		PropertyReader.loadSystemProperties(); // Loading System Properties

		// Any direction value other than exactly "destination" searches by source concept.
		if (direction.getValue().equals("destination")) {
			relSearchField = "destinationconceptId";
		} else {
			relSearchField = "sourceconceptId";
		}
		QueryParser qry = new QueryParser(relSearchField, LuceneUtility.getAnalyzer());

		// The query reads, for example, " sourceconceptId:42 AND typeconceptId:7 AND active:1".
		// For ALL the type clause is left out.
		if (relationshipType.equals(EnumRelationshipType.ALL.getValue())) {
			// For fetching all relationships of concept
			str = new StringBuilder(" " + relSearchField + ":" + conceptId);
		} else {
			// relationTypeMap maps concept id to lowercased type name and is filled only by
			// getRelationType. The names are matched here in reverse. If two ids share a name, the
			// last one in iteration order wins.
			if (LuceneUtility.relationTypeMap.containsValue(relationshipType)) {
				for (String key : LuceneUtility.relationTypeMap.keySet()) {
					if (relationshipType.equals(LuceneUtility.relationTypeMap.get(key))) {
						relType = key;
					}
				}
			} else {
				// A name that is not in the map is resolved through the enum instead. The value is
				// trimmed first.
				relType = EnumRelationshipType.getEnumForValue(relationshipType.trim()).getId();
			}
			str = new StringBuilder(" " + relSearchField + ":" + conceptId + LuceneUtility.AND + "typeconceptId" + ":"
					+ relType);
		}
		str.append(LuceneUtility.AND + "active" + ":" + "1");
		qry.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.Operator.AND);
		qry.setAllowLeadingWildcard(true);

		try {
			if (relSearchField != null) {

				Query query = null;
				query = qry.parse(str.toString().trim());
				if (direction.getValue().equalsIgnoreCase("destination")) {
					// Destination searches return up to RELATIONSHIP_ALL_RECORDS hits. Source
					// searches use the configured return limit, which must parse as an int.
					docs = LuceneUtility.searchAgent.search(query, Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");
				} else {
					docs = LuceneUtility.searchAgent.search(query,
							Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()), "RelIndex");
				}

				return getRelationships(docs, "");
			}
		} catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptyList();
	}

	/**
	 * The method fetches all Relationships of a Concept for a given Relationship
	 * type.
	 * 
	 * @param conceptId        the specified Concept ID. Must not be blank.
	 * @param relationshipType the specified relationship type.
	 * @param direction        direction of the relationship (source or
	 *                         destination).
	 * @return List of the Relationships of the specified Concept ID in the given
	 *         direction. List is empty if no relationships are returned.
	 */

	public List<Relationship> getRelationships(String conceptId, EnumRelationshipType relationshipType,
			EnumDirection direction) {

		// Same as the String overload, except the type id comes straight from the enum with no
		// lookup in relationTypeMap.
		Logger logger = LogManager.getLogger(LookupIndex.class);
		StringBuilder str = null;
		String relSearchField = null;
		ScoreDoc[] docs = null;
		PropertyReader.loadSystemProperties(); // Loading System Properties

		if (direction.getValue().equals("destination")) {
			relSearchField = "destinationconceptId";
		} else {
			relSearchField = "sourceconceptId";
		}
		QueryParser qry = new QueryParser(relSearchField, LuceneUtility.getAnalyzer());

		if (relationshipType == EnumRelationshipType.ALL) {
			// For fetching all relationships of concept
			str = new StringBuilder(" " + relSearchField + ":" + conceptId);
		} else {
			str = new StringBuilder(
					" " + relSearchField + ":" + conceptId + LuceneUtility.AND + "typeconceptId" + ":" + relationshipType.getId());
		}
		str.append(LuceneUtility.AND + "active" + ":" + "1");
		qry.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.Operator.AND);
		qry.setAllowLeadingWildcard(true);

		try {
			if (relSearchField != null) {

				Query query = null;
				query = qry.parse(str.toString().trim());
				if (direction.getValue().equalsIgnoreCase("destination")) {
					docs = LuceneUtility.searchAgent.search(query, Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");
				} else {
					docs = LuceneUtility.searchAgent.search(query,
							Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()), "RelIndex");
				}

				return getRelationships(docs, "");
			}
		} catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		return Collections.emptyList();

	}

	/**
	 * The methods gets all attributes of a concept.
	 * 
	 * @param conceptMap
	 * @return List<Relationship> list of relationships
	 * @throws IOException
	 * @throws ParseException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * 
	 */

	public List<Relationship> getConcepts(HashMap<String, List<String>> conceptMap)
			throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException {
		// conceptMap must hold a non-empty "typeconceptId" list or this throws. Only its first
		// element is used.
		Logger logger = LogManager.getLogger(LookupIndex.class);

		PropertyReader.loadSystemProperties(); // Loading System Properties

		String strRelationshipType = "";
		// If the name is not in relationTypeMap, for example before getRelationType has run, no
		// type term is added to the query.
		if (LuceneUtility.relationTypeMap.containsValue(conceptMap.get("typeconceptId").get(0))) {
			for (String key : LuceneUtility.relationTypeMap.keySet()) {
				if (conceptMap.get("typeconceptId").get(0)
						.equals(LuceneUtility.relationTypeMap.get(key))) {
					strRelationshipType = key;
				}
			}
		}

		String relationTypeId = strRelationshipType;

		QueryParser qry = new QueryParser("typeconceptId", LuceneUtility.getAnalyzer());
		StringBuilder str = new StringBuilder();

		if (conceptMap.containsKey("semantictag")) {
			List<String> semanticTag = conceptMap.get("semantictag");
			if (null == semanticTag || semanticTag.isEmpty()) {
				String errorText = LuceneUtility.INVALID_PARAMETER + "\r\n" + "Class Name: "
						+ this.getClass().getName() + "\r\n" + "semantictag" + ":" + semanticTag;
				logger.error(LoggerUtility.Exception, errorText);
				return Collections.emptyList();

			}
			// Check for ALL semantic tag in list
			for (int tagIndex = 0; tagIndex < semanticTag.size(); tagIndex++) {
				// This lowercases the caller's list in place. Later matching and the query use the
				// lowercased tags.
				semanticTag.set(tagIndex, semanticTag.get(tagIndex).toLowerCase());
			}
			// When ALL is among the tags, no hierarchy clause is added, so every hierarchy
			// matches.
			if (!semanticTag.contains(EnumSemanticTag.ALL.getValue())) {
				// If list contains semantic tag, the code will run for each tag
				String multiCharSemanticTag = "";
				str.append(" (");
				for (int i = 0; i < semanticTag.size(); i++) {
					String strSemanticTag = semanticTag.get(i);
					String[] multiValTagArray = null;
					Boolean isMultiCharTag = false;
					// Whitespace splitting takes precedence over "/". "body structure" becomes
					// "(hierarchy:body* AND hierarchy:*structure)". "a b c" becomes "(hierarchy:a*
					// AND hierarchy:*b* AND hierarchy:*c)".
					if (strSemanticTag.split("\\s+").length > 1) {
						multiValTagArray = strSemanticTag.split("\\s+");
						isMultiCharTag = true;
					} else if (strSemanticTag.split("/").length > 1) {
						multiValTagArray = strSemanticTag.split("/");
						isMultiCharTag = true;
					}
					// Only the first tag is written without a leading " OR ", so the group starts
					// with a clause and not an operator.
					if (0 == i) {
						if (isMultiCharTag) {
							str.append("(");
							for (int j = 0; j < multiValTagArray.length; j++) {
								if (j == 0) {
									str.append(
											"hierarchy" + ":" + multiValTagArray[j] + "*");
								} else if (j == (multiValTagArray.length - 1)) {
									str.append(LuceneUtility.AND + "hierarchy" + ":*"
											+ multiValTagArray[j]);
								} else {
									str.append(LuceneUtility.AND + "hierarchy" + ":*"
											+ multiValTagArray[j] + "*");

								}
							}
							str.append(")");
						} else {
							str.append("hierarchy" + ":" + strSemanticTag);
						}

					} else if (isMultiCharTag) {
						str.append(" OR (");
						for (int j = 0; j < multiValTagArray.length; j++) {
							if (j == 0) {
								str.append(
										"hierarchy" + ":" + multiValTagArray[j] + "*");
							} else if (j == (multiValTagArray.length - 1)) {
								str.append(LuceneUtility.AND + "hierarchy" + ":*"
										+ multiValTagArray[j]);
							} else {
								str.append(LuceneUtility.AND + "hierarchy" + ":*"
										+ multiValTagArray[j] + "*");

							}
						}
						str.append(")");

					} else {

						str.append(" OR " + "hierarchy" + ":" + strSemanticTag);

					}
				}

				str.append(")");

			}
		}

		// Only the first destination id in the list is used.
		if (conceptMap.containsKey("destinationconceptId")) {
			String joiner = (relationTypeId.isEmpty() && str.length() == 0) ? "" : LuceneUtility.AND;
			str.append(joiner + "(" + "destinationconceptId" + ":"
					+ conceptMap.get("destinationconceptId").get(0) + ")");
		}

		qry.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.Operator.AND);
		// Leading wildcards are needed for the "hierarchy:*part" terms built from multi-word tags.
		qry.setAllowLeadingWildcard(true);

		Query query;
		// The bare type id is parsed against the default field typeconceptId. Example: "7
		// (hierarchy:disorder) AND (destinationconceptId:42)". With AND as the default operator,
		// every part is required.
		query = qry.parse(relationTypeId + str.toString());
		ScoreDoc[] docs = LuceneUtility.searchAgent.search(query, Constants.RELATIONSHIP_ALL_RECORDS, "RelIndex");

		// "AttributeType" mode means the returned relationships carry no type or destination.
		return getRelationships(docs, "AttributeType");
	}

	/**
	 * The method returns the Semantic Tags.
	 * 
	 * @return Set<String> set of semantic tags
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws IOException
	 */

	public Set<String> getSemanticTags() throws org.apache.lucene.queryparser.classic.ParseException, IOException {

		PropertyReader.loadSystemProperties(); // Loading System Properties

		Set<String> decryptedHeircarchy = new HashSet<>();
		QueryParser semanticqry = null;
		Query query = null;
		ScoreDoc[] semanticDocs1 = null;
		// The same string serves as the default field and as the query. It matches documents whose
		// semantictag field holds the term "semantictag".
		String str = "semantictag:semantictag";
		String dataDir = PropertyReader.getProperty("data.directory");
		// The directory is checked only when data.directory is set. An unset or empty value skips
		// the check.
		if (null != dataDir && !dataDir.isEmpty()) {
			File indexDir;
			String indexDirStr = dataDir + File.separator + "SemIndex";
			indexDir = new File(indexDirStr);
			if (!indexDir.exists()) {
				throw new IOException("Semantic index directory is not present");
			} else if (!indexDir.isDirectory()) {
				throw new IOException("Semantic index is not a directory");
			}
		}
		semanticqry = new QueryParser(str, LuceneUtility.getAnalyzer());
		if (str != null) {
			query = semanticqry.parse(str.trim());
			semanticDocs1 = LuceneUtility.searchAgent.search(query, Constants.SEMANTIC_ALL_RECORDS, "SemIndex");
			Document doc = null;
			IndexSearcher searcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader("SemIndex"));
			for (int i = 0; i < semanticDocs1.length; i++) {
				doc = searcher.doc(semanticDocs1[i].doc);
				// The set removes repeated hierarchy values from the many matching documents.
				decryptedHeircarchy.add(doc.get("hierarchy"));
			}

		}
		return decryptedHeircarchy;
	}

	/**
	 * The method retrieves values of <b>Relation Type<b> from IndexStore.
	 * 
	 * @return <b>List<Strings><b> of relationshipTypes
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws IOException
	 */

	public List<String> getRelationType() throws org.apache.lucene.queryparser.classic.ParseException, IOException {

		PropertyReader.loadSystemProperties(); // Loading System Properties

		List<String> relationTypes = null;
		QueryParser relationTypeQry = null;
		Query query = null;
		ScoreDoc[] relTypeDocs = null;
		// Same marker pattern as getSemanticTags, with the field relationtypeall.
		String str = "relationtypeall:relationtypeall";
		String dataDir = PropertyReader.getProperty("data.directory");

		if (null != dataDir && !dataDir.isEmpty()) {
			File indexDir;
			String indexDirStr = dataDir + File.separator + "RelTypeIndex";
			indexDir = new File(indexDirStr);
			if (!indexDir.exists()) {
				throw new IOException("RelationType index directory is not present");
			} else if (!indexDir.isDirectory()) {
				throw new IOException("RelationType index is not a directory");
			}
		}
		relationTypeQry = new QueryParser(str, LuceneUtility.getAnalyzer());
		if (str != null) {
			query = relationTypeQry.parse(str.trim());
			relTypeDocs = LuceneUtility.searchAgent.search(query, Constants.RELATION_TYPE_ALL_RECORDS, "RelTypeIndex");
			relationTypes = new ArrayList<>();
			Document doc = null;
			IndexSearcher searcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader("RelTypeIndex"));
			for (int i = 0; i < relTypeDocs.length; i++) {
				doc = searcher.doc(relTypeDocs[i].doc);
				// Calling this fills the shared relationTypeMap that getRelationships and
				// getConcepts rely on to turn names into ids. Existing keys are overwritten and
				// nothing is ever removed.
				relationTypes.add(doc.get("relationType").toLowerCase());
				LuceneUtility.relationTypeMap.put(doc.get("conceptId"),
						doc.get("relationType").toLowerCase());
			}

		}

		return relationTypes;
	}

}
