package in.cdac.medinfo.csnotk.csnolib.service;

import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.RefsetExtensionIndex;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Collections;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thin layer over RefsetExtensionIndex that logs parse and I/O failures and turns them into empty
 * sets.
 */
public class RefsetExtensionService implements Serializable{

	private static final long serialVersionUID = 1L;
	private RefsetExtensionIndex refsetAgent = new RefsetExtensionIndex();
	
	
	/**
	 * Only the listed parse and I/O exceptions become an empty set; unchecked exceptions propagate
	 * to the caller.
	 */
	public Set<Refset> getAllRefset(){
		Logger logger = LogManager.getLogger(RefsetExtensionService.class);
		Set<Refset> refsets = null; 
		
		try {
			
			refsets = refsetAgent.getAllRefset();
		
		} catch (ParseException | IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		}
		
		return refsets;
	}
	
	/**
	 * @return List of Extensions with their refsetId
	 */
	public Set<Refset> getAllExtension(){
		Logger logger = LogManager.getLogger(RefsetExtensionService.class);
		Set<Refset> Extensions = null; 
		
		try {
			
			Extensions = refsetAgent.getAllExtension();
		
		} catch (ParseException | IOException| org.apache.lucene.queryparser.classic.ParseException e) {
			
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		}
		
		return Extensions;
	}
	
	/**
	 * @param refsetId
	 * 		An unique id in SNOMED ontology to specify a particular Refset to which the member list has to be fetched for.
	 * @return List of members under a specified Refset 
	 */
	public Set<Concept> getRefsetMember(String refsetId){
		
		Logger logger = LogManager.getLogger(RefsetExtensionService.class);
		Set<Concept>  concepts=null;
		try {
			
			concepts = refsetAgent.getRefsetMember(refsetId);
		
		} catch ( org.apache.lucene.queryparser.classic.ParseException | IOException | ParseException e) {
			
			// The log line carries both the formatted error and the raw exception message.
			logger.error(LoggerUtility.Exception, "{}{}",LoggerUtility.createErrorMessage(e),e.getMessage());
			return Collections.emptySet();
		}
		
		return concepts;
	}
	
	/**
	 * @param refsetConceptId
	 * 		An unique id in SNOMED ontology to specify a particular Refset to which the member list has to be fetched for.
	 * @param kind
	 *      the kind of extension membership to fetch
	 *      
	 * @return Set of members under the specified extension
	 */
	public Set<Concept> getExtensionMember(String refsetConceptId, int kind){
		Logger logger = LogManager.getLogger(RefsetExtensionService.class);
		Set<Concept>  concepts=null;
		try {
			
			// kind is passed to the index unchanged; this method does not check it.
			concepts = refsetAgent.getExtensionMember(refsetConceptId, kind);
		
		} catch (org.apache.lucene.queryparser.classic.ParseException | IOException | ParseException e) {
			
			
			logger.error(LoggerUtility.Exception, "{}{}",LoggerUtility.createErrorMessage(e),e.getMessage());
			return Collections.emptySet();
		}
		
		return concepts;
	}
	
}
