/*
 * Tests LogConfig on four points: how the log folder is normalised, which folders count as valid,
 * what the default folder is, and the equality rules. The folder checks run in a JUnit temporary
 * directory, so the folders they create do not outlive the test.
 */
package com.esri.arcgis.discovery.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfigTest {

	@TempDir
	File dir;

	@Test
	void logDirEndsWithASeparator() {
		LogConfig config = new LogConfig();
		config.setLogDir(dir.getPath());
		// A separator is appended once; a path that already ends with one is kept as it is.
		assertEquals(dir.getPath() + File.separator, config.getLogDir());
		config.setLogDir(dir.getPath() + File.separator);
		assertEquals(dir.getPath() + File.separator, config.getLogDir());
	}

	@Test
	void validLogDirIsAnAbsoluteWritableFolderMadeWhenMissing() throws Exception {
		assertFalse(LogConfig.isValidLogDir(null));
		assertFalse(LogConfig.isValidLogDir(""));
		// Only absolute paths pass, so this relative one is refused.
		assertFalse(LogConfig.isValidLogDir("relative" + File.separator + "logs"));
		File missing = new File(dir, "a" + File.separator + "b");
		// The check creates the missing nested folders, as the next line confirms, and a second
		// check on the now existing folder also passes.
		assertTrue(LogConfig.isValidLogDir(missing.getPath()));
		assertTrue(missing.isDirectory());
		assertTrue(LogConfig.isValidLogDir(missing.getPath()));
		File plain = new File(dir, "plain.txt");
		plain.createNewFile();
		// An existing plain file is not a folder, so it fails the check.
		assertFalse(LogConfig.isValidLogDir(plain.getPath()));
	}

	@Test
	void defaultConfigPointsAtTheLogFolder() {
		assertEquals(PathFinder.getDefaultLogHomeDir() + File.separator, LogConfig.defaultLogConfig().getLogDir());
	}

	@Test
	void equalConfigsHaveEqualHashCodes() {
		LogConfig a = new LogConfig();
		a.setLogDir("/var/Logs");
		a.setLicenseInfo("Info");
		LogConfig b = new LogConfig();
		b.setLogDir("/var/logs");
		b.setLicenseInfo("INFO");
		// Folder and license text compare without regard to case, and hash codes agree for such a
		// pair.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// A different log level makes the configs unequal, which also shows that a's default level
		// is not DEBUG.
		b.setLogLevel(Level.DEBUG);
		assertFalse(a.equals(b));
	}
}
