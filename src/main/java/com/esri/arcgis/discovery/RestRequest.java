package com.esri.arcgis.discovery;

/**
 * Discovery request to send REST requests to web.
 * @exclude
 * 
 */

public class RestRequest extends Request
{
	private static final long serialVersionUID 	  = 1L;
	
	private String resourceName       	          = null;
	private String operationName        		  = null;
	private String operationInput				  = null;
	private String outputFormat					  = null;
	private String requestProperties			  = null;

	/*
	 * CONSTRUCTORS
	 */
	
	public RestRequest(RequestTarget requestTarget)
	{
		super(requestTarget);
	}
	
	public void setRestRequest(	String capabilities, String resource, String operation, String operationInput,
										String outputFormat, String requestProperties)
	{
		super.setCapabilities(capabilities);
		
		resourceName	  = resource;
		operationName	  = operation;
		this.operationInput	   = operationInput;
		this.outputFormat	   = outputFormat;
		this.requestProperties = requestProperties;
	}

	/*
	 * PROPERTIES
	 */
	
	/**
	 * Retrieves the name of the resource requested by this instance of the RestRequest.
	 */
	public String getResourceName()
	{
		return this.resourceName;
	}
	
	/**
	 * Retrieves the name of the operation requested by this instance of the RestRequest.
	 */
	public String getOperationName()
	{
		return this.operationName;
	}
	
	/**
	 * Retrieves the operation input requested by this instance of the RestRequest.
	 */
	public String getOperationInput()
	{
		return this.operationInput;
	}
	
	/**
	 * Retrieves the output format specified in the RestRequest.
	 */
	public String getOutputFormat()
	{
		return this.outputFormat;
	}

	/**
	 * Retrieves the <code>requestProperties</code> specified in the RestRequest.
	 */
	public String getRequestProperties()
	{
		return this.requestProperties;
	}
}
