/*
 * Evaluates an attribute set by evaluating its first sub-attribute set and then folding in the
 * members of one list. With a disjunction list each member is combined by union; otherwise each
 * conjunction member is combined by intersection. getConceptIds merges ids from the first member
 * and from both lists, whichever combination addQuery uses.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.snomed.langauges.ecl.domain.refinement.EclAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.SubAttributeSet;

public class SEclAttributeSet extends EclAttributeSet implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		Set<Concept> addQuery = null;
		// A disjunction list takes precedence, and addQuery then ignores any conjunction list,
		// although getConceptIds still reads it.
		if (getDisjunctionAttributeSet() != null) {
			addQuery = ((SConstraint)getSubAttributeSet()).addQuery();
			for (SubAttributeSet eclAttributeGroup : getDisjunctionAttributeSet()) 
				addQuery = Sets.union(addQuery, ((SConstraint) eclAttributeGroup).addQuery());
		} else {
			addQuery = ((SConstraint)getSubAttributeSet()).addQuery();
			if (getConjunctionAttributeSet() != null) {
				for (SubAttributeSet eclAttributeGroup : getConjunctionAttributeSet()) 
					addQuery = Sets.intersection(addQuery, ((SConstraint)eclAttributeGroup).addQuery());
			}
		}
		return addQuery;
	}

	@Override
	public Set<String> getConceptIds() {
		Set<String> conceptIds = Sets.newHashSet(((SSubAttributeSet)subAttributeSet).getConceptIds());
		// An empty list contributes nothing, so it is skipped the same as a null one.
		if (this.conjunctionAttributeSet!=null && !this.conjunctionAttributeSet.isEmpty()) {
            conceptIds.addAll(this.getConceptIds(this.conjunctionAttributeSet));
        }

        if (this.disjunctionAttributeSet!=null && !this.disjunctionAttributeSet.isEmpty()) {
            conceptIds.addAll(this.getConceptIds(this.disjunctionAttributeSet));
        }
        return conceptIds;
	}

	private Collection<? extends String> getConceptIds(List<SubAttributeSet> subAttributeSets) {
        return subAttributeSets.stream().map(SSubAttributeSet.class::cast).map(SSubAttributeSet::getConceptIds).flatMap(Collection::stream).collect(Collectors.toSet());
	}

}
