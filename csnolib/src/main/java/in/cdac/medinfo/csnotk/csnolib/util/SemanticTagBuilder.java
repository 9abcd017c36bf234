package in.cdac.medinfo.csnotk.csnolib.util;

/**
 * Reads the semantic tag of a fully specified name.
 */
public class SemanticTagBuilder {

	private SemanticTagBuilder() {

	}

	/**
	 * The text in the last pair of brackets, trimmed and in lower case, as the search filters compare it:
	 * "Fracture of femur (disorder)" gives
	 * "disorder". Null when the name is null or has no such pair.
	 */
	public static String buildSemanticTagFromString(String fsn) {
		if (fsn == null)
			return null;
		int close = fsn.lastIndexOf(')');
		int open = close < 0 ? -1 : fsn.lastIndexOf('(', close);
		if (open < 0)
			return null;
		return fsn.substring(open + 1, close).trim().toLowerCase();
	}

}
