// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.expressionconstraint;

import org.snomed.langauges.ecl.domain.refinement.EclRefinement;

/** sub-expression : refinement */
public class RefinedExpressionConstraint implements ExpressionConstraint {
	protected SubExpressionConstraint subexpressionConstraint;
	protected EclRefinement eclRefinement;

	public SubExpressionConstraint getSubexpressionConstraint() {
		return subexpressionConstraint;
	}

	public void setSubexpressionConstraint(SubExpressionConstraint subexpressionConstraint) {
		this.subexpressionConstraint = subexpressionConstraint;
	}

	public EclRefinement getEclRefinement() {
		return eclRefinement;
	}

	public void setEclRefinement(EclRefinement eclRefinement) {
		this.eclRefinement = eclRefinement;
	}
}
