/*
 * Runs a JMX-exposed logging service: it reads or creates a JSON log configuration under the etc
 * directory, sends accepted messages to a java.util.logging logger that writes through a
 * size-rotating file handler, and writes a separate info file describing the host and JVM.
 * initialize() sets machineName, logConfig, logger and the startup time. configure() persists a
 * new configuration, then either reruns initialize() or adjusts state in place, and broadcasts an
 * AttributeChangeNotification. Static helpers build client proxies over one shared, lazily created
 * JMXConnector and attach listeners for configuration changes and lost connections. Text constants
 * come from a table that is XOR-decoded once when the class loads.
 */
package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.JMXServerController;
import com.esri.arcgis.discovery.util.LockUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ProcessUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.AttributeChangeNotification;
import javax.management.JMX;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

/**
 * The logging service MBean implementation.
 */

public class LogService extends NotificationBroadcasterSupport
        implements LogServiceMXBean {
    
    // log config file name
    static public final String LOG_CONFIG_FILE = "";
    /**
     * Turns the configured maximum file size, counted in megabytes, into the byte limit given to
     * FileHandler; for example, 10 becomes 10485760.
     */
    private static final int BYTES_PER_MEGABYTE = 1024 * 1024;
    
    static public final String NOTIFY_STOP = "";
    
    /**
     * Fully qualified local host name, refreshed on every initialize(). It forms a directory level
     * under the log directory, is stamped onto each written message, and lets configure() detect a
     * host rename.
     */
    private String machineName              = null;
    
    private LogConfig logConfig             = null;
    private Logger logger                   = null;
    
    /**
     * Stays -1 until the first initialize(). Only the first call sets it, because of the
     * startupTimestamp null check, so a reinitialize keeps the original time and log file name.
     */
    private long startupTime                = -1;
    private String startupTimestamp         = null;
    
    private String infoFilePath             = null;
    /**
     * Post-incremented by configure() and stop(), so each outgoing notification takes the next
     * value.
     */
    private int sequenceNumber              = 0;
    
    /**
     * One connector shared by every proxy and listener call in the JVM; stop() clears it, so the
     * next getConnection() asks JMXServerController again.
     */
    private static JMXConnector jmxConnector = null;
    
    // Encoded string constants, decoded once at class load
    private static final String unusedStringC;
    private static final String unusedStringB;
    private static final String[] strings;
    
    static {
        // Every table entry is decoded here once; indices up to 32 are read elsewhere, so the
        // table needs at least 33 entries.
        unusedStringC = decode("");
        unusedStringB = decode("");
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Decoding fills a separate array, and strings is assigned only after every entry is done.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }
    
    /**
     * XOR-decode a string constant with a repeating five-value key.
     */
    private static String decode(String encoded) {
        // XORs each character with one of five keys chosen by its position, cycling through them;
        // running the same routine on its own output restores the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
            // so key 65.
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded constants share one object.
        return new String(chars).intern();
    }
    
    /**
     * Create an instance of the logging service.
     * 
     */
    public LogService() {
        // Notifications are dispatched on threads from a cached pool rather than on the sender's
        // thread. initialize() wraps failures in RuntimeException, so a failed setup makes
        // construction fail.
        super(Executors.newCachedThreadPool());
        initialize();
    }
    
    /**
     * Change the configuration
     * @param logConfig the new configuration to use
     */
    public void configure(LogConfig logConfig) {
        // The new configuration is written to disk before it is applied. Any failure, including a
        // null argument or a write error, is rethrown wrapped in RuntimeException.
        try {
            // Persist config
            LogConfig previousConfig = this.logConfig;
            String logConfigFilePath = PathFinder.getEtcDir(true) + File.separator + strings[27];
            LockUtil.lockAndWriteFile(logConfig.toJSON().toString(2), logConfigFilePath);
            
            // A different log directory, a different maximum file size, or a changed host name
            // means the file handler must be rebuilt. initialize() then loads the configuration
            // from the file it reads, rather than assigning the argument directly.
            if (!previousConfig.getLogDir().equalsIgnoreCase(logConfig.getLogDir()) ||
                    previousConfig.getMaxLogFileSize() != logConfig.getMaxLogFileSize() ||
                    !machineName.equalsIgnoreCase(IPUtil.getFQLocalHost())) {
                initialize();
            } else {
                // The argument is adopted in place only when the level or the maximum file age
                // differs. If neither differs, this.logConfig stays the previous object, and the
                // notification carries it as both old and new value.
                if (previousConfig.getLogLevel() != logConfig.getLogLevel()) {
                    logger.setLevel(toJavaLevel(logConfig.getLogLevel()));
                    this.logConfig = logConfig;
                } else if (previousConfig.getMaxLogFileAge() != logConfig.getMaxLogFileAge()) {
                    this.logConfig = logConfig;
                }
            }
            
            // The info file is rewritten when license information first appears, so the license
            // section is added.
            if (previousConfig.getLicenseInfo() == null && logConfig != null && logConfig.getLicenseInfo() != null) {
                writeLogInfo();
            }
            
            // The notification's attribute name and type come from the table, and its old and new
            // values are the previous and current configuration objects.
            sendNotification(new AttributeChangeNotification(this,
                    sequenceNumber++,
                    System.currentTimeMillis(),
                    strings[25],
                    strings[26],
                    strings[28],
                    previousConfig,
                    this.logConfig));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Get the current configuration
     * @return the current configuration
     */
    public LogConfig getConfiguration() {
        return logConfig;
    }
    
    /**
     * Get the time this service was initialized
     * @return the startup time in milliseconds
     */
    public long getStartupTime() {
        return startupTime;
    }
    
    /**
     * Get the timestamp of this service initialization
     * @return the formatted startup timestamp
     */
    public String getStartupTimestamp() {
        return startupTimestamp;
    }
    
    /**
     * log a message
     * @param logMessage
     * @return the current log level
     */
    public Level log(LogMessage logMessage) {
        // The level is checked before setMachine, so filtered messages are left unchanged. The
        // configured level is returned whether or not the message was written.
        java.util.logging.Level level = toJavaLevel(logMessage.getLevel());
        if (logger.isLoggable(level)) {
            logMessage.setMachine(machineName);
            LogRecord logRecord = new LogRecord(level, logMessage.toString());
            logger.log(logRecord);
        }
        return logConfig.getLogLevel();
    }
    
    /**
     * Stop the log service
     */
    public void stop() {
        Object source = this;
        // If the service name cannot be built, the notification falls back to this object as its
        // source.
        try { source = getServiceName(); } catch (MalformedObjectNameException ex) {/**/}
        Notification notification = new Notification(strings[6], source, sequenceNumber++);
        sendNotification(notification);
        // Closing the handlers flushes and releases the log files; afterwards the logger has no
        // handlers, so later log() calls write nothing to a file.
        removeHandlers();
        jmxConnector = null;
    }
    
    /**
     * Reset the log by deleting and reopening the current log files
     * @throws Exception
     */
    public void resetCurrentLog() throws Exception {
        // Passing false makes addFileHandler delete the existing files matching the current name
        // before the handler reopens them truncated.
        removeHandlers();
        addFileHandler(buildLogPath(startupTimestamp), false);
    }
    
    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises one notification type, described with the AttributeChangeNotification class
        // name.
        String[] types = new String[] { strings[32] };
        String name = AttributeChangeNotification.class.getName();
        String description = strings[31];
        MBeanNotificationInfo info = new MBeanNotificationInfo(types, name, description);
        return new MBeanNotificationInfo[]{ info };
    }
    
    /**
     * Get a proxy of the log service.
     * @return a reference proxy this service or null if one couldn't be found.
     */
    public static LogServiceMXBean getLogServiceMXBean() {
        return getLogServiceMXBean(null);
    }
    
    /**
     * Get a proxy of the log service.
     * @param changeListener listener for log config changes
     * @return a reference proxy this service or null if one couldn't be found.
     */
    public static LogServiceMXBean getLogServiceMXBean(NotificationListener changeListener) {
        try {
            // Any exception here, including one from registering the listener, ends in the catch
            // below, and the method returns null.
            MBeanServerConnection connection = getConnection();
            ObjectName serviceName = getServiceName();
            // Creating the proxy does not contact the server; the getStartupTime() call below
            // makes the first round trip, so an unreachable service yields null.
            LogServiceMXBean logServiceMXBean = JMX.newMXBeanProxy(connection, serviceName, LogServiceMXBean.class);
            try {
                if (changeListener != null) {
                    // The listener is registered both for the service's MBean notifications and
                    // for connection notifications on the shared connector.
                    connection.addNotificationListener(serviceName, changeListener, null, null);
                    // Pass change listener to the jmx connector so it gets notified on lost comm
                    jmxConnector.addConnectionNotificationListener(changeListener, null, null);
                }
            } catch (Exception ex) {
                throw ex;
            }
            logServiceMXBean.getStartupTime(); // force proxy health check
            return logServiceMXBean;
        } catch (Exception lsmbex) {
            /* ignore */
        }
        return null;
    }
    
    /*
     * Private Methods
     */
    
    /**
     * Get the Logging Service's ObjectName to register with the platform MBean Server
     * @return the service's ObjectName
     * @throws MalformedObjectNameException
     */
    private static ObjectName getServiceName() throws MalformedObjectNameException {
        // The same name serves proxies, listener registration and listener removal: the class name
        // plus a suffix from the table.
        return new ObjectName(LogService.class.getName() + strings[0]);
    }
    
    /**
     * Remove a change listener
     * @param changeListener the listener to remove
     */
    public static void removeLogServiceListener(NotificationListener changeListener) {
        try {
            MBeanServerConnection connection = getConnection();
            ObjectName serviceName = getServiceName();
            // Failures are swallowed, so removing a listener that was never added, or removing one
            // when no connection exists, has no effect.
            connection.removeNotificationListener(serviceName, changeListener);
        } catch (Exception ignored) {/**/}
    }
    
    private static MBeanServerConnection getConnection() throws Exception {
        // Obtains the connector lazily and fails with the common JMX_CONNECTION_FAILED message
        // when none is available.
        if (jmxConnector == null) jmxConnector = JMXServerController.getJMXConnector();
        if (jmxConnector == null) throw new Exception(CommonLogCode.JMX_CONNECTION_FAILED.message());
        
        // On an IOException it replaces the shared connector once and retries; a second failure
        // propagates to the caller.
        try {
            return jmxConnector.getMBeanServerConnection();
        } catch (IOException ioex) {
            // Try reinitializing the jmx connector
            jmxConnector = JMXServerController.getJMXConnector();
            return jmxConnector.getMBeanServerConnection();
        }
    }
    
    private void removeHandlers() {
        // Loops over the array that getHandlers returned, so removing handlers from the logger
        // does not disturb the loop.
        Handler[] handlers = logger.getHandlers(); //remove and close all handlers
        for (Handler h : handlers) {
            logger.removeHandler(h);
            h.close();
        }
    }
    
    private java.util.logging.Level toJavaLevel(Level agsLevel) {
        try {
            // VERBOSE maps to FINER and DEBUG to FINEST; any value not listed falls through to
            // WARNING. A null level makes the switch throw NullPointerException, which is rethrown
            // unchanged.
            switch (agsLevel) {
                case SEVERE:
                    return java.util.logging.Level.SEVERE;
                case WARNING:
                    return java.util.logging.Level.WARNING;
                case INFO:
                    return java.util.logging.Level.INFO;
                case FINE:
                    return java.util.logging.Level.FINE;
                case VERBOSE:
                    return java.util.logging.Level.FINER;
                case DEBUG:
                    return java.util.logging.Level.FINEST;
                case OFF:
                    return java.util.logging.Level.OFF;
            }
        } catch (RuntimeException re) {
            throw re;
        }
        return java.util.logging.Level.WARNING;
    }
    
    /**
     * Synchronized, because the constructor and configure() both rebuild the shared fields here.
     */
    private synchronized void initialize() {
        try {
            machineName = IPUtil.getFQLocalHost();
            
            String logConfigFile = PathFinder.getEtcDir(true) + File.separator + strings[3];
            // A null result is treated as no saved file: defaults with the default log home
            // directory are written back, so the next start reads them.
            String fileContent = LockUtil.lockAndReadFileAsString(logConfigFile);
            if (fileContent != null) {
                logConfig = LogConfig.fromJSONString(fileContent);
            } else {
                logConfig = new LogConfig();
                logConfig.setLogDir(PathFinder.getDefaultLogHomeDir());
                LockUtil.lockAndWriteFile(logConfig.toJSON().toString(2), logConfigFile);
            }
            
            // Loggers are global per name within the JVM, so handlers left by an earlier
            // initialize() are removed, and parent handlers are disabled so records go only to
            // this service's files.
            logger = Logger.getLogger(strings[5]);
            removeHandlers();
            logger.setUseParentHandlers(false);
            
            if (startupTimestamp == null) {
                startupTime = System.currentTimeMillis();
                startupTimestamp = new SimpleDateFormat(strings[4]).format(new Date());
            }
            
            // The path is built from the kept startup timestamp, so a reinitialize continues the
            // same file name and appends to it.
            String logPath = buildLogPath(startupTimestamp);
            java.util.logging.Level logLevel = toJavaLevel(logConfig.getLogLevel());
            logger.setLevel(logLevel);
            
            addFileHandler(logPath, true);
            writeLogInfo();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private String buildSecondaryLogPath(String name) {
        // Same layout as buildLogPath but under a different subdirectory name from the table.
        String filePath = logConfig.getLogDir() + machineName + File.separator + strings[29];
        new File(filePath).mkdirs();
        return filePath + File.separator + String.format(strings[30], name, ProcessUtil.getProcessID(), 0);
    }
    
    private String buildLogPath(String name) {
        // The log directory string is joined to machineName with no separator added. mkdirs
        // creates missing directories, and its result is ignored.
        String filePath = logConfig.getLogDir() + machineName + File.separator + strings[2];
        new File(filePath).mkdirs();
        // The format receives the name, the process id and the number 0.
        return filePath + File.separator + String.format(strings[1], name, ProcessUtil.getProcessID(), 0);
    }
    
    private void addFileHandler(String logPath, boolean clean) throws IOException, UnsupportedEncodingException {
        if (!clean) {
            // Splits the path at its last separator, removes one table string from the file name,
            // and deletes every file that FileUtil.findFiles matches with the remainder.
            int startOfFileName = logPath.lastIndexOf(File.separator);
            String path = logPath.substring(0, startOfFileName);
            String fileName = logPath.substring(startOfFileName + 1);
            fileName = fileName.replace(strings[23], "");
            Iterator<File> files = FileUtil.findFiles(new File(path), fileName).iterator();
            while (files.hasNext()) {
                File file = files.next();
                if (file.exists()) file.delete();
            }
        }
        
        // Rotates at the configured byte limit across up to 1000 files; clean doubles as the
        // append flag, so initialize() appends and resetCurrentLog() truncates.
        Handler fh = new FileHandler(logPath,
                logConfig.getMaxLogFileSize() * BYTES_PER_MEGABYTE,
                1000,
                clean);
        fh.setFormatter(new AGSFormatter());
        fh.setEncoding(strings[24]);
        logger.addHandler(fh);
    }
    
    private void writeLogInfo() {
        FileWriter logInfoFileWriter = null;
        try {
            // Sits beside the machine's log directories. Any existing file is deleted first, and a
            // new FileWriter using the platform default charset writes it fresh.
            infoFilePath = logConfig.getLogDir() + machineName + File.separator + strings[11];
            File infoFile = new File(infoFilePath);
            if (infoFile.exists()) infoFile.delete();
            logInfoFileWriter = new FileWriter(infoFile);
            logInfoFileWriter.write(strings[15]);
            // The date comes from startupTime, so every rewrite reports the original start, not
            // the time of rewriting.
            logInfoFileWriter.write(strings[12] + new Date(startupTime).toString() + "\n");
            logInfoFileWriter.write(String.format(strings[7],
                    System.getProperty(strings[22]),
                    System.getProperty(strings[10]),
                    System.getProperty(strings[13])));
            logInfoFileWriter.write(strings[20] + Runtime.getRuntime().availableProcessors() + "\n");
            logInfoFileWriter.write(strings[8] + Runtime.getRuntime().maxMemory() + "\n");
            if (logConfig.getLicenseInfo() != null) {
                logInfoFileWriter.write(strings[19]);
                // The license information is parsed as JSON; the product block is optional, and
                // optString yields empty text for missing fields.
                JSONObject licenseInfo = new JSONObject(logConfig.getLicenseInfo());
                JSONObject productLicense = licenseInfo.optJSONObject(strings[16]);
                if (productLicense != null) {
                    String product = productLicense.optString(strings[17]);
                    String version = productLicense.optString(strings[14]);
                    String scope = productLicense.optString(strings[18]);
                    logInfoFileWriter.write(String.format(strings[21], product, version, scope));
                }
            }
            logInfoFileWriter.write(strings[9]);
        } catch (IOException ignored) {
            /* ignore */
        } finally {
            if (logInfoFileWriter != null) {
                try {
                    logInfoFileWriter.close();
                } catch (IOException ignored) {
                    /* ignore */
                }
            }
        }
    }
}
