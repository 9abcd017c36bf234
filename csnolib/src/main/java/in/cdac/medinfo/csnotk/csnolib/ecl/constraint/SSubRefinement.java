package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;

import org.snomed.langauges.ecl.domain.refinement.SubRefinement;

/**
 * A sub-refinement stands for its attribute set: the concepts that meet it and the ids it names.
 */
public class SSubRefinement extends SubRefinement implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		return ((SConstraint) getEclAttributeSet()).addQuery();
	}

	@Override
	public Set<String> getConceptIds() {
		return ((SConstraint) getEclAttributeSet()).getConceptIds();
	}

}
