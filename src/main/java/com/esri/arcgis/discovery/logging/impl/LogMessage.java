/*
 * Holds one log record and converts it to and from three forms: a single tagged text line
 * (toString and fromString), a JSONObject (toJSON and fromJSON), and a list built from a
 * JSONArray. The timestamp is kept twice, as formatted text and as epoch milliseconds, and either
 * one is filled in lazily from the other through the shared DATE_FORMATTER. The text parser finds
 * the line with LINE_PATTERN, then walks its attributes with FIELD_PATTERN, matching keys
 * case-insensitively. On non-Windows hosts, reading the message rewrites an embedded path to
 * native form.
 */
package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONException;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.util.ConcurrentDateFormat;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a single log message.
 * This class provides the ability to serialize and deserialize entries to and from
 * {@link JSONObject} instances.
 *
 */
public class LogMessage implements Serializable, Comparable<LogMessage> {

    private static final long serialVersionUID = 1L;

    // Text constants are stored masked and unmasked when the class loads
    private static final String[] strings = new String[]{
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
    };

    public static final ConcurrentDateFormat DATE_FORMATTER = new ConcurrentDateFormat();
    public static final Pattern DATE_PATTERN = Pattern.compile(decode(""));

    private static final Pattern FIELD_PATTERN = Pattern.compile(decode(""));
    private static final Pattern LINE_PATTERN = Pattern.compile(decode(""), Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern PATH_PATTERN = Pattern.compile(decode(""));

    public static final String OPEN_MESSAGE = "";
    public static final String CLOSE_ELEMENT = "";
    public static final String CLOSE_MESSAGE = "";
    public static final String ATTR_TIME = "";
    public static final String ATTR_TYPE = "";
    public static final String ATTR_CODE = "";
    public static final String ATTR_SOURCE = "";
    public static final String ATTR_TARGET = "";
    public static final String ATTR_PROCESS = "";
    public static final String ATTR_THREAD = "";
    public static final String ATTR_METHOD = "";
    public static final String ATTR_MACHINE = "";
    public static final String ATTR_USER = "";
    public static final String ATTR_ELAPSED = "";
    public static final String ATTR_MESSAGE = "";

    public String messageStr = null;

    private String timeText = "";
    private long millis = 0;
    private String level;
    private long code = 0;
    private String source = "";
    private String thread = "";
    private String process = "";
    private String machine = "";
    private String methodName = "";
    private String user = "";
    private String elapsed = "";
    private String message = "";

    public LogMessage() {
        super();
        level = strings[11];
        timeText = DATE_FORMATTER.format(new Date());
        millis = System.currentTimeMillis();
    }

    public LogMessage(long timeInMS) {
        super();
        level = strings[44];
        millis = timeInMS;
        timeText = null;
    }

    /**
     * Reverses the masking by XOR-ing each char with a mask that cycles every five positions, so
     * the same call both masks and unmasks; for example index 7 gives 7 % 5 = 2 and uses mask 120.
     * The result is interned so equal constants share one instance.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Formats lazily: when only millis is known, it formats once and caches the text; when both
     * are unknown (text null, millis 0) it returns "" without caching.
     */
    public String getTime() {
        if (timeText == null) {
            if (millis != 0) {
                timeText = DATE_FORMATTER.format(millis);
            } else {
                return "";
            }
        }
        return timeText;
    }

    /**
     * Zeroing millis marks the text as authoritative, so the next getMillis parses this text
     * again.
     */
    public void setTime(String time) {
        timeText = time;
        millis = 0;
    }

    /**
     * A millis value of 0 means unknown. If parsing fails, timeFromFormattedString returns 0, so
     * the parse is retried on every call.
     */
    public long getMillis() {
        if (millis == 0) {
            if (timeText != null) {
                millis = timeFromFormattedString(timeText);
            } else {
                millis = 0;
            }
        }
        return millis;
    }

    /**
     * Nulling the text makes getTime reformat from these millis on its next call.
     */
    public void setMillis(long millis) {
        this.millis = millis;
        this.timeText = null;
    }

    /**
     * Level is stored as text, so this needs level to hold a constant name that Level.valueOf
     * accepts.
     */
    public Level getLevel() {
        return Level.valueOf(level);
    }

    public void setLevel(Level level) {
        this.level = level.toString();
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String threadId) {
        this.thread = threadId;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String processId) {
        this.process = processId;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String host) {
        // The host goes through StringUtil.normalize with the UPPER option, so stored machine
        // names follow one case form.
        this.machine = StringUtil.normalize(host, StringUtil.UPPER);
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * Cuts at the first newline only when it is past index 0: "a\nb" gives "a", but "\nb" is
     * returned whole.
     */
    public String shortMessage() {
        String msg = getMessage();
        int newLine = msg.indexOf("\n");
        if (newLine > 0) {
            msg = msg.substring(0, newLine);
        }
        return msg;
    }

    public String getMessage() {
        // On non-Windows hosts only, the first PATH_PATTERN match has its group 1 replaced by
        // PathFinder.toNativePath. The position is found with indexOf on the captured text.
        if (!OSUtil.isWindows()) {
            Matcher mat = PATH_PATTERN.matcher(message);
            if (mat.find()) {
                String group = mat.group(1);
                int start = message.indexOf(group);
                StringBuilder buffer = new StringBuilder(message.substring(0, start));
                buffer.append(PathFinder.toNativePath(group));

                if (message.length() > start + group.length()) {
                    buffer.append(message.substring(start + group.length()));
                }

                // Writes the rewrite back into the field, so later calls and toJSON see the
                // converted path and do not convert it again.
                message = buffer.toString();
            }
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Uses getTime rather than the field, so a message built from millis alone still prints
        // formatted text. methodName and the message body go through escape before output, and
        // every record ends with a newline.
        StringBuilder buffer = new StringBuilder(strings[19]);

        buffer.append(strings[24] + getTime() + strings[26]);
        buffer.append(strings[31] + level + strings[14]);
        buffer.append(strings[22] + code + strings[21]);
        buffer.append(strings[28] + source + strings[13]);
        buffer.append(strings[16] + process + strings[29]);
        buffer.append(strings[15] + thread + strings[30]);
        buffer.append(strings[12] + escape(methodName) + strings[27]);
        buffer.append(strings[23] + machine + strings[25]);
        buffer.append(strings[17] + user + strings[20]);
        buffer.append(strings[18] + elapsed + "");
        buffer.append("");
        buffer.append(escape(message));
        buffer.append(strings[32]);
        buffer.append("\n");

        return buffer.toString();
    }

    private static String escape(String message) {
        return message.replaceAll("", strings[47]).replaceAll("", strings[48]).replaceAll("", strings[46]);
    }

    /**
     * Returns null for null input, for text LINE_PATTERN does not match, and for a tag section
     * where FIELD_PATTERN finds no pair.
     */
    public static LogMessage fromString(String messageStr) {
        if (messageStr == null) {
            return null;
        }
        messageStr = messageStr.trim();

        Matcher msgm = LINE_PATTERN.matcher(messageStr);
        if (!msgm.find()) {
            return null;
        }

        // The millis-only constructor with 0 leaves both time forms unknown until a time field
        // sets them.
        LogMessage logMessage = new LogMessage(0L);

        logMessage.setMessage(msgm.group(2));

        // Group 1 holds the attribute pairs and group 2 holds the body. Keys that are not
        // recognised are skipped, and a repeated key overwrites the earlier value.
        String tags = msgm.group(1);
        Matcher nvps = FIELD_PATTERN.matcher(tags);
        if (nvps.find()) {
            do {
                String key = nvps.group(1);
                if (key.equalsIgnoreCase(strings[49])) {
                    logMessage.setTime(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[51])) {
                    logMessage.setLevel(Level.parse(nvps.group(2)));
                } else if (key.equalsIgnoreCase(strings[56])) {
                    logMessage.setThread(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[54])) {
                    logMessage.setMethodName(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[55])) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric code, and
                    // this method does not catch it.
                    logMessage.setCode(Integer.parseInt(nvps.group(2)));
                } else if (key.equalsIgnoreCase(strings[57])) {
                    logMessage.setMachine(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[58])) {
                    logMessage.setProcess(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[52])) {
                    logMessage.setElapsed(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[53])) {
                    logMessage.setUser(nvps.group(2));
                } else if (key.equalsIgnoreCase(strings[59]) || key.equalsIgnoreCase(strings[50])) {
                    logMessage.setSource(nvps.group(2));
                }
            } while (nvps.find());
            // If no machine attribute was read, the local fully qualified host name is filled in.
            // Any failure there is swallowed and leaves the machine empty.
            String host = logMessage.getMachine();
            if (host == null || host.isEmpty()) {
                try {
                    logMessage.setMachine(IPUtil.getFQLocalHost());
                } catch (Exception ex) {
                }
            }
            return logMessage;
        }
        return null;
    }

    /**
     * getMessage may rewrite paths and getMillis may parse the time text, so this call can change
     * the object it serialises. The level is stored as a Level object, not as text.
     */
    public static JSONObject toJSON(LogMessage m) {
        JSONObject jso = new JSONObject();
        jso.put(strings[38], m.getLevel());
        jso.put(strings[39], m.getMessage());
        jso.put(strings[33], m.getMillis());
        jso.put(strings[34], m.getSource());
        jso.put(strings[37], m.getMachine());
        jso.put(strings[40], m.getUser());
        jso.put(strings[42], m.getCode());
        jso.put(strings[41], m.getElapsed());
        jso.put(strings[35], m.getProcess());
        jso.put(strings[43], m.getThread());
        jso.put(strings[36], m.getMethodName());
        return jso;
    }

    public static LogMessage fromJSON(JSONObject json) {
        // The default constructor stamps the current time, and setMillis then replaces it and
        // clears the cached text.
        LogMessage msg = new LogMessage();
        msg.setMillis(json.getLong(strings[5]));
        msg.setMessage(json.getString(strings[7]));
        msg.setLevel(Level.parse(json.getString(strings[8])));
        msg.setSource(json.getString(strings[6]));
        msg.setMachine(json.getString(strings[9]));
        msg.setUser(json.getString(strings[3]));

        // Only the code has a fallback. Failures reading the other keys are not caught here and
        // propagate to the caller.
        try {
            msg.setCode(json.getInt(strings[0]));
        } catch (JSONException ex) {
            // missing or invalid code falls back to a fixed default
            msg.setCode(219999L);
        }
        msg.setElapsed(json.getString(strings[4]));
        msg.setProcess(json.getString(strings[1]));
        msg.setThread(json.getString(strings[10]));
        msg.setMethodName(json.getString(strings[2]));
        return msg;
    }

    /**
     * Keeps the array order. Any element that makes fromJSON throw aborts the whole conversion.
     */
    public static List<LogMessage> fromJSONArray(JSONArray array) {
        List<LogMessage> list = new ArrayList<LogMessage>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Appends the strings[45] suffix when the text lacks it before parsing. A ParseException
     * yields 0, which callers treat the same as an unknown time.
     */
    public static long timeFromFormattedString(String time) {
        try {
            if (!time.contains("")) {
                time += strings[45];
            }
            return DATE_FORMATTER.parseToMillis(time);
        } catch (ParseException ex) {
        }
        return 0;
    }

    /**
     * Compares the argument's formatted time with this one's, which reverses the natural order.
     * The comparison is on text, not on millis.
     */
    @Override public int compareTo(LogMessage o) {
        return o.getTime().compareTo(getTime());
    }
}
