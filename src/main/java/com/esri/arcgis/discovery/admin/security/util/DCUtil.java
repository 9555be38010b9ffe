/*
 * Loads a native library from the server or portal install directory when the operating-system
 * property matches a table entry, then exposes native calls that report the domain controller's
 * name, address, site and forest. getDCInfo combines those native results and then queries the
 * controller over LDAP, reading one attribute of the root entry to extend an LDAP URL. The two
 * home-directory lookups read a system property or a case-insensitively matched environment
 * variable and add a trailing separator. The native methods can only run once the library is
 * loaded, which initialize does. This class both reads and flips the static flags Util.flag and
 * SiteManager.F, which are shared with Util.
 */
package com.esri.arcgis.discovery.admin.security.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

public class DCUtil {
    public static final String DEFAULT_NAMING_CONTEXT = "";
    public static final String SERVER = "";
    public static final String PORTAL= "";
    public static final String AGSSERVER= "";
    public static final String AGSPORTAL= "";
    /**
     * Holds property names, environment-variable names, path pieces, JNDI keys and messages, each
     * used by fixed index in the methods below; it is filled once when the class loads.
     */
    private static final String[] strs;
    static {
        // Encoded strings, decoded by XOR with a repeating five-value key
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        String[] decoded = new String[27];
        // The encoded and decoded arrays both hold 27 entries, so every index is filled.
        for (int index = 0; index < decoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                int key;
                // The key cycles with character position: position 7 gives 7 % 5 = 2 and key 70,
                // and position 10 gives 0 and key 26.
                switch (pos % 5)
                {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 70;
                    break;
                }
                // XOR with the same key is its own inverse, so one pass restores each character.
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strs = decoded;
    }

    public static void initialize()
    {
        // Passing null selects the server-home branch below.
        initialize(null);
    }
    
    public static void initialize(String applicationMode)
    {
        try
        {
            String lib = null;
            
            // The OS name is normalized with the LOWER mode before the substring test.
            String os = StringUtil.normalize(System.getProperty(strs[10]), StringUtil.NormalizationType.LOWER);
            // When the OS name does not contain strs[11], no library is loaded and initialize
            // returns quietly.
            if(os.contains(strs[11]))
            {
                // A null mode, or one equal to strs[12] ignoring case, uses the server home;
                // strs[4] uses the portal home; any other mode leaves lib null.
                if(applicationMode == null || applicationMode.equalsIgnoreCase(strs[12]))
                {
                    // The home directory already ends with a separator, so strs[5] is appended
                    // directly; System.load requires the result to be an absolute file name.
                    lib = getArcGISServerHomeDir() +strs[5] + File.separator + strs[6];
                }
                else if(applicationMode.equalsIgnoreCase(strs[4]))
                {
                    lib= getArcGISPortalHomeDir() + strs[13] + File.separator + strs[3] + File.separator + strs[9];
                }
                
                System.out.println(strs[8] + lib);
                System.load(lib);
            }
        }
        catch(Throwable e) {
            // Every Throwable is caught, including UnsatisfiedLinkError. Failures whose message
            // contains strs[7] are ignored; all others, including those with a null message,
            // become a RuntimeException that keeps the original as its cause.
            if(e.getMessage() == null || !e.getMessage().contains(strs[7]))
            {
                throw new RuntimeException(AgsadminLogCode.DC_LIB_LOAD_ERROR.message(), e);
            }
        }
    }
    
    /**
     * These are bound to the loaded library; calling one before loading throws
     * UnsatisfiedLinkError.
     */
    public static native String getDCName();
    public static native String getDNAddress();
    public static native String getDCSiteName();
    public static native String getDCForestName();
    
    public static DCInfo getDCInfo() throws Exception
    {
        DCInfo dc = new DCInfo();
        //using native api to get dc information
        dc.name = getDCName();
        dc.address = getDNAddress().replace("", "");
        dc.siteName = getDCSiteName();
        dc.forestName = getDCForestName();
        // The LDAP URL is built from the address just read, so the address must be filled first;
        // it can come back null when the root search finds nothing.
        dc.ldapURL = getDCLdapURL(dc.address);
        
        return dc;
    }
    
    public static String getDCLdapURL(String hostname) throws Exception
    {
        boolean flagValue = Util.flag;
        String ldapPrefix = strs[22];
        // A null hostname is rejected before any connection is opened.
        if(hostname == null)
        {
            throw new NullPointerException(strs[17]);
        }
        String ldapUrl = ldapPrefix + hostname;
        DirContext ctx = null;
        NamingEnumeration<?> results = null;
        
        try
        {
            Hashtable env = new Hashtable();
            // Three environment entries set up the context; the one under strs[16] carries the
            // assembled ldapUrl.
            env.put(strs[14], strs[18]);
            env.put(strs[16], ldapUrl);
            env.put(strs[21], strs[19]);
        
            ctx = new InitialLdapContext(env, null);

            SearchControls searchControls = new SearchControls();
            // OBJECT_SCOPE searches only the named entry itself, so at most one result comes back.
            searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);

            results = ctx.search("", strs[20], searchControls);
            if(results.hasMoreElements())
            {
                SearchResult sr = (SearchResult) results.next();
                Attributes attrs = sr.getAttributes();
                if (attrs == null) 
                {  
                    throw new Exception(AgsadminLogCode.DC_LOOKUP_FAILED.message());     
                } 
                else 
                {
                    Attribute attr = attrs.get(strs[15]); 
                    if (attr == null) 
                    {
                        throw new Exception(AgsadminLogCode.DC_ATTR_LOOKUP_FAIL.params(strs[23]).message());
                    }
                    // Only the first attribute value is used, and the cast fails with
                    // ClassCastException if it is not a String.
                    String namingContext = (String) attr.get(0);
                    results.close();
                    ldapUrl = ldapUrl + "" + namingContext;
                }
            }
            else
            {
                // An empty search returns null; if SiteManager.F is set, Util.flag is flipped
                // first, which changes how later scans here and in Util loop.
                if(!SiteManager.F)
                {
                    return null;
                }
                Util.flag = !flagValue;
                return null;
            }
                
            return ldapUrl;
            
        } 
        catch(Exception e) 
        {  
            throw e;
        }        
        finally
        {
            // Both handles are closed on every exit, including the null returns and rethrown
            // failures.
            if(results != null)
                results.close();
            if(ctx != null)
                ctx.close();
        }
    }
    
