// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.expressionconstraint;

import java.util.List;

import org.snomed.langauges.ecl.domain.Pair;

/** Sub-expressions joined by AND (or ","), by OR, or two of them by MINUS; one form is set. */
public class CompoundExpressionConstraint implements ExpressionConstraint {
	protected List<SubExpressionConstraint> conjunctionExpressionConstraints;
	protected List<SubExpressionConstraint> disjunctionExpressionConstraints;
	protected Pair<SubExpressionConstraint> exclusionExpressionConstraints;

	public List<SubExpressionConstraint> getConjunctionExpressionConstraints() {
		return conjunctionExpressionConstraints;
	}

	public void setConjunctionExpressionConstraints(List<SubExpressionConstraint> conjunctionExpressionConstraints) {
		this.conjunctionExpressionConstraints = conjunctionExpressionConstraints;
	}

	public List<SubExpressionConstraint> getDisjunctionExpressionConstraints() {
		return disjunctionExpressionConstraints;
	}

	public void setDisjunctionExpressionConstraints(List<SubExpressionConstraint> disjunctionExpressionConstraints) {
		this.disjunctionExpressionConstraints = disjunctionExpressionConstraints;
	}

	public Pair<SubExpressionConstraint> getExclusionExpressionConstraints() {
		return exclusionExpressionConstraints;
	}

	public void setExclusionExpressionConstraints(Pair<SubExpressionConstraint> exclusionExpressionConstraints) {
		this.exclusionExpressionConstraints = exclusionExpressionConstraints;
	}
}
