// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

import java.util.List;

/**
 * A refinement. The parser lets the attribute set of its one sub-refinement take every AND/OR,
 * so the two lists here stay unset.
 */
public class EclRefinement {
	protected SubRefinement subRefinement;
	protected List<SubRefinement> conjunctionSubRefinements;
	protected List<SubRefinement> disjunctionSubRefinements;

	public SubRefinement getSubRefinement() {
		return subRefinement;
	}

	public void setSubRefinement(SubRefinement subRefinement) {
		this.subRefinement = subRefinement;
	}

	public List<SubRefinement> getConjunctionSubRefinements() {
		return conjunctionSubRefinements;
	}

	public List<SubRefinement> getDisjunctionSubRefinements() {
		return disjunctionSubRefinements;
	}
}
