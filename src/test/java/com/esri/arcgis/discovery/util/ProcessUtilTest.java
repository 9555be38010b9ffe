/*
 * Tests ProcessUtil on four jobs. It starts a process in a given folder with its output piped, and
 * waits for a process until its output is fully written. It also runs commands for their output as
 * text or as a number, and writes and removes the pid file.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessUtilTest {

	@TempDir
	File dir;

	@Test
	void execProcessRunsInTheFolderAndPipesItsOutput() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Pipe pipe = ProcessUtil.execProcess(dir.getPath(), "pwd", null, false, out);
		// The pipe copies output on its own, and join waits for it before the buffer is read.
		pipe.join(30000);
		assertEquals(dir.getCanonicalPath(), out.toString().trim());
	}

	@Test
	void waitForProcessExecReturnsOnlyWhenTheOutputIsWhole() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public synchronized void write(byte[] b, int off, int len) {
				try {
					Thread.sleep(1000); // a slow stream: the output lands well after the process ends
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				super.write(b, off, len);
			}
		};
		// Every write to out sleeps, so the text is whole here only if the call waits for the
		// copying as well as for the process.
		ProcessUtil.waitForProcessExec(ProcessUtil.generateShellProcessBuilder(dir.getPath(), "sh",
				new String[] { "-c", "echo out; echo err >&2" }), out);
		// Standard error lands in the same stream, after standard output.
		assertEquals("out\nerr\n", out.toString());
	}

	@Test
	void commandsAreRunAndTheirOutputCollectedOrDefaulted() {
		// Output lines come back in list form, as "[hello]".
		assertEquals("[hello]", ProcessUtil.runCommand("echo hello"));
		// All 20000 lines are collected and joined with ", ".
		assertTrue(ProcessUtil.runCommand("seq 1 20000").endsWith(", 19999, 20000]"));
		assertEquals(42, ProcessUtil.runIntCommand(new String[] { "echo", "42" }, -1));
		// Output that is not a number, or a command that cannot start, gives the default of 7.
		assertEquals(7, ProcessUtil.runIntCommand(new String[] { "echo", "not a number" }, 7));
		assertEquals(7, ProcessUtil.runIntCommand(new String[] { "no-such-command" }, 7));
	}

	@Test
	void pidFileIsMadeAndRemovedInThePidsFolder() throws Exception {
		String pid = ProcessUtil.writePidFile("owner");
		File pidFile = new File(PathFinder.getPidsDir(false), pid);
		assertEquals("owner", FileUtil.readFileAsString(pidFile.getPath()));
		// deletePidFile takes no name, so it removes the file written by the earlier writePidFile
		// call.
		assertTrue(ProcessUtil.deletePidFile());
		assertFalse(pidFile.exists());
	}
}
