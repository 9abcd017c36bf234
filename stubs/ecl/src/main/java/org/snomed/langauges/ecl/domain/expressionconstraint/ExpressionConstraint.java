// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.expressionconstraint;

/** What createQuery gives back: a sub, compound or refined expression constraint. */
public interface ExpressionConstraint {
}
