/*
 * Overrides each node factory method of the library's ECL object factory so that a parsed
 * expression is built from the S-prefixed subclasses, which add addQuery and getConceptIds.
 * SEclAttribute and SRefinedExpressionConstraint cast their children to SSubExpressionConstraint
 * or SConstraint, so they depend on this factory having built every node. Each method returns a
 * new instance, and no state is shared between them.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl;

import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SCompoundExpressionConstraint;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SEclAttribute;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SEclAttributeSet;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SEclRefinement;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SRefinedExpressionConstraint;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SSubAttributeSet;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SSubExpressionConstraint;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SSubRefinement;

import org.snomed.langauges.ecl.ECLObjectFactory;
import org.snomed.langauges.ecl.domain.expressionconstraint.CompoundExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.RefinedExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.refinement.EclAttribute;
import org.snomed.langauges.ecl.domain.refinement.EclAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.EclRefinement;
import org.snomed.langauges.ecl.domain.refinement.Operator;
import org.snomed.langauges.ecl.domain.refinement.SubAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.SubRefinement;

/**
 * Makes the ECL builder create the S-prefixed nodes, which evaluate themselves against the
 * indexes (SConstraint).
 */
public class SECLObjectFactory extends ECLObjectFactory {

	@Override
	public SubExpressionConstraint getSubExpressionConstraint(Operator operator) {
		// The operator is passed through unchanged. SEclAttribute casts attribute names and values
		// to this type, so a node of any other type would throw ClassCastException there.
		return new SSubExpressionConstraint(operator);
	}

	@Override
	public CompoundExpressionConstraint getCompoundExpressionConstraint() {
		return new SCompoundExpressionConstraint();
	}

	@Override
	public RefinedExpressionConstraint getRefinedExpressionConstraint() {
		// Its addQuery keeps only the focus concepts whose ids also appear in the refinement's
		// results.
		return new SRefinedExpressionConstraint();
	}

	@Override
	public EclRefinement getEclRefinement() {
		return new SEclRefinement();
	}

	@Override
	public SubRefinement getSubRefinement() {
		return new SSubRefinement();
	}

	@Override
	public EclAttributeSet getEclAttributeSet() {
		return new SEclAttributeSet();
	}

	@Override
	public SubAttributeSet getSubAttributeSet() {
		return new SSubAttributeSet();
	}

	@Override
	public EclAttribute getAttribute() {
		// The returned node's addQuery accepts only cardinality [1..*] without the reverse flag,
		// and throws for anything else.
		return new SEclAttribute();
	}
}
