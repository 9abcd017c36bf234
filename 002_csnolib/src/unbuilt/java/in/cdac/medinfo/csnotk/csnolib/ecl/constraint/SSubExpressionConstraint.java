/*
 * Evaluates one ECL sub-expression into a set of Concept objects. addQuery first rejects
 * member-field and history-supplement requests, then doAddQuery chooses between a wildcard Lucene
 * query, a concept id resolved with the hierarchy operator, or the nested constraint's own
 * addQuery. For a concept id, addConstraint gets related concepts from the SNOMED agent and copies
 * them through getRefinedSet; the "or self" operators also add the focus concept looked up by the
 * search agent. Filter constraints are refused with throwEclFeatureNotSupportedException, and
 * getConceptIds walks the same id-or-nested structure to collect referenced ids.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.agents.LuceneSearchAgent;
import in.cdac.medinfo.csnotk.csnolib.agents.SNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.ecl.util.throwEclFeatureNotSupportedException;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.filter.ConceptFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.DescriptionFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.MemberFilterConstraint;
import org.snomed.langauges.ecl.domain.refinement.Operator;

public class SSubExpressionConstraint extends SubExpressionConstraint implements SConstraint {


	/**
	 * Each instance builds its own agents: the wildcard query and single-concept lookups go to the
	 * search agent, while hierarchy and refset lookups go to the SNOMED agent.
	 */
	private LuceneSearchAgent searchAgent = new LuceneSearchAgent();
	private SNOMEDAgent snomedAgent = new SNOMEDAgent();

	public SSubExpressionConstraint(Operator operator) {
		super(operator);
	}
	
	@Override
	public Set<Concept> addQuery() {
		Set<Concept> conceptsSet;
		
		// Unsupported features are checked before any lookup, so a request for member fields or a
		// history supplement fails with an unchecked exception instead of returning a partial
		// result.
		if(getMemberFieldsToReturn() != null || isReturnAllMemberFields()) {
			throw new throwEclFeatureNotSupportedException("Member fields");
		}else if (getHistorySupplement() != null) {
			throw new throwEclFeatureNotSupportedException("History Supplement");
		}else {
			conceptsSet = doAddQuery();
		}			
		
		return conceptsSet;
	}
	
   /**
    * Builds the set of concepts for this sub-expression:
    * <p>
    * -- wildcard i.e * , returns all active concepts
    * -- a concept id, resolved together with the operator (see {@link #addConstraint(String)})
    * -- a nested expression constraint, evaluated on its own
    * 
    * @return set of concept objects, empty if nothing applies
    */
   private Set<Concept> doAddQuery() {
      Logger logger = LogManager.getLogger(SSubExpressionConstraint.class);

      Set<Concept> conceptsSet;
      // The three sources are tried in the order wildcard, concept id, nested constraint; if none
      // is set, the result is an empty immutable set.
      if(wildcard) {
         try 
         {
            //To retrieve all active concepts.
            BooleanQuery.Builder query = new BooleanQuery.Builder();

            Query query1 = new TermQuery(new Term("active", "1"));
            Query query2 = new TermQuery(new Term("conceptState", "1"));

            // Both clauses are MUST, so a document matches only if active and conceptState are
            // both 1.
            query.add(query1, BooleanClause.Occur.MUST);
            query.add(query2, BooleanClause.Occur.MUST);
            conceptsSet = searchAgent.getAllConceptsForWildcard(query);

         } catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
            // A failed search is logged and yields an empty set, so the wildcard branch never lets
            // these checked exceptions out of addQuery.
            logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
            conceptsSet = Collections.emptySet();
         }

      }
      else if (conceptId != null)
      {
         conceptsSet = addConstraint(conceptId);
      } else if (nestedExpressionConstraint != null) {
         // The nested constraint must itself implement SConstraint for this cast. Its set is
         // returned as is, without getRefinedSet, and this sub-expression's operator is not
         // applied to it.
         return ((SConstraint) nestedExpressionConstraint).addQuery();
      } else {
         conceptsSet = Collections.emptySet();
      }
      return conceptsSet;
   }

   private Set<Concept> addConstraint(String conceptId) 
   {
      Set<Concept> conceptSet = null;
      Set<Concept> resultSet = null;

      // Without an operator, the result holds just the focus concept, or is empty if the search
      // agent finds nothing for the id.
      if (operator == null) 
      {
         //Code is used for the Only Conceptid Search
         conceptSet = new HashSet<>();
         addSingleConceptInSet(conceptId, conceptSet);
      } else 
      {
         // Each case fetches related concepts and copies them through getRefinedSet; the "or self"
         // cases then add the focus concept on top. Operators not listed here fall to default and
         // leave the result null.
         switch (operator)
         {
         case descendantof :
            //Code is used for finding all Descendants(child + Descendants).
            conceptSet = snomedAgent.getAllDescendantConcepts(conceptId);
            conceptSet = getRefinedSet(conceptSet);
            break;

         case descendantorselfof: {
            //Code is used for finding all Descendants(child + Descendants) and the given concept.
            conceptSet = snomedAgent.getAllDescendantConcepts(conceptId);
            conceptSet = getRefinedSet(conceptSet);	
            addSingleConceptInSet(conceptId, conceptSet);
            break;
         }

         case childof : 
         {
            // childof and parentof ask for direct IS_A relations only and differ in direction:
            // DESTINATION here, SOURCE for parentof. The descendant and ancestor cases use the
            // agent's transitive lookups instead.
            conceptSet = snomedAgent.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.DESTINATION) ;
            conceptSet = getRefinedSet(conceptSet);
            break;
         }

         case childorselfof: 
         {
            conceptSet = snomedAgent.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.DESTINATION) ;
            conceptSet = getRefinedSet(conceptSet);
            addSingleConceptInSet(conceptId, conceptSet);
            break;
         }

         case ancestorof: {
            //Code is used for finding  all Ancestor concepts.
            conceptSet = snomedAgent.getAllAncestorConcepts(conceptId);
            conceptSet = getRefinedSet(conceptSet);
            break;
         }

         case ancestororselfof: 
         {
            //Code is used for finding all Ancestor concepts and the given concept.
            conceptSet = snomedAgent.getAllAncestorConcepts(conceptId);
            conceptSet = getRefinedSet(conceptSet);	
            addSingleConceptInSet(conceptId, conceptSet);
            break;
         }

         case parentof: {
            conceptSet = snomedAgent.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(),EnumDirection.SOURCE);
            conceptSet = getRefinedSet(conceptSet);
            break;
         }

         case parentorselfof: {
            conceptSet = snomedAgent.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(),EnumDirection.SOURCE);
            conceptSet = getRefinedSet(conceptSet);
            addSingleConceptInSet(conceptId, conceptSet);
            break;
         }

         case memberOf: {
            // Returns the concepts the SNOMED agent reports as refset members for conceptId, again
            // copied through getRefinedSet.
            conceptSet = snomedAgent.getRefsetMember(conceptId);
            conceptSet = getRefinedSet(conceptSet);
            break;
         }
         default:
            break;
         }

      }

      resultSet = conceptSet;

      return resultSet;
   }

   /** 
    * Add single concept in given set i.e. set of concept objects
    * 
    * @param conceptId A SNOMED CT concept ID
    * @param conceptSet set of concept objects 
    */
   private void addSingleConceptInSet(String conceptId, Set<Concept> conceptSet)
   {
      Logger logger = LogManager.getLogger(SSubExpressionConstraint.class);
      Concept conceptDetails = null;
      // A lookup error is logged and swallowed; the set is then left unchanged, just as it is when
      // no concept is found.
      try {
         conceptDetails = searchAgent.getConceptDetails(conceptId);
      } catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
         logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
      }

      if(null != conceptDetails) {
         conceptSet.add(conceptDetails);
      }	
   }
   
   /**
    * Copies the concepts of the given set into new concept objects with required fields only
    * and returns the new set of concepts.
    * 
    * @param conceptSet given concept-set
    * @return set of filter Concepts
    */
   private Set<Concept> getRefinedSet(Set<Concept> conceptSet)
   {
      Set<Concept> ChildSet = new HashSet<>();
      ComponentFactory compFactory = ComponentFactory.getInstance();
      // Every source concept must have a definition status, since getDefinitionStatusId reads it
      // and EnumDefStatus.getEnum turns the string back into the enum. The copies carry id, names,
      // time, status and module but no descriptions or semantic tag. Because Concept equality is
      // by id, source entries with the same id collapse to one copy.
      Iterator<Concept> iterator = conceptSet.iterator();
      while(iterator.hasNext()) {
         Concept setConcepts = iterator.next();
         // A null id makes the factory return an empty Concept rather than loading one from the
         // database.
         Concept concepts = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, null);
         concepts.setId(setConcepts.getId());
         concepts.setFullySpecifiedName(setConcepts.getFullySpecifiedName());
         concepts.setPreferredName(setConcepts.getPreferredName());
         concepts.setTime(setConcepts.getTime());
         concepts.setActiveStatus(setConcepts.getActiveStatus());
         concepts.setDefinitionStatusId(EnumDefStatus.getEnum(setConcepts.getDefinitionStatusId()));
         concepts.setModuleId(setConcepts.getModuleId());
         ChildSet.add(concepts);
      }
      return ChildSet;
   }

	/**
	 * Every filter kind is refused unconditionally, so attaching any filter to a sub-expression
	 * aborts with an unchecked exception.
	 */
	public void addConceptFilterConstraint(ConceptFilterConstraint constraint) {
		throw new throwEclFeatureNotSupportedException("Concept filter");

	}

	public void addDescriptionFilterConstraint(DescriptionFilterConstraint constraint) {
		throw new throwEclFeatureNotSupportedException("Description filter");

	}

	public void addMemberFilterConstraint(MemberFilterConstraint constraint) {
		throw new throwEclFeatureNotSupportedException("Member filter");

	}

	@Override
	public Set<String> getConceptIds() {
		// Collects this level's concept id and, recursively, those of the nested constraint; with
		// neither set, the result is an empty mutable set.
		Set<String> result = Sets.newHashSet();
		if (conceptId != null) {
			result.add(conceptId);
		}
		if (nestedExpressionConstraint != null) {
			result.addAll(((SConstraint) nestedExpressionConstraint).getConceptIds());
		}
		return result;
	}	
}
