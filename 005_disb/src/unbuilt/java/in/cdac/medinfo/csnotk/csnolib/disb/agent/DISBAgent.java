package in.cdac.medinfo.csnotk.csnolib.disb.agent;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.disb.api.IDISBAgent;
import in.cdac.medinfo.csnotk.csnolib.disb.common.DISBContants;
import in.cdac.medinfo.csnotk.csnolib.disb.common.EnumSemantic;
import in.cdac.medinfo.csnotk.csnolib.disb.db.HttpConnection;
import in.cdac.medinfo.csnotk.csnolib.disb.model.GenericDrug;
import in.cdac.medinfo.csnotk.csnolib.disb.model.MedicineDetail;
import in.cdac.medinfo.csnotk.csnolib.disb.model.SubstanceDetail;
import in.cdac.medinfo.csnotk.csnolib.disb.util.DISBLogger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * This class has methods to get drug information of various types
 */
public class DISBAgent implements IDISBAgent {

	private static final long serialVersionUID = 1L;

	/**
	 * One Gson instance is shared by all agents and calls.
	 */
	private static Gson gson = new Gson();
	private static String protocol = "";
	private static String hostname = "";
	private static String portNumber = "";
	private static String context = "";

	/* ---------------------------------------------------------------------
	Method to get substance detail as JSON string
	  
    conceptID: 387517004

	@Parameters: conceptId : Concept ID
	@Return: String
	 */
	@Override
	public String getSubstanceDetail(String conceptId) throws IllegalArgumentException
	{
		// Validation runs outside the try, so an invalid id reaches the caller as
		// IllegalArgumentException. Any failure after this point is logged and turned into null.
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.SUBSTANCE);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);

			return getResponseString(urlConnection);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			// This runs even when the URL could not be built, in which case urlConnection is still
			// null.
			HttpConnection.disconnectHttpConnection(urlConnection);
		}
	}



	//---------------------------------------------------------------------
	/*
	  Method to get Substance Detail as Substance Detail Object
	  conceptID : 387517004
	  @Parameter: conceptId : Concept Id
	  @Return Object: of SubstanceDetail Class
	 */
	@Override
	public SubstanceDetail getSubstanceDetailObj(String conceptId) throws IllegalArgumentException
	{
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.SUBSTANCE);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);

			// A response that parses to an empty array and one that cannot be parsed both reach
			// the caller as null.
			return (SubstanceDetail) getObjectFromJSON(getResponseString(urlConnection),EnumSemantic.SUBSTANCE);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			HttpConnection.disconnectHttpConnection(urlConnection);
		}
	}

	/* -------------------------------------------------------------------------------
		Method to convert a JSON String to a substance detail object, Generic detail Object
        or Medicine Detail object (first element of the JSON array)

		@Parameters  json as String
		@Return : Object of Type Substance, Generic or Medicine.
	 */
	private Object getObjectFromJSON(String json,EnumSemantic  semantic) throws MalformedJsonException
	{
		// Semantics are compared by their value. Any semantic other than these three yields null.
		if(semantic.getValue().equals(EnumSemantic.SUBSTANCE.getValue()))
		{
			SubstanceDetail[] substanceObj = gson.fromJson(json, SubstanceDetail[].class);
			// Only the first element of the array is used. An empty array yields null.
			if(substanceObj!=null && substanceObj.length > 0)return substanceObj[0];
		}
		else if(semantic.getValue().equals(EnumSemantic.MEDICINE.getValue()))
		{
			MedicineDetail[] medicineObj = gson.fromJson(json, MedicineDetail[].class);
			if(medicineObj!=null && medicineObj.length > 0)return medicineObj[0];
		}
		else if(semantic.getValue().equals(EnumSemantic.GENERIC.getValue()))
		{
			GenericDrug[] genericObj = gson.fromJson(json, GenericDrug[].class);
			if(genericObj!=null && genericObj.length > 0)return genericObj[0];
		}

		return null;
	}


	//-------------------------------------------------------
	/* Method to get Medicine Detail as JSON in String Format

	 @Parameter: conceptID .. 67701000131103
	 @Return : Medicine Detail as String in JSON format
	 */
	@Override
	public String getMedicineDetail(String conceptId) throws IllegalArgumentException
	{
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.MEDICINE);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);
			return  getResponseString(urlConnection);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			HttpConnection.disconnectHttpConnection(urlConnection);
		}
	}



	//-------------------------------------------------------------
	/*
		Method to get Medicine Detail as Object. Mehtod converts the JSON to Object and returns MedicineDetail

		@Parameter: conceptId(String)
		@Return: Return an Object of "Medicine Detail"
	 */

	@Override
	public MedicineDetail getMedicineDetailObj(String conceptId) throws IllegalArgumentException
	{
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.MEDICINE);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);

			return  (MedicineDetail) getObjectFromJSON(getResponseString(urlConnection),EnumSemantic.MEDICINE);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			HttpConnection.disconnectHttpConnection(urlConnection);
		}
	}


	// -----------------------------------------------------

	/* the Method to get generic drug as String JSON format.
	   Return String in JSON format of generic drug
		@Parameter: conceptId eg '76848001' getGenericDetail(76848001);
	 */

	@Override
	public String getGenericDetail(String conceptId) throws IllegalArgumentException
	{
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.GENERIC);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);

			return getResponseString(urlConnection);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			HttpConnection.disconnectHttpConnection(urlConnection);
		}

	}

	//----------------------------------------------------
	/*  Method to get Generic Drug detail as Object Type(GenericDrug)
		@Parameters : cconceptID 76848001

		@Return Type : GenericDrug
	 */

	@Override
	public GenericDrug getGenericDetailObj(String conceptId) throws IllegalArgumentException
	{
		validateConceptId(conceptId);

		HttpURLConnection urlConnection = null;
		try 
		{
			String urlStr = getDISBURL(conceptId,EnumSemantic.GENERIC);
			urlConnection = HttpConnection.getHttpURLConnection(urlStr);

			return (GenericDrug) getObjectFromJSON(getResponseString(urlConnection),EnumSemantic.GENERIC);
		} 
		catch (Exception ex)
		{
			DISBLogger.logException(ex);
			return null;
		}
		finally
		{
			HttpConnection.disconnectHttpConnection(urlConnection);
		}

	}


	//--------------------------------------------------------------------
	// Getting the Response From DISB as String (whole body)

	private String getResponseString(HttpURLConnection urlConnection) throws IOException
	{   
		InputStreamReader responseFeed = new InputStreamReader(urlConnection.getInputStream()); 
		BufferedReader reader = new BufferedReader(responseFeed);             

		String recievedString="";
		// The whole body is returned, its lines joined by newlines. If the
		// body is empty, readLine yields null and that null is returned, not "".
		if ((recievedString = reader.readLine()) != null) {
			StringBuilder body = new StringBuilder(recievedString);
			String line;
			while ((line = reader.readLine()) != null) {
				body.append('\n').append(line);
			}
			return body.toString();
		}
		return recievedString;
	}

	// -------------------------------------------------------------------------
	/* Method to Check whether conceptId is Valid or Not Valid
	   @Parameter: Concepted as String
	 */

	private void validateConceptId(String conceptId) throws IllegalArgumentException 
	{
		if(null == conceptId)
		{
			throw new IllegalArgumentException("conceptId cannot be null");
		}
		// The pattern also accepts an empty string, which the length check below then rejects.
		if(!conceptId.matches("[0-9]*"))
		{
			throw new IllegalArgumentException("conceptId: "+conceptId+" cannot be alphanumeric");
		}
		// Only 6 to 18 digits are accepted, so "12345" fails here even though it is all digits.
		if(conceptId.length() < 6 || conceptId.length() > 18)
		{	
			throw new IllegalArgumentException("conceptId: "+conceptId+" is not valid");
		}
		// Only the second-to-last digit is checked, and it must be 0. For "387517004" that is the
		// "0" before the final "4", so the id passes; "387517014" would fail here.
		String checkStr = conceptId.substring(conceptId.length()-2,conceptId.length()-1);
		if(!checkStr.equals("0"))
		{
			throw new IllegalArgumentException("conceptId: "+conceptId+" is not valid");
		}
	}





	/**   Method to get URL of the Concept, built from the
		protocol, hostname, port and context properties
	*/

	private String getDISBURL(String conceptId,EnumSemantic semantic) throws NumberFormatException,
	IllegalArgumentException 
	{
		String finalURL = "";
		// Properties are re-read on every request, so values set by init take effect on the next
		// call. The static fields are overwritten each time and are shared by all instances.
		PropertyReader.loadSystemProperties();

		protocol = PropertyReader.getProperty("disb.protocol");
		hostname = PropertyReader.getProperty("disb.hostname");
		context =  PropertyReader.getProperty("disb.context");
		portNumber = PropertyReader.getProperty("disb.port");

		try
		{
			if(conceptId == null)
			{
				throw new IllegalArgumentException("ConceptId cannot be null");
			}
			if(conceptId.isEmpty())
			{
				throw new IllegalArgumentException("ConceptId cannot be empty");
			}
			if(portNumber.isEmpty())
			{
				finalURL = protocol+":"+"/"+"/"+hostname+"/"+context+"/"+semantic.getValue()+"/"+conceptId;
			}
			else
			{
				finalURL = protocol+":"+"/"+"/"+hostname+":"+portNumber+"/"+context+"/"+semantic.getValue()+"/"+conceptId;
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
		return finalURL;
	}




	@Override
	public void init()
	{
		// These are the same defaults that init(...) applies to each null argument.
		init("http", "localhost", DISBContants.DEFAULT_PORT, "dis",EnumProperties.ERROR_LOG_PATH.getValue());
	}



	@Override
	public void init(String protocolName, String hostName, Integer portValue,
			String contextName,String logDirectory)
	{
		/*
		 *  mtd to load and set the properties
		 */
		PropertyReader.loadSystemProperties();

		// A null or empty protocol, hostname, context or log directory falls back to a default.
		// The port falls back only when it is null.
		if(null == protocolName)
		{
			protocolName = "http";
		}
		else if(protocolName.isEmpty())
		{
			protocolName = "http";
		}

		PropertyReader.setProperty("disb.protocol", protocolName);

		if(null == hostName)
		{
			hostName = "localhost";
		}

		else if(hostName.isEmpty())
		{
			hostName = "localhost";
		}
		PropertyReader.setProperty("disb.hostname",hostName);

		if(null == portValue)
		{
			portValue = DISBContants.DEFAULT_PORT;
		}
		PropertyReader.setProperty("disb.port",portValue.toString());


		if(null == contextName)
		{
			contextName = "dis";
		}
		else if(contextName.isEmpty())
		{
			contextName = "dis";
		}

		PropertyReader.setProperty("disb.context", contextName);

		// Set Property Error Log path to error log directory property
		if(null == logDirectory)
		{
			logDirectory = EnumProperties.ERROR_LOG_PATH.getValue();
		}
		else if(logDirectory.isEmpty())
		{
			logDirectory = EnumProperties.ERROR_LOG_PATH.getValue();
		}
		// Set the property value of the error log directory to the error log directory provided by the user
		File errorLogDirectory = new File(logDirectory);
		// A directory that does not exist yet is stored as an absolute path, resolved against the
		// working directory. An existing one is stored as given.
		if(!errorLogDirectory.exists()==true){
			logDirectory = errorLogDirectory.getAbsolutePath();
		}
		PropertyReader.setProperty("log.directory", logDirectory);
	}


/*
 * @see in.cdac.medinfo.csnotk.csnolib.disb.api.IDISBAgent#testDISBConnection()
 */
	@Override
	public void testDISBConnection() throws IllegalArgumentException
	{
		PropertyReader.loadSystemProperties();
		// A fixed concept id is used as a probe. Any failure inside getSubstanceDetail, including
		// an empty response, shows up here only as null.
		String temp = getSubstanceDetail("387517004");
		if(temp == null)
		{
			throw new IllegalArgumentException("Unable to access DISB data, please enter valid protocol,hostname,port,context\nMake sure DISB is in running state and accessible on provided properties\n");
		}
		
	}
}
