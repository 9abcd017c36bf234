/*
 * Evaluates a compound ECL expression by evaluating each sub-expression and combining the concept
 * sets. A conjunction combines by intersection, a disjunction by union, and an exclusion pair by
 * difference. Only the first non-null form is used, checked in that order. The results are Guava
 * set views layered over the children's sets, so a combined set reads through to what the children
 * returned instead of holding its own copy. getConceptIds walks the same three branches to collect
 * the ids named in the children.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import com.google.common.collect.Sets;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.snomed.langauges.ecl.domain.Pair;
import org.snomed.langauges.ecl.domain.expressionconstraint.CompoundExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;

public class SCompoundExpressionConstraint extends CompoundExpressionConstraint implements SConstraint {

	@Override
	public Set<Concept> addQuery() {
		// i marks the first child, whose result seeds concepts; each later child is combined with
		// the set built so far.
		int i = 0;
		Set<Concept> concepts = null;

		if (this.getConjunctionExpressionConstraints() != null) {
			for (SSubExpressionConstraint sSubExpressionConstraint : getSConjunctionExpressionConstraints()) {
				if (i++ == 0) {
					concepts = sSubExpressionConstraint.addQuery();
				} else {
					// For example, children returning {A,B} and then {B,C} give the view {B}.
					concepts = Sets.intersection(concepts, sSubExpressionConstraint.addQuery());
				}
			}
		} else if (this.getDisjunctionExpressionConstraints() != null) {
			for (SSubExpressionConstraint sSubExpressionConstraint : getSDisjunctionExpressionConstraints()) {
				if (i++ == 0) {
					concepts = sSubExpressionConstraint.addQuery();
				} else {
					// With the same children {A,B} and {B,C}, the union is {A,B,C}.
					concepts = Sets.union(concepts, sSubExpressionConstraint.addQuery());
				}
			}
		} else if (this.getExclusionExpressionConstraints() != null) {
			Pair exclusionExpressionConstraints = this.getExclusionExpressionConstraints();
			// Concepts matched by the first expression minus those matched by the second; for
			// example, {A,B} minus {B} gives {A}.
			concepts = Sets.difference(((SSubExpressionConstraint) exclusionExpressionConstraints.getFirst()).addQuery(),
					((SSubExpressionConstraint) exclusionExpressionConstraints.getSecond()).addQuery());
		}
		// Null when none of the three forms is set, and also when the chosen list is empty.
		return concepts;
	}

	/**
	 * Returns null rather than an empty list when the base list is null, which matches the null
	 * checks in addQuery.
	 */
	public List<SSubExpressionConstraint> getSConjunctionExpressionConstraints() {
		if (getConjunctionExpressionConstraints() == null) {
			return null;
		}
		return this.getConjunctionExpressionConstraints().stream()
				.map(subExpressionConstraint -> (SSubExpressionConstraint) subExpressionConstraint)
				.collect(Collectors.toList());
	}

	public List<SSubExpressionConstraint> getSDisjunctionExpressionConstraints() {
		if (getDisjunctionExpressionConstraints() == null) {
			return null;
		}
		return this.getDisjunctionExpressionConstraints().stream()
				.map(subExpressionConstraint -> (SSubExpressionConstraint) subExpressionConstraint)
				.collect(Collectors.toList());
	}

	@Override
	public Set<String> getConceptIds() {
		Set<String> conceptIds = Sets.newHashSet();
		if (conjunctionExpressionConstraints != null) {
			conceptIds.addAll(getConceptIds(conjunctionExpressionConstraints));
		} else if (disjunctionExpressionConstraints != null) {
			conceptIds.addAll(getConceptIds(disjunctionExpressionConstraints));
		} else {
			conceptIds.addAll(((SSubExpressionConstraint) exclusionExpressionConstraints.getFirst()).getConceptIds());
			conceptIds.addAll(((SSubExpressionConstraint) exclusionExpressionConstraints.getSecond()).getConceptIds());
		}
		return conceptIds;
	}

	/**
	 * Flattens every child's ids into one set, so an id named by several children appears once.
	 */
	private Set<String> getConceptIds(List<SubExpressionConstraint> subExpressionConstraints) {
		return subExpressionConstraints.stream().map(SSubExpressionConstraint.class::cast)
				.map(SSubExpressionConstraint::getConceptIds).flatMap(Collection::stream).collect(Collectors.toSet());
	}

}
