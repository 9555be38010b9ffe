/*
 * Builds a JAR archive in memory from a map of file names to text contents. createEJBJarFile
 * starts the stream with a manifest parsed by createManifest, then writes one entry per map key,
 * named with the strings[1] prefix. Each entry's bytes are the map value encoded in the charset
 * named by strings[0]. The static initializer fills the strings table through decode once, before
 * either method can run.
 */
package com.esri.arcgis.discovery.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUtil {
   private static final String[] strings;

   public static byte[] createEJBJarFile(Map<String, String> filesToBeJarred) throws Exception {
      ByteArrayOutputStream out = null;
      JarOutputStream jarOutputStream = null;

      byte[] jarBytes;
      try {
         Manifest manifest = createManifest();
         out = new ByteArrayOutputStream();
         jarOutputStream = new JarOutputStream(out, manifest);
         Set<String> fileNames = filesToBeJarred.keySet();
         Iterator<String> iterator = fileNames.iterator();

         while(iterator.hasNext()) {
            String fileName = iterator.next();
            // Each entry is closed before the next putNextEntry call; a null map value throws
            // NullPointerException at getBytes, and close in finally still runs.
            jarOutputStream.putNextEntry(new JarEntry(strings[1] + fileName));
            byte[] buf = filesToBeJarred.get(fileName).getBytes(Charset.forName(strings[0]));
            jarOutputStream.write(buf, 0, buf.length);
            jarOutputStream.closeEntry();
         }

         jarOutputStream.flush();
         // finish writes the archive's trailing directory, so toByteArray returns a complete JAR
         // rather than a truncated stream.
         jarOutputStream.finish();
         jarBytes = out.toByteArray();
      } finally {
         try {
            if (jarOutputStream != null) {
               jarOutputStream.close();
            }
         } catch (Exception e) {
            throw e;
         }

      }

      return jarBytes;
   }

   private static Manifest createManifest() throws Exception {
      InputStream is = null;

      Manifest manifest;
      try {
         StringBuffer buf = new StringBuffer();
         // The manifest text is strings[2], turned into bytes with the charset named by strings[3]
         // and parsed back into a Manifest.
         buf.append(strings[2]);
         is = new ByteArrayInputStream(buf.toString().getBytes(strings[3]));
         manifest = new Manifest(is);
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (Exception e) {
            throw e;
         }

      }

      return manifest;
   }

   // Strings are stored XOR-masked with a five-value key.
   private static String decode(String s) {
      char[] cs = s.toCharArray();
      for (int i = 0; i < cs.length; i++) {
         int key;
         // The key repeats every five chars, for example index 6 gives 6 % 5 = 1, so that char is
         // XORed with 7.
         switch(i % 5) {
         case 0:
            key = 77;
            break;
         case 1:
            key = 7;
            break;
         case 2:
            key = 2;
            break;
         case 3:
            key = 11;
            break;
         default:
            key = 83;
         }
         cs[i] = (char)(cs[i] ^ key);
      }
      return new String(cs).intern();
   }

   static {
      String[] values = new String[4];
      values[0] = decode("");
      values[1] = decode("");
      values[2] = decode("");
      values[3] = decode("");
      strings = values;
   }
}
