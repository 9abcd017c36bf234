/*
 * Runs Lucene queries against named indexes and turns the hits into descriptions, concepts,
 * simple-map results and identifiers. The request-map search builds one query string from the
 * search term followed by filter clauses for state, semantic tag, acceptability and language
 * refset. It parses that string with a parser whose default field depends on whether the term
 * looks like an id, and runs it through search(Query,int,String), retrying with leading wildcards
 * when nothing matches. It then reads each hit's stored fields into CompositeDescription objects.
 * Each lookup gets its own reader and searcher from LuceneUtility by index name on every call.
 */
package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.RefSetMember;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetGroup;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;

/**
 * Holds no instance state: every method builds its own parser, date format, collector and reader
 * lookups, so calls do not depend on one another.
 */
public class SearchIndex implements Serializable
{
	private static final long serialVersionUID = 1L;

	// loinc module id
	public static final String LOINC_MODULEID = "11010000107";

	/**
	 * search method : Accepts query and returns top hits
	 * 
	 * @param query
	 *            - Query to be executed on index
	 * @param maxHits
	 *            - maximum documents to return; 0 returns all records of the index
	 * @param refSet
	 *            - name of the index to search; null for the description index
	 * @return ScoreDoc[] top hits
	 * @throws IOException
	 */
	public ScoreDoc[] search(Query query, int maxHits, String refSet) throws IOException
	{
		// Collector size used when maxHits is 0 and refSet is a non-null name that matches none of
		// the indexes tested below, for example "SimpleMapIndex", giving 0 + 200000 slots.
		int allRecordsLimit = 200000;
		PropertyReader.loadSystemProperties();
		IndexReader indexReader = null;
		IndexSearcher indexSearcher = null;

		TopScoreDocCollector collector = null;

		// This interface defines methods for iterating over a set of scored
		// documents, optionally sorted.
		ScoreDoc[] topScoresDocs;

		// A maxHits of 0 means "all records", so the collector is sized from the record-count
		// constant for the named index instead; index names are compared ignoring case.
		if (maxHits == 0)
		{
			// The second argument is the total-hits threshold; Integer.MAX_VALUE keeps hit
			// counting exact.
			collector = TopScoreDocCollector.create(maxHits + allRecordsLimit, Integer.MAX_VALUE);
			if (refSet == null)
			{
				collector = TopScoreDocCollector.create(Constants.DESCRIPTION_ALL_RECORDS, Integer.MAX_VALUE);
			}
			else if (refSet.equalsIgnoreCase("RelIndex"))
			{
				collector = TopScoreDocCollector.create(Constants.RELATIONSHIP_ALL_RECORDS, Integer.MAX_VALUE);
			}
			else if (refSet.equalsIgnoreCase("TCIndex"))
			{
				collector = TopScoreDocCollector.create(Constants.RELATIONSHIP_TC_ALL_RECORDS, Integer.MAX_VALUE);
			}
			else if (refSet.equalsIgnoreCase("SemIndex"))
			{
				collector = TopScoreDocCollector.create(Constants.SEMANTIC_ALL_RECORDS, Integer.MAX_VALUE);
			}
			else if (refSet.equalsIgnoreCase("IdentifierIndex"))
			{
				collector = TopScoreDocCollector.create(Constants.IDENTIFIER_RECORDS_COUNT, Integer.MAX_VALUE);
			}
		}
		else
		{
			// A positive maxHits is used as the collector size directly; the request-map search
			// only passes values from 0 up to the configured return limit.
			collector = TopScoreDocCollector.create(maxHits, Integer.MAX_VALUE);
		}
		// If no reader is returned for refSet, the search is skipped and the untouched collector
		// yields an empty array rather than an error.
		indexReader = LuceneUtility.getIndexReader(refSet);
		if (indexReader != null)
		{
			indexSearcher = LuceneUtility.getIndexSearcher(indexReader);

			indexSearcher.search(query, collector);
		}

		// Hits come back in descending score order, at most as many as the collector was sized
		// for.
		topScoresDocs = collector.topDocs().scoreDocs;
		return topScoresDocs;
	}

