package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.ecl.util.throwEclFeatureNotSupportedException;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.ExploreIndex;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.BytesRef;
import org.snomed.langauges.ecl.domain.refinement.EclAttribute;

/**
 * Turns one ECL attribute refinement into a Lucene query on the typeconceptId,
 * destinationconceptId and active fields, and returns the concepts that match.
 */
public class SEclAttribute extends EclAttribute implements SConstraint {
    private ExploreIndex exploreAgent = new ExploreIndex();

    public SEclAttribute() {

    }

    /**
     * Simple attributes.
     * eg: &lt; 64572001 |Disease| :
     * 116676008 |Associated morphology| = 26216005 |Anomaly|
     */
    @Override
    public Set<Concept> addQuery()
    {
        final Logger logger = LogManager.getLogger(SEclAttribute.class);
        // Only the default cardinality is accepted: a minimum of 1 and no maximum. Anything else
        // throws before any lookup runs.
        if (!getCardinalityMin().equals(1)
                || getCardinalityMax() != null) {
            throw new throwEclFeatureNotSupportedException("Attribute cardinality");
        }
        if (reverse) {
            throw new throwEclFeatureNotSupportedException("Reverse flag");
        }

        // The cast assumes the parser built SSubExpressionConstraint instances; any other type
        // throws ClassCastException.
        final SSubExpressionConstraint attributeName = (SSubExpressionConstraint) getAttributeName();
        // Null here means wildcard, so no typeconceptId clause is added and any attribute type
        // matches.
        Set<Concept> attributeOfConceptList = null;

        /*
         * If the attribute should be a wildcard, it is not necessary to compute the list,
         * as the rule is the same for all field values
         */

        if(!attributeName.isWildcard()) {
            attributeOfConceptList = attributeName.addQuery();
        }

        if (getExpressionComparisonOperator() == null) {
            throw new IllegalArgumentException("ECL comparison operators other than the expression comparison operator are 'not' supported by this implementation.");
        }

        // Every other expression operator turns the value clause into MUST_NOT.
        final boolean equalsOperator = getExpressionComparisonOperator().equals("=");

        final SSubExpressionConstraint value = (SSubExpressionConstraint) getValue();
        Set<Concept> valueList = null;

        /*
         * If the value should be a wildcard, it is not necessary to compute it,
         * as the rule is the same for all field values
         */
        if(!value.isWildcard()) {
            valueList = value.addQuery();
        }

        try {

            BooleanQuery.Builder queryAttribute = new BooleanQuery.Builder();

            // An empty list adds a clause that matches nothing, so an attribute name that
            // resolves to no concepts gives no match.
            if(attributeOfConceptList != null) {
                queryAttribute.add(SEclAttribute.termsQueryFromConcepts("typeconceptId", attributeOfConceptList), BooleanClause.Occur.MUST);
            }

            if(valueList != null) {
                queryAttribute.add(SEclAttribute.termsQueryFromConcepts("destinationconceptId", valueList), equalsOperator ? BooleanClause.Occur.MUST : BooleanClause.Occur.MUST_NOT);
            }
            // This clause is always added. A Lucene BooleanQuery made only of MUST_NOT clauses
            // matches nothing, so this keeps "!=" queries working.
            queryAttribute.add(new TermQuery(new Term("active", "1")), BooleanClause.Occur.MUST);

            return exploreAgent.getConceptsFromQuery(queryAttribute);

        } catch (ParseException | IOException e) {
            logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
        }

        // Reached only after a logged parse or IO failure. The caller gets an empty set, not an
        // exception.
        return Collections.emptySet();

    }

    /**
     * Adds one term per concept id. For example, ids 1 and 2 on field f match documents where f is
     * 1 or 2.
     */
    public static TermInSetQuery termsQueryFromConcepts(String field, Set<Concept> conceptList)
    {
        List<BytesRef> termList = conceptList.stream().map(c -> new BytesRef(c.getId())).collect(Collectors.toList());
        return new TermInSetQuery(field, termList);
    }

    /**
     * True when the value is a number, string or boolean literal rather than a sub-expression.
     */
    public boolean isConcreteValueQuery() {
        return getNumericComparisonOperator() != null
                || getStringComparisonOperator() != null
                || getBooleanComparisonOperator() != null;
    }

    /**
     * Value ids are skipped for concrete values, because the value is then not a
     * SSubExpressionConstraint and the cast would fail.
     */
    @Override
    public Set<String> getConceptIds()
    {
        Set<String> conceptIds = Sets.newHashSet();

        /*
         * Extract concepts of the left side (attribute name)
         */
        conceptIds.addAll(((SSubExpressionConstraint) attributeName).getConceptIds());

        /*
         * Extract concepts of the right side (value)
         */

        if(!isConcreteValueQuery())
            conceptIds.addAll(((SSubExpressionConstraint) value).getConceptIds());

        return conceptIds;

    }




}
