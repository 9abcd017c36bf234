package org.snomed.langauges.ecl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.snomed.langauges.ecl.domain.expressionconstraint.CompoundExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.RefinedExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.refinement.EclAttribute;
import org.snomed.langauges.ecl.domain.refinement.EclAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.Operator;

public class ECLQueryBuilderTest {
	private final ECLQueryBuilder builder = new ECLQueryBuilder(new ECLObjectFactory());

	@Test
	public void operatorsConceptTermAndWildcard() {
		String[] written = { "<", "<<", "<!", "<<!", ">", ">>", ">!", ">>!", "^" };
		Operator[] meant = { Operator.descendantof, Operator.descendantorselfof, Operator.childof, Operator.childorselfof,
				Operator.ancestorof, Operator.ancestororselfof, Operator.parentof, Operator.parentorselfof, Operator.memberOf };
		for (int i = 0; i < written.length; i++) {
			SubExpressionConstraint sub = (SubExpressionConstraint) builder.createQuery(written[i] + " 404684003 |Clinical finding|");
			assertEquals(written[i], meant[i], sub.getOperator());
			assertEquals("404684003", sub.getConceptId());
		}
		SubExpressionConstraint any = (SubExpressionConstraint) builder.createQuery("*");
		assertTrue(any.isWildcard());
		assertNull(any.getOperator());
	}

	@Test
	public void bracketsBindBeforeMinus() {
		CompoundExpressionConstraint minus = (CompoundExpressionConstraint) builder.createQuery("<< 100001 MINUS (<< 100002 OR 100003)");
		assertEquals("100001", minus.getExclusionExpressionConstraints().getFirst().getConceptId());
		CompoundExpressionConstraint or = (CompoundExpressionConstraint) minus.getExclusionExpressionConstraints().getSecond()
				.getNestedExpressionConstraint();
		assertEquals(2, or.getDisjunctionExpressionConstraints().size());
		assertEquals(3, ((CompoundExpressionConstraint) builder.createQuery("100001 AND 100002, 100003"))
				.getConjunctionExpressionConstraints().size());
	}

	@Test
	public void refinementWithCardinality() {
		RefinedExpressionConstraint refined = (RefinedExpressionConstraint) builder
				.createQuery("<< 404684003 : [0..*] 363698007 = << 39057004 AND (116676008 != 26216005 OR 116676008 = *)");
		assertEquals(Operator.descendantorselfof, refined.getSubexpressionConstraint().getOperator());
		EclAttributeSet set = refined.getEclRefinement().getSubRefinement().getEclAttributeSet();
		EclAttribute first = set.getSubAttributeSet().getAttribute();
		assertEquals(Integer.valueOf(0), first.getCardinalityMin());
		assertNull(first.getCardinalityMax());
		assertEquals("363698007", first.getAttributeName().getConceptId());
		assertEquals("=", first.getExpressionComparisonOperator());
		assertEquals("39057004", first.getValue().getConceptId());
		EclAttributeSet bracketed = set.getConjunctionAttributeSet().get(0).getAttributeSet();
		assertEquals("!=", bracketed.getSubAttributeSet().getAttribute().getExpressionComparisonOperator());
		assertTrue(bracketed.getDisjunctionAttributeSet().get(0).getAttribute().getValue().isWildcard());
	}

	@Test
	public void syntaxErrorSaysWhere() {
		for (String[] bad : new String[][] { { "<< 404684003 AND", "position 16" }, { "100001 AND 100002 OR 100003", "position 18" } }) {
			try {
				builder.createQuery(bad[0]);
				fail(bad[0]);
			} catch (ECLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[1]));
			}
		}
	}
}
