package in.cdac.medinfo.csnotk.csnolib.api;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Search operations over the indexed data. Many methods declare both java.text.ParseException and
 * the Lucene classic query parser ParseException. These are unrelated types, so callers must catch
 * each one or their common supertype Exception. search and getConcepts take a HashMap rather than
 * a Map, so other Map implementations must be copied into a HashMap first.
 * getIsARelationshipsWithCount and getRelationships declare no checked exceptions.
 */
public interface ISearchAgent extends Serializable {

	/**
	 * @param criteria
	 * @param exactMatch
	 * @return Set<CompositeDescription> concept
	 */
	public Set<CompositeDescription> search(HashMap<String, List<String>> criteria, boolean exactMatch);

	/**
	 * Search a word.
	 * 
	 * @param term
	 * @return Concept object
	 * @throws ParseException
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public Concept search(String term) throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException;

	/**
	 * @param term
	 * @param direction
	 * @param relationshipType
	 * @return List<Relationship> relationship
	 */
	public List<Relationship> getRelationships(String term, String relationshipType, EnumDirection direction);

	/**
	 * @param term
	 * @return search concept based on the term
	 * @throws ParseException
	 */
	public Set<Concept> searchTC(String term) throws ParseException;

	/**
	 * @param criteria
	 * @return search concepts based on map
	 * @throws ParseException
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public List<Relationship> getConcepts(HashMap<String, List<String>> criteria) throws IOException, ParseException,
			org.apache.lucene.queryparser.classic.ParseException;

	/**
	 * @return Set<String> semanticTag
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public Set<String> getSemanticTags() throws IOException, org.apache.lucene.queryparser.classic.ParseException;

	/**
	 * @return List<String> relationTypes
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public List<String> getRelationType() throws IOException, org.apache.lucene.queryparser.classic.ParseException;

	/**
	 * @param searchTerm
	 * @return SimpleMapRefsetResult containing information on simple map.
	 * @throws ParseException
	 * @throws IOException
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public SimpleMapRefsetResult searchSimpleMap(String searchTerm) throws ParseException, IOException,
			org.apache.lucene.queryparser.classic.ParseException;
	/**
	 * @param term
	 * @return Set<RelationshipTC> containing the relationship with count.
	 */
	public Set<RelationshipTC> getIsARelationshipsWithCount(String term);

	/**
	 * @return Set<Refset> containing refset.
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 * @throws ParseException
	 * @throws IOException
	 */
	public Set<Refset> getAllRefset() throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException;

	/**
	 * @throws org.apache.lucene.queryparser.classic.ParseException
	 */
	public List<Concept> getRefsetMember(String term) throws org.apache.lucene.queryparser.classic.ParseException, IOException,
			ParseException;

}
