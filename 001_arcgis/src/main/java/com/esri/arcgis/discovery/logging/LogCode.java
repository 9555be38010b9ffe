package com.esri.arcgis.discovery.logging;

public abstract interface LogCode{
	public abstract int value();
	public abstract String message();
}
