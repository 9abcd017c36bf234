package in.cdac.medinfo.csnotk.csnolib.exception;

/**
 * IndexException is an exception class for indices
 * 
 * 
 */
public class IndexException extends Exception {

	/**
	 * IndexException is for Exception handling
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * IndexException for Exception handling
	 * 
	 * @param message
	 */
	public IndexException(String message) {
		// Checked exception that holds only a message and no cause.
		super(message);
	}
}
