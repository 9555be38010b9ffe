package com.esri.arcgis.discovery;

/**
 * Discovery request for schema. 
 * @exclude	
 * 
 */

public class SchemaRequest extends Request
{
	private static final long serialVersionUID = 1L;

	public SchemaRequest(RequestTarget requestTarget)
	{
		super(requestTarget);
	}

}