	/**
	 * Get top descriptions from the resultset
	 * 
	 * @param docs
	 * @param origin
	 * @param refSet
	 * @param withDetails
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 */
	public Set<CompositeDescription> getTopDescriptions(ScoreDoc[] docs, String origin, String refSet, boolean withDetails) throws IOException, ParseException
	{
		// day name, month name, day number, hour:min:seconds, time zone, year
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		IndexReader indexReader = null;
		IndexSearcher indexSearcher = null;
		Document doc = null;
		List<CompositeDescription> listCompositeDescriptions = new ArrayList<>();
		CompositeDescription compositeDescription = null;
		// Stored fields are read through a reader for the same refSet, because Lucene doc ids are
		// only meaningful within the index that produced them.
		indexReader = LuceneUtility.getIndexReader(refSet);
		indexSearcher = LuceneUtility.getIndexSearcher(indexReader);

		// Without details only term, ids and concept FSN are copied. With details, active and
		// effectiveTime are also parsed, which throws if either field is absent or not in the
		// expected form.
		if (!withDetails)
		{
			for (int i = 0; i < docs.length; i++)
			{
				doc = indexSearcher.doc(docs[i].doc);
				compositeDescription = new CompositeDescription();
				// Any "( " in the stored term is collapsed to "(", so "abc ( x)" is returned as
				// "abc (x)".
				compositeDescription.setTerm(doc.get("term").replace("( ", "("));
				compositeDescription.setId(doc.get("id"));
				compositeDescription.setConceptId(doc.get("conceptId"));
				compositeDescription.setConceptFsn(doc.get("conceptFsn"));
				listCompositeDescriptions.add(compositeDescription);
			}
		}
		else
		{
			for (int i = 0; i < docs.length; i++)
			{
				doc = indexSearcher.doc(docs[i].doc);
				compositeDescription = new CompositeDescription();
				compositeDescription.setTerm(doc.get("term").replace("( ", "("));
				compositeDescription.setId(doc.get("id"));
				compositeDescription.setActiveStatus(Byte.parseByte((doc.get("active"))));
				compositeDescription.setConceptId(doc.get("conceptId"));
				compositeDescription.setType(EnumDescType.getEnum((doc.get("typeId"))));
				compositeDescription.setConceptState(doc.get("conceptState"));
				compositeDescription.setConceptFsn(doc.get("conceptFsn"));
				compositeDescription.setDefinitionStatus((doc.get("definitionStatus")));
				compositeDescription.setLangCode(doc.get("sct2_description.languageCode"));
				compositeDescription.setModuleId((doc.get("descriptionModId")));
				compositeDescription.setHierarchy(doc.get("hierarchy"));
				compositeDescription.setIsPreferredTerm(doc.get("isPreferredTerm"));
				// effectiveTime must be stored in the English-locale pattern declared above; any
				// other form throws ParseException to the caller.
				compositeDescription.setTime(simpleDateFormat.parse(doc.get("sct2_description.effectiveTime")));
				compositeDescription.setCaseSId(EnumCaseSignificance.getEnum((doc.get("sct2_description.caseSignificanceId"))));
				listCompositeDescriptions.add(compositeDescription);

			}
		}
		// With a non-empty origin the list is reordered by KeyBasedComparator keyed on that value;
		// otherwise Lucene's score order is kept.
		if (origin != null && !origin.isEmpty())
		{
			Collections.sort(listCompositeDescriptions, new KeyBasedComparator(origin));
		}
		// LinkedHashSet keeps the list order and drops descriptions that are equal under
		// CompositeDescription's equals and hashCode.
		return new LinkedHashSet<>(listCompositeDescriptions);
	}

