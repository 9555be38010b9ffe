/*
 * Reply from a web server to a WebRequest: raw body bytes plus a content type string and a
 * WebResponseDataType, all set by the constructor and each replaceable through its own setter.
 */
package com.esri.arcgis.discovery;

/**
 * Discovery response from web server for a {@link WebRequest}. 
 * @exclude	
 * 
 */

public class WebResponse extends Response
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored and returned as the same array reference with no copy, so a caller that modifies the
	 * array from getResponse changes this response too.
	 */
	private byte[] response	                   	= null;
	private String responseContentType         = null;
	private WebResponseDataType responseDataType = null;
	
	public WebResponse(byte[] response, String responseContentType, WebResponseDataType responseDataType)
	{
		super();
		this.response               = response;
		this.responseContentType    = responseContentType;
		this.responseDataType       = responseDataType;
	}
	
	public byte[] getResponse()
	{
		return response;
	}
	
	public String getResponseContentType()
	{
		return responseContentType;
	}
	
	public WebResponseDataType getResponseDataType()
	{
		return responseDataType;	
	}
	
	public void setResponse(byte[] response)
	{
		this.response = response;
	}

	public void setResponseContentType(String responseContentType)
	{
		this.responseContentType = responseContentType;
	}

	
	public void setResponseDataType(WebResponseDataType responseDataType)
	{
		this.responseDataType = responseDataType;
	}
}
