package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.util.Args;

/**
 * Discovery request to send binary requests to web.
 * @exclude	
 * 
 */

public class BinaryRequest extends Request
{
	private static final long serialVersionUID = 1L;
	
	private byte[] binaryRequest		= null;
	
	public BinaryRequest(RequestTarget requestType)
	{
		super(requestType);
	}

	/**
	 * Specifies the binary request to send to the web server.<br>
	 * @exclude	
	 */
	public void setBinaryRequest(byte[] request)
	{
		Args.checkForNull(request);
		
		binaryRequest = request;
	}

	/**
	 * Retrieves the binary request.<br>
	 * @exclude	
	 */
	public byte[] getBinaryRequest()
	{
		return binaryRequest;
	}
}
