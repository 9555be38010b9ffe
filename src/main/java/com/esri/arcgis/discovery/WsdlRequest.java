package com.esri.arcgis.discovery;

/**
 * Discovery request to fetch the service description from the web server. 
 * @exclude	
 * 
 */

public class WsdlRequest extends Request
{
	private static final long serialVersionUID = 1L;
	
	public WsdlRequest(RequestTarget requestTarget)
	{
		super(requestTarget);
	}

}
