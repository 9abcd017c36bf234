// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.refinement;

public enum Operator {
	childof("<!"), childorselfof("<<!"), descendantof("<"), descendantorselfof("<<"),
	parentof(">!"), parentorselfof(">>!"), ancestorof(">"), ancestororselfof(">>"), memberOf("^");

	private final String text;

	Operator(String text) {
		this.text = text;
	}

	/** the operator as written in ECL */
	public String getText() {
		return text;
	}
}