	/**
	 * get lang refset descriptions
	 * 
	 * @param docs
	 * @param origin
	 * @param refSet
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	private Set<CompositeDescription> getLangDescriptions(ScoreDoc[] docs, String origin, String refSet) throws IOException, ParseException
	{
		IndexReader indexReader = null;
		IndexSearcher indexSearcher = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		List<CompositeDescription> listCompositeDescriptions = new ArrayList<>();
		Document doc = null;
		CompositeDescription compositeDescription = null;
		RefSetMember refSetLangMember = null;
		// Same field mapping as the detailed branch of getTopDescriptions, plus the language
		// refset columns carried by each document in this index.
		indexReader = LuceneUtility.getIndexReader(refSet);
		indexSearcher = LuceneUtility.getIndexSearcher(indexReader);
		for (int i = 0; i < docs.length; i++)
		{
			doc = indexSearcher.doc(docs[i].doc);
			compositeDescription = new CompositeDescription();
			compositeDescription.setTerm(doc.get("term").replace("( ", "("));
			compositeDescription.setId(doc.get("id"));
			compositeDescription.setActiveStatus(Byte.parseByte((doc.get("active"))));
			compositeDescription.setConceptId(doc.get("conceptId"));
			compositeDescription.setType(EnumDescType.getEnum((doc.get("typeId"))));
			compositeDescription.setConceptState(doc.get("conceptState"));
			compositeDescription.setConceptFsn(doc.get("conceptFsn"));
			compositeDescription.setDefinitionStatus((doc.get("definitionStatus")));
			compositeDescription.setLangCode(doc.get("sct2_description.languageCode"));
			compositeDescription.setModuleId((doc.get("descriptionModId")));
			compositeDescription.setHierarchy(doc.get("hierarchy"));
			compositeDescription.setIsPreferredTerm(doc.get("isPreferredTerm"));
			compositeDescription.setTime(simpleDateFormat.parse(doc.get("sct2_description.effectiveTime")));
			compositeDescription.setCaseSId(EnumCaseSignificance.getEnum((doc.get("sct2_description.caseSignificanceId"))));
			refSetLangMember = new RefSetMember();
			refSetLangMember.setRefSetId((doc.get("der2_refset_lang.refsetId")));
			refSetLangMember.setActiveStatus(Byte.parseByte((doc.get("der2_refset_lang.active"))));
			compositeDescription.setRefSetLangMember(refSetLangMember);
			// The language refset's acceptability overrides the isPreferredTerm value just copied
			// from the index. Any other value, including a missing field, gives "0", because
			// equalsIgnoreCase(null) is false.
			if (EnumAcceptabilityId.PREFERRED.getValue().equalsIgnoreCase((doc.get("der2_refset_lang.acceptabilityId"))))
			{
				compositeDescription.setIsPreferredTerm("1");
			}
			else
			{
				compositeDescription.setIsPreferredTerm("0");
			}
			listCompositeDescriptions.add(compositeDescription);
		}
		if (origin != null && !origin.isEmpty())
		{
			Collections.sort(listCompositeDescriptions, new KeyBasedComparator(origin));
		}
		return new LinkedHashSet<>(listCompositeDescriptions);
	}

	/**
	 * Reads the first value of each recognised key in reqParam. A blank SearchTerm, MaxRecords,
	 * State or Acceptability value, an empty semantictag list, or an out-of-range MaxRecords is
	 * logged, and the shared empty set is returned. Parse and search failures are caught below,
	 * logged, and also return the empty set.
	 */
	public Set<CompositeDescription> search(HashMap<String, List<String>> reqParam, boolean withDetails)
	{
		Logger logger = LogManager.getLogger(SearchIndex.class);

		// Collections.emptySet() is immutable and is what every early exit and every failure
		// returns.
		Set<CompositeDescription> topDescriptions = Collections.emptySet();
		QueryParser parser = null;
		// defaults
		StringBuilder queryParams = new StringBuilder();
		String searchTerm = "";
		// Stays empty when MaxRecords is absent; it is later parsed with Integer.parseInt before
		// searching, which then throws NumberFormatException into the final catch, so MaxRecords
		// is in effect required.
		String maxRecord = "";
		String refSet = null;
		int type = 0;
		if (reqParam.containsKey("refsetId"))
		{
			// refsetId names the index to search; when absent refSet stays null and is passed as
			// such to the reader lookups.
			refSet = reqParam.get("refsetId").get(0);
		}
		if (reqParam.containsKey("SearchTerm"))
		{
			String temp = reqParam.get("SearchTerm").get(0);
			if (null == temp || temp.trim().isEmpty())
			{
				String msg = "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "SearchTerm:" + temp;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}

			// A space is inserted after every "(", for example "fracture (finding)" becomes
			// "fracture ( finding)", so the bracket becomes its own word when the term is later
			// split on spaces.
			searchTerm = temp.replace("(", "( ");
		}
		if (reqParam.containsKey("MaxRecords"))
		{
			maxRecord = reqParam.get("MaxRecords").get(0);

			int returnLimit = 10000;
			if (null == maxRecord || maxRecord.trim().isEmpty())
			{
				String msg = "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "MaxRecords:" + maxRecord;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}
			try
			{
				int temp = Integer.parseInt(maxRecord);
				PropertyReader.loadSystemProperties();
				returnLimit = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
				// Out-of-range values are signalled with ArithmeticException so that one catch
				// logs the allowed range. Zero is accepted and later means all records; with a
				// limit of 100, "150" and "-1" are rejected.
				if (temp > returnLimit || temp < 0)
				{
					throw new ArithmeticException();
				}
			}
			catch (ArithmeticException e)
			{
				String msg = LoggerUtility.createErrorMessage(e) + "\r\n" + "INVALID PARAMETER : MaxRecords should be between 0 to " + returnLimit + "\r\nMaxRecords:" + maxRecord;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}
			catch (NumberFormatException e)
			{
				String msg = LoggerUtility.createErrorMessage(e) + "\r\n" + "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "MaxRecords:" + maxRecord;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}
		}

		if (reqParam.containsKey("State"))
		{
			String state = reqParam.get("State").get(0);

			if (null == state || state.trim().isEmpty())
			{
				String msg = "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "State:" + state;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}
			// BOTH, ACTIVE and INACTIVE are compared ignoring case, and any
			// other value adds no condition. INACTIVE matches a description that is inactive or
			// whose concept is inactive.
			if (!state.equalsIgnoreCase(EnumState.BOTH.name()))
			{
				if (EnumState.ACTIVE.name().equalsIgnoreCase(state))
				{
					// Each clause starts with " AND " because it is appended after the search term
					// when the final query string is assembled.
					queryParams.append(" AND (active:1 AND conceptState:1)");
				}
				else if (EnumState.INACTIVE.name().equalsIgnoreCase(state))
				{
					queryParams.append(" AND (active:0 OR conceptState:0)");
				}
			}
		}

		// Each tag becomes a hierarchy clause, and the clauses are ORed inside one AND group; a
		// tag equal to "all" in any case disables the filter.
		if (reqParam.containsKey("semantictag"))
		{

			List<String> tags = reqParam.get("semantictag");
			if (null == tags || tags.isEmpty())
			{
				String msg = "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "semantictag:" + tags;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}
			for (int i = 0; i < tags.size(); i++)
			{
				// Lowercases the caller's list in place, so the lowercase values stay visible to
				// whoever passed reqParam.
				tags.set(i, tags.get(i).toLowerCase());
			}

			if (!tags.contains("all"))
			{
				queryParams.append(" AND (");
				for (int i = 0; i < tags.size(); i++)
				{
					String tag = tags.get(i);
					String orSplitString[] = null;
					Boolean containSpace = false;
					// A tag with whitespace is split on whitespace. Only otherwise is one
					// containing "/" split on "/", so a tag with both is split only on whitespace.
					// Each part, or the whole tag, is then escaped for the query parser.
					if (tag.split("\\s+").length > 1)
					{
						orSplitString = tag.split("\\s+");
						containSpace = true;
					}
					else if (tag.split("/").length > 1)
					{
						orSplitString = tag.split("/");
						containSpace = true;
					}
					if (containSpace)
					{
						for (int k = 0; k < orSplitString.length; k++)
						{
							orSplitString[k] = QueryParser.escape(orSplitString[k]);
						}
					}
					else
					{
						tag = QueryParser.escape(tag);
					}
					// Tags ["disorder", "body structure"] build " AND (hierarchy:disorder OR
					// (hierarchy:body* AND hierarchy:*structure))". The first part of a split tag
					// gets a trailing wildcard, the last gets a leading one, and any middle part
					// gets both.
					if (0 == i)
					{
						if (containSpace)
						{
							queryParams.append("(");
							for (int k = 0; k < orSplitString.length; k++)
							{
								if (k == 0)
								{
									queryParams.append("hierarchy:" + orSplitString[k] + "*");
								}
								else if (k == orSplitString.length - 1)
								{
									queryParams.append(" AND hierarchy:*" + orSplitString[k]);
								}
								else
								{
									queryParams.append(" AND hierarchy:*" + orSplitString[k] + "*");
								}
							}
							queryParams.append(")");

						}
						else
						{
							// A single-word tag is matched as one escaped term on the hierarchy
							// field, without wildcards.
							queryParams.append("hierarchy:" + tag);
						}

					}
					else
					{
						if (containSpace)
						{
							queryParams.append(" OR (");
							for (int k = 0; k < orSplitString.length; k++)
							{
								if (k == 0)
								{
									queryParams.append("hierarchy:" + orSplitString[k] + "*");
								}
								else if (k == orSplitString.length - 1)
								{
									queryParams.append(" AND hierarchy:*" + orSplitString[k]);
								}
								else
								{
									queryParams.append(" AND hierarchy:*" + orSplitString[k] + "*");
								}
							}
							queryParams.append(")");

						}
						else
						{
							queryParams.append(" OR hierarchy:" + tag);
						}
					}
				}

				queryParams.append(")");
			}
		}
		if (reqParam.containsKey("Acceptability"))
		{
			String acceptability = reqParam.get("Acceptability").get(0);

			if (null == acceptability || acceptability.trim().isEmpty())
			{
				String msg = "INVALID PARAMETER" + "\r\n" + "Class Name: " + getClass().getName() + "\r\n" + "Acceptability:" + acceptability;
				logger.error(LoggerUtility.Exception, msg);
				return topDescriptions;
			}

			// PREFERRED keeps preferred terms and PREFERRED_EXCLUDING_FSN keeps preferred
			// synonyms. SYNONYMS keeps every synonym and ACCEPTABLE keeps non-preferred terms. Any
			// other non-blank value adds no clause.
			if (EnumAcceptability.PREFERRED.name().equalsIgnoreCase(acceptability))
			{
				queryParams.append(" AND isPreferredTerm:1");
			}
			else if (EnumAcceptability.PREFERRED_EXCLUDING_FSN.name().equalsIgnoreCase(acceptability))
			{
				queryParams.append(" AND isPreferredTerm:1" + " AND typeId:" + EnumDescType.SYNONYM.getValue());
			}
			else if (EnumAcceptability.SYNONYMS.name().equalsIgnoreCase(acceptability))
			{
				queryParams.append(" AND typeId:" + EnumDescType.SYNONYM.getValue());
			}
			else if (EnumAcceptability.ACCEPTABLE.name().equalsIgnoreCase(acceptability))
			{
				queryParams.append(" AND isPreferredTerm:0");
			}
		}

		// A blank value or the "all" refset value only requires an active language refset member.
		// Otherwise the named refset's id is also required. The presence of this key, with any
		// value, also makes the results be built by getLangDescriptions.
		if (reqParam.containsKey("der2_refset_lang.refsetId"))
		{
			String refSetLang = reqParam.get("der2_refset_lang.refsetId").get(0);

			if (null == refSetLang || refSetLang.trim().isEmpty() || refSetLang.equalsIgnoreCase(EnumLangRefset.getEnum("all").getValue()))
			{
				queryParams.append(" AND der2_refset_lang.active:1");
			}

			else
			{
				queryParams.append(" AND der2_refset_lang.refsetId:" + EnumLangRefset.getEnum(refSetLang).getId() + " AND der2_refset_lang.active:1");
			}
		}

		// Worked cases: "22298006" parses as a long and has 8 characters, so it is searched as an
		// id. "12345" parses but is shorter than six, so it is text. "fever" throws
		// NumberFormatException and is also text.
		searchTerm = searchTerm.trim();
		// numeric terms of six or more digits are searched as ids
		try
		{
			if (null != searchTerm && !searchTerm.isEmpty())
			{
				Long.parseLong(searchTerm);
				if (searchTerm.length() < 6)
				{
					type = 0;
				}
				else
				{
					type = 1;
				}
			}
		}
		catch (NumberFormatException e)
		{
			type = 0;
		}

		// Keeps the trimmed term before lowercasing and escaping; it is the sort key passed to the
		// description builders.
		String searchTern = searchTerm;
		String[] orSplitString = null;

		if (type == 0)
		{

			try
			{
				searchTerm = searchTerm.toLowerCase();
				// Each listed character is prefixed with a backslash so the query parser reads it
				// literally, for example "a-b" becomes "a\-b".
				String splStrings[] = { "\"", ":", "/", "^", "$", "%", "{", "}", "[", "]", "(", ")", ".", "*", "+", "?", "|", "<", ">", "-", "&", ",", "!" };

				for (int i = 0; i < splStrings.length; i++)
				{
					if (searchTerm.contains(splStrings[i]))
					{
						searchTerm = searchTerm.replace(splStrings[i], "\\" + splStrings[i]);
					}
				}

				// Every word gets a trailing wildcard so it matches as a prefix, and the AND
				// default operator set below makes every word required. "fracture ( finding)"
				// becomes "fracture* \(* finding\)* "; the trailing space is ignored by the
				// parser.
				orSplitString = searchTerm.split(" ");
				searchTerm = "";
				for (int i = 0; i < orSplitString.length; i++)
				{
					orSplitString[i] = (orSplitString[i]) + "*"; // wild card
				}
				for (String s : orSplitString)
				{
					searchTerm += s + " ";
				}
			}
			catch (Exception e)
			{
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			parser = new QueryParser("term", LuceneUtility.getAnalyzer());

		}

		else if (type == 1)
		{

			// the second last digit tells whether the id is a concept or a description
			String tempSearchTerm = searchTerm;
			// For "22298006" this takes the character at index 6, which is "0". A character
			// matching neither checkpoint constant returns the empty set without searching.
			String check_point = tempSearchTerm.substring(tempSearchTerm.length() - 2, tempSearchTerm.length() - 1);
			if (check_point.equalsIgnoreCase(Constants.CONCEPT_CHECKPONT))
			{
				parser = new QueryParser("conceptId", LuceneUtility.getAnalyzer());

			}
			else if (check_point.equalsIgnoreCase(Constants.DESC_CHECKPONT))
			{
				parser = new QueryParser("id", LuceneUtility.getAnalyzer());
			}
			else
			{
				return topDescriptions;
			}

		}

		// type is only ever 0 or 1 and the id branch either assigns a parser or returns, so parser
		// is set here. Leading wildcards must be allowed for hierarchy clauses such as
		// hierarchy:*structure and for the retry below.
		parser.setDefaultOperator(QueryParser.Operator.AND);// to perform and
		// operation on
		// terms
		parser.setAllowLeadingWildcard(true);
		try
		{
			Query query = null;

			if (searchTerm == null)
			{
				return topDescriptions;
			}
			// For an id search the term is the bare number, matched against the conceptId or id
			// default field; the filter clauses still apply.
			query = parser.parse(searchTerm + queryParams.toString()); 
			
			// maxRecord was validated above when present; "0" makes search(Query,int,String)
			// collect all records of the index.
			ScoreDoc[] topScoresDocs = search(query, Integer.parseInt(maxRecord), refSet);
			// The retry always searches the term field, even after an id search found nothing.
			// "fracture* \(* finding\)* " becomes "*fracture* *\(* *finding\)* ", and the id
			// "22298006" becomes "*22298006 ".
			if (topScoresDocs.length == 0)
			{
				// retry with a leading wildcard on every word
				String[] orSplitString1 = searchTerm.split(" ");
				searchTerm = "";
				for (int i = 0; i < orSplitString1.length; i++)
				{
					orSplitString1[i] = "*" + (orSplitString1[i]);
				}
				for (String s : orSplitString1)
				{
					searchTerm += s + " ";
				}
				parser = new QueryParser("term", LuceneUtility.getAnalyzer());
				parser.setDefaultOperator(QueryParser.Operator.AND);// to perform
				// and
				// operation
				// on terms
				parser.setAllowLeadingWildcard(true);
				query = parser.parse(searchTerm + queryParams.toString());
				topScoresDocs = search(query, Integer.parseInt(maxRecord), refSet);

			}
			// The language-refset builder ignores withDetails and always parses every field; both
			// builders sort by the unescaped term.
			if (reqParam.containsKey("der2_refset_lang.refsetId"))
				topDescriptions = getLangDescriptions(topScoresDocs, searchTern, refSet);
			else
				topDescriptions = getTopDescriptions(topScoresDocs, searchTern, refSet, withDetails);

		}
		catch (org.apache.lucene.queryparser.classic.ParseException e)
		{
			// Query syntax errors, date parse failures, index read errors and any other exception
			// are logged. Since topDescriptions is only assigned after a successful build, the
			// method then returns the empty set.
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		catch (ParseException e)
		{
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		catch (IOException e)
		{
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		catch (Exception e)
		{
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		return topDescriptions;
	}

	/**
	 * Search method : Accept concept id and returns a concept object.
	 * 
	 * @param conceptid
	 * @throws ParseException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public Concept search(String conceptid) throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException
	{

		if (conceptid == null)
			return null;
		QueryParser parser = null;
		ScoreDoc[] topScoresDocs = null;
		// The concept is created through ComponentFactory and filled from the first matching
		// description below.
		ComponentFactory factory = ComponentFactory.getInstance();
		Concept concept = null;
		concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, null);
		PropertyReader.loadSystemProperties();
		CompositeDescription comdesc = null;
		parser = new QueryParser("conceptId", LuceneUtility.getAnalyzer());

		// Searches the description index (null refSet) for up to 100 descriptions whose conceptId
		// equals the escaped id.
		StringBuilder query = new StringBuilder(" conceptId:" + QueryParser.escape(conceptid));
		String origin = "conceptId";
		if (origin != null)
		{
			Query query1 = parser.parse(query.toString().trim());
			topScoresDocs = search(query1, 100, null);
			List<CompositeDescription> comDescSet = new ArrayList<CompositeDescription>(getTopDescriptions(topScoresDocs, conceptid, null, true));
			// Takes the first description after sorting by the concept id key; when no description
			// matches, get(0) throws IndexOutOfBoundsException to the caller.
			comdesc = comDescSet.get(0);
			// State, FSN and definition status are concept-level fields of the description
			// document. Module id and time come from that description's own descriptionModId and
			// effectiveTime.
			concept.setActiveStatus(Byte.parseByte(comdesc.getConceptState()));
			concept.setFullySpecifiedName(comdesc.getConceptFsn());
			concept.setModuleId(comdesc.getModuleId());
			concept.setTime(comdesc.getTime());
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(comdesc.getDefinitionStatus()));
			concept.setId(comdesc.getConceptId());
			return concept;
		}
		else
		{
			return concept;
		}

	}

	/**
	 * Looks up at most 100 active simple-map rows for the concept in SimpleMapIndex. It returns a
	 * result whose status stays "NO_MAP_FOUND" when none match, or null for a null id.
	 */
	public SimpleMapRefsetResult searchSimpleMap(String conceptid) throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException
	{

		if (conceptid == null)
			return null;
		QueryParser parser = null;
		IndexReader indexReader = null;
		IndexSearcher indexSearcher = null;
		ScoreDoc[] topScoresDocs = null;

		SimpleMapRefsetResult smpRefsetResult = new SimpleMapRefsetResult();
		PropertyReader.loadSystemProperties();
		parser = new QueryParser("referencedComponentconceptId", LuceneUtility.getAnalyzer());

		StringBuilder query = new StringBuilder("referencedComponentconceptId:" + QueryParser.escape(conceptid) + " AND active:1");
		String origin = "referencedComponentconceptId";
		smpRefsetResult.setMapStatus("NO_MAP_FOUND");
		if (origin != null)
		{
			Query query1 = parser.parse(query.toString().trim());
			topScoresDocs = search(query1, 100, "SimpleMapIndex");

			SimpleMapRefsetGroup rfgroup = new SimpleMapRefsetGroup();

			List<String> simpleMapTarget = new ArrayList<>();
			indexReader = LuceneUtility.getIndexReader("SimpleMapIndex");
			indexSearcher = LuceneUtility.getIndexSearcher(indexReader);
			Document doc = null;
			for (int i = 0; i < topScoresDocs.length; i++)
			{
				doc = indexSearcher.doc(topScoresDocs[i].doc);
				// The same group and target list are reused across hits, so two hits with targets
				// A and B give ["mapTarget : A", "mapTarget : B"]. The concept id is taken from
				// the last row read.
				smpRefsetResult.setConceptId(Long.parseLong(doc.get("referencedComponentconceptId")));
				smpRefsetResult.setMapStatus("MAP_FOUND");
				simpleMapTarget.add("mapTarget : " + doc.get("simpleMapTarget"));
				rfgroup.setSimpleMappedTargetCodes(simpleMapTarget);
				smpRefsetResult.setSimpleMapRefsetGroup(rfgroup);

			}

		}
		return smpRefsetResult;
	}

	/**
	 * A code containing "-" is looked up by alternateIdentifier, and anything else by
	 * referencedComponentid. Both lookups are limited to the LOINC module id and to 100 hits, and
	 * the method returns null for a null code or no hits.
	 */
	public Identifier searchLOINC(String conceptid) throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException
	{

		if (conceptid == null)
		{
			return null;
		}
		String origin = "referencedComponentid";

		// LOINC codes contain a hyphen
		if (conceptid.contains("-"))
		{
			origin = "alternateIdentifier";
		}
		QueryParser parser = new QueryParser(origin, LuceneUtility.getAnalyzer());

		StringBuilder query = new StringBuilder(origin + ":" + QueryParser.escape(conceptid) + " AND " + "moduleId" + ":" + LOINC_MODULEID);

		Query query1 = parser.parse(query.toString().trim());
		ScoreDoc[] topScoresDocs = search(query1, 100, "IdentifierIndex");
		if (topScoresDocs.length == 0)
		{
			return null;
		}
		IndexReader indexReader = LuceneUtility.getIndexReader("IdentifierIndex");
		IndexSearcher indexSearcher = LuceneUtility.getIndexSearcher(indexReader);
		Document doc = null;
		Identifier identifier = new Identifier();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		// One Identifier is overwritten on each pass, so with several hits the lowest-scoring one,
		// read last, is returned.
		for (int i = 0; i < topScoresDocs.length; i++)
		{
			doc = indexSearcher.doc(topScoresDocs[i].doc);
			identifier.setAlternateIdentifier(doc.get("alternateIdentifier"));
			// effectiveTime must match the English-locale pattern above, or ParseException reaches
			// the caller.
			identifier.setTime(simpleDateFormat.parse(doc.get("effectiveTime")));
			identifier.setActiveStatus(Byte.parseByte((doc.get("active"))));
			identifier.setModuleId(doc.get("moduleId"));
			identifier.setReferencedComponentId(Long.parseLong(doc.get("referencedComponentid")));
			identifier.setIdentifierSchemeId(Long.parseLong(doc.get("identifierSchemeId")));

		}

		return identifier;

	}

	/**
	 * Returns every identifier row, up to 100, referencing the given component id, optionally
	 * limited to one module. It returns null rather than an empty list for a null id or no hits.
	 */
	public List<Identifier> searchAlternateIdentifiers(String identifierid, String loinc_modid) throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException
	{

		List<Identifier> lst = new ArrayList<Identifier>();
		if (identifierid == null)
		{
			return null;
		}
		String origin = "referencedComponentid";
		QueryParser parser = new QueryParser(origin, LuceneUtility.getAnalyzer());
		StringBuilder query = null;

		// A null module id drops the module clause, so rows from every module are returned.
		if (loinc_modid == null)
		{
			query = new StringBuilder(origin + ":" + QueryParser.escape(identifierid));
		}
		else
		{
			query = new StringBuilder(origin + ":" + QueryParser.escape(identifierid) + " AND " + "moduleId" + ":" + QueryParser.escape(loinc_modid));
		}

		Query query1 = parser.parse(query.toString().trim());
		ScoreDoc[] topScoresDocs = search(query1, 100, "IdentifierIndex");
		if (topScoresDocs.length == 0)
		{
			return null;
		}
		IndexReader indexReader = LuceneUtility.getIndexReader("IdentifierIndex");
		IndexSearcher indexSearcher = LuceneUtility.getIndexSearcher(indexReader);
		Document doc = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		for (int i = 0; i < topScoresDocs.length; i++)
		{
			doc = indexSearcher.doc(topScoresDocs[i].doc);
			// A new Identifier per hit, unlike searchLOINC, so each row is kept in score order.
			Identifier identifier = new Identifier();
			identifier.setAlternateIdentifier(doc.get("alternateIdentifier"));
			identifier.setTime(simpleDateFormat.parse(doc.get("effectiveTime")));
			identifier.setActiveStatus(Byte.parseByte((doc.get("active"))));
			identifier.setModuleId(doc.get("moduleId"));
			identifier.setReferencedComponentId(Long.parseLong(doc.get("referencedComponentid")));
			identifier.setIdentifierSchemeId(Long.parseLong(doc.get("identifierSchemeId")));
			lst.add(identifier);
		}

		return lst;

	}

}
