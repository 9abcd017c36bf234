/*
 * Parses an ECL string with ECLQueryBuilder, whose factory is SECLObjectFactory and whose result
 * is cast to SConstraint. It then evaluates the root node's addQuery to get the matching concepts.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl;

import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SConstraint;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;

import org.snomed.langauges.ecl.ECLException;
import org.snomed.langauges.ecl.ECLQueryBuilder;

public class ExpressionConstraintLanguageService {
	private final ECLQueryBuilder eclQueryBuilder;

	public ExpressionConstraintLanguageService() {
		eclQueryBuilder = new ECLQueryBuilder(new SECLObjectFactory());
	}

	public Set<Concept> getEclConstraints(String expression) {
		try {
			return doGetConstraint(expression).addQuery();
		} catch (ECLException e) {
			// Only parser ECLExceptions become IllegalArgumentException with the parser message.
			// Exceptions raised while evaluating the parsed tree propagate unchanged.
			throw new IllegalArgumentException(String.format("ECL syntax error. %s", e.getMessage()));
		}
	}

	/**
	 * Returns the parsed tree without evaluating it, so callers can inspect it, for example
	 * through getConceptIds.
	 */
	public SConstraint doGetConstraint(String expression) {
		return (SConstraint) eclQueryBuilder.createQuery(expression);
	}
}
