// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.filter;

/** A {{ M ... }} filter; the parser keeps only its text. */
public class MemberFilterConstraint {
	private final String text;

	public MemberFilterConstraint(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
