package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

/**
 * Reference-counted lock on a file.
 */
public class Lock {

  private InputStream inStream           = null;
  private OutputStream outStream         = null;
  private FileLock fileLock              = null;
  private String lockFilePath            = null;
  private volatile int refCount          = 0;
  private String backupPath              = null;
  private static String pathKey          = null;
  private static String countKey         = null;

  private static final String[] keys;

  /**
   * Creates a Lock with inStream.
   * @param is the input stream
   * @param fileLock the file lock 
   * @param filePath the file path
   */
  public Lock(InputStream is, FileLock fileLock, String filePath) {
    this.fileLock = fileLock;
    this.lockFilePath = filePath;
    inStream = is;
    ++refCount;
  }

  /**
   * Creates a Lock with outStream.
   * @param os the output stream
   * @param fileLock the file lock 
   * @param filePath the file path
   */
  public Lock(OutputStream os, FileLock fileLock, String filePath) {
    this.fileLock = fileLock;
    this.lockFilePath = filePath;
    outStream = os;
    backupPath = filePath + keys[1];
    ++refCount;
  }

  private Lock(String filePath, int ref) {
    this.lockFilePath  = filePath;
    this.refCount      = ref;
  }

  /**
   * Returns the lock file path.
   * @return the lock file path
   */
  public String getLockFilePath() {
    return this.lockFilePath;
  }

  /**
   * Increases the reference count and returns the current reference count.
   * @return the updated reference count
   */
  public int addRef() {
    ++refCount;
    return refCount;
  }

  /**
   * Decreases the reference count and releases the lock when the reference count is zero.
   * An I/O error while closing a stream is rethrown as a RuntimeException.
   * @return the updated reference count
   */
  public int release() {
    --refCount;
    if (refCount > 0) {
      return refCount;
    }

    try {
      if (backupPath != null && new File(backupPath).exists()) {
        new File(backupPath).delete();
      }

      if (fileLock != null) {
        try {
          fileLock.release();
        } catch (IOException ioe) {
          // do nothing
        } catch (NullPointerException npe) {
          // do nothing
        }
        fileLock = null;
      }

      if (inStream != null) {
        inStream.close();
        inStream = null;
      }

      if (outStream != null) {
        outStream.close();
        outStream = null;
      }

      if (lockFilePath != null) {
        File lockFile = new File(lockFilePath);      
        String lowerFileName = StringUtil.normalize(lockFile.getName(), StringUtil.LOWER);
        if (lowerFileName.endsWith(keys[0])) {
          lockFile.deleteOnExit();
        } else {
          lockFile.delete();
        }
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    
    return refCount;
  }

  /**
   * Returns Lock JSON.
   * @return Lock JSON.
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put(pathKey, this.lockFilePath);
    json.put(countKey, this.refCount);
    return json;
  }

  /**
   * Creates a Lock based on JSON.
   * @param json the Lock JSON
   * @return the Lock with this lock file path and reference count.
   */
  public static Lock fromJSON(JSONObject json) {
    return new Lock(json.getString(pathKey), json.getInt(countKey));
  }

  /**
   * Deletes the file by rename.
   * Renames the file to the path of the temporary directory and then deletes it.
   *
   * @param filePath the file path
   * @return true if and only if the file has been deleted;
   *          false otherwise
   */
  private boolean deleteByRename(String filePath) {
    try {
      File temp = File.createTempFile(String.valueOf(System.currentTimeMillis()), null);
      String tempAbsPath = temp.getAbsolutePath();
      tempAbsPath = tempAbsPath.substring(0, tempAbsPath.lastIndexOf(File.separator));
      File folder = new File(tempAbsPath);
      File fileAddr = new File(filePath);
      // into the temporary folder under the unique name of the temporary file
      boolean renamed = fileAddr.renameTo(new File(folder, temp.getName()));
      if (!renamed) { 
        temp.delete();
        return false; 
      }
      return temp.delete();
    } catch (IOException e) {
      return false;
    }
  }

  // Strings are stored XOR-masked with a five-value key.
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 25;
        break;
      case 1:
        key = 70;
        break;
      case 2:
        key = 59;
        break;
      case 3:
        key = 70;
        break;
      default:
        key = 95;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  static {
    String[] values = new String[2];
    values[0] = decode("");
    values[1] = decode("");
    keys = values;
    pathKey = decode("");
    countKey = decode("");
  }
}
