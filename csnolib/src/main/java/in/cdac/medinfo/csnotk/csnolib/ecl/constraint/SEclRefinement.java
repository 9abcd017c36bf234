/*
 * Evaluates an ECL refinement by evaluating its first sub-refinement and then folding in the
 * members of one list. With a disjunction list each member is combined by union; otherwise each
 * conjunction member is combined by intersection. The results are Guava views over the
 * sub-refinements' sets. getConceptIds merges ids from the first sub-refinement and from both
 * lists.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.snomed.langauges.ecl.domain.refinement.EclRefinement;
import org.snomed.langauges.ecl.domain.refinement.SubRefinement;

public class SEclRefinement extends EclRefinement implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		Set<Concept> addQuery = null;
		// When a disjunction list is present, addQuery ignores any conjunction list.
		if (getDisjunctionSubRefinements() != null) {
			 addQuery = ((SConstraint) getSubRefinement()).addQuery();
			for (SubRefinement eclRefinement : getDisjunctionSubRefinements()) 
				addQuery = Sets.union(addQuery, ((SConstraint) eclRefinement).addQuery());
		} else {
			addQuery = ((SConstraint) getSubRefinement()).addQuery();
			if (getConjunctionSubRefinements() != null) {
				for (SubRefinement eclRefinement : getConjunctionSubRefinements()) 
					addQuery = Sets.intersection(addQuery, ((SConstraint) eclRefinement).addQuery());
			}
		}
		return addQuery;
	}

	/**
	 * Narrows the return type so callers get the SSubRefinement directly. This throws
	 * ClassCastException if the parser built another kind of SubRefinement.
	 */
	@Override
	public SSubRefinement getSubRefinement() {
		return (SSubRefinement) super.getSubRefinement();
	}

	@Override
	public Set<String> getConceptIds() {
		Set<String> conceptIds = Sets.newHashSet(((SSubRefinement)subRefinement).getConceptIds());
		if (this.conjunctionSubRefinements!=null && !this.conjunctionSubRefinements.isEmpty()) {
            conceptIds.addAll(this.getConceptIds(this.conjunctionSubRefinements));
        }

        if (this.disjunctionSubRefinements!=null && !this.disjunctionSubRefinements.isEmpty()) {
            conceptIds.addAll(this.getConceptIds(this.disjunctionSubRefinements));
        }

        return conceptIds;
	}

	/**
	 * Gathers the ids of all listed sub-refinements into one set without duplicates.
	 */
	private Set<String> getConceptIds(List<SubRefinement> subRefinements) {
        return subRefinements.stream().map(SSubRefinement.class::cast).map(SSubRefinement::getConceptIds).flatMap(Collection::stream).collect(Collectors.toSet());
	}

}
