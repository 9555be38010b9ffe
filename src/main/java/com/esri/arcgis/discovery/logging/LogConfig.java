/*
 * Holds logging settings: a log directory, a level, file size, count and age limits, and license
 * text, with defaults set by the field initializers. Instances come from the constructor,
 * defaultLogConfig or fromJSONString, and isValidLogDir checks a candidate directory. toJSON,
 * toString and toPropertiesHash each carry only the directory, level and age, with their keys
 * taken from the NAMES table that the static block fills. equals and hashCode cover all six
 * settings and compare the directory and license text without regard to case.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LogConfig
implements Serializable, JSONSerializable
{
	private static final long serialVersionUID = 1L;
	public static final String SETTINGS = "";
	public static final String LOG_DIR = "";
	public static final String LOG_LEVEL = "";
	public static final String MAX_FILE_AGE = "";
	private String logDir = null;
	private Level logLevel = Level.VERBOSE;
	/**
	 * The size and count limits take part in equals and hashCode but are left out of every
	 * serialized form.
	 */
	private int maxLogFileSize = 10;
	private String licenseInfo = null;
	private int maxLogFileCount = -1;
	/**
	 * Counted in days, since oldestFileAgeInMillis converts it with TimeUnit.DAYS.
	 */
	private int maxLogFileAge = 90;
	private static final String[] NAMES;

	// Names are kept XOR-encoded and decoded once when the class is loaded.
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		NAMES = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			NAMES[i] = decode(encoded[i]);
		}
	}

	private static String decode(String encoded)
	{
		// Same scheme as the JSON message table, with its own five keys; index 3, for example,
		// uses key 82.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 84;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 47;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public String getLogDir()
	{
		return this.logDir;
	}

	public void setLogDir(String dir) {
		this.logDir = dir;
		// Adds a trailing separator without doubling it: where the separator is '/', "/var/log"
		// becomes "/var/log/" and "/var/log/" stays unchanged. A null dir throws
		// NullPointerException at endsWith.
		if (!dir.endsWith(File.separator))
			this.logDir = (this.logDir + File.separator);
	}
	public static boolean isValidLogDir(String logDir) {
		if ((logDir == null) || (logDir.isEmpty())) {
			return false;
		}

		File logDirFile = new File(logDir);

		// Relative paths are rejected outright.
		if (!logDirFile.isAbsolute()) {
			return false;
		}
		// A missing directory is created here, so this check has a side effect, and the result of
		// mkdirs decides the answer.
		if (!logDirFile.exists()) {
			return logDirFile.mkdirs();
		}
		return (logDirFile.isDirectory()) && (FileUtil.canWrite(logDirFile.getAbsolutePath()));
	}

	public Level getLogLevel()
	{
		return this.logLevel;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	public int getMaxLogFileSize()
	{
		return this.maxLogFileSize;
	}

	public void setMaxLogFileSize(int maxLogFileSize)
	{
		this.maxLogFileSize = maxLogFileSize;
	}

	public int getMaxLogFileCount()
	{
		return this.maxLogFileCount;
	}

	public void setMaxLogFileCount(int maxLogFileCount) {
		this.maxLogFileCount = maxLogFileCount;
	}
	public long oldestFileAgeInMillis() {
		// Returns a cutoff instant, not an age: with the default 90 days it is now minus
		// 7,776,000,000 ms, and a zero or negative age gives 0.
		if (this.maxLogFileAge > 0) {
			return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(this.maxLogFileAge);
		}
		return 0L;
	}

	public int getMaxLogFileAge()
	{
		return this.maxLogFileAge;
	}
	public void setMaxLogFileAge(int maxLogFileAgeInDays) {
		this.maxLogFileAge = maxLogFileAgeInDays;
	}

	public void setLicenseInfo(String licenseInfo)
	{
		this.licenseInfo = licenseInfo;
	}

	public String getLicenseInfo() {
		return this.licenseInfo;
	}

	public JSONObject toJSON()
	{
		JSONObject object = new JSONObject();
		object.put(NAMES[8], this.logDir);
		object.put(NAMES[7], this.logLevel);
		object.put(NAMES[6], this.maxLogFileAge);
		return object;
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(NAMES[2]).append(this.logDir);
		builder.append('\'').append(NAMES[1]).append(this.logLevel);
		builder.append(NAMES[0]).append(this.maxLogFileAge).append(']');
		return builder.toString();
	}

	public HashMap<String, String> toPropertiesHash()
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		// A null level makes toString throw here, while a null directory is stored as a null
		// value.
		properties.put(NAMES[3], getLogLevel().toString());
		properties.put(NAMES[4], getLogDir());
		properties.put(NAMES[5], Integer.toString(getMaxLogFileAge()));
		return properties;
	}

	public static LogConfig defaultLogConfig() {
		LogConfig config = new LogConfig();
		// Any failure in finding the default directory is ignored, which leaves logDir null while
		// the other defaults stand.
		try {
			config.setLogDir(PathFinder.getDefaultLogHomeDir());
		}
		catch (Exception e)
		{
		}
		return config;
	}

	public static LogConfig fromJSONString(String jsonLogConfig)
	{
		// The input must be non-null; the directory is always read, while level and age replace
		// their defaults only when their has check passes.
		Args.checkForNull(NAMES[13], jsonLogConfig);
		JSONObject configJSON = new JSONObject(jsonLogConfig);
		LogConfig config = new LogConfig();
		config.setLogDir(configJSON.getString(NAMES[12]));
		if (configJSON.has(NAMES[10])) {
			config.setLogLevel(Level.valueOf(configJSON.getString(NAMES[14])));
		}
		if (configJSON.has(NAMES[11])) {
			config.setMaxLogFileAge(configJSON.getInt(NAMES[9]));
		}
		return config;
	}

	public boolean equals(Object o)
	{
		if (this == o) return true; if ((o == null) || (getClass() != o.getClass())) return false;

				LogConfig that = (LogConfig)o;

				if (this.maxLogFileAge != that.maxLogFileAge) {
					return false;
				}if (this.maxLogFileCount != that.maxLogFileCount) {
					return false;
				}if (this.maxLogFileSize != that.maxLogFileSize) {
					return false;
				}if (this.licenseInfo != null ? !this.licenseInfo.equalsIgnoreCase(that.licenseInfo) : that.licenseInfo != null) {
					return false;
				}if (this.logDir != null ? !this.logDir.equalsIgnoreCase(that.logDir) : that.logDir != null) {
					return false;
				}
				return this.logLevel == that.logLevel;
			}

			public int hashCode()
			{
				// Directory and license text pass through StringUtil.normalize with LOWER before
				// hashing, the counterpart of equalsIgnoreCase in equals; each later field folds
				// in as 31 * result + field.
				int result = this.logDir != null ? StringUtil.normalize(this.logDir, StringUtil.LOWER).hashCode() : 0;
				// After setLogLevel(null), this line throws NullPointerException.
				result = 31 * result + this.logLevel.hashCode();
				result = 31 * result + this.maxLogFileSize;
				result = 31 * result + (this.licenseInfo != null ? StringUtil.normalize(this.licenseInfo, StringUtil.LOWER).hashCode() : 0);
				result = 31 * result + this.maxLogFileCount;
				result = 31 * result + this.maxLogFileAge;
				return result; }
}
