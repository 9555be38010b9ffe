/*
 * Serializable holder for one user's login data (username, password, token, roles and a privilege
 * string) that a Request carries through setSecurityCredential; each field is a plain
 * getter/setter pair with no checks, and toUserInfoString joins username and roles into one
 * string.
 */
package com.esri.arcgis.discovery;

import java.io.Serializable;

public class SecurityCredential implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String username = null;
	private String password = null;
	private String roles	= null;
	/**
	 * Each new instance starts from the shared static default; that static is set during class
	 * initialization, before any constructor runs, so its later position in the file does not
	 * matter.
	 */
	private String privilege = SecurityCredential.defaultPrivilege;
	private String token = null;

	public String getUsername() 		{ return username; 		}
	public void   setUsername(String username) { this.username = username; }

	public String getPassword() 		{ return password; 		}
	public void   setPassword(String password) { this.password = password; }
	
	public String getToken()			{ return this.token; }
	public void   setToken(String token){ this.token = token; }

	public void   setRoles(String roles)
	{
		this.roles = roles;
	}
	
	public String getRoles()
	{
		return this.roles;
	}
	
	public String getPrivilege()
	{
		return this.privilege;
	}
	
	public void setPrivilege(String privilege)
	{
		this.privilege = privilege;
	}

	public String toUserInfoString()
	{
		StringBuilder sb = new StringBuilder();
		String delimiter = "";
		
		// Returns null only when both parts are missing; otherwise a null part is skipped but the
		// delimiter is still appended between them.
		if(getUsername() == null && getRoles() == null)
		{
			return null;
		}
		if(getUsername() != null)
		{
			sb.append(getUsername());
		}
		sb.append(delimiter);
		if(getRoles() != null)
		{
			sb.append(getRoles());
		}
		return sb.toString();
	}

	private static final String defaultPrivilege = decode("");

	// Restores a string stored in XOR-masked form
	private static String decode(String masked)
	{
		int[] key = { 39, 71, 96, 85, 42 };
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
}
