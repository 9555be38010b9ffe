/*
 * Writes and reads per-file tags that hold a time stamp as text, stored in files whose names add a
 * suffix to the given name. writeETag stores the stamp and returns it, and a caller can later pass
 * it to areETagsEqual to see whether the stored value has changed. Writing, reading and existence
 * checks each use a different entry of etagSuffixes.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;

public class ETagUtil
{
  private static final String[] etagSuffixes;

  static
  {
    // literals are stored XOR-ed with a rotating five-value key
    String[] encoded = { "", "", "" };
    int[] key = { 7, 12, 65, 124, 30 };
    String[] suffixes = new String[3];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char)(chars[k] ^ key[k % 5]);
      }
      suffixes[n] = new String(chars).intern();
    }
    etagSuffixes = suffixes;
  }

  public static long writeETag(String dirPath, String fileName)
    throws Exception
  {
    // The stamp is one second ahead of the clock, so a current time of 5000 stores and returns
    // 6000.
    long stamp = System.currentTimeMillis() + 1000L;
    // The write goes through LockUtil.lockAndWriteFile, not a plain write.
    LockUtil.lockAndWriteFile(String.valueOf(stamp), dirPath + File.separator + fileName + etagSuffixes[1]);
    return stamp;
  }

  public static long readETag(String dirPath, String fileName)
    throws Exception
  {
    // Throws if the file is missing or its content is not a whole number.
    return Long.parseLong(FileUtil.readFileAsString(dirPath + File.separator + fileName + etagSuffixes[2]));
  }

  /**
   * Every read or parse failure gives false, so a missing tag never equals any value.
   */
  public static boolean areETagsEqual(String dirPath, String fileName, long eTag)
  {
    try
    {
      if (readETag(dirPath, fileName) != eTag)
        return false;
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public static boolean eTagExists(String dirPath, String fileName)
  {
    File eTagFile = new File(dirPath + File.separator + fileName + etagSuffixes[0]);
    return eTagFile.exists();
  }
}
