// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.snomed.langauges.ecl.domain.Pair;
import org.snomed.langauges.ecl.domain.expressionconstraint.CompoundExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.ExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.RefinedExpressionConstraint;
import org.snomed.langauges.ecl.domain.expressionconstraint.SubExpressionConstraint;
import org.snomed.langauges.ecl.domain.refinement.EclAttribute;
import org.snomed.langauges.ecl.domain.refinement.EclAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.EclRefinement;
import org.snomed.langauges.ecl.domain.refinement.Operator;
import org.snomed.langauges.ecl.domain.refinement.SubAttributeSet;
import org.snomed.langauges.ecl.domain.refinement.SubRefinement;

/**
 * Recursive-descent parser for this subset of ECL:
 *
 * <pre>
 * expression    = sub [ ":" attributeSet | (AND|",") sub ... | OR sub ... | MINUS sub ]
 * sub           = [operator] ( conceptId ["|" term "|"] | "*" | "(" expression ")" ) { "{{" ... "}}" }
 * attributeSet  = subAttrSet [ (AND|",") subAttrSet ... | OR subAttrSet ... ]
 * subAttrSet    = "(" attributeSet ")" | [ "[" n ".." (m|"*") "]" ] sub ("="|"!=") sub
 * </pre>
 *
 * AND and OR do not mix at one level without brackets. Anything else fails with an ECLException
 * that names the position.
 */
public class ECLQueryBuilder {
	// longest first, so that "<<!" is not read as "<<" or "<"
	private static final Operator[] OPERATORS = Arrays.stream(Operator.values())
			.sorted(Comparator.comparingInt((Operator o) -> -o.getText().length())).toArray(Operator[]::new);

	private final ECLObjectFactory factory;
	private String text;
	private int pos;

	public ECLQueryBuilder(ECLObjectFactory factory) {
		this.factory = factory;
	}

	/**
	 * Unlike the published snomed-ecl parser, which reads the full ECL grammar, this stub accepts
	 * only the subset in the class comment: attribute groups in braces, reverse attributes and
	 * concrete values after '=' all fail here with an ECLException.
	 */
	public synchronized ExpressionConstraint createQuery(String ecl) {
		text = ecl;
		pos = 0;
		ExpressionConstraint expression = expression();
		skipSpace();
		if (pos < text.length())
			throw error("end of input");
		return expression;
	}

	private ExpressionConstraint expression() {
		SubExpressionConstraint first = sub();
		if (accept(":")) {
			RefinedExpressionConstraint refined = factory.getRefinedExpressionConstraint();
			refined.setSubexpressionConstraint(first);
			EclRefinement refinement = factory.getEclRefinement();
			SubRefinement subRefinement = factory.getSubRefinement();
			subRefinement.setEclAttributeSet(attributeSet());
			refinement.setSubRefinement(subRefinement);
			refined.setEclRefinement(refinement);
			return refined;
		}
		boolean and = acceptAnd();
		if (!and && !acceptKeyword("OR")) {
			if (!acceptKeyword("MINUS"))
				return first;
			CompoundExpressionConstraint compound = factory.getCompoundExpressionConstraint();
			compound.setExclusionExpressionConstraints(new Pair<>(first, sub()));
			return compound;
		}
		List<SubExpressionConstraint> subs = new ArrayList<>(List.of(first));
		do {
			subs.add(sub());
		} while (and ? acceptAnd() : acceptKeyword("OR"));
		CompoundExpressionConstraint compound = factory.getCompoundExpressionConstraint();
		if (and)
			compound.setConjunctionExpressionConstraints(subs);
		else
			compound.setDisjunctionExpressionConstraints(subs);
		return compound;
	}

