// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.expressionconstraint;

import java.util.ArrayList;
import java.util.List;

import org.snomed.langauges.ecl.domain.filter.ConceptFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.DescriptionFilterConstraint;
import org.snomed.langauges.ecl.domain.filter.MemberFilterConstraint;
import org.snomed.langauges.ecl.domain.refinement.Operator;

/** [operator] (concept id | * | ( expression )) followed by any filters. */
public class SubExpressionConstraint implements ExpressionConstraint {
	protected Operator operator;
	protected String conceptId;
	protected boolean wildcard;
	protected ExpressionConstraint nestedExpressionConstraint;
	// The parser reads no member fields or history supplements, so these stay unset.
	protected List<String> memberFieldsToReturn;
	protected boolean returnAllMemberFields;
	protected String historySupplement;
	/**
	 * Concept, description and member filters all go into this one list, and no getter reads them
	 * back; the library keeps each kind in its own list with its own getter.
	 */
	protected List<Object> filterConstraints = new ArrayList<>();

	public SubExpressionConstraint(Operator operator) {
		this.operator = operator;
	}

	public Operator getOperator() {
		return operator;
	}

	public String getConceptId() {
		return conceptId;
	}

	public void setConceptId(String conceptId) {
		this.conceptId = conceptId;
	}

	public boolean isWildcard() {
		return wildcard;
	}

	public void setWildcard(boolean wildcard) {
		this.wildcard = wildcard;
	}

	public ExpressionConstraint getNestedExpressionConstraint() {
		return nestedExpressionConstraint;
	}

	public void setNestedExpressionConstraint(ExpressionConstraint nestedExpressionConstraint) {
		this.nestedExpressionConstraint = nestedExpressionConstraint;
	}

	public List<String> getMemberFieldsToReturn() {
		return memberFieldsToReturn;
	}

	public boolean isReturnAllMemberFields() {
		return returnAllMemberFields;
	}

	public String getHistorySupplement() {
		return historySupplement;
	}

	public void addConceptFilterConstraint(ConceptFilterConstraint conceptFilterConstraint) {
		filterConstraints.add(conceptFilterConstraint);
	}

	public void addDescriptionFilterConstraint(DescriptionFilterConstraint descriptionFilterConstraint) {
		filterConstraints.add(descriptionFilterConstraint);
	}

	public void addMemberFilterConstraint(MemberFilterConstraint memberFilterConstraint) {
		filterConstraints.add(memberFilterConstraint);
	}
}
