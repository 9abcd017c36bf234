package in.cdac.medinfo.csnotk.csnolib.icdmap;

/**
 * One map row of a map group as the map result shows it: the map advice, the ICD-10 target code
 * and, when the ICD-10 database is reachable, the term of that code.
 */
public class MapAdvice {

	private String advice;
	private String target;
	private String term;

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTerm(String term) {
		this.term = term;
	}

}
