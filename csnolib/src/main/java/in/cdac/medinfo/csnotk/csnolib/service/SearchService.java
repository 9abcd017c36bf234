package in.cdac.medinfo.csnotk.csnolib.service;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.SearchIndex;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class exposes methods for searching SNOMED CT descriptions, suggesting terms and reading
 * the simple map and LOINC map indexes. The search part of the old agents/SNOMEDAgent, on
 * SearchIndex.
 */
public class SearchService implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * String.matches needs the whole string to be digits, and a run of zero digits also matches.
	 */
	private static final String RANGE = "[0-9]*";
	private static final String SNOMED_RT = "snomed rt";
	private static final String ENUM_STATE = "enumState :";
	private static final String ENUM_ACCEPTABILITY = "enumAcceptability :";
	private static final String ENUM_SEMANTIC_TAG = "enumSemanticTag :";
	private static final String INVALID_PARAMETER = "INVALID PARAMETER";
	/*================== Indices ==================*/
	private SearchIndex searchAgent = new SearchIndex();
	private static List<List<String>> langRefset = new ArrayList<List<String>>();

	/*================== Search Service Methods ==================*/

	/**
	 * Searches a concept on its id. Null for a null id, or when the concept is not in the index
	 * (the failure is logged).
	 */
	public Concept search(String rtId) {
		Logger logger = LogManager.getLogger(SearchService.class);

		 Concept searchTmCompDesc = null;
		 if (rtId!=null) {
			try {
				searchTmCompDesc = searchAgent.search(rtId);
			} catch (ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} 

		} 
		 
		return searchTmCompDesc;
	} 	// search END

	private Set<CompositeDescription> search(String searchTerm, boolean searchFlag, String refsetId,List<String> parentId,boolean includeDescendants) {

		PropertyReader.loadSystemProperties();
		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		
		Set<CompositeDescription> combinedResults = searchAgent.search(params,true);
		if (combinedResults.isEmpty()) {
			//fetches all descriptions
			params.put("MaxRecords", Arrays.asList("0"));
			combinedResults = searchAgent.search(params,true);
		}

		if (parentId != null && !parentId.isEmpty()) {
			combinedResults = processForParentIdSearch(combinedResults,parentId,includeDescendants);
		}

		if (searchFlag) {
			combinedResults = processForGroupByConcept(combinedResults);
		}
		
		return combinedResults;
	}	// search END

	private Set<CompositeDescription> search(String searchTerm, int returnLimit, boolean searchFlag, String refsetId, List<String> parentId, boolean includeDescendants) {

		PropertyReader.loadSystemProperties();

		// The search above already keeps the descriptions under parentId and groups them when
		// searchFlag is set, so only the return limit is left to apply.
		return limit(search(searchTerm, searchFlag, refsetId, parentId, includeDescendants), returnLimit);
	}	// search END

	private Set<CompositeDescription> search(String searchTerm, EnumState enumState, int returnLimit, boolean searchFlag, String refsetId, List<String> parentId, boolean includeDescendants) {
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		
		if (enumState == null) {
			logInvalidParameter(ENUM_STATE, enumState);
			return limitedCompDescSet;
		}
		
		else if (EnumState.BOTH == enumState) {
			return search(searchTerm, returnLimit, searchFlag, refsetId, parentId, includeDescendants);
		}

		PropertyReader.loadSystemProperties();

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		
		return searchAndNarrow(params, true, parentId, includeDescendants, searchFlag, returnLimit);
	}	// search END

	private Set<CompositeDescription> search(String searchTerm, EnumState enumState, List<String> semanticTag, int returnLimit, 
			boolean searchFlag, String refsetId,List<String> parentId,boolean includeDescendants) {

		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();

		if (enumState == null) {
			logInvalidParameter(ENUM_STATE, enumState);
			return limitedCompDescSet;
		}

		if (semanticTag == null) {
			logInvalidParameter(ENUM_SEMANTIC_TAG, semanticTag);
			return limitedCompDescSet;
		}

		if (semanticTag.contains("all") || semanticTag.contains("ALL"))
			return search(searchTerm, enumState, returnLimit, searchFlag, refsetId, parentId, includeDescendants);

		PropertyReader.loadSystemProperties();
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		return searchAndNarrow(params, true, parentId, includeDescendants, searchFlag, returnLimit);
	}	// search END

	/**
	 * Searches descriptions matching the term: STATE, SEMANTIC TAG, ACCEPTABILITY, a return limit
	 * (-1 or anything not below search.returnlimit gives all), grouping by concept, a refset index
	 * and a list of parent ids. searchFlag_followEclState is handed to SearchIndex as its
	 * withDetails flag.
	 */
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState,List<String> semanticTag, EnumAcceptability enumAcceptability,int returnLimit, boolean searchFlag,String refsetId,List<String> parentId,boolean searchFlag_followEclState,boolean includeDescendants) {
		
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		
		if (enumState == null) {
			logInvalidParameter(ENUM_STATE, enumState);
			return limitedCompDescSet;
		}
		if (semanticTag == null) {
			logInvalidParameter(ENUM_SEMANTIC_TAG, semanticTag);
			return limitedCompDescSet;
		}
		if (enumAcceptability == null) {
			logInvalidParameter(ENUM_ACCEPTABILITY, enumAcceptability);
			return limitedCompDescSet;
		}
		// For the case,Acceptability = ALL, call search without acceptability filter
		if (EnumAcceptability.ALL == enumAcceptability) {
			return search(searchTerm, enumState, semanticTag, returnLimit, searchFlag, refsetId, parentId, includeDescendants);
		}

		PropertyReader.loadSystemProperties();

		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		
		params.put("Acceptability", Arrays.asList(enumAcceptability.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		return searchAndNarrow(params, searchFlag_followEclState, parentId, includeDescendants, searchFlag, returnLimit);
	}	// search END

	private Set<String> getSuggestions(String searchTerm, EnumState enumState, List<String> semanticTag, int returnLimit,String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SearchService.class);
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		if (enumState == null) {
			logInvalidParameter(ENUM_STATE, enumState);
			return limitedSearchStrings;
		}

		if (semanticTag == null) {
			logInvalidParameter(ENUM_SEMANTIC_TAG, semanticTag);
			return limitedSearchStrings;
		}

		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedSearchStrings;

		try {
			if (null != searchTerm) {
				searchTerm = searchTerm.trim();
				if (!searchTerm.isEmpty()) {
					Long.parseLong(searchTerm);				
					
					return limitedSearchStrings;
				}
			}
		} catch (NumberFormatException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		PropertyReader.loadSystemProperties();

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		if (!semanticTag.contains(EnumSemanticTag.ALL.getValue()))
			params.put("semantictag", semanticTag);
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		return suggestTerms(params, searchTerm, returnLimit, parentId, includeDescendants);
	}	// getSuggestions END

	/**
	 * Suggests distinct terms for the typed text, ranked against it: at most returnLimit of them,
	 * or top.suggest.returnlimit when returnLimit is -1 or above it. A term of digits alone gets no
	 * suggestions.
	 */
	public Set<String> getSuggestions(String searchTerm, EnumState enumState, List<String> semanticTag, EnumAcceptability enumAcceptability, int returnLimit,String refsetId,List<String> parentId,boolean includeDescendants) {

		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		if (enumState == null) {
			logInvalidParameter(ENUM_STATE, enumState);
			return limitedSearchStrings;
		}

		if (semanticTag == null) {
			logInvalidParameter(ENUM_SEMANTIC_TAG, semanticTag);
			return limitedSearchStrings;
		}
		if (enumAcceptability == null) {
			logInvalidParameter(ENUM_ACCEPTABILITY, enumAcceptability);
			return limitedSearchStrings;
		}
		if (EnumAcceptability.ALL == enumAcceptability) {
			return getSuggestions(searchTerm, enumState, semanticTag, returnLimit, refsetId,parentId,includeDescendants);
		}

		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedSearchStrings;

		// Unlike the other overloads, the term is not trimmed before this digits-only check.
		if (searchTerm != null && searchTerm.matches(RANGE)) {
			return limitedSearchStrings;
		}

		PropertyReader.loadSystemProperties();

		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		if (!semanticTag.contains(EnumSemanticTag.ALL.getValue()))
			params.put("semantictag", semanticTag);
		
		params.put("Acceptability", Arrays.asList(enumAcceptability.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		return suggestTerms(params, searchTerm, returnLimit, parentId, includeDescendants);
	}	// getSuggestions END

	/**
	 * Searches with the given params, keeps the descriptions under parentId when any is given,
	 * groups them by concept when searchFlag is set, and applies the return limit.
	 */
	private Set<CompositeDescription> searchAndNarrow(HashMap<String, List<String>> params, boolean withDetails, List<String> parentId,
			boolean includeDescendants, boolean searchFlag, int returnLimit) {
		Set<CompositeDescription> allCompDescSet = searchAgent.search(params, withDetails);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet, parentId, includeDescendants);
		}

		// Send Groupby searchFlag rather than limitedCompDescSet
		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		return limit(allCompDescSet, returnLimit);
	}

	/**
	 * The leading returnLimit descriptions, in the given order; all of them when returnLimit is -1
	 * or not below search.returnlimit.
	 */
	private Set<CompositeDescription> limit(Set<CompositeDescription> allCompDescSet, int returnLimit) {
		final int DEFAULT_LIMIT = -1;
		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// LinkedHashSet keeps the search agent's order, so the limit keeps its leading results.
			Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(compDesc);
					} else
						break;
				}
			}
			return limitedCompDescSet;
		}
		return allCompDescSet;
	}

	/**
	 * Runs the suggestion search, keeps the descendants of parentId, ranks the terms against the
	 * typed text and returns at most returnLimit distinct ones (top.suggest.returnlimit when
	 * returnLimit is -1 or above it).
	 */
	private Set<String> suggestTerms(HashMap<String, List<String>> params, String searchTerm, int returnLimit, List<String> parentId, boolean includeDescendants) {
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		final int DEFAULT_LIMIT = -1;
		Set<CompositeDescription> allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		List<CompositeDescription> allCompDescSet2 = new ArrayList<CompositeDescription>(allCompDescSet);
		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
		if (DEFAULT_LIMIT >= returnLimit || TOP_SUGGESTION_RETURN_LIMIT < returnLimit) {
			returnLimit = TOP_SUGGESTION_RETURN_LIMIT;
		}
		for (CompositeDescription compDesc : allCompDescSet2) {
			if (limitedSearchStrings.size() < returnLimit) {
				limitedSearchStrings.add(compDesc.getTerm());
			} else
				break;
		}
		return limitedSearchStrings;
	}

	private void logInvalidParameter(String name, Object value) {
		String message = INVALID_PARAMETER + "\r\n";
		message += "Class Name: " + this.getClass().getName() + "\r\n";
		message += name + value;
		LogManager.getLogger(SearchService.class).error(LoggerUtility.Exception, message);
	}

	/**
	 * Keeps the first description of each concept in iteration order. Later descriptions of the
	 * same concept are kept only when their hierarchy differs, ignoring case, from that first
	 * one's. Every description's hierarchy must be non-null.
	 */
	private Set<CompositeDescription> processForGroupByConcept(Set<CompositeDescription> allCompDescSet) {

		Set<CompositeDescription> updatedAllCompDescSet = new LinkedHashSet<CompositeDescription>();
		ArrayList<String> conceptIdList = new ArrayList<String>();
		Map<String,CompositeDescription> groupByConceptMap = new HashMap<String,CompositeDescription>();	

		for (CompositeDescription desc : allCompDescSet) {
			
				if (!conceptIdList.contains(desc.getConceptId())) {
					updatedAllCompDescSet.add(desc);
					conceptIdList.add(desc.getConceptId());
					groupByConceptMap.put(desc.getConceptId(),desc);
				}
				else{
					if(!desc.getHierarchy().equalsIgnoreCase(groupByConceptMap.get(desc.getConceptId()).getHierarchy()))
					updatedAllCompDescSet.add(desc);
				}
		}
		return updatedAllCompDescSet;
	}	// processForGroupByConcept END

	/**
	 * Removes entries from the given set through its iterator and returns that same set. The
	 * caller's set is changed, and it must be mutable. With includeDescendants false only the
	 * descendants of the listed parents stay; with it true exactly those are dropped.
	 */
	private Set<CompositeDescription> processForParentIdSearch(Set<CompositeDescription> allCompDescSet, List<String> parentId, boolean includeDescendants) {
		if (parentId != null && !parentId.isEmpty()) {
			// Get the descendants
			ExploreService es = new ExploreService();
			Set<Concept> descendantSet = new LinkedHashSet<Concept>();
			for (String conceptId : parentId) {
				descendantSet.addAll(es.getAllDescendantConcepts(conceptId));
			}
			Set<String> descendantIdSet = new LinkedHashSet<String>();
			for (Concept descendant : descendantSet) {
				descendantIdSet.add(descendant.getId());
			}
			for (Iterator<CompositeDescription> descIter = allCompDescSet.iterator(); descIter.hasNext();) {
				CompositeDescription compDesc = descIter.next();
				String conceptId = compDesc.getConceptId();
				if (!descendantIdSet.contains(conceptId) &&  !includeDescendants)
					descIter.remove();
				else if (descendantIdSet.contains(conceptId) && includeDescendants)
					descIter.remove();
			}
			return allCompDescSet;
		} else
			return Collections.emptySet();
	}	// processForParentIdSearch END

	/**
	 * Edits the caller's list in place: empty strings are removed, and the pair "snomed rt" +
	 * "ctv3" is merged into one "snomed rt+ctv3" entry. Any tag not in the indexed set, other than
	 * "all" in any case, is logged and an empty list is returned.
	 */
	private List<String> validateSemanticTag(List<String> semanticTag) {
		PropertyReader.loadSystemProperties();

		for (Iterator<String> iter = semanticTag.iterator(); iter.hasNext(); ) {
		    String tag = iter.next();
		    if (tag.isEmpty()) {
		        iter.remove();
		    }
		}
		Set<String> semTag = new LookupService().getSemanticTags();
		// The merge runs before the membership check, so the pair is checked as the combined tag,
		// not as two separate tags.
		if ((semanticTag.contains(SNOMED_RT) && semanticTag.contains("ctv3"))) {
			semanticTag.remove(SNOMED_RT);
			semanticTag.remove("ctv3");
			semanticTag.add("snomed rt+ctv3");
		}
		if (!semTag.containsAll(semanticTag)) {
			for (String tagName : semanticTag) {
				if (!semTag.contains(tagName) && !tagName.equalsIgnoreCase("all")) {
					logInvalidParameter("semantictag:", tagName);
					return Collections.emptyList();
				}
			}
		}
		return semanticTag;
	}

	/**
	 * Lists the language refsets as [id, name] pairs, built once from EnumLangRefset.
	 */
	public List<List<String>> getLangRefset() {

		synchronized (langRefset) {
			if (langRefset.isEmpty()) {
				List<String> langRefsetdetails = null;
				for (EnumLangRefset list : EnumLangRefset.values()) {
					langRefsetdetails = new ArrayList<String>();
					langRefsetdetails.add(list.getId());
					langRefsetdetails.add(list.getValue());
					langRefset.add(langRefsetdetails);
				}
			}
		}
		return langRefset;
	}

	/**
	 * Simple map targets of a concept; a result with status NO_MAP_FOUND when it has none, null
	 * on a failure (logged).
	 */
	public SimpleMapRefsetResult searchSimpleMap(String refsetConceptId)  {

		Logger logger = LogManager.getLogger(SearchService.class);
		if (refsetConceptId != null) {
			try {
				SimpleMapRefsetResult result = searchAgent.searchSimpleMap(refsetConceptId);
				if (result == null || "NO_MAP_FOUND".equalsIgnoreCase(result.getMapStatus())) {
					SimpleMapRefsetResult simpleMapRefsetResult = new SimpleMapRefsetResult();
					simpleMapRefsetResult.setConceptId(Long.parseLong(refsetConceptId));
					simpleMapRefsetResult.setMapStatus("NO_MAP_FOUND");
					return simpleMapRefsetResult;

				}
				return result;
			} catch (ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
		return null;
	}

	/**
	 * LOINC identifier row of a LOINC code (with a hyphen) or of a SNOMED CT id; null when there
	 * is none or on a failure (logged).
	 */
	public Identifier searchLOINC(String conceptId) {

		Logger logger = LogManager.getLogger(SearchService.class);
		try {
			return searchAgent.searchLOINC(conceptId);
		} catch (ParseException | IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return null;
	}
}
