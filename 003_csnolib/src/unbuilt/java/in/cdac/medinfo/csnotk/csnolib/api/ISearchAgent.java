/*
 * Declares a serializable search contract whose queries come either as free text or as a map from
 * a field name to its accepted values, and whose answers are descriptions, concepts, relationships
 * or semantic tag strings.
 */
package in.cdac.medinfo.csnotk.csnolib.api;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public interface ISearchAgent extends Serializable {
   
   /**
    * Each map key names a field and its list holds the values accepted for that field.
    */
   Set<CompositeDescription> search(HashMap<String, List<String>> query);
   /**
    * Declares both java.text.ParseException and the Lucene classic ParseException, which are
    * unrelated types, so callers must catch each one separately.
    */
   public Concept search(String text)throws ParseException, IOException, org.apache.lucene.queryparser.classic.ParseException;
   public List<Relationship> getRelationships(String text, EnumRelationshipType typeId, EnumDirection direction);
   public Set<Concept> searchTC(String text)throws ParseException;
   public List<Relationship> getConcepts(HashMap<String, List<String>> query)throws IOException, ParseException, org.apache.lucene.queryparser.classic.ParseException;
   public Set<String> getSemanticTags()throws IOException, org.apache.lucene.queryparser.classic.ParseException;
   
}