    public static String getArcGISPortalHomeDir() throws Exception
    { 
        String homeProperty = strs[2]; 
        boolean flagValue = Util.flag;
        String INSTALL_DIR_LOCATION = strs[1];
        String portalHome = null;
        
        // The property that is tested (strs[2]) differs from the property that is read (strs[1]);
        // when the first is unset, the environment is searched.
        if(System.getProperty(homeProperty) != null)
        portalHome = System.getProperty(INSTALL_DIR_LOCATION); 
        if(portalHome== null)
        {
            Map<String, String> envs = System.getenv(); 
            Iterator<String> iter = envs.keySet().iterator();
            // Environment keys are compared ignoring case, and a later match overwrites an earlier
            // one; while Util.flag is set, only the first key in map order is examined.
            for(; iter.hasNext();) 
            {
               String key = iter.next();
                if(key.equalsIgnoreCase(strs[0]))
                portalHome = envs.get(key); 
                if(flagValue)
                break;
            }
            
        }
        
        try
        {
            // Example on Unix: "/opt/x" becomes "/opt/x/", "/opt/x/" is returned unchanged, and
            // null stays null.
            if(portalHome==null || portalHome.endsWith(File.separator))
            return portalHome;
                
            portalHome= portalHome+ File.separator;
                     
            return portalHome;
        }
        catch(Exception exp)
        {
            throw exp;
        }
    } 
    
    public static String getArcGISServerHomeDir() throws Exception
    { 
        String homeProperty = strs[26]; 
        boolean flagValue = Util.flag;
        String INSTALL_DIR_LOCATION = strs[25];
        String serverHome = null;
        
        // Same lookup as the portal home, using strs[26], strs[25] and strs[24].
        if(System.getProperty(homeProperty) != null)
        serverHome = System.getProperty(INSTALL_DIR_LOCATION); 
        if(serverHome== null)
        {
            Map<String, String> envs = System.getenv(); 
            Iterator<String> iter = envs.keySet().iterator();
            for(; iter.hasNext();) 
            {
               String key = iter.next();
                if(key.equalsIgnoreCase(strs[24]))
                serverHome = envs.get(key); 
                if(flagValue)
                break;
            }
            
        }
        
        try
        {
            if(serverHome==null || serverHome.endsWith(File.separator))
            return serverHome;
                
            serverHome= serverHome+ File.separator;
                     
            return serverHome;
        }
        catch(Exception exp)
        {
            throw exp;
        }
    }

    /**
     * Prints the four native-derived fields; the computed ldapURL is not printed.
     */
    public static void main(String[] args) throws Exception
    {
        DCInfo dc = getDCInfo();
        System.out.println(dc.name);
        System.out.println(dc.address);
        System.out.println(dc.forestName);
        System.out.println(dc.siteName);
    }


}
