/*
 * Declares the search-layer contract for concept, description, relationship, refset and simple-map
 * lookups, with some queries given as a map from field name to accepted values. Many methods
 * declare both java.text.ParseException and the Lucene query parser's ParseException. The Lucene
 * one is written fully qualified because the import already takes the simple name.
 */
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

public interface ISearchAgent extends Serializable{
	
	/**
	 * Each map key names a field and its list holds the values to match. searchForActiveOnly is
	 * passed separately from the map.
	 */
	public Set<CompositeDescription> search(HashMap<String, List<String>> hmap, boolean searchForActiveOnly);
	
	public Concept search(String code )throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException;

	/**
	 * type is a plain string here, while direction is an EnumDirection.
	 */
	public List<Relationship> getRelationships(String code, String type, EnumDirection direction);

	/**
	 * Declares only java.text.ParseException, unlike its neighbours, which also declare IO and
	 * Lucene parse errors.
	 */
	public Set<Concept> searchTC(String conceptCode)throws ParseException;

	public List<Relationship> getConcepts(HashMap<String, List<String>> fieldValues)throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException;

	public Set<String> getSemanticTags()throws IOException, org.apache.lucene.queryparser.classic.ParseException;
	
	public List<String> getRelationType()throws IOException, org.apache.lucene.queryparser.classic.ParseException;
	
	public SimpleMapRefsetResult searchSimpleMap(String code) throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException; 
	
	/**
	 * Declares no checked exceptions, so an implementation cannot throw IOException or either
	 * ParseException from it.
	 */
	public Set<RelationshipTC> getIsARelationshipsWithCount(String conceptId);
	
	public Set<Refset> getAllRefset() throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException ;
	
	public Set<Refset> getAllExtension() throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException ;
	
	public Set<Concept> getRefsetMember(String refsetId) throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException; 
	
	/**
	 * The int argument is named maxResults here.
	 */
	public Set<Concept> getExtensionMember(String refsetId, int maxResults) throws org.apache.lucene.queryparser.classic.ParseException, IOException, ParseException ;
}
