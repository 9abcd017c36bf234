/*
 * Unchecked exception whose message names the ECL feature this implementation refuses.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.util;

public class throwEclFeatureNotSupportedException extends RuntimeException {

	public throwEclFeatureNotSupportedException(String feature) {
		super(String.format("The '%s' ECL feature is not supported by this implementation.", feature));
	}

}
