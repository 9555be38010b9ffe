package com.esri.arcgis.discovery;

import java.io.Serializable;

/**
 * The base class for all types of responses.
 */
public abstract class Response implements Serializable
{
	/**
	 * Change this if the serialized form of responses changes.
	 */
	private static final long serialVersionUID = 1L;

	public Response()
	{
	}
}
