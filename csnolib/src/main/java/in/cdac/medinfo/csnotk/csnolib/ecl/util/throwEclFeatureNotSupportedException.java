/*
 * Unchecked exception for an unsupported ECL feature; given "Member filter", its message reads
 * "The 'Member filter' ECL feature is not supported by this implementation."
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.util;


public class throwEclFeatureNotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public throwEclFeatureNotSupportedException(String feature) {
	        super(String.format("The '%s' ECL feature is not supported by this implementation.",
	                feature));  
	    }

	
}
