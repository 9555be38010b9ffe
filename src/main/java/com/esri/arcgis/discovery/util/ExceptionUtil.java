/*
 * Static helpers for inspecting exceptions: rendering a stack trace as text, cutting a message
 * down to what follows a marker, and walking the getCause chain to find a cause by class or by
 * message text. Each chain walk starts with the exception itself and stops at the first match or
 * when getCause returns null.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.portal.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.ConnectException;
import java.util.concurrent.ExecutionException;

public class ExceptionUtil
{
  private static final String marker;

  static
  {
    // the literal is stored XOR-ed with a rotating five-value key
    char[] chars = "".toCharArray();
    int[] key = { 109, 65, 65, 123, 96 };
    for (int k = 0; k < chars.length; k++) {
      chars[k] = (char)(chars[k] ^ key[k % 5]);
    }
    marker = new String(chars).intern();
  }

  /**
   * Gives the same text printStackTrace would print, causes included.
   */
  public static String getExceptionString(Throwable e)
  {
    StringWriter writer = new StringWriter();
    e.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }

  public static String stripExceptionString(Throwable th)
  {
    return stripExceptionString(th.getLocalizedMessage());
  }

  /**
   * Takes the text that starts five characters after the last marker, trimmed. For example, with
   * the marker at index 3 the result is the text from index 8 on. A message with no marker comes
   * back unchanged, and a null message gives null.
   */
  public static String stripExceptionString(String message) {
    if (message == null)
      return null;
    int i = message.lastIndexOf(marker);
    String remainderString = null;
    if (i != -1) {
      remainderString = message.substring(i + 5).trim();
    }
    return remainderString != null ? remainderString : message;
  }

  public static boolean isInterruptedException(Exception ex) {
    Throwable theCause = ex;
    while (theCause != null) {
      if ((theCause instanceof InterruptedException)) {
        return true;
      }
      theCause = theCause.getCause();
    }
    return false;
  }

  public static InterruptedException getInterruptedException(Exception ex) {
    Throwable theCause = ex;
    while (theCause != null) {
      if ((theCause instanceof InterruptedException)) {
        return (InterruptedException)theCause;
      }
      theCause = theCause.getCause();
    }
    return null;
  }

  /**
   * Unwraps only one level and only for ExecutionException, so an ExecutionException without a
   * cause gives null.
   */
  public static Throwable getActualCause(Exception ex) {
    Throwable theCause = ex;
    if ((ex instanceof ExecutionException)) {
      theCause = ex.getCause();
    }
    return theCause;
  }

  public static boolean isConnectException(Exception ex)
  {
    Throwable theCause = ex;
    while (theCause != null) {
      if ((theCause instanceof ConnectException)) {
        return true;
      }
      theCause = theCause.getCause();
    }
    return false;
  }

  public static ConnectException getConnectException(Exception ex)
  {
    Throwable theCause = ex;
    while (theCause != null) {
      if ((theCause instanceof ConnectException)) {
        return (ConnectException)theCause;
      }
      theCause = theCause.getCause();
    }
    return null;
  }

  /**
   * Matches subclasses too, since isInstance accepts any instance assignable to type.
   */
  public static boolean contains(Throwable ex, Class<?> type)
  {
    Throwable theCause = ex;
    while (theCause != null) {
      if (type.isInstance(theCause)) {
        return true;
      }
      theCause = theCause.getCause();
    }
    return false;
  }

  public static Throwable getContained(Throwable ex, Class<?> type)
  {
    Throwable theCause = ex;
    while (theCause != null) {
      if (type.isInstance(theCause)) {
        return theCause;
      }
      theCause = theCause.getCause();
    }
    return null;
  }

  /**
   * Compares both texts after lower-case normalization, and skips causes whose message is null.
   */
  public static boolean containsMessage(Throwable ex, String errorMessage)
  {
    errorMessage = StringUtil.normalize(errorMessage, StringUtil.LOWER);
    Throwable theCause = ex;
    while (theCause != null) {
      String msg = theCause.getMessage();
      if ((msg != null) && 
        (StringUtil.normalize(msg, StringUtil.LOWER).contains(errorMessage))) {
        return true;
      }
      theCause = theCause.getCause();
    }
    return false;
  }
}
