package com.esri.arcgis.discovery;

/**
 * Discovery request to send web HTTP requests to web.
 * @exclude
 * 
 */

public class WebRequest extends Request
{
	private static final long serialVersionUID = 1L;
	
	private HttpMethod httpMethod            = null;
	private String     webRequestURL    	 = null;
	private String     queryString	 	     = null;
	private String	   requestData			 = null;
	
	public WebRequest(RequestTarget requestTarget)
	{
		super(requestTarget);
	}

	/**
	 * Specifies the web request information.<br>
	 * @param httpMethod - Http method for the web request.
	 * @param requestURL - The service URL to send the web request to.
	 * @param queryString - The query string part for a GET request.
	 * @param capabilities - The capabilities of the request.
	 * @param requestData - The data string for a POST request.
	 * @exclude	
	 */
	public void setWebRequest ( HttpMethod httpMethod         , String requestURL, String queryString, 
							    String capabilities, String requestData)
	{
		this.httpMethod       	= httpMethod;
		this.webRequestURL 		= requestURL;
		this.queryString		= queryString;
		super.setCapabilities(capabilities);
		this.requestData		= requestData;
	}

	/**
	 * Retrieves the http method.<br>
	 * @exclude	
	 */
	public HttpMethod getHttpMethod()
	{
		return this.httpMethod;
	}

	/**
	 * Retrieves the web request URL.<br>
	 * @exclude	
	 */
	public String getWebRequestURL()
	{
		return this.webRequestURL;
	}

	/**
	 * Retrieves the query string.<br>
	 * @exclude	
	 */
	public String getQueryString()
	{		
		return this.queryString;
	}
	
	/**
	 * Retrieves the request data.<br>
	 * @exclude	
	 */
	public String getRequestData()
	{		
		return this.requestData;
	}
	
	

}