	private SubExpressionConstraint sub() {
		skipSpace();
		Operator operator = null;
		for (Operator candidate : OPERATORS) {
			if (text.startsWith(candidate.getText(), pos)) {
				operator = candidate;
				pos += candidate.getText().length();
				break;
			}
		}
		SubExpressionConstraint sub = factory.getSubExpressionConstraint(operator);
		if (accept("(")) {
			sub.setNestedExpressionConstraint(expression());
			expect(")");
		} else if (accept("*")) {
			sub.setWildcard(true);
		} else {
			String id = digits();
			if (id.length() < 6 || id.length() > 18) {
				pos -= id.length();
				throw error("a concept id (6 to 18 digits), '*' or '('");
			}
			sub.setConceptId(id);
			if (accept("|")) {
				int end = text.indexOf('|', pos);
				if (end < 0)
					throw error("a term closed by '|'");
				pos = end + 1;
			}
		}
		while (accept("{{"))
			filter(sub);
		return sub;
	}

	/** Reads a filter up to "}}" and hands it to the node; C, D or M names its kind, D if none. */
	private void filter(SubExpressionConstraint sub) {
		int end = text.indexOf("}}", pos);
		if (end < 0)
			throw error("a filter closed by '}}'");
		// The filter goes to the node as one raw string, with no parsing of its parts, whereas the
		// library parses each filter into its separate constraints.
		String body = text.substring(pos, end).trim();
		char kind = 'D';
		if (body.matches("(?s)[CDMcdm]\\s.*")) {
			kind = Character.toUpperCase(body.charAt(0));
			body = body.substring(2).trim();
		}
		if (kind == 'C')
			sub.addConceptFilterConstraint(factory.getConceptFilterConstraint(body));
		else if (kind == 'M')
			sub.addMemberFilterConstraint(factory.getMemberFilterConstraint(body));
		else
			sub.addDescriptionFilterConstraint(factory.getDescriptionFilterConstraint(body));
		pos = end + 2;
	}

	private EclAttributeSet attributeSet() {
		EclAttributeSet set = factory.getEclAttributeSet();
		set.setSubAttributeSet(subAttributeSet());
		boolean and = acceptAnd();
		if (!and && !acceptKeyword("OR"))
			return set;
		List<SubAttributeSet> more = new ArrayList<>();
		do {
			more.add(subAttributeSet());
		} while (and ? acceptAnd() : acceptKeyword("OR"));
		if (and)
			set.setConjunctionAttributeSet(more);
		else
			set.setDisjunctionAttributeSet(more);
		return set;
	}

	private SubAttributeSet subAttributeSet() {
		SubAttributeSet subSet = factory.getSubAttributeSet();
		if (accept("(")) {
			subSet.setAttributeSet(attributeSet());
			expect(")");
			return subSet;
		}
		EclAttribute attribute = factory.getAttribute();
		if (accept("[")) {
			attribute.setCardinalityMin(number());
			expect("..");
			attribute.setCardinalityMax(accept("*") ? null : number());
			expect("]");
		}
		attribute.setAttributeName(sub());
		if (accept("!="))
			attribute.setExpressionComparisonOperator("!=");
		else if (accept("="))
			attribute.setExpressionComparisonOperator("=");
		else
			throw error("'=' or '!='");
		attribute.setValue(sub());
		subSet.setAttribute(attribute);
		return subSet;
	}

	private Integer number() {
		String number = digits();
		if (number.isEmpty())
			throw error("a number");
		return Integer.valueOf(number);
	}

	private String digits() {
		skipSpace();
		int start = pos;
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		return text.substring(start, pos);
	}

	private boolean acceptAnd() {
		return accept(",") || acceptKeyword("AND");
	}

	/** a keyword in any case, not followed by a letter or digit */
	private boolean acceptKeyword(String keyword) {
		skipSpace();
		int end = pos + keyword.length();
		if (text.regionMatches(true, pos, keyword, 0, keyword.length())
				&& (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private boolean accept(String token) {
		skipSpace();
		if (text.startsWith(token, pos)) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token))
			throw error("'" + token + "'");
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private ECLException error(String expected) {
		String found = pos < text.length() ? "'" + text.charAt(pos) + "'" : "end of input";
		return new ECLException(String.format("Expected %s at position %d, found %s in \"%s\".", expected, pos, found, text));
	}
}
