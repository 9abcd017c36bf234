// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

/** One attribute, or an attribute set in brackets. */
public class SubAttributeSet {
	protected EclAttribute attribute;
	protected EclAttributeSet attributeSet;

	public EclAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(EclAttribute attribute) {
		this.attribute = attribute;
	}

	public EclAttributeSet getAttributeSet() {
		return attributeSet;
	}

	public void setAttributeSet(EclAttributeSet attributeSet) {
		this.attributeSet = attributeSet;
	}
}
