package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.util.Args;

/**
 * Discovery request for any generic SOAP requests to web. 
 * @exclude	
 * 
 */

public class SoapRequest extends Request
{
	private static final long serialVersionUID = 1L;
	
	private String soapRequest		= null;
	
	public SoapRequest(RequestTarget requestTarget)
	{
		super(requestTarget);
	}

	/**
	 * Specifies the SOAP request to send to the web server.<br>
	 * @exclude	
	 */
	public void setSoapRequest(String request)
	{
		Args.checkForNull(request);
		
		soapRequest = request;
	}

	/**
	 * Retrieves the SOAP request.<br>
	 * @exclude	
	 */
	public String getSoapRequest()
	{
		return soapRequest;
	}
}
