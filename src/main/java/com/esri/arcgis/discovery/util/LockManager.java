package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.logging.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class LockManager {

  private static Logger logger = null;

  /**
   * Filename suffix for read lock.  
   */
  /*
   * encapsulates the naming convention of the lock file
   */
  public static final String READ_LOCK_EXT = "1I9WTRV4cGPHq58hdd3PnbY+j0PvIXKgT4LrJ0/S3aU=";
  /*
   * encapsulates the naming convention of the lock file
   */
  public static final String WRITE_LOCK_EXT = "1I9WTRV4cGMmUcZ1B5kS443d784HCrls3xWetbCjbvw=";
  /*
   * encapsulates the naming convention of the lock file
   */
  public static final String GLOBAL_LOCK_EXT = "1I9WTRV4cGMuPBssl18e2UGPUMKGRonFrUq4PO5S7q8=";
  /*
   * encapsulates the naming convention of the lock file
   */
  public static final String INFO_EXT = "1I9WTRV4cGNaZMBeVDtV89eF";
  
  /**
   *  The value of this constant is a file name extension used to indicate a lock file
   * containing information about a file geodatabase read lock.
   */
  public static final String FGDB_RLOCK_EXT = "1I9WTRV4cGNG7z1qSgdNm7yY";
  
  private static final String[] suffixes = {
    READ_LOCK_EXT,
    WRITE_LOCK_EXT,
    GLOBAL_LOCK_EXT,
    INFO_EXT,
    "1I9WTRV4cGP8kpvmnnEFwoF+URhHUsKTaqUVFazmM3NI=",
    "1I9WTRV4cGOlZHOJUxzntgcToTA6u4uNjKb4jCgZ45w=",
    "1I9WTRV4cGMOwfIgKb0pk1nHYnHwa4u3a1O2A8gPS3E=",
    "1I9WTRV4cGNqeLtEI4g/4u4FIFmBrDd6YQ7aDZLC+LRrM3KLtxiqVuSaIXSKDUo3",
    "1I9WTRV4cGMBX2i3RWhVPuO5",
    "1I9WTRV4cGPs5UTw/KqjCrGC+bVjjePtrjpdhNoVifg=",
    FGDB_RLOCK_EXT
  };

  public static void initLogger(Logger log) {
    logger = log;
  }
  /**
   * Create a shared read lock on a file.  Because this is a blocking function, waitTimeMillis should
   * be set appropriately.  For example, 10000 means wait 10 seconds for the lock.  If the lock cannot be
   * acquired, then return null.  In order to prevent starvation of a read or global lock holder, a read
   * lock should not be created if there is a write lock waiting.
   * @param lockee file to lock
   * @param waitTimeMillis maximum wait time for lock
   * @return the read lock object
   * @throws Exception if interrupted while waiting for the lock
   */
  public static Lock readLock(String lockee, long waitTimeMillis) throws Exception {
    Lock lock = null;
    long startTime = System.currentTimeMillis();
    long exitTime = startTime + waitTimeMillis;

    while((lock = tryReadLock(lockee)) == null) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        throw e;
      }

      long currentTime = System.currentTimeMillis();
      if(currentTime >= exitTime) {
        // wait time expired, return null lock
        if(logger != null)
          logger.debug(CommonLogCode.LOCK_WAIT_TIME_EXPIRED.
            params(lockee, Long.valueOf(waitTimeMillis)).
          message());
        return lock;
      }
    }
    return lock;
  }

  /**
   * Create an exclusive write lock on a file.  Because this is a blocking function, waitTimeMillis should
   * be set appropriately.  For example, 10000 means wait 10 seconds for the lock.  If the lock cannot be
   * acquired, then return null.  In order to prevent starvation of a read or global lock holder, a read
   * lock should not be created if there is a write lock waiting.
   * @param lockee file to lock
   * @param waitTimeMillis maximum wait time for lock
   * @return the write lock object
   * @throws Exception if interrupted while waiting for the lock
   */
  public static Lock writeLock(String lockee, long waitTimeMillis) throws Exception {
    Lock lock = null;
    long startTime = System.currentTimeMillis();
    long exitTime = startTime + waitTimeMillis;

    while((lock = tryWriteLock(lockee)) == null) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        throw e;
      }

      long currentTime = System.currentTimeMillis();
      if(currentTime >= exitTime) {
        // wait time expired, return null lock
        if(logger != null)
          logger.debug(CommonLogCode.LOCK_WAIT_TIME_EXPIRED.
          params(lockee, Long.valueOf(waitTimeMillis)).
          message());
        return lock;
      }
    }
    return lock;
  }

  /**
   * If the base directory is unlocked, then create a global lock, which is a special
   * write lock held on a base directory of the FileStore.
   * if the global lock is successful, then return the lock.
   * @param lockee file to lock
   * @param waitTimeMillis maximum wait time for lock
   * @return the global lock object
   * @throws Exception if interrupted while waiting for the lock
   */
  public static Lock globalLock(String lockee, long waitTimeMillis) throws Exception {
    Lock lock = null;
    long startTime = System.currentTimeMillis();
    long exitTime = startTime + waitTimeMillis;

    while((lock = tryGlobalLock(lockee)) == null) {
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        throw e;
      }
     
      long currentTime = System.currentTimeMillis();
      if(currentTime >= exitTime)  {
        // wait time expired, return null lock
        if(logger != null)
          logger.debug(CommonLogCode.LOCK_WAIT_TIME_EXPIRED.
          params(lockee, Long.valueOf(waitTimeMillis)).
          message());
        return lock;
      }
    }
    return lock;
  }

  /**
   * Try to create a shared read lock on a file.  If the lock cannot be
   * acquired, then return null.  In order to prevent starvation of a read or global lock holder, a read
   * lock should not be created if there is a write lock waiting.
   * @param lockee file to lock
   * @return the read lock object
   */ 
  public static Lock tryReadLock(String lockee) {
    FileInputStream sharedInputStream = null;
    try {
      File lockTargetFile = new File(withSuffix(lockee, FGDB_RLOCK_EXT));
      lockTargetFile.createNewFile();

      sharedInputStream = new FileInputStream(lockTargetFile);
      FileLock sharedLock = null;

      Lock lock = null;
      try {
        sharedLock = sharedInputStream.getChannel().tryLock(0, Long.MAX_VALUE, true);
        if(sharedLock == null) {
          sharedInputStream.close();
          return null;
        }

        lock = new Lock(sharedInputStream, sharedLock, lockTargetFile.getAbsolutePath());
      } catch (OverlappingFileLockException e) {
        // thrown by tryLock if the file is already locked by another thread in the same JVM
        lock = new Lock(sharedInputStream, sharedLock, lockTargetFile.getAbsolutePath());
      }

      //check to see if there is a write lock attempt held in this instance
      File inLockTargetFile = new File(withSuffix(lockee, suffixes[9]));
      try {
        //a wait lock file exists, so allow it to get its lock
        if(inLockTargetFile.exists()) {
          if(!inLockTargetFile.delete()){
            if(sharedLock != null)
              sharedLock.release();
            sharedInputStream.close();
            lockTargetFile.delete();
            return null;
          }
        }
      } catch (OverlappingFileLockException e) {
        throw e;
      }
      return lock;
    } catch (Exception e) {
      if(logger != null)
        logger.debug(e);
      closeQuietly(sharedInputStream);
    }
    return null;
  }

  /**
   * Try to create an exclusive write lock on a file.  If the lock cannot be
   * acquired, then return null.  
   * @param lockee file to lock
   * @return the write lock object
   */ 
  public static Lock tryWriteLock(String lockee) {
    FileOutputStream exclusiveStream = null;
    try {
      File lockTargetFile = new File(withSuffix(lockee, WRITE_LOCK_EXT));

      exclusiveStream = new FileOutputStream(lockTargetFile);
      Lock lock = null;
      FileLock exclusiveLock = null;
      try {
        exclusiveLock = exclusiveStream.getChannel().tryLock();
        if(exclusiveLock == null) {
          exclusiveStream.close();
          return null;
        }

        lock = new Lock(exclusiveStream, exclusiveLock, lockTargetFile.getAbsolutePath());
      } catch (Exception e1) {
          try {
            if(exclusiveStream != null) {
              exclusiveStream.close();
            }
          } catch (Exception e) {
            throw e;
          }
        return null;
      } 

      //check to see if there is a read lock attempt held in this instance
      File inLockTargetFile = new File(withSuffix(lockee, READ_LOCK_EXT));
      try {
        //a wait lock file exists, so allow it to get its lock
        if(inLockTargetFile.exists()) {
          if(!inLockTargetFile.delete()){
            if(exclusiveLock != null) {
              exclusiveLock.release();
              exclusiveStream.close();
            }
            lockTargetFile.delete();
            return null;
          }
        }
      } catch (Exception e) {
        throw e;
      }
      return lock;
    }catch (Exception e) {
      if(logger != null)
        logger.debug(e);
      closeQuietly(exclusiveStream);
    }
    return null;
  }

  /**
   * If the base directory is unlocked, then create a global lock, which is a special
   * write lock held on a base directory of the FileStore.
   * if the global lock is successful, then return the lock.
   * @param lockee file to lock
   * @return the global lock object
   */
  public static Lock tryGlobalLock(String lockee) {
    Lock lock = null;
    FileOutputStream exclusiveStream = null;
    try {
      File lockTargetFile = new File(withSuffix(lockee, suffixes[3]));

      // lock the existing file: deleting it would succeed on some systems while it is held
      exclusiveStream = new FileOutputStream(lockTargetFile, true);

      FileLock exclusiveLock = exclusiveStream.getChannel().tryLock();
      if(exclusiveLock == null) {
        exclusiveStream.close();
        return null;
      }

      lock = new Lock(exclusiveStream, exclusiveLock, lockTargetFile.getAbsolutePath());
      String info = suffixes[4] + IPUtil.getFQLocalHost() + "\n"; // local host the lock originated from
      info += suffixes[6] + ProcessUtil.getProcessID() + "\n"; // process id which owns the lock
      info += suffixes[2] + ThreadUtil.getStackTraceForAllThreads(); // stack trace, with details of the lock owner, for debugging
      FileUtil.writeStringToFile(lockTargetFile.getAbsoluteFile() + suffixes[5], info, true);
      
    } catch (Exception e) {
      try {
        if(exclusiveStream != null)
          exclusiveStream.close();      

        return null;
      } catch(IOException ioe) {
        if(logger != null)
          logger.debug(ioe);
        return null;
      } catch (Exception e1) {
        throw e1;
      }
    }
    return lock;
  }

  // closes the stream of a lock that was not granted
  private static void closeQuietly(Closeable stream) {
    try {
      if(stream != null)
        stream.close();
    } catch(IOException ioe) {
      if(logger != null)
        logger.debug(ioe);
    }
  }

  /**
   * Append lock type suffix to lockee and return
   * @param lockee file or object property string to lock
   * @param lockSuffix lock type suffix
   * @return the name of the lock file
   */
  private static String withSuffix(String lockee, String lockSuffix) {
    return lockee + lockSuffix;
  }

  /**
   * Log the recorded info of the lock holding process.
   * @param lockee file or object property string to lock
   * @param lockHolder file or object property string that is locked
   */
  public static void logLockConflictInfo(String lockee, String lockHolder) {
    try {
      //confirm that the lock info file exists
      String lockHolderInfo = "";
      File infoFile = new File(lockHolder + suffixes[7]);
      if(infoFile.exists()) {
        lockHolderInfo = FileUtil.readFileAsString(lockHolder + suffixes[8]);
      }
      if (logger != null)
        logger.debug(CommonLogCode.LOCK_CONFLICT_INFO.params(lockee, lockHolderInfo).message());
    } catch(Exception e) { // maybe the info is not available so just skip it
      e.printStackTrace();
    }
  }
}
