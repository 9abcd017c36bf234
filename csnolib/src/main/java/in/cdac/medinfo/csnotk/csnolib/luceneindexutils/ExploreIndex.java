package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

/**
 * ExploreIndex class contains method to explore Index for different kind of query. (e.g. search
 * string, Expression)
 *
 */

public class ExploreIndex implements Serializable {

  /**
   * serialversionuid.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Method to get Set of top Descriptions corresponding to the SCORED documents.
   *
   * @param hits SCORED documents
   * @param indexDirectoryName of index
   * @return set of descriptions
   * @throws IOException thrown by intexReader and indexSearcher methods
   * @throws ParseException thrown by SimpleDateFormat
   */
  private Set<Concept> getTopDescriptionsTC(final ScoreDoc[] hits, final String indexDirectoryName)
          throws IOException, ParseException {
    // Hits go into a HashSet, so their ranking order is not kept in the result.
    Set<Concept> relationshipTCSet = new HashSet<>();
    Document doc;

    ComponentFactory componentFactory = ComponentFactory.getInstance();

    Concept concept = null;
    // effectiveTime is stored in the Date.toString layout with English day and month names, e.g.
    // "Tue Jan 31 00:00:00 +0530 2017". It must parse with this pattern, or the whole call fails.
    SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    IndexSearcher searcher =
            LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexDirectoryName));

    for (int j = 0; j < hits.length; j++) {
      doc = searcher.doc(hits[j].doc);
      concept =
              (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
      concept.setId(doc.get("id"));
      concept.setFullySpecifiedName(doc.get("conceptFsn"));
      concept.setPreferredName(doc.get("PreferredName"));
      concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
      // active must hold a number that fits in a byte. A missing field throws
      // NumberFormatException instead of skipping the document.
      concept.setActiveStatus(Byte.parseByte(doc.get("active")));
      concept.setModuleId(doc.get("descriptionModId"));
      concept.setTime(dateFormat.parse(doc.get("effectiveTime")));
      relationshipTCSet.add(concept);
    }

    return relationshipTCSet;

  }

  /**
   * Method to return Descriptions on given search string.
   *
   * @param searchTerm for which descriptions are searched
   * @return set of Descriptions.
   * @throws ParseException thrown by getDescriptions method
   */
  public Set<Concept> searchTC(final String searchTerm) throws ParseException {
    Logger logger = LogManager.getLogger(ExploreIndex.class);
    QueryParser qp = null;

    // This empty set is immutable. It is returned for short input and after a logged search
    // failure.
    Set<Concept> relationshipTCSet = Collections.emptySet();
    ScoreDoc[] hits;
    String term = "";

    term = searchTerm.trim();

    // Terms shorter than six characters after trimming return the empty set without searching. A
    // null searchTerm throws at trim before this check.
    if (term.length() < 6) {
      return relationshipTCSet;
    }

    qp = new QueryParser("parentId", LuceneUtility.getAnalyzer());

    // AND makes every term of the input required. Leading wildcards let a term such as "*123"
    // match.
    qp.setDefaultOperator(QueryParser.Operator.AND);
    qp.setAllowLeadingWildcard(true);
    try {
      if (term == null) {
        return relationshipTCSet;
      }

      Query q = qp.parse(term);
      // At most 200000 hits are read from TCIndex.
      hits = LuceneUtility.searchAgent.search(q, 200000, "TCIndex");
      return getTopDescriptionsTC(hits, "TCIndex");
    } catch (org.apache.lucene.queryparser.classic.ParseException | IOException pe) {
      logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(pe));
    }
    return relationshipTCSet;
  }

  /**
   * Method to get Set of top Is-A RelationshipTC corresponding to the SCORED documents.
   *
   * @param hits SCORED documents
   * @param indexDirectoryName of index
   * @return set of Is-A RelationshipTC
   * @throws IOException thrown by intexReader and indexSearcher methods
   * @throws ParseException thrown by SimpleDateFormat
   */
  private Set<RelationshipTC> getRelationshipTC(final ScoreDoc[] hits,
          final String indexDirectoryName)
          throws IOException, ParseException {
    Set<RelationshipTC> relationshipTCSet = new HashSet<>();
    Document doc;
    RelationshipTC relationshipTC = null;
    ComponentFactory componentFactory = ComponentFactory.getInstance();

    Concept concept = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    IndexSearcher searcher =
            LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexDirectoryName));
    for (int j = 0; j < hits.length; j++) {
      doc = searcher.doc(hits[j].doc);
      relationshipTC = new RelationshipTC();
      concept =
              (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
      concept.setId(doc.get("id"));
      concept.setFullySpecifiedName(doc.get("conceptFsn"));
      concept.setPreferredName(doc.get("PreferredName"));
      concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
      concept.setActiveStatus(Byte.parseByte(doc.get("active")));
      concept.setModuleId(doc.get("descriptionModId"));
      concept.setTime(dateFormat.parse(doc.get("effectiveTime")));
      relationshipTC.setChildConcept(concept);
      // Every TCIndex document must carry numeric countOfChildrens and isImmediateChildren fields,
      // or parsing throws.
      relationshipTC.setCountOfChildrens(Integer.parseInt(doc.get("countOfChildrens")));
      relationshipTC.setIsImmediateChildren(Short.parseShort(doc.get("isImmediateChildren")));
      relationshipTCSet.add(relationshipTC);
    }

    return relationshipTCSet;

  }

  /**
   * Method to return the immediate Is-A children, with counts, of the given parent concept.
   *
   * @param sourceConceptId parent concept id
   * @return set of Is-A RelationshipTC.
   */
  public Set<RelationshipTC> getIsARelationshipsWithCount(final String sourceConceptId) {
    Logger logger = LogManager.getLogger(ExploreIndex.class);
    QueryParser qp = null;
    StringBuilder query;

    Set<RelationshipTC> relationshipTCSet = Collections.emptySet();
    ScoreDoc[] hits;
    String sourceConceptId2 = "";

    sourceConceptId2 = sourceConceptId.trim();

    // Ids shorter than six characters after trimming return the empty set. A null id throws at
    // trim.
    if (sourceConceptId2.length() < 6) {
      return relationshipTCSet;
    }

    qp = new QueryParser("parentId", LuceneUtility.getAnalyzer());
    // The query names its fields explicitly and restricts the results to direct children of the
    // given parent.
    query = new StringBuilder("parentId:" + sourceConceptId2 + " AND isImmediateChildren:1");

    qp.setDefaultOperator(QueryParser.Operator.AND);
    qp.setAllowLeadingWildcard(true);
    try {
      if (sourceConceptId2 == null) {
        return relationshipTCSet;
      }

      Query q = qp.parse(query.toString().trim());
      hits = LuceneUtility.searchAgent.search(q, 200000, "TCIndex");
      try {
        return getRelationshipTC(hits, "TCIndex");
      } catch (ParseException e) {
        logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
      }
    } catch (org.apache.lucene.queryparser.classic.ParseException | IOException pe) {
      logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(pe));
    }
    return Collections.emptySet();
  }

  /**
   * Method to get the Set of source Concepts matching the given query.
   *
   * @param builder containing BooleanQuery
   * @return set of Concept
   * @throws IOException thrown by intexReader and indexSearcher methods
   * @throws ParseException thrown by SimpleDateFormat
   */
  public Set<Concept> getConceptsFromQuery(final BooleanQuery.Builder builder)
          throws IOException,
          ParseException {

    SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    // Up to 9000000 hits are read. Each RelIndex hit yields the source side of a relationship, so
    // a concept that is the source of many relationships is built once per row.
    ScoreDoc[] hits = LuceneUtility.searchAgent.search(builder.build(), 9000000, "RelIndex");
    Set<Concept> conceptsList = new HashSet<>();
    Document doc;
    ComponentFactory componentFactory = ComponentFactory.getInstance();
    Concept concept = null;

    IndexSearcher searcher =
            LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader("RelIndex"));
    for (int i = 0; i < hits.length; i++) {
      doc = searcher.doc(hits[i].doc);
      concept =
              (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
      // RelIndex stores the source concept under "source"-prefixed field names, which differ from
      // the fields used by the other indexes.
      concept.setId(doc.get("sourceconceptId"));
      concept.setFullySpecifiedName(doc.get("sourceconceptFsn"));
      concept.setPreferredName(doc.get("sourcePreferredName"));
      concept.setTime(dateFormat.parse(doc.get("sourceeffectiveTime")));
      concept.setActiveStatus(Byte.parseByte(doc.get("sourceactive")));
      concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("sourcedefinitionStatus")));
      concept.setModuleId(doc.get("sourcemoduleId"));

      conceptsList.add(concept);
    }
    return conceptsList;

  }

  /**
   * Method to retreive full details of specified concept.
   *
   * @param concept_id concept id
   * @return Full details of concept, null if concept_id is null.
   * @throws IOException thrown by getReader() / getIndexSearcher() method
   * @throws ParseException thrown by getDescriptions() method
   * @throws org.apache.lucene.queryparser.classic.ParseException thrown by parser.parse method
   */
  public Concept getConceptDetails(final String concept_id) throws IOException,
          ParseException,
          org.apache.lucene.queryparser.classic.ParseException {
    if (concept_id == null) {
      return null;
    }
    ComponentFactory componentFactory = ComponentFactory.getInstance();
    Concept concept = (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
    QueryParser parser = new QueryParser("conceptId", LuceneUtility.getAnalyzer());
    StringBuilder query = new StringBuilder(" conceptId:" + concept_id);

    Query q = null;
    ScoreDoc[] hits = null;
    q = parser.parse(query.toString().trim());
    // At most 100 hits are taken for the concept id.
    hits = LuceneUtility.searchAgent.search(q, 100, null);
    for (CompositeDescription description
            : LuceneUtility.searchAgent.getTopDescriptions(hits, concept_id, null, true)) {

      // Only the English preferred synonym fills in the concept. If no description matches, the
      // concept is returned just as the factory created it.
      if (!description.getIsPreferredTerm().equals("1")
              || !description.getLangCode().equalsIgnoreCase("en")
              || !description.getType().equals(EnumDescType.SYNONYM.getValue())) {
        continue;
      }

      concept.setId(description.getConceptId());
      concept.setFullySpecifiedName(description.getConceptFsn());
      concept.setPreferredName(description.getTerm());
      concept.setTime(description.getTime());
      concept.setActiveStatus(description.getActiveStatus());
      concept.setDefinitionStatusId(EnumDefStatus.getEnum(description.getDefinitionStatus()));
      concept.setModuleId(description.getModuleId());
      break;
    }
    return concept;
  }

  /**
   * Method to get set of Concepts From the index store param builder query bulider object
   * containing composite Expression Conditions.
   *
   * @param builder contains query
   * @return set of concepts on the given query
   * @throws IOException thrown by searchAgent and indexSearcher methods
   * @throws ParseException thrown by SimpleDateFormat
   * @throws org.apache.lucene.queryparser.classic.ParseException thrown by LuceneUtility
   */
  public Set<Concept> getAllConceptsForWildcard(final BooleanQuery.Builder builder)
          throws IOException,
          ParseException,
          org.apache.lucene.queryparser.classic.ParseException {

    Set<Concept> conceptsList = new HashSet<>();
    Document doc;
    ComponentFactory componentFactory = ComponentFactory.getInstance();

    Concept concept = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
    ScoreDoc[] hits = LuceneUtility.searchAgent.search(builder.build(), 9000000, "SnoIndex");
    IndexSearcher searcher =
            LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader("SnoIndex"));
    for (int i = 0; i < hits.length; i++) {
      doc = searcher.doc(hits[i].doc);
      concept = (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
      // Documents that are not English preferred synonyms are skipped, so each concept is
      // represented through its preferred term row.
      if (
              !doc.get("isPreferredTerm").equals("1")
                      || !doc.get("sct2_description.languageCode").equalsIgnoreCase("en")
                      || !doc.get("typeId").equals(EnumDescType.SYNONYM.getValue())
      ) {
        continue;
      }

      concept.setId(doc.get("conceptId"));
      concept.setFullySpecifiedName(doc.get("conceptFsn"));
      concept.setPreferredName(doc.get("term"));
      // The time comes from sct2_description.effectiveTime, the description's own field, in the
      // same Date.toString layout.
      concept.setTime(dateFormat.parse(doc.get("sct2_description.effectiveTime")));
      concept.setActiveStatus(Byte.parseByte(doc.get("active")));
      concept.setDefinitionStatusId(
              EnumDefStatus.getEnum(doc.get("definitionStatus"))
      );
      concept.setModuleId(doc.get("descriptionModId"));

      conceptsList.add(concept);
    }
    return conceptsList;
  }
}
