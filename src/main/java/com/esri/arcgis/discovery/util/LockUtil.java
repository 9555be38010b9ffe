/*
 * Runs file reads, writes, appends and deletes for XML documents, text, bytes, images and
 * serialized objects, each guarded by a LockManager lock on the target path. A read takes a shared
 * read lock and a change takes an exclusive write lock, both with the same fixed wait. Each method
 * turns a lock that is not granted into an exception carrying STORE_IN_USE_ERR, does its IO, and
 * then releases the lock in a finally block. Most read methods return null for a missing file
 * before any lock is attempted.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Document;

public class LockUtil {
  /**
   * The wait, in milliseconds, passed to every LockManager.readLock and writeLock call. Those
   * methods retry about once per second, so 60000 gives roughly sixty retries after the first
   * attempt before they return null.
   */
  private static final long TIMEOUT_MILLIS = 60000;

  /**
   * Parses the file as XML while holding a shared read lock, so concurrent readers can proceed but
   * a writer using writeLock cannot.
   */
  public static Document lockAndReadXMLDocument(String filepath) throws Exception { 
    // read file and close
    Lock lock = null;
    try {
      // Checking existence first gives callers null for a missing file. It also stops tryReadLock
      // from creating its suffixed lock file beside a target that does not exist.
      if(!new File(filepath).exists())
        return null;

      // Blocks for up to TIMEOUT_MILLIS. A null result means the lock was still held by someone
      // else when the wait expired.
      lock = LockManager.readLock(filepath, TIMEOUT_MILLIS);
      try{
        // A missing file gives null but a busy file gives an exception, so callers can tell the
        // two cases apart.
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      // The return value is computed before the finally block runs, so the read lock is held for
      // the whole parse.
      return XMLUtil.openXMLDocument(filepath);
    }
    finally{
      try {
        // The lock stays null if the method returned early or readLock failed, and then there is
        // nothing to release.
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Same lock-read-release sequence as the XML reader, but returns the file's text.
   */
  public static String lockAndReadFileAsString(String filepath) throws Exception { 
    // read file and close
    Lock lock = null;
    try {
      if(!new File(filepath).exists())
        return null;

      lock = LockManager.readLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }
     
      return FileUtil.readFileAsString(filepath);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Reads pathname into memory as a byte array and returns it.  This assumes that there will be no concurrent
   * writes to the file while this call iterates.
   * @param filepath to the file to be read
   * @return the binary contents of the file
   * @throws Exception on locking or IO failure
   */
  public static byte[] lockAndReadFileAsBytes(String filepath) throws Exception { 
    // read file and close
    Lock lock = null;
    // Same lock-read-release sequence, but returns the raw bytes.
    try {
      if(!new File(filepath).exists())
        return null;

      lock = LockManager.readLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      return FileUtil.readFileAsBytes(filepath);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Write methods skip the existence check because the write may create the file; they take an
   * exclusive lock instead of a shared one.
   */
  public static void lockAndWriteXMLDocument(Document doc, String filepath) throws Exception {
    // write the document to a file then close file
    Lock lock = null;
    try {
      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      // The document is written only after the exclusive lock is confirmed.
      XMLUtil.writeXMLDocument(doc, filepath);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  public static void lockAndWriteFile(String content, String filepath) throws Exception {
    // write the document to a file then close file
    Lock lock = null;
    try {
      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      FileUtil.writeStringToFile(filepath, content, true);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Because the lock is exclusive, appends made through this method are serialized rather than
   * interleaved.
   */
  public static void lockAndAppendFile(String content, String filepath) throws Exception {
    // append the content to a file then close file
    Lock lock = null;
    try {
      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      FileUtil.appendStringToFile(filepath, content);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Copies the whole stream into the file. The FileOutputStream constructor truncates any existing
   * content first.
   */
  public static void lockAndWriteFile(InputStream instream, String filepath) throws Exception {
    Lock lock = null;
    try {
      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      FileOutputStream fos = new FileOutputStream(filepath);
      FileUtil.copy(instream, fos);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Deletes the file while holding its write lock.
   * @param file the file to delete
   * @return true if the file was deleted
   * @throws Exception if the lock cannot be obtained
   */
  public static boolean lockAndDeleteFile(File file) throws Exception {
    Lock lock = null;
    try {
      // The lock is keyed on the absolute path, so its lock file sits beside the file however the
      // caller named it.
      lock = LockManager.writeLock(file.getAbsolutePath(), TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }
      // Returns false if the file could not be removed. The finally block still releases the lock
      // in either case.
      return file.delete();
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Decodes the image from the stream with ImageIO and re-encodes it to the file in the given
   * format name, all under the write lock.
   */
  public static void lockAndWriteImageFile(ImageInputStream imageInputStream, String format, String filepath) throws Exception {
    // write the image to a file then close file
    Lock lock = null;
    try {
      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      BufferedImage image = ImageIO.read(imageInputStream);
      File file = new File(filepath);
      ImageIO.write(image, format, file);
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Unlike the other readers there is no existence check, so a missing file reaches ImageIO.read
   * and is reported by its exception rather than by null.
   */
  public static RenderedImage lockAndReadImageFile(String filepath) throws Exception { 
    // read the image from the file
    Lock lock = null;
    try {
      lock = LockManager.readLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      return ImageIO.read(new File(filepath));
    }
    finally{
      try{
        if(lock != null)
          lock.release();
      } catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Deserializes the first object in the file under a read lock, or returns null when the file is
   * missing.
   */
  public static Object lockAndReadObject(String filepath) throws Exception {
    // read file and close
    Lock lock = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      if(!new File(filepath).exists())
        return null;

      lock = LockManager.readLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      fis = new FileInputStream(filepath);
      ois = new ObjectInputStream(fis);
      return ois.readObject();
    }
    finally{
      // The lock is released before the streams are closed. A failure in an earlier release step
      // throws before the later closes run.
      try{
        if(lock != null)
          lock.release();
      }catch (Exception e){
        throw e;
      }
      try{
        if(fis != null)
          fis.close();
      }catch (Exception e){
        throw e;
      }
      try{
        if(ois != null)
          ois.close();
      }catch (Exception e){
        throw e;
      }
    }
  }

  /**
   * Serializes one object into the file under an exclusive lock, replacing any previous content.
   */
  public static void lockAndWriteFileAsObject(String filepath, Object ser) throws Exception{
    // write object to file and close
    Lock lock = null;
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    try {
      File theFile = new File(filepath);
      // An empty file is created before locking if none exists.
      if(!theFile.exists())
        try{
          theFile.createNewFile();
        } catch (Exception e){
          throw e;
        }

      lock = LockManager.writeLock(filepath, TIMEOUT_MILLIS);
      try{
        if(lock == null)
          throw new Exception(CommonLogCode.STORE_IN_USE_ERR.message());
      } catch (Exception e) {
        throw e;
      }

      // The FileOutputStream truncates the file, so only the newly written object remains.
      fos = new FileOutputStream(filepath);
      oos = new ObjectOutputStream(fos);
      oos.writeObject(ser);
      // Flushing pushes the object stream's buffered bytes into the file before the finally block
      // releases the lock.
      oos.flush();
    }finally{
      try{
        if(lock != null)
          lock.release();
      }catch (Exception e){
        throw e;
      }
      try{
        if(oos != null)
          oos.close();
      }catch (Exception e){
        throw e;
      }
      try{
        if(fos != null)
          fos.close();
      }catch (Exception e){
        throw e;
      }
    }
  }
}
