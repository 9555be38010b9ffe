/*
 * Writes JSON text to a Writer and rejects calls made out of order. One char holds the mode: 'i'
 * before anything is written, 'k' inside an object awaiting a key, 'o' after a key awaiting its
 * value, 'a' inside an array, and 'd' after the outermost scope closes. Open scopes sit on a fixed
 * char stack whose top becomes the mode again after each pop, and misuse or I/O failure raises
 * JSONException.
 */
package com.esri.arcgis.discovery.json;

import java.io.IOException;
import java.io.Writer;

public class JSONWriter
{
  /**
   * push throws once 20 scopes are open.
   */
  private static final int MAX_DEPTH = 20;
  /**
   * Set once the current scope holds an element, so the next one needs a ',' before it.
   */
  private boolean        comma = false;
  protected char         mode = 'i';
  private char[]         stack = new char[MAX_DEPTH];
  private int            depth = 0;
  protected Writer writer;
  private static final String[] MESSAGES;

  public JSONWriter(Writer w)
  {
    writer = w;
  }

  private JSONWriter append(final String string)
      throws JSONException
  {
    if (string == null) {
      throw new JSONException(MESSAGES[3]);
    }
    // Only array elements get a comma here; inside an object, key() has already written it.
    if (mode == 'o' || mode == 'a') {
      try {
        if (comma && mode == 'a') {
          writer.write(',');
        }
        writer.write(string);
      } catch (IOException e) {
        throw new JSONException(e);
      }
      // The value completes a key/value pair, so the object expects a key again.
      if (mode == 'o') {
        mode = 'k';
      }
      comma = true;
      return this;
    }
    throw new JSONException(MESSAGES[4]);
  }

  public JSONWriter array() throws JSONException {
    if (mode == 'i' ||
        mode == 'o' ||
        mode == 'a'){
      // Pushing first lets append see mode 'a' and write the ',' owed to an enclosing array; comma
      // is then cleared because the new array is empty.
      push('a');
      append("");
      comma = false;
      return this;
    }
    throw new JSONException(MESSAGES[11]);
  }

  private JSONWriter endScope(final char myMode, final char ch)
      throws JSONException
  {
    // An object must be in mode 'k', so closing it right after a key (mode 'o') fails.
    if (mode != myMode) {
      throw new JSONException(myMode == 'o' ? MESSAGES[7] : MESSAGES[6]);
    }
    // pop restores the parent's mode, or 'd' at depth 0; comma is then set because the closed
    // scope counts as an element of its parent.
    pop(myMode);
    try {
      writer.write(ch);
    } catch (IOException e) {
      throw new JSONException(e);
    }
    comma = true;
    return this;
  }

  public JSONWriter endArray() throws JSONException {
    return endScope('a', ']');
  }

  public JSONWriter endObject() throws JSONException {
    return endScope('k', '}');
  }

  public JSONWriter key(final String string)
      throws JSONException
  {
    if (string == null) {
      throw new JSONException(MESSAGES[1]);
    }
    if (mode == 'k') {
      try {
        if (comma) {
          writer.write(',');
        }
        writer.write(JSONObject.quote(string));
        writer.write(':');
        comma = false;
        mode = 'o';
        return this;
      } catch (IOException e) {
        throw new JSONException(e);
      }
    }
    throw new JSONException(MESSAGES[0]);
  }

  public JSONWriter object()
      throws JSONException
  {
    // At top level the mode moves to 'o' so that append accepts the object; append turns 'o' into
    // 'k' before push records the new scope.
    if (mode == 'i') {
      mode = 'o';
    }
    if ((mode != 'o') && 
      (mode != 'a')) {
      throw new JSONException(MESSAGES[5]);
    }
    append("");
    push('k');
    comma = false;
    return this;
  }
  private void pop(final char c) throws JSONException {
    if ((depth <= 0) || (stack[(depth - 1)] != c)) {
      throw new JSONException(MESSAGES[10]);
    }
    depth -= 1;
    // Example: stack ['a','k'] at depth 2; popping 'k' leaves depth 1 and mode 'a'.
    mode = (depth == 0 ? 'd' : stack[(depth - 1)]);
  }
  private void push(final char c) throws JSONException {
    if (depth >= MAX_DEPTH) {
      throw new JSONException(MESSAGES[2]);
    }
    stack[depth] = c;
    mode = c;
    depth += 1;
  }

  public JSONWriter value(final boolean bool) throws JSONException {
    return append(bool ? MESSAGES[8] : MESSAGES[9]);
  }

  public JSONWriter value(final double d) throws JSONException {
    // Boxing routes doubles through JSONObject.valueToString.
    return value(Double.valueOf(d));
  }

  public JSONWriter value(final long l) throws JSONException {
    return append(Long.toString(l));
  }

  public JSONWriter value(final Object object) throws JSONException {
    return append(JSONObject.valueToString(object));
  }

  // Messages are kept XOR-encoded and decoded once when the class is loaded.
  private static String decode(final String encoded)
  {
    // The key cycles with the index modulo 5; index 7 gives 7 % 5 = 2, so key 112.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 66;
          break;
        case 1:
          key = 44;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 21;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

static
  {
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
    MESSAGES = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      MESSAGES[i] = decode(encoded[i]);
    }
  }
}
