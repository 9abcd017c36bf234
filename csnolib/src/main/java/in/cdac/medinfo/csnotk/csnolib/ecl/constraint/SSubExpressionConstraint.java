/*
 * Turns one ECL sub-expression into a set of Concept objects. addQuery first rejects member fields
 * and history supplements, then doAddQuery picks one of three paths: a wildcard asks the index for
 * concepts with active and conceptState both 1, a concept id goes through addConstraint, and a
 * nested expression delegates to its own addQuery. In addConstraint the hierarchy operator chooses
 * the lookup. Results are copied into fresh components by getRefinedSet, and the "or self"
 * operators then add the focus concept fetched through addSingleConceptInSet. getConceptIds
 * gathers the referenced ids without running any lookup.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.ecl.util.throwEclFeatureNotSupportedException;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.ExploreIndex;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.service.ExploreService;
import in.cdac.medinfo.csnotk.csnolib.service.LookupService;
import in.cdac.medinfo.csnotk.csnolib.service.RefsetExtensionService;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.filter.ConceptFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.DescriptionFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.MemberFilterConstraint;
import org.snomed.langauges.ecl.domain.refinement.Operator;

public class SSubExpressionConstraint extends SubExpressionConstraint implements SConstraint{

    /**
     * Each instance creates its own helpers: exploreAgent serves the wildcard query and the
     * single-concept lookup, and the other three serve the hierarchy and refset branches of
     * addConstraint.
     */
    private ExploreIndex exploreAgent = new ExploreIndex();
    private LookupService lookupService = new LookupService();
    private ExploreService exploreService = new ExploreService();
    private RefsetExtensionService refsetService = new RefsetExtensionService();

    /**
     * The operator goes to the superclass and is read back in addConstraint, where a null operator
     * means the bare concept alone.
     */
    public SSubExpressionConstraint(Operator operator) {
        super(operator);
    }

    @Override
    public Set<Concept> addQuery()
    {
        // These checks run before any lookup, so an expression using member fields or a history
        // supplement fails with the unsupported-feature exception and never touches the index.
        if(getMemberFieldsToReturn() != null
                || isReturnAllMemberFields())
            throw new throwEclFeatureNotSupportedException("Member fields");
        if(getHistorySupplement() != null)
            throw new throwEclFeatureNotSupportedException("History Supplement");

        return doAddQuery();
    }

    /**
     * The branches are tried in order, so a wildcard wins over a concept id, which wins over a
     * nested expression; if none is set, the result is an empty set.
     */
    private Set<Concept> doAddQuery()
    {
        final Logger logger = LogManager.getLogger(SSubExpressionConstraint.class);

        if (wildcard) {
            try {
                BooleanQuery.Builder queryAttribute = new BooleanQuery.Builder();
                // Both clauses are MUST, so a document must have active 1 and conceptState 1 to be
                // returned.
                queryAttribute.add(new TermQuery(new Term("active", "1")), BooleanClause.Occur.MUST);
                queryAttribute.add(new TermQuery(new Term("conceptState", "1")), BooleanClause.Occur.MUST);
                return exploreAgent.getAllConceptsForWildcard(queryAttribute);
            } catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
                // After logging, the error is rethrown so the query fails.
                logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
                throw new IllegalStateException(e);
            }
        } else if (conceptId != null) {
            return addConstraint(conceptId);
        } else if (nestedExpressionConstraint != null) {
            // The nested constraint must implement SConstraint, or this cast throws
            // ClassCastException.
            return ((SConstraint)nestedExpressionConstraint).addQuery();
        }

        return Collections.emptySet();
    }

    /**
     * Parent and child operators call lookupService.getRelations for IS_A relations, with the
     * focus concept on the SOURCE side for parents and the DESTINATION side for children. Ancestor
     * and descendant operators call exploreService instead.
     */
    private Set<Concept> addConstraint(String conceptId)
    {
        Set<Concept> conceptsSet = null;

        // With no operator the result holds just the concept itself, or is empty if that concept
        // cannot be fetched.
        if (operator == null) {
            conceptsSet = new HashSet<Concept>();
            addSingleConceptInSet(conceptId, conceptsSet);
        } else {
            switch (operator) {
                case parentof:

                    /*
                     * Exploration up along the hierarchy: sourceconceptId = conceptId
                     */

                    conceptsSet = getRefinedSet(lookupService.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE));

                    break;
                case parentorselfof:

                    /*
                     * Exploration up along the hierarchy: sourceconceptId = conceptId
                     */

                    conceptsSet = getRefinedSet(lookupService.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE));

                    /*
                     * Add also self
                     */

                    addSingleConceptInSet(conceptId, conceptsSet);

                    break;
                case descendantof:
                    conceptsSet = getRefinedSet(exploreService.getAllDescendantConcepts(conceptId));
                    break;
                case descendantorselfof:
                    conceptsSet = getRefinedSet(exploreService.getAllDescendantConcepts(conceptId));
                    /*
                     * Add the constraint concept itself to the set
                     */
                    addSingleConceptInSet(conceptId, conceptsSet);
                    break;
                case childof:

                    /*
                     * Exploration down along the hierarchy: destinationconceptId = conceptId
                     */

                    conceptsSet = getRefinedSet(lookupService.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.DESTINATION));

                    break;
                case childorselfof:

                    /*
                     * Exploration down along the hierarchy: destinationconceptId = conceptId
                     */

                    conceptsSet = getRefinedSet(lookupService.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.DESTINATION));

                    /*
                     * Add also self
                     */

                    addSingleConceptInSet(conceptId, conceptsSet);

                    break;
                case ancestorof:
                    conceptsSet = getRefinedSet(exploreService.getAllAncestorConcepts(conceptId));
                    break;
                case ancestororselfof:
                    conceptsSet = getRefinedSet(exploreService.getAllAncestorConcepts(conceptId));
                    /*
                     * Add the constraint concept itself to the set
                     */
                    addSingleConceptInSet(conceptId, conceptsSet);
                    break;

                // Refset members come straight from refsetService and, unlike the hierarchy
                // results, do not pass through getRefinedSet.
                case memberOf:
                    conceptsSet = refsetService.getRefsetMember(conceptId);
                    break;

                default:
                    break;
            }

        }

        return conceptsSet;
    }

    /**
     * The caller's set is changed in place, so it must be non-null and mutable. A parse or I/O
     * failure is logged and swallowed, and a null lookup result is skipped, so in both cases the
     * set stays as it was.
     */
    private void addSingleConceptInSet(String conceptId, Set<Concept> conceptsSet)
    {
        final Logger logger = LogManager.getLogger(SSubExpressionConstraint.class);

        Concept singleConcept = null;
        try {
            singleConcept = exploreAgent.getConceptDetails(conceptId);
        } catch (ParseException | org.apache.lucene.queryparser.classic.ParseException | IOException e) {
            logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
        }
        if(singleConcept != null) {
            conceptsSet.add(singleConcept);
        }
    }

    /**
     * Each input concept becomes a new factory-made Concept that gets only id, both names, time,
     * active status, definition status and module. An empty input gives an empty set, and the
     * input set must not be null.
     */
    private Set<Concept> getRefinedSet(Set<Concept> conceptSet)
    {
        Set<Concept> refinedSet = new HashSet<Concept>();
        ComponentFactory componentFactory = ComponentFactory.getInstance();

        for(Concept concept: conceptSet) {
            Concept conceptComponent = (Concept) componentFactory.getComponent(EnumComponent.CONCEPT, null);
            conceptComponent.setId(concept.getId());
            conceptComponent.setFullySpecifiedName(concept.getFullySpecifiedName());
            conceptComponent.setPreferredName(concept.getPreferredName());
            conceptComponent.setTime(concept.getTime());
            conceptComponent.setActiveStatus(concept.getActiveStatus());
            // The raw definition status is turned into the EnumDefStatus form through getEnum
            // before it is set.
            conceptComponent.setDefinitionStatusId(EnumDefStatus.getEnum(concept.getDefinitionStatusId()));
            conceptComponent.setModuleId(concept.getModuleId());

            refinedSet.add(conceptComponent);
        }

        return refinedSet;
    }


    /**
     * All three filter hooks throw at once, so any expression with a concept, description or
     * member filter fails when the filter is attached.
     */
    public void addConceptFilterConstraint(ConceptFilterConstraint conceptFilterConstraint) {
        throw new throwEclFeatureNotSupportedException("Concept filter");
    }

    public void addDescriptionFilterConstraint(DescriptionFilterConstraint descriptionFilterConstraint) {
        throw new throwEclFeatureNotSupportedException("Description filter");
    }

    public void addMemberFilterConstraint(MemberFilterConstraint memberFilterConstraint) {
        throw new throwEclFeatureNotSupportedException("Member filter");
    }

    /**
     * No index work is done here. A wildcard with no concept id and no nested expression gives an
     * empty set, while nested expressions are walked recursively.
     */
    @Override
    public Set<String> getConceptIds()
    {
        Set<String> conceptIds = Sets.newHashSet();

        if (conceptId != null) {
            conceptIds.add(conceptId);
        }
        if (nestedExpressionConstraint != null) {
            conceptIds.addAll(((SConstraint)nestedExpressionConstraint).getConceptIds());
        }

        return conceptIds;
    }
}
