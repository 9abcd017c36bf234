package in.cdac.medinfo.csnotk.csnolib.disb.db;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides methods to create and destroy HTTP connection with the
 * server
 */
public class HttpConnection {
	
	/**
	 * Returns true or throws, never false, so the branch below always runs for any non-empty URL.
	 */
	private static boolean validateURL(String serverURL) throws IllegalArgumentException{
		if (serverURL == null)
			throw new IllegalArgumentException("URL cannot be null");
		if (serverURL.isEmpty())
			throw new IllegalArgumentException("URL cannot be empty");
		return true;
	}
	
	/**
	 * This method creates an HTTP connection with the server address passed to
	 * it.
	 * @param serverURL
	 * @return HttpURLConnection
	 * @throws IllegalArgumentException
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static HttpURLConnection getHttpURLConnection(String serverURL) throws IllegalArgumentException, MalformedURLException, IOException{
		HttpURLConnection conn = null;
		if(validateURL(serverURL)){
			conn = (HttpURLConnection) new URL(serverURL).openConnection();
			conn.setRequestMethod("GET");
		    conn.setRequestProperty("Accept", "application/json");
		    // The method and the Accept header are set first because getResponseCode sends the
		    // request, after which they can no longer be changed.
		    try{
		    	// Any status other than 200, even another 2xx code, ends in an unchecked
		    	// RuntimeException that carries the code.
		    	int responseCode = conn.getResponseCode();
		    	if (responseCode != 200) {
		    		conn.disconnect();
		    		throw new RuntimeException("Failed : HTTP Error code : "
		    				+ responseCode);
		    	}
		    }catch (ConnectException e) {
		    	throw new ConnectException("Connection refused");
			}
		}
		return conn;
	}
	
	/**
	 * This method disconnects an HTTP connection with the server if the
	 * connection is not null
	 * @param conn
	 */
	public static void disconnectHttpConnection(HttpURLConnection conn){
		if(conn != null){
			conn.disconnect();
		}
	}
}
