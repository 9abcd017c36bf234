package in.cdac.medinfo.csnotk.csnolib.util;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Markers that route log events (see log4j2.xml): CONSOLE to the console, Log and Exception to
 * the log file under error_log_dir. The combined markers go to both.
 */
public class LoggerUtility {

	public static final Marker CONSOLE = MarkerManager.getMarker("CONSOLE");
	public static final Marker Log = MarkerManager.getMarker("Log");
	public static final Marker Exception = MarkerManager.getMarker("Exception");
	public static final Marker DISBException = MarkerManager.getMarker("DISBException").addParents(Exception);
	public static final Marker MapICDException = MarkerManager.getMarker("MapICDException").addParents(Exception);
	public static final Marker ConsoleWithLog = MarkerManager.getMarker("ConsoleWithLog").addParents(CONSOLE, Log);
	public static final Marker ConsoleWithException = MarkerManager.getMarker("ConsoleWithException")
			.addParents(CONSOLE, Exception);
	public static final Marker ConsoleWithMapICDException = MarkerManager.getMarker("ConsoleWithMapICDException")
			.addParents(CONSOLE, MapICDException);

	private LoggerUtility() {

	}

	/**
	 * The exception class, then the class, method and line of its first stack frame (if any), then its
	 * message, one per line.
	 */
	public static String createErrorMessage(Throwable e) {
		final StackTraceElement[] stack = e.getStackTrace();
		final StringBuilder exception = new StringBuilder();
		exception.append(e.getClass()).append("\r").append("\n");
		if (stack.length > 0) {
			exception.append("Class Name: ").append(stack[0].getClassName()).append("\r").append("\n")
					 .append("Method Name: ").append(stack[0].getMethodName()).append("\r").append("\n")
					 .append("Line Number: ").append(stack[0].getLineNumber()).append("\r").append("\n");
		}
		exception.append("Message: ").append(e.getMessage());
		return exception.toString();
	}

}
