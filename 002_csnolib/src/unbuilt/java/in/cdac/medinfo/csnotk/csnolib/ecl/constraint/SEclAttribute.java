/*
 * Turns one ECL attribute refinement into a Lucene boolean query and asks LuceneSearchAgent for
 * the concepts that match. The query runs over documents with typeconceptId, destinationconceptId
 * and active fields. The attribute name and the value are sub-expression constraints, and each is
 * evaluated first through its own addQuery. Their concept sets become term-set clauses, and a
 * wildcard side adds no clause. getConceptIds collects the ids named by the name, and by the value
 * unless that value is concrete.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.agents.LuceneSearchAgent;
import in.cdac.medinfo.csnotk.csnolib.ecl.util.throwEclFeatureNotSupportedException;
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

public class SEclAttribute extends EclAttribute implements SConstraint {

	private LuceneSearchAgent searchAgent;

	public SEclAttribute() {
		this.searchAgent = new LuceneSearchAgent();
	}

	@Override
	public Set<Concept> addQuery() {
		final Logger logger = LogManager.getLogger(SEclAttribute.class);
		// Only the default cardinality [1..*] is supported
		if (cardinalityMin == 1 && cardinalityMax == null) {
			if (reverse)
				throw new throwEclFeatureNotSupportedException("Reverse flag");
			// The cast relies on the parser having built SSubExpressionConstraint nodes. A
			// wildcard name leaves typeConcepts null, so no type clause is added.
			SSubExpressionConstraint attributeName = (SSubExpressionConstraint) this.getAttributeName();
			Set<Concept> typeConcepts = null;
			if (!attributeName.isWildcard())
				typeConcepts = attributeName.addQuery();

			// include is true only for the exact text "=". Any other operator, such as "!=", turns
			// the destination clause into MUST_NOT.
			if (getExpressionComparisonOperator() == null)
				throw new IllegalArgumentException("ECL comparison operators other than the expression comparison operator are 'not' supported by this implementation.");
			boolean include = getExpressionComparisonOperator().equals("=");
			SSubExpressionConstraint value = (SSubExpressionConstraint) this.getValue();
			Set<Concept> destinationConcepts = null;
			if (!value.isWildcard())
				destinationConcepts = value.addQuery();

			try {
				BooleanQuery.Builder builder = new BooleanQuery.Builder();
				// An empty set still adds a clause, so an empty type result matches nothing.
				if (typeConcepts != null)
					builder.add(termsQueryFromConcepts("typeconceptId", typeConcepts), BooleanClause.Occur.MUST);

				if (destinationConcepts != null)
					builder.add(termsQueryFromConcepts("destinationconceptId", destinationConcepts),
							include ? BooleanClause.Occur.MUST : BooleanClause.Occur.MUST_NOT);

				// Inactive documents are always excluded. When both sides are wildcards this is
				// the only clause, so every active document matches.
				builder.add(new TermQuery(new Term("active", "1")), BooleanClause.Occur.MUST);
				return searchAgent.getConceptsFromQuery(builder);
			} catch (ParseException | IOException e) {
				logger.error(LoggerUtility.ConsoleWithException, LoggerUtility.createErrorMessage(e));
			}
			return Collections.emptySet();
		} else
			throw new throwEclFeatureNotSupportedException("Attribute cardinality");
	}

	/**
	 * Builds one term-set query on the given field from the concepts' ids. An empty concept set
	 * gives a query that matches nothing.
	 */
	public static TermInSetQuery termsQueryFromConcepts(String relationshipConceptid, Set<Concept> concepts) {
		List<BytesRef> collect = concepts.stream().map(concept -> new BytesRef(concept.getId()))
				.collect(Collectors.toList());
		return new TermInSetQuery(relationshipConceptid, collect);
	}

	/**
	 * A numeric, string or boolean operator marks the value as concrete rather than a
	 * sub-expression, so getConceptIds leaves that value out.
	 */
	public boolean isConcreteValueQuery() {
		return getNumericComparisonOperator() != null || getStringComparisonOperator() != null
				|| getBooleanComparisonOperator() != null;
	}

	@Override
	public Set<String> getConceptIds() {
		Set<String> conceptIds = Sets.newHashSet();
		conceptIds.addAll(((SSubExpressionConstraint) attributeName).getConceptIds());
		if (!isConcreteValueQuery())
			conceptIds.addAll(((SSubExpressionConstraint) value).getConceptIds());
		return conceptIds;
	}
}
