// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

public class SubRefinement {
	protected EclAttributeSet eclAttributeSet;

	public EclAttributeSet getEclAttributeSet() {
		return eclAttributeSet;
	}

	public void setEclAttributeSet(EclAttributeSet eclAttributeSet) {
		this.eclAttributeSet = eclAttributeSet;
	}
}
