package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.util.Args;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The base class for all types of requests.
 * @exclude	
 * 
 */

public abstract class Request implements Serializable
{
	private static final long		serialVersionUID = 1L;

	private RequestTarget			requestTarget	= null;
	private String 					requestURL		= null;
	private SecurityCredential 		securityCredential = null;
	private String 					jobID 			= null;
	private String					capabilities	= null;
	private String					extension		= null;
	private String					requestID		= null;
	private String					folderName		= null;
	private Map<String, String>		envProperties 	= new HashMap<String, String>();
	
	/*---------------------------------------------------
	 * CONSTRUCTORS
	 * ---------------------------------------------------*/
	
	public Request(RequestTarget requestTarget)
	{
		Args.checkForNull(requestTarget);
		this.requestTarget 	= requestTarget;
		
		//generate a UUID for the request
		this.requestID = UUID.randomUUID().toString();
	}

	public void setSecurityCredential(SecurityCredential sc)
	{
		this.securityCredential = sc;
	}
	
	public SecurityCredential getSecurityCredential()
	{
		return this.securityCredential;
	}
	
	public RequestTarget getRequestTarget()
	{
		return requestTarget;
	}
	
	public String getJobID()
	{
		return jobID;
	}
	
	public void setJobID(String jobID)
	{
		this.jobID = jobID;
	}
	
	public String getRequestURL()
	{
		return requestURL;
	}
	
	public void setRequestURL(String requestURL)
	{
		this.requestURL = requestURL;
	}
	
	public void setCapabilities(String capabilities)
	{
		this.capabilities = capabilities;
	}
	
	public String getCapabilities()
	{
		return this.capabilities;
	}

	/**
	 * Retrieves the extension to use for this request. The default is null. <br>  
	 */
	public String getExtension()
	{
		return extension;
	}
	
	/**
	 * Specifies the extension to use for this request. The default is null. <br>  
	 * 
	 * @param extension
	 */
	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	/**
	 * Retrieves the request id.
	 */
	public String getRequestID()
	{
		return this.requestID;
	}
	
	/**
	 * Specifies a request id.<br>
	 * By default, a UUID is generated for this request.  If you require to override this value, 
	 * you can make use of this property. <br>  
	 * 
	 * @param requestID
	 */
	public void setRequestID(String requestID)
	{
		this.requestID = requestID;
	}
	
	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}
	
	public String getFolderName()
	{
		return this.folderName;
	}

	/**
	 * Specifies a named environment property to use when processing the request.<br>
	 *
	 * @param name
	 * @param value
	 */
	public void setEnvProperty(String name, String value)
	{
		this.envProperties.put(name, value);
	}	
	
	/**
	 * Gets all named environment properties used when processing the request.<br>
	 */
	public Map<String, String> getAllEnvProperties()
	{
		return this.envProperties;
	}
}
