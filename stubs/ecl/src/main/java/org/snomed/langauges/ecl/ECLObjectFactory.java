// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl;

import org.snomed.langauges.ecl.domain.expressionconstraint.CompoundExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.RefinedExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.filter.ConceptFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.DescriptionFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.MemberFilterConstraint;
import org.snomed.langauges.ecl.domain.refinement.EclAttribute;
import org.snomed.langauges.ecl.domain.refinement.EclAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.EclRefinement;
import org.snomed.langauges.ecl.domain.refinement.Operator;
import org.snomed.langauges.ecl.domain.refinement.SubAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.SubRefinement;

/**
 * ECLQueryBuilder makes every node through these methods, so a subclass can hand out subclasses
 * of the nodes.
 */
public class ECLObjectFactory {

	public SubExpressionConstraint getSubExpressionConstraint(Operator operator) {
		return new SubExpressionConstraint(operator);
	}

	public CompoundExpressionConstraint getCompoundExpressionConstraint() {
		return new CompoundExpressionConstraint();
	}

	public RefinedExpressionConstraint getRefinedExpressionConstraint() {
		return new RefinedExpressionConstraint();
	}

	public EclRefinement getEclRefinement() {
		return new EclRefinement();
	}

	public SubRefinement getSubRefinement() {
		return new SubRefinement();
	}

	public EclAttributeSet getEclAttributeSet() {
		return new EclAttributeSet();
	}

	public SubAttributeSet getSubAttributeSet() {
		return new SubAttributeSet();
	}

	public EclAttribute getAttribute() {
		return new EclAttribute();
	}

	public ConceptFilterConstraint getConceptFilterConstraint(String text) {
		return new ConceptFilterConstraint(text);
	}

	public DescriptionFilterConstraint getDescriptionFilterConstraint(String text) {
		return new DescriptionFilterConstraint(text);
	}

	public MemberFilterConstraint getMemberFilterConstraint(String text) {
		return new MemberFilterConstraint(text);
	}
}
