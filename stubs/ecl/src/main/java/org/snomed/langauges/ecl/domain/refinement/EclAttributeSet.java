// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

import java.util.List;

/** A sub-attribute-set, then at most one of: more joined by AND (or ","), more joined by OR. */
public class EclAttributeSet {
	protected SubAttributeSet subAttributeSet;
	protected List<SubAttributeSet> conjunctionAttributeSet;
	protected List<SubAttributeSet> disjunctionAttributeSet;

	public SubAttributeSet getSubAttributeSet() {
		return subAttributeSet;
	}

	public void setSubAttributeSet(SubAttributeSet subAttributeSet) {
		this.subAttributeSet = subAttributeSet;
	}

	public List<SubAttributeSet> getConjunctionAttributeSet() {
		return conjunctionAttributeSet;
	}

	public void setConjunctionAttributeSet(List<SubAttributeSet> conjunctionAttributeSet) {
		this.conjunctionAttributeSet = conjunctionAttributeSet;
	}

	public List<SubAttributeSet> getDisjunctionAttributeSet() {
		return disjunctionAttributeSet;
	}

	public void setDisjunctionAttributeSet(List<SubAttributeSet> disjunctionAttributeSet) {
		this.disjunctionAttributeSet = disjunctionAttributeSet;
	}
}
