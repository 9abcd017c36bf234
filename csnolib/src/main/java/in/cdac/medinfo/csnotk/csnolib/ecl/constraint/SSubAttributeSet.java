package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;

import org.snomed.langauges.ecl.domain.refinement.SubAttributeSet;

/**
 * One attribute, or an attribute set in brackets; whichever the parser set is evaluated.
 */
public class SSubAttributeSet extends SubAttributeSet implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		return getSConstraint().addQuery();
	}

	@Override
	public Set<String> getConceptIds() {
		return getSConstraint().getConceptIds();
	}

	private SConstraint getSConstraint() {
		return (SConstraint) (getAttribute() != null ? getAttribute() : getAttributeSet());
	}

}
