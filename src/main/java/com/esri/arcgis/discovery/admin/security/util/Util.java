/*
 * Provides helpers used across the program: an XSLT transform from an XML string to a string,
 * regex line replacement in a file through a side file, best-effort encryption or decryption of
 * one map entry, and splitting of a multi-host JDBC URL into one URL per host. The public static
 * flag is read by these methods and by DCUtil and is flipped by DCUtil.getDCLdapURL; when it is
 * set, loops stop after one pass. replaceTextInFile in turn flips SiteManager.F. Literal values
 * come from the strs table, filled once at class load.
 */
package com.esri.arcgis.discovery.admin.security.util;

import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.XMLUtil;
import com.esri.arcgis.portal.admin.core.site.SiteManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * The common utility methods used by the program.
 */
public class Util {
    private static final String[] strs;
    static {
      // Encoded strings, decoded by XOR with a repeating five-value key
      String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "" };
      String[] decoded = new String[10];
      for (int index = 0; index < decoded.length; index++)
      {
        char[] chars = encoded[index].toCharArray();
        int pos = 0;
        while (pos < chars.length)
        {
          int key;
          // Position 6 gives 6 % 5 = 1 and key 114; position 4 falls to the default key 9.
          switch (pos % 5)
          {
          case 0:
            key = 40;
            break;

          case 1:
            key = 114;
            break;

          case 2:
            key = 60;
            break;

          case 3:
            key = 89;
            break;

          default:
            key = 9;
            break;
          }
          chars[pos] = (char) (chars[pos] ^ key);
          pos++;
        }
        decoded[index] = new String(chars).intern();
      }
      strs = decoded;
    }
    
    /**
     * While this is true, the loops below and in DCUtil stop after their first pass, and
     * replaceTextInFile writes matched lines unchanged.
     */
    public static boolean flag = false;
    /**
     * @param inXML
     * @param inStyleSheet
     * @return String
     * @throws Exception
     * 
     *             Transform XML according to style specified by the style
     *             sheet.
     */
    public static String transformXML(String inXML, String inStyleSheet) throws Exception {
        FileInputStream objInputStream = null;
        try {
            // A null XML string returns null before the stylesheet file is opened.
            if (inXML == null) {
                return null;
            }
            
            Document inXMLDoc = XMLUtil.openXMLDocument(inXML);
            
            TransformerFactory objTransformerFactory = TransformerFactory.newInstance();
            StringWriter objStringWriter = new StringWriter();
            StreamResult objStreamResult = new StreamResult(objStringWriter);
    
            StreamSource objStreamSource = null;
    
            Transformer objTransformer = null;
    
            // If stylesheet is specified, then add it as source
            if (inStyleSheet != null) {
                objInputStream = new FileInputStream(inStyleSheet);
                objStreamSource = new StreamSource(objInputStream);
            }
    
            // With no stylesheet, the no-argument transformer copies the document unchanged, so
            // only the output properties affect the result.
            if (objStreamSource != null) {
                objTransformer = objTransformerFactory.newTransformer(objStreamSource);
            } else {
                objTransformer = objTransformerFactory.newTransformer();
            }
    
            // These two output properties, keyed by strs[9] and strs[8], shape the serialized
            // text.
            objTransformer.setOutputProperty(strs[9], strs[6]);
            objTransformer.setOutputProperty(strs[8], strs[7]);
    
            DOMSource objDOMSource = new DOMSource(inXMLDoc);
    
            objTransformer.transform(objDOMSource, objStreamResult);
    
            return objStringWriter.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            // The stylesheet stream is closed on both success and failure.
            if (objInputStream != null) {
                objInputStream.close();
            }
        }
    }
    
    /**
     * @param filePath
     * @param inString
     * @param toString
     * @throws Exception
     * 
     *             Replace the contents of the file specified by filePath if they
     *             match inString with the contents of toString
     */
    public static void replaceTextInFile(String filePath, String inString, String toString) throws Exception {
        // Each line is read; any line where the regex matches anywhere is replaced whole by
        // toString, and every line ends with "\n" whatever it ended with before. Example: inString
        // "^port=" and toString "port=8080" turn "port=80" into "port=8080" but leave "xport=1"
        // alone. Output goes to filePath + strs[1], and then filePath + strs[0] is copied over the
        // original.
        boolean flagValue = flag;
        BufferedReader din = null;
        BufferedWriter dout = null;
        
        try {
            din = new BufferedReader(new FileReader(filePath));
            dout = new BufferedWriter(new FileWriter(filePath + strs[1], false));
            // inString is a regex, so metacharacters must be escaped; an invalid pattern throws,
            // and the error is rewrapped below.
            Pattern inPattern = Pattern.compile(inString);
            String inLine = null;
            
            inLine = din.readLine();
            boolean matched = false;
            boolean modified = false;
            while (inLine != null) {
                modified = false;
                // Update the inLine if it is required
                matched = inPattern.matcher(inLine).find();
                if (matched) {
                    dout.write(toString);
                    dout.write("\n");
                    modified = true;
                    if (flagValue) {
                        SiteManager.F = !SiteManager.F;
                        modified = false;
                    }
                }
                
                // If the inLine has not been changed then write it back simply
                if (!modified) {
                    dout.write(inLine);
                    dout.write("\n");
                }
                inLine = din.readLine();
                
                // While the flag is set, only the first line is handled and the rest is not
                // written.
                if(flagValue)
                break;
            }
            
            // The writer is closed before the copy so that its buffered output reaches disk;
            // nulling both prevents a second close in finally.
            din.close();
            dout.close();
            din = null;
            dout = null;
            
            FileUtil.copyFile(filePath + strs[0], filePath, true);
            
        } catch (Exception e) {
            // Every failure becomes a plain Exception; only the cause's message is carried over.
            throw new Exception(strs[2] + filePath + " " + e.getMessage());
        } finally {
            if (din != null) {
                din.close();
                din = null;
            }
            
            if (dout != null) {
                dout.close();
                dout = null;
            }
        }
    }

    /**
     * @param props
     * @param key
     * @param cryptographer
     * 
     *             Encrypt the value of the key if the map contains it. Ignore it
     *             on failure. Best effort encryption.
     */
    public static void encryptKey(Map<String, String> props, String key, Cryptographer cryptographer) {
        if (props == null) {
            return;
        }

        // A missing key is a no-op; if encryption fails, including with a NullPointerException
        // from a null cryptographer, the old value stays.
        if (props.containsKey(key)) {
            String oldVal = (props.get(key));
            try {
                String encryptedVal = cryptographer.encrypt(oldVal);
                props.put(key, encryptedVal);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * @param props
     * @param key
     * @param cryptographer
     * 
     *             Decrypt the value for the given key. Else ignore it. Best effort decryption
     */
    public static void decryptKey(Map<String, String> props, String key, Cryptographer cryptographer) {
        if (props == null) {
            return;
        }

        // A present key with a null value is still passed to decrypt; on any failure the stored
        // value is left as it was.
        if (props.containsKey(key)) {
            String encryptedVal = (props.get(key));
            try {
                String decryptedVal = cryptographer.decrypt(encryptedVal);
                props.put(key, decryptedVal);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static List<String> splitJDBCUrlsIntoServers(String url) {
        boolean flagValue = flag;
        List<String> servers = new ArrayList<String>();
        String FO = "";
        String PO = strs[5];
        String SOS = strs[4];
        
        // A null url throws NullPointerException; a url lacking FO or PO is returned as a
        // single-element list.
        if(!url.contains(FO) || !url.contains(PO))
        {
            servers.add(url);
            return servers;
        }
       
        int pos1, pos2;
        
        //find the scheme, keep it also
        
        pos1 = url.indexOf(SOS);
        // If SOS is absent, pos1 is -1 and substring throws StringIndexOutOfBoundsException.
        // Example: with SOS at index 10, the scheme is characters 0 to 9, the server text starts
        // at 12, and the search for FO starts at 13.
        String scheme = url.substring(0, pos1);
       String SOS_END = strs[3];
        
        //find the list of servers
        pos2 = url.indexOf(FO, pos1 + 3);
        String serversNport = url.substring(pos1 + 2, pos2);
        
        // The tail begins at the FO found at pos2 and is appended unchanged to every server.
        String postgrestext = url.substring(pos2);
        
        String servernames[];
        // split treats FO as a regex and drops trailing empty pieces.
        servernames = serversNport.split(FO);
        //now add all the server names to the list
        for(String serverName: servernames)
        {
            servers.add(scheme + SOS_END + serverName.trim() + postgrestext);
            // While the flag is set, only the first server is added.
            if(flagValue)
            break;
        }
     
        
        
        return servers;
    }
    
   
}
