/*
 * Keeps a file-based table of the running instances of one service, with one file per instance ID
 * under the runtime directory, each holding that instance's context ID. The constructor fixes the
 * table path, and createTable makes the directory before instances are registered. Each change
 * takes a global lock on a lock file in the table directory, and acquireLock throws when the lock
 * is not granted. Recycling goes in three calls: beginRecycling swaps every plain instance file
 * for a suffixed marker file, startInstanceRecycling moves one marker into the recycling
 * subdirectory, and finishInstanceRecycling deletes that subdirectory.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class EJBRunningTable
{
  /**
   * Always ends with a separator, so an instance ID or suffix can be appended directly to form a
   * file path; the lock file and the recycling directory both sit under it.
   */
  protected String tablePath = null;
  /**
   * A subdirectory of the table directory, so deleteTable removes it too.
   */
  protected String recyclingPath = null;
  protected String fqsn = null;

  /**
   * Passed as the timeout to LockManager.globalLock by every locked operation.
   */
  private static final long LOCK_TIMEOUT = 3000L;
  private static final String stringB;
  private static final String stringC;
  private static final String stringD;
  private static final String[] parts;

  static
  {
    // literals are stored XOR-ed with a rotating five-value key
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
    // The key index cycles with the character position, so characters 0 and 5 both use 49 and
    // character 7 uses key[2], 33.
    int[] key = { 49, 90, 33, 32, 40 };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char)(chars[k] ^ key[k % 5]);
      }
      decoded[n] = new String(chars).intern();
    }
    stringC = decoded[0];
    stringB = decoded[1];
    stringD = decoded[2];
    // parts takes decoded entries 3 to 10, so parts[n] is decoded[n + 3].
    String[] names = new String[8];
    for (int n = 0; n < names.length; n++) {
      names[n] = decoded[n + 3];
    }
    parts = names;
  }

  /**
   * The table path is runtime dir, parts[0], then the folder only when it is not blank, then the
   * service name joined to the type name.
   */
  public EJBRunningTable(String folderName, String serviceName, String serviceTypeName) throws Exception
  {
    this.fqsn = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceTypeName);
    this.tablePath = PathFinder.getRuntimeDir(false) + File.separator + parts[0] + File.separator;
    if (!isBlankName(folderName))
      this.tablePath += folderName + File.separator;
    this.tablePath += serviceName + "" + serviceTypeName + File.separator;
    this.recyclingPath = (this.tablePath + parts[1] + File.separator);
  }

  /**
   * Reads every entry of the table directory as text; the set drops duplicate context IDs, the
   * order is unspecified, and a missing or empty directory gives an empty array.
   */
  public String[] getContextIDs() throws Exception
  {
    HashSet<String> contextIDs = new HashSet<String>();
    File[] files = new File(this.tablePath).listFiles();
    if ((files != null) && (files.length > 0)) {
      for (File f : files) {
        String contextID = FileUtil.readFileAsString(f.getAbsolutePath());
        contextIDs.add(contextID);
      }
    }
    return contextIDs.toArray(new String[0]);
  }

  /**
   * Static and takes no lock; it deletes a directory under the runtime dir and ignores any
   * failure.
   */
  public static void clean()
  {
    try {
      FileUtil.deleteDir(PathFinder.getRuntimeDir(false) + File.separator + parts[3]);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * An existing directory is left as it is, and the result of mkdirs is not checked.
   */
  public void createTable()
    throws Exception
  {
    File tableDir = new File(this.tablePath);
    if (!tableDir.exists())
      tableDir.mkdirs();
  }

  public void deleteTable()
  {
    FileUtil.deleteDir(this.tablePath);
  }

  /**
   * Takes the lock so concurrent register, unregister and recycle calls on this table do not
   * interleave; the lock is released in finally even when writing fails.
   */
  public void registerInstance(String contextID, String serviceInstanceID) throws Exception
  {
    Lock lock = null;
    try {
      lock = acquireLock(LOCK_TIMEOUT);
      File instanceFile = new File(this.tablePath + serviceInstanceID);
      if (!instanceFile.exists()) {
        instanceFile.createNewFile();
      }
      FileUtil.writeStringToFile(instanceFile.getAbsolutePath(), contextID, true);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if (lock != null)
        lock.release();
    }
  }

  public void unregisterInstance(String serviceInstanceID) throws Exception {
    Lock lock = null;
    try {
      lock = acquireLock(LOCK_TIMEOUT);
      File instanceFile = new File(this.tablePath + serviceInstanceID);
      if (instanceFile.exists()) {
        instanceFile.delete();
      }
      // Also removes this instance's file with the parts[5] suffix, so unregistering works whether
      // or not the instance was marked for recycling.
      File forRecycleFile = new File(this.tablePath + serviceInstanceID + parts[5]);
      if (forRecycleFile.exists())
        forRecycleFile.delete();
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if (lock != null)
        lock.release();
    }
  }

  /**
   * Under the lock, replaces each file accepted by the filter with an empty file named with the
   * parts[2] suffix, and returns how many files were matched.
   */
  public int beginRecycling() {
    Lock lock = null;
    int count = 0;
    try {
      lock = acquireLock(LOCK_TIMEOUT);
      File[] files = new File(this.tablePath).listFiles(new TableFileFilter(false));
      if ((files != null) && (files.length > 0)) {
        for (File file : files) {
          File tempFile = new File(file.getPath() + parts[2]);

          file.delete();
          tempFile.createNewFile();
        }
      }
      // Counts matched files even if a delete or create failed; any exception, even after some
      // files were swapped, makes the result 0.
      count = files != null ? files.length : 0;
    }
    catch (Exception e) {
      count = 0;
    }
    finally {
      if (lock != null)
        lock.release();
    }
    return count;
  }

  /**
   * Moves this instance's parts[7]-suffixed file into the recycling directory, giving it the
   * parts[6] suffix, and returns whether the rename worked.
   */
  public boolean startInstanceRecycling(String serviceInstanceID) {
    Lock lock = null;
    boolean isOk = false;
    try {
      lock = acquireLock(LOCK_TIMEOUT);
      File currentFile = new File(this.tablePath + serviceInstanceID + parts[7]);
      if (currentFile.exists()) {
        File destDir = new File(this.recyclingPath);
        // Goes on only if the recycling directory did not exist and was just created, so a second
        // instance cannot be moved until finishInstanceRecycling deletes it; this early return
        // still runs the finally block that releases the lock.
        if ((destDir.exists()) || (!destDir.mkdirs()))
          return isOk;
        isOk = currentFile.renameTo(new File(this.recyclingPath + serviceInstanceID + parts[6]));
      }
    }
    catch (Exception e) {
      isOk = false;
    }
    finally {
      if (lock != null) {
        lock.release();
      }
    }
    return isOk;
  }

  public void finishInstanceRecycling(String serviceInstanceID) throws Exception {
    Lock lock = null;
    try {
      lock = acquireLock(LOCK_TIMEOUT);
      // Removes the whole recycling directory, so the next startInstanceRecycling can create it
      // again.
      FileUtil.deleteDir(this.recyclingPath);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if (lock != null)
        lock.release();
    }
  }

  /**
   * Null and zero-length names count as blank, so no folder level is added to the path.
   */
  private boolean isBlankName(String name)
  {
    return (name == null) || (name.length() == 0) || (name.equalsIgnoreCase(""));
  }

  private Lock acquireLock(long timeout)
    throws Exception
  {
    // The lock is named after a file inside this table's directory, so every EJBRunningTable built
    // for the same service shares it.
    Lock lock = LockManager.globalLock(this.tablePath + parts[4], timeout);
    if (lock == null) {
      throw new Exception(CommonLogCode.FOLDER_IN_USE.params(this.tablePath).message());
    }
    return lock;
  }

  /**
   * Selects table entries for beginRecycling. Directories are never accepted, and neither are
   * paths with the suffixes[1] or suffixes[2] ending.
   */
  private class TableFileFilter
    implements FileFilter
  {
    boolean matchSuffix = false;
    private static final String[] suffixes;

    static
    {
      // literals are stored XOR-ed with a rotating five-value key
      String[] encoded = { "", "", "" };
      int[] key = { 41, 69, 108, 47, 89 };
      String[] decoded = new String[3];
      for (int n = 0; n < encoded.length; n++) {
        char[] chars = encoded[n].toCharArray();
        for (int k = 0; k < chars.length; k++) {
          chars[k] = (char)(chars[k] ^ key[k % 5]);
        }
        decoded[n] = new String(chars).intern();
      }
      suffixes = decoded;
    }

    TableFileFilter(boolean matchSuffix)
    {
      this.matchSuffix = matchSuffix;
    }

    @Override
    public boolean accept(File file) {
      if (file.isDirectory())
        return false;
      // The suffix tests below run on the absolute path after StringUtil.normalize with
      // StringUtil.LOWER.
      String fName = StringUtil.normalize(file.getAbsolutePath(), StringUtil.LOWER);

      if ((fName.endsWith(suffixes[2])) || (fName.endsWith(suffixes[1])))
      {
        return false;
      }

      boolean isMatched = fName.endsWith(suffixes[0]);
      // With matchSuffix true only paths ending in suffixes[0] pass; with false only those not
      // ending in it pass.
      return this.matchSuffix ? isMatched : !isMatched;
    }
  }
}
