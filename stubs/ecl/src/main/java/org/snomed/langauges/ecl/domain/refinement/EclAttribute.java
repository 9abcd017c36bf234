// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;

/**
 * [min..max] name = value, or name != value. A null maximum means "*". The parser reads no
 * reverse flag and no concrete (numeric, string, boolean) values, so those stay unset.
 */
public class EclAttribute {
	protected Integer cardinalityMin = 1;
	protected Integer cardinalityMax;
	protected boolean reverse;
	protected SubExpressionConstraint attributeName;
	protected String expressionComparisonOperator;
	protected String numericComparisonOperator;
	protected String stringComparisonOperator;
	protected String booleanComparisonOperator;
	protected SubExpressionConstraint value;

	public Integer getCardinalityMin() {
		return cardinalityMin;
	}

	public void setCardinalityMin(Integer cardinalityMin) {
		this.cardinalityMin = cardinalityMin;
	}

	public Integer getCardinalityMax() {
		return cardinalityMax;
	}

	public void setCardinalityMax(Integer cardinalityMax) {
		this.cardinalityMax = cardinalityMax;
	}

	public SubExpressionConstraint getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(SubExpressionConstraint attributeName) {
		this.attributeName = attributeName;
	}

	public String getExpressionComparisonOperator() {
		return expressionComparisonOperator;
	}

	public void setExpressionComparisonOperator(String expressionComparisonOperator) {
		this.expressionComparisonOperator = expressionComparisonOperator;
	}

	public String getNumericComparisonOperator() {
		return numericComparisonOperator;
	}

	public String getStringComparisonOperator() {
		return stringComparisonOperator;
	}

	public String getBooleanComparisonOperator() {
		return booleanComparisonOperator;
	}

	public SubExpressionConstraint getValue() {
		return value;
	}

	public void setValue(SubExpressionConstraint value) {
		this.value = value;
	}
}
