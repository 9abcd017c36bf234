package in.cdac.medinfo.csnotk.csnolib.disb.util;

import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * This class logs errors and stores them into a text file.
 * The directory of the log file is read from the log directory property.
 */
public class DISBLogger {

	// Directory of the error log file
	private static String errorLogDir = null;
	public static final String ERROR_LOG_FILE_NAME_MAP = "CSNODisbErrors.txt";

	/**
	 * Loading the CSNO properties file and getting the error log directory path
	 * @return errorLogDirPath as String
	 */
	public static String getErrorLogDirPath() {
		String propValue = null;
		// A null result makes the callers fall back to the temp directory.
		propValue = PropertyReader.loadSystemProperties().getProperty("log.directory");
		return propValue;
	}

	/**
	 * Method to log an error message in a file.
	 * @param msg as String
	 */
	public static synchronized void logException(String msg)
	{
		// Both overloads synchronize on the class, so entries from concurrent threads are written
		// one at a time and the cached directory is set only once.
		try
		{
			// Setting Error Log directory from the log directory property, else the temp directory
			if(null == errorLogDir)
			{
				// The directory is resolved once and cached for the life of the class, so later
				// changes to "log.directory" are not picked up.
				errorLogDir = getErrorLogDirPath();

				if(null == errorLogDir)
				{
					// This fallback is used when the property is unset, e.g. "<tmpdir>/CSNOLogs".
					errorLogDir = System.getProperty("java.io.tmpdir") + File.separator + "CSNOLogs";
				}
			}

			// If the directory does not exist, then create directory
			File errorLogDirectory = new File(errorLogDir);
			if(!errorLogDirectory.exists()==true){
				// mkdir creates only the last directory level. If a parent is missing, creating
				// the file below throws and the report goes to standard output.
				errorLogDirectory.mkdir();
			}
			// Generate error log file Name
			String errorLogFileNameMap = errorLogDir + File.separator + ERROR_LOG_FILE_NAME_MAP;
			File errorLogFileMap = new File(errorLogFileNameMap);
			// if the target file does not exist, create a new file
			if(!errorLogFileMap.exists()==true){
				errorLogFileMap.createNewFile();
			}
			// Check file size
			long errorLogFileMapSize = errorLogFileMap.length();

			FileWriter fileWriterMap = null;
			Timestamp timestamp = new Timestamp(new Date().getTime());
			StringBuffer logMsg = new StringBuffer();
			logMsg.append("---------------------------------------------------------------------\r\n")
			.append(timestamp.toString()).append("\r\n").append(msg).append("\r\n")
			.append("---------------------------------------------------------------------\r\n");
			
			// At 30,000,000 bytes the file is deleted and created again empty, so this entry
			// starts a new file.
			if(errorLogFileMapSize >= 30000000){
				// Delete existing file
				errorLogFileMap.delete();
				errorLogFileMap.createNewFile();
			}
			// The file is opened in append mode, so earlier entries are kept.
			fileWriterMap = new FileWriter(errorLogFileMap,true);
			BufferedWriter bufferedWriterMap = new BufferedWriter(fileWriterMap);
			bufferedWriterMap.write(logMsg.toString());
			bufferedWriterMap.close();
		}
		catch(IOException ex)
		{
			// When the log cannot be written, only the first frame of the IOException is printed
			// to standard output. The message that was to be logged is not printed.
			StringBuilder sb = new StringBuilder();
			StackTraceElement[] stackTraceElement = ex.getStackTrace(); 
			sb = new StringBuilder().append(ex.getClass()).append("\r\n")
					.append("Class Name: ").append(stackTraceElement[0].getClassName()).append("\r\n")
					.append("Method Name: ").append(stackTraceElement[0].getMethodName()).append("\r\n")
					.append("Line Number: ").append(stackTraceElement[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(ex.getMessage());
			System.out.println(sb.toString());
		}
		
	}


	/**
	 * Method to log an exception with its stack trace in a file.
	 * @param error as Exception
	 */
	public static synchronized void logException(Exception error)
	{
		// This follows the same steps as the String overload; only the message body differs.
		try
		{
			// Setting Error Log directory from the log directory property, else the temp directory
			if(null == errorLogDir)
			{
				errorLogDir = getErrorLogDirPath();

				if(null == errorLogDir)
				{
					errorLogDir = System.getProperty("java.io.tmpdir") + File.separator + "CSNOLogs";
				}
			}

			// If the directory does not exist, then create directory
			File errorLogDirectory = new File(errorLogDir);
			if(!errorLogDirectory.exists()==true){
				errorLogDirectory.mkdir();
			}
			// Generate error log file Name
			String errorLogFileNameMap = errorLogDir + File.separator + ERROR_LOG_FILE_NAME_MAP;
			File errorLogFileMap = new File(errorLogFileNameMap);
			// if the target file does not exist, create a new file
			if(!errorLogFileMap.exists()==true){
				errorLogFileMap.createNewFile();
			}
			// Check file size
			long errorLogFileMapSize = errorLogFileMap.length();

			FileWriter fileWriterMap = null;
			Timestamp timestamp = new Timestamp(new Date().getTime());
			StringBuffer logMsg = new StringBuffer();
			logMsg.append("---------------------------------------------------------------------\r\n")
			.append(timestamp.toString()).append("\r\n").append(createErrorMessage(error)).append("\r\n")
			.append("---------------------------------------------------------------------\r\n");
			
			if(errorLogFileMapSize >= 30000000){
				// Delete existing file
				errorLogFileMap.delete();
				errorLogFileMap.createNewFile();
			}
			fileWriterMap = new FileWriter(errorLogFileMap,true);
			BufferedWriter bufferedWriterMap = new BufferedWriter(fileWriterMap);
			bufferedWriterMap.write(logMsg.toString());
			bufferedWriterMap.close();
		}
		catch(IOException ex)
		{
			StringBuilder sb = new StringBuilder();
			StackTraceElement[] stackTraceElement = ex.getStackTrace(); 
			sb = new StringBuilder().append(ex.getClass()).append("\r\n")
					.append("Class Name: ").append(stackTraceElement[0].getClassName()).append("\r\n")
					.append("Method Name: ").append(stackTraceElement[0].getMethodName()).append("\r\n")
					.append("Line Number: ").append(stackTraceElement[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(ex.getMessage());
			System.out.println(sb.toString());
		}
	}


	/**
	 * Method to create Error message for caught exception.
	 * Traces the method name and the line number of the exception.
	 * @param error as Exception
	 * @return trace as String
	 */
	private static String createErrorMessage(Exception error)
	{
		// Every frame is listed as Class.method(File:line). The method and line of the last frame,
		// which is the outermost caller, are then repeated together with the message.
		StackTraceElement[] traceElement = error.getStackTrace();
		StringBuilder trace = new StringBuilder();
		String method_name = null;
		StringBuilder sb = null;
		for(int i=0; i < traceElement.length;i++)
		{
			if(i==0)
				trace.append(error.getClass() + "\r\n");
			trace.append("Method Name: ").append(traceElement[i].getClassName()).append(".").append(traceElement[i].getMethodName()).append("(")
			.append(traceElement[i].getFileName()).append(":").append(traceElement[i].getLineNumber()).append(")").append("\r\n");
			if(i==traceElement.length-1)
			{
				method_name = traceElement[i].getMethodName();
				sb = new StringBuilder();
				sb.append("Method Name: ").append(method_name).append("\r\n").append("Line Number: ").append(traceElement[i].getLineNumber()).append("\r\n")
				.append("Message: ").append(error.getMessage());
			}
		}
		
		// With an empty stack trace neither the class line nor the summary is built, and the text
		// "null" is appended.
		return trace.append(sb).toString();
	}

}
