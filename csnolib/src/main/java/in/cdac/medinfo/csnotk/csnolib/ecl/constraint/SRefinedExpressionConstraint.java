package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;
import java.util.stream.Collectors;

import org.snomed.langauges.ecl.domain.expressionconstraint.RefinedExpressionConstraint;

/**
 * A refined expression, e.g. &lt;&lt; 404684003 |Clinical finding| : 363698007 |Finding site| =
 * &lt;&lt; 39057004 |Pulmonary valve structure|: the focus concepts that are also sources of
 * relationships meeting the refinement.
 */
public class SRefinedExpressionConstraint extends RefinedExpressionConstraint implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		// The refinement's concepts are built from relationship rows, so they are matched to the
		// focus concepts by id, not by equals.
		Set<String> refinedIds = ((SConstraint) getEclRefinement()).addQuery().stream().map(Concept::getId)
				.collect(Collectors.toSet());
		return ((SConstraint) getSubexpressionConstraint()).addQuery().stream()
				.filter(concept -> refinedIds.contains(concept.getId())).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getConceptIds() {
		Set<String> conceptIds = Sets.newHashSet(((SConstraint) getSubexpressionConstraint()).getConceptIds());
		conceptIds.addAll(((SConstraint) getEclRefinement()).getConceptIds());
		return conceptIds;
	}

}
