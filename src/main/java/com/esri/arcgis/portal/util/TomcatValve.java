/*
 * A Tomcat valve that forwards each request unchanged to the next valve. Its static initializer
 * runs once, when the class loads: it logs a message and calls ProcessUtil.writePidFile. Both
 * texts are restored from XOR-masked characters by toChars and then decode.
 */
package com.esri.arcgis.portal.util;

import com.esri.arcgis.discovery.util.ExceptionUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class TomcatValve extends ValveBase{

	private static final Logger LOGGER = Logger.getLogger(TomcatValve.class.getName());
	private static boolean initialized = false;

	static{
		try{
			if(!initialized){
				LOGGER.log(Level.FINE, decode(toChars("")));
				ProcessUtil.writePidFile(decode(toChars("")));
			}
			initialized = true;
		}catch(Exception e){
			LOGGER.log(Level.FINE, decode(toChars("")) + ExceptionUtil.getExceptionString(e));
			// Throwing from a static initializer makes class loading fail, so the valve cannot be
			// created at all.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void invoke(Request request, Response response) throws IOException, ServletException{
		getNext().invoke(request, response);
	}

	private static char[] toChars(String s){
		char c[] = s.toCharArray();
		// a single character gets an extra XOR step
		if(c.length == 1){
			c[0] = (char)((int)c[0] ^ 11);
		}
		return c;
	}

	private static String decode(char[] ca){
		for(int p=0;p<ca.length;p++){
			int t = ca[p];
			// The key repeats every five characters, chosen by p % 5; the passed array is
			// overwritten in place.
			switch ( p % 5 ) {
				case 0: t ^= 101; break;
				case 1: t ^= 114; break;
				case 2: t ^= 116; break;
				case 3: t ^= 10; break;
				default: t ^= 11; break;
			}
			ca[p] = (char) t;
		}
		return new String(ca).intern();
	}}
