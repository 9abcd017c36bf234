package in.cdac.medinfo.csnotk.csnolib.luceneindexutils;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

/**
 * The Class RefsetExtensionIndex.
 */
public class RefsetExtensionIndex implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant RESPONSE_SIZE_FOR_EXTENSION. */
	private static final int RESPONSE_SIZE_FOR_EXTENSION=100;

	/** The extension id map. */
	private static HashMap<String,HashMap<Integer,Integer>> extensionIdMap= new HashMap<String,HashMap<Integer,Integer>>();



	/**This method is used for getting Refset found in RefIndex
	 * @return Set<Refset>
	 * @throws ParseException 
	 * @throws IOException 
	 * @throws java.text.ParseException 
	 */
	public Set<Refset> getAllRefset() throws ParseException, IOException, java.text.ParseException
	{
		// Refset summary documents are the ones whose Distinct field parses to 1; member documents
		// have no Distinct field. At most 200000 matches are read.
		PropertyReader.loadSystemProperties();
		ComponentFactory factory = ComponentFactory.getInstance();
		QueryParser parser = null;
		Query queryObj = null;
		ScoreDoc[] result=null;
		String indexName = null;
		String searchString = null;
		IndexSearcher indexSearcher = null;
		Refset refset =null;	
		Set<Refset> refsetSet= new HashSet<Refset>();

		searchString = "1";
		parser = new QueryParser("Distinct", LuceneUtility.getAnalyzer());
		queryObj = parser.parse(searchString);
		indexName = "RefIndex";
		result = LuceneUtility.searchAgent.search(queryObj, 200000, indexName);
		indexSearcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexName));

		for (int i = 0; i < result.length; i++) {
			ScoreDoc scoreDoc = result[i];
			int docId = scoreDoc.doc;
			Document doc = indexSearcher.doc(docId);

			//Refset  should not be set if RefsetCount  is 0
			refset= new Refset();
			// Refsets with a count of "0" are left out of the returned set. Each matched document
			// must carry RefsetCount.
			if(!doc.get("RefsetCount").equalsIgnoreCase("0")){
				Concept refsetConcept= (Concept)factory.getComponent(EnumComponent.CONCEPT,null);
				refsetConcept.setId(doc.get("der2_refset.id"));
				refsetConcept.setFullySpecifiedName(doc.get("RefsetTerm"));
				refsetConcept.setActiveStatus((byte)(1));
				refset.setRefsetCount(doc.get("RefsetCount"));
				refset.setRefsetConcept(refsetConcept);
				refsetSet.add(refset);
			}

		}
		return refsetSet;

	}



	/**
	 * This method is used for getting Extension found in RefIndex
	 *
	 * @return Set<Refset>
	 * @throws ParseException the parse exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws java.text.ParseException the text parse exception
	 */
	public Set<Refset> getAllExtension() throws ParseException, IOException, java.text.ParseException
	{
		PropertyReader.loadSystemProperties();
		ComponentFactory factory = ComponentFactory.getInstance();
		QueryParser parser = null;
		Query queryObj = null;
		ScoreDoc[] result=null;
		String indexName = null;
		String searchString = null;
		IndexSearcher indexSearcher = null;
		Refset refset =null;	
		Set<Refset> refsetSet= new HashSet<Refset>();

		// Extension summary documents are matched by Distinct 2. Their concept id and count come
		// from the extension fields, not the refset fields.
		searchString = "2";
		parser = new QueryParser("Distinct", LuceneUtility.getAnalyzer());
		queryObj = parser.parse(searchString);
		indexName = "RefIndex";
		result = LuceneUtility.searchAgent.search(queryObj, 200000, indexName);
		indexSearcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexName));

		for (int i = 0; i < result.length; i++) {
			ScoreDoc scoreDoc = result[i];
			int docId = scoreDoc.doc;
			Document doc = indexSearcher.doc(docId);

			//Refset  should not be set if ExtensionCount is 0
			refset= new Refset();
			if(!doc.get("ExtensionCount").equalsIgnoreCase("0")){
				Concept refsetConcept= (Concept)factory.getComponent(EnumComponent.CONCEPT,null);
				refsetConcept.setId(doc.get("sct2_description.conceptId"));
				refsetConcept.setFullySpecifiedName(doc.get("ExtensionFSN"));
				refsetConcept.setActiveStatus((byte)(1));
				refset.setRefsetCount(doc.get("ExtensionCount"));
				refset.setRefsetConcept(refsetConcept);
				refsetSet.add(refset);
			}

		}
		return refsetSet;

	}
	/**
	 * This method is used for generating Result set based on refsetId
	 * 
	 * @param id
	 * @return <Set<Concept>
	 * @throws ParseException the parse exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws java.text.ParseException the text parse exception
	 */

	public Set<Concept> getRefsetMember(String id) throws ParseException, IOException, java.text.ParseException{

		// A null id gives an empty set without touching the index. Any other id is parsed with
		// query syntax against der2_refset.id.
		if(id==null)
			return Collections.emptySet();

		PropertyReader.loadSystemProperties();
		QueryParser parser = null;
		Query queryObj = null;
		ScoreDoc[] result=null;
		String indexName = null;
		String queryString = null;
		queryString=id;
		String fieldName = null;
		fieldName  = "der2_refset.id";
		parser = new QueryParser(fieldName, LuceneUtility.getAnalyzer());
		queryObj = parser.parse(queryString);
		indexName = "RefIndex";
		result = LuceneUtility.searchAgent.search(queryObj, 200000, indexName);
		return getRefSetConcept(result,indexName,id);
	}



	/**
	 * This method is used for generating Result set based on extension found in SnoIndex index
	 * @param id
	 * @param page
	 * @return
	 * @throws ParseException the parse exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws java.text.ParseException the text parse exception
	 */

	public Set<Concept> getExtensionMember(String id, int page) throws ParseException, IOException, java.text.ParseException{

		// A null id gives an empty set. Other ids are matched against the description module id in
		// SnoIndex, reading at most 1000000 hits.
		if(id==null)
			return Collections.emptySet();

		PropertyReader.loadSystemProperties();
		QueryParser parser = null;
		Query queryObj = null;
		ScoreDoc[] result=null;
		String indexName = null;
		String queryString = null;
		queryString=id;
		String fieldName = null;
		fieldName  = "descriptionModId";
		parser = new QueryParser(fieldName, LuceneUtility.getAnalyzer());
		queryObj = parser.parse(queryString);
		indexName = "SnoIndex";
		result = LuceneUtility.searchAgent.search(queryObj, 1000000, indexName);
		return getExtensionConcept(result,indexName,id,page);
	}

	/**
	 * Gets the refset concept.
	 *
	 * @param result the result
	 * @param indexName the index name
	 * @param refsetId the refset id
	 * @return the refset concept
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Set<Concept> getRefSetConcept(ScoreDoc[] result, String indexName, String refsetId) throws IOException{

		Set<Concept> dizSet = new HashSet<Concept>();
		IndexSearcher indexSearcher = null;
		indexSearcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexName));
		ComponentFactory factory = ComponentFactory.getInstance();
		processScoreDoc(result,refsetId,dizSet,indexSearcher,factory);
		return dizSet;
	}

	/**
	 * Gets the extension concept.
	 *
	 * @param result the result
	 * @param indexName the index name
	 * @param extensionId the extension id
	 * @param page the page
	 * @return the extension concept
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Set<Concept> getExtensionConcept(ScoreDoc[] result, String indexName, String extensionId,int page) throws IOException{

		Set<Concept> dizSet = new HashSet<Concept>();

		IndexSearcher indexSearcher = null;
		indexSearcher = LuceneUtility.getIndexSearcher(LuceneUtility.getIndexReader(indexName));
		ComponentFactory factory = ComponentFactory.getInstance();
		processScoreDocForExtension(result,extensionId,dizSet,indexSearcher,factory,page);
		return dizSet;
	}


	/**
	 * Process score doc.
	 *
	 * @param result the result
	 * @param refsetId the refset id
	 * @param dizSet the diz set
	 * @param indexSearcher the index searcher
	 * @param factory the factory
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void processScoreDoc(ScoreDoc[] result, String refsetId, Set<Concept> dizSet, IndexSearcher indexSearcher,
			ComponentFactory factory) throws IOException {
		for (int i = 0; i < result.length; i++) {
			ScoreDoc scoreDoc = result[i];
			int docId = scoreDoc.doc;
			Document doc = indexSearcher.doc(docId);
			// Summary documents carry Distinct and are skipped, so only member documents become
			// concepts.
			if(doc.get("Distinct")==null){
				// Language refset ids go through the language and synonym filter. Any other refset
				// takes its active members directly.
				if(EnumLangRefset.isValidEnum(refsetId))
				{
					addTopDescription(refsetId,dizSet,factory,doc);
				}else{
					addTopDescription(dizSet,factory,doc);
				}
			}
		}

	}

	/**
	 * This method will returns the required values which are used for processScoreDocForExtension
	 * @param idsMap
	 * @param givenPage
	 * @param totalPages
	 * @param remainderCount
	 * @param isForward
	 * @return int[] {startIndex,page,limit}
	 */
	private int[] getRequiredValuesForProcessing(HashMap<Integer,Integer> idsMap, int givenPage, int totalPages, int remainderCount, boolean isForward){

		// Returns {startIndex, nearestKnownPage, limit}. nearestKnownPage stays -1 when the page
		// is already mapped. Because pages 1 and totalPages are always seeded, both scans normally
		// stop at a known page.
		int[] values = new int[3];
		int startIndex = -1;
		int page = -1;
		int limit = -1;
		// A remainder of 0 means the last page is a full one.
		int lastPageSize = (remainderCount == 0) ? RESPONSE_SIZE_FOR_EXTENSION : remainderCount;
		if(idsMap.containsKey(givenPage)){
			startIndex = idsMap.get(givenPage);
			if(givenPage == totalPages){
				limit = lastPageSize;
			}else{
				limit=RESPONSE_SIZE_FOR_EXTENSION;
			}
		}else{
			page = givenPage;
			if(isForward){
				// from left
				while(true){
					page--;
					if(idsMap.containsKey(page)){
						startIndex = idsMap.get(page);
						break;
					}
					if(page <=0) break;
				}
			}else{
				// from right
				while(true){
					page++;
					if(idsMap.containsKey(page)){
						startIndex = idsMap.get(page);
						break;
					}
					if(page >= totalPages) break;
				}
			}
			// Limit covers every page from the known page up to the wanted one, so the caller can
			// record the pages in between. Example: given 5, known 2, forward gives (5-2+1)*100 =
			// 400.
			if(page != totalPages){
				if(isForward)
					limit = ( (givenPage - page) +1 ) * RESPONSE_SIZE_FOR_EXTENSION;
				else
					limit = ( (page - givenPage) +1 ) * RESPONSE_SIZE_FOR_EXTENSION;
			}else{
				// Walking back from the last page, the short last page adds only the remainder.
				// Example: remainder 50, total 3, given 2 gives 50 + 1*100 = 150.
				limit= lastPageSize + (totalPages - givenPage)*RESPONSE_SIZE_FOR_EXTENSION;
			}
		}
		values[0] = startIndex;
		values[1] = page;
		values[2] = limit;
		return values;
	}

	/**
	 * Get Extension Concept Count From Index.
	 * @param extensionId
	 * @return extensionCount
	 */
	public long getExtensionCountFromIndex(String extensionId){
		// Returns 0 when the id is not found or when any exception occurs. Callers treat 0 as "no
		// members". Every call re-reads all extension summaries.
		long extensionCount = 0;
		Logger log = LogManager.getLogger(RefsetExtensionIndex.class);
		try {
			Set<Refset> refsets = getAllExtension();
			for (Refset refset : refsets) {
				if(refset.getRefsetConcept().getId().equalsIgnoreCase(extensionId)) {
					extensionCount = Long.parseLong(refset.getRefsetCount());
					break;
				}
			}
		} catch (ParseException e) {
			log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (java.text.ParseException e) {
			log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (IOException e) {
			log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}catch (Exception e) {
			log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return extensionCount;
	}

	/**
	 * Process score doc for extension.
	 * Extension passed takes the index search result and process on it
	 * @param result search result of the extension
	 * @param extensionId extension id
	 * @param dizSet in Concept
	 * @param indexSearcher in IndexSearcher
	 * @param factory in ComponentFactory
	 * @param page
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void processScoreDocForExtension(ScoreDoc[] result, String extensionId, Set<Concept> dizSet, IndexSearcher indexSearcher,
			ComponentFactory factory,int page) throws IOException {
		// Pages are 1-based, 100 concepts each, counted by set size after filtering, not by hits.
		// The first half of the pages is walked forward from the start of the result. The rest is
		// walked backward from the end.
		Logger log = LogManager.getLogger(RefsetExtensionIndex.class);
		if(page<=0){
			log.error(LoggerUtility.ConsoleWithException,"Page {} is less than or equal to 0",page);
			return;
		}
		HashMap<Integer,Integer> idsMap = null; // page and startIndex
		int startIndex = -1;
		int nearestPage = -1;
		int limit = -1;
		boolean isForward = false;
		long extensionCount = 0;
		extensionCount = getExtensionCountFromIndex(extensionId);
		// Example: 250 concepts give remainder 50 and totalPages 3. Page 1 is at or below 3/2 and
		// walks forward; pages 2 and 3 walk backward.
		if(extensionCount == 0) return;
		// remainder exist only at last page
		int remainderCount = ((int)extensionCount) % RESPONSE_SIZE_FOR_EXTENSION;
		// total pages included remainder too
		int totalPages = ((int)extensionCount) / RESPONSE_SIZE_FOR_EXTENSION;
		if (remainderCount > 0) totalPages += 1;
		if(page > totalPages){
			log.error(LoggerUtility.ConsoleWithException,"Page {} is greater than the total pages in extension",page);
			return;
		}
		if(page <= totalPages/2){
			isForward = true;
		}
		// The cached map takes page numbers to the hit index where that page starts. The backward
		// half stores the index to walk down from. Entries stay valid only while the search
		// returns hits in the same order.
		if(extensionIdMap.containsKey(extensionId)){
			idsMap = extensionIdMap.get(extensionId);
		}else{
			idsMap = new HashMap<Integer,Integer>();
			idsMap.put(1, 0);
			// The last page is walked backward, so it starts at the final hit.
			idsMap.put(totalPages, result.length-1);
		}
		// if map already containing the page details
		boolean isPageExistInMap = false;
		if(idsMap.containsKey(page)){
			isPageExistInMap = true;
		}
		int[] strapValues = getRequiredValuesForProcessing(idsMap,page,totalPages,remainderCount,isForward);
		startIndex = strapValues[0];
		nearestPage = strapValues[1];
		limit = strapValues[2];
		int startIndex1= startIndex;


		boolean isDifferent = true;
		int differedSetSize = -1;
		boolean isLastPage = false;
		if(nearestPage == totalPages) isLastPage = true;
		// When the page was not mapped, concepts for the intermediate pages are gathered first.
		// The set is cleared once exactly 100 of the limit remain, so only the wanted page is
		// returned.
		int i = startIndex;
		if(isForward){
			while(i<result.length && dizSet.size()<limit){
				// isDifferent stops the same page boundary from being recorded twice. The set size
				// can stay at a multiple of 100 while skipped or filtered documents are read.
				if(dizSet.size()!=differedSetSize)
					isDifferent = true;
				Document doc = indexSearcher.doc(result[i].doc);
				String isDistinctDoc = doc.get("Distinct");
				boolean isLimitNearing = (limit-dizSet.size() == RESPONSE_SIZE_FOR_EXTENSION);
				boolean isSetLimitReached = (dizSet.size() >= RESPONSE_SIZE_FOR_EXTENSION
						&& (dizSet.size() % RESPONSE_SIZE_FOR_EXTENSION)==0
						&& isDifferent);
				// if idsMap not containing the given page
				if(!isPageExistInMap){
					// add index and page to the idsMap
					if(isLimitNearing){
						idsMap.put(page, i);
						limit = RESPONSE_SIZE_FOR_EXTENSION;
						dizSet.clear();
						isPageExistInMap= true;
					}else if(isSetLimitReached){
						isDifferent = false;
						differedSetSize = dizSet.size();
						idsMap.put(++nearestPage, i);
					}
				}
				if(isDistinctDoc==null)
					addTopDescriptionForExtension(dizSet,factory,doc);

				i++;
			}
			// Records where the next page starts, unless that page lies in the backward half.
			if(page != (totalPages/2))
				idsMap.put(page+1, i);
		}else{
			while(i>=0 && dizSet.size()<limit){
				if(dizSet.size()!=differedSetSize)
					isDifferent = true;
				Document doc = indexSearcher.doc(result[i].doc);
				String isDistinctDoc = doc.get("Distinct");
				boolean isLimitNearing = (limit-dizSet.size() == RESPONSE_SIZE_FOR_EXTENSION);
				boolean isSetLimitReached = (dizSet.size() >= RESPONSE_SIZE_FOR_EXTENSION
						&& (dizSet.size() % RESPONSE_SIZE_FOR_EXTENSION)==0
						&& isDifferent);
				// Near the last page, boundaries fall at the remainder and then every 100 after
				// it. Example: remainder 50 gives boundaries at 50, 150, 250.
				boolean isExtensionCountExceedLimit = ((remainderCount != 0)
						&& (nearestPage == totalPages)
						&& (dizSet.size() == remainderCount));
				boolean isRemainderAdded = (dizSet.size() >= RESPONSE_SIZE_FOR_EXTENSION
						&& ((dizSet.size() - remainderCount) % RESPONSE_SIZE_FOR_EXTENSION)==0
						&& isDifferent);
				// if idsMap not containing the given page
				if(!isPageExistInMap){
					// add index and page to the idsMap
					if(isLimitNearing){
						idsMap.put(page, i);
						limit = RESPONSE_SIZE_FOR_EXTENSION;
						dizSet.clear();
						isPageExistInMap= true;
					}else if(isLastPage ? (isExtensionCountExceedLimit || isRemainderAdded) : isSetLimitReached){
						isDifferent = false;
						differedSetSize = dizSet.size();
						idsMap.put(--nearestPage, i);
					}
				}
				if(isDistinctDoc==null)
					addTopDescriptionForExtension(dizSet,factory,doc);
				i--;
			}
			// Records where the previous page starts, unless that page lies in the forward half.
			if((page-1) != (totalPages/2))
				idsMap.put(page-1, i);
		}
		// Stored even when nothing new was found, so later calls reuse every boundary seen so far.
		extensionIdMap.put(extensionId, idsMap);
	}

	/**
	 * Adds the top description.
	 *
	 * @param dizSet the diz set
	 * @param factory the factory
	 * @param doc the doc
	 */
	private void addTopDescription(Set<Concept> dizSet, ComponentFactory factory, Document doc) {	
		Logger log = LogManager.getLogger(RefsetExtensionIndex.class);
		// A new formatter is made on each call because SimpleDateFormat instances are not safe to
		// share between threads. The English locale keeps day and month names independent of the
		// default locale.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		// Only active refset members are added. The extra space after an opening parenthesis in
		// the term is removed.
		if(doc.get("der2_refset.active").equalsIgnoreCase("1")){ 
			Concept concept= (Concept)factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));  
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState"))); 
			concept.setModuleId(doc.get("der2_refset.moduleId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concept.setPreferredName(doc.get("term").replace("( ", "("));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));

			try {


				concept.setTime(sDateFormat.parse(doc.get("sct2_description.effectiveTime")));
			} catch (java.text.ParseException e) {
				// An unparseable effective time still yields the concept, with a null time.
				concept.setTime(null);
				log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			dizSet.add(concept);	
		}
	}

	/**
	 * Adds the top description.
	 *
	 * @param refsetId the refset id
	 * @param dizSet the diz set
	 * @param factory the factory
	 * @param doc the doc
	 */
	private void addTopDescription(String refsetId, Set<Concept> dizSet, ComponentFactory factory, Document doc) {	
		Logger log = LogManager.getLogger(RefsetExtensionIndex.class);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

		// A language refset keeps only active synonyms whose language code matches that refset.
		if(doc.get("sct2_description.languageCode").equalsIgnoreCase(EnumLangRefset.getEnum(refsetId).getId()) 
				&& refsetId.contains("1000189")
				&& doc.get("typeId").equalsIgnoreCase(EnumDescType.SYNONYM.getValue())
				&& doc.get("active").equalsIgnoreCase("1") )
		{
			Concept concept= (Concept)factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));  
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState"))); 
			concept.setModuleId(doc.get("der2_refset.moduleId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			concept.setPreferredName(doc.get("term").replace("( ", "("));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(doc.get("definitionStatus")));
			try {

				concept.setTime(sDateFormat.parse(doc.get("sct2_description.effectiveTime")));
			} catch (java.text.ParseException e) {
				concept.setTime(null);
				log.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			dizSet.add(concept);

		}
	}

	/**@param dizSet
	 * @param factory
	 * @param doc
	 */
	private void addTopDescriptionForExtension(Set<Concept> dizSet, ComponentFactory factory, Document doc) {

		// One entry per concept: only its active fully specified name in the US language refset.
		// The module id comes from the description.
		if(doc.get("active").equalsIgnoreCase("1")
				&& doc.get("der2_refset_lang.refsetId").equalsIgnoreCase(EnumLangRefset.US.getId())
				&& doc.get("typeId").equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())) { 
			Concept concept= (Concept)factory.getComponent(EnumComponent.CONCEPT, null);
			concept.setId(doc.get("conceptId"));  
			concept.setActiveStatus(Byte.parseByte(doc.get("conceptState"))); 
			concept.setModuleId(doc.get("descriptionModId"));
			concept.setFullySpecifiedName(doc.get("conceptFsn"));
			dizSet.add(concept);
		}

	}

}
