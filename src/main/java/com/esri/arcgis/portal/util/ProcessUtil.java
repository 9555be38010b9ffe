package com.esri.arcgis.portal.util;

import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.Pipe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class is used to start and stop OS processes. Currently, two major operations are available:
 * </p>
 * 
 * <p>
 * 1) Execution/spawn a OS process. This is a utility method which abstracts the details of creating/spawning a shell, changing the directory and so on.
 * </p>
 * 
 * <p>
 * 2) Kill/stop previously spawned OS processes. This is a utility method which abstracts the details of killing processes across Windows and UNIX platforms.
 * </p>
 * 
 */

public class ProcessUtil {
	private static final String[] strings = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "" };

	private static class LineCollector extends Thread {
		InputStream stream;
		String label;
		private List<String> lines = new ArrayList<String>();

		LineCollector(InputStream stream, String label) {
			this.stream = stream;
			this.label = label;
		}

		public List<String> getLines() {
			return lines;
		}

		public void run() {
			BufferedReader r = null;
			try {
				InputStreamReader rdr = new InputStreamReader(stream);
				r = new BufferedReader(rdr);
				for (String line = null; (line = r.readLine()) != null; lines.add(line))
					;
			} catch (IOException ioe) {
			} finally {
				try {
					if (r != null) {
						r.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	private static String pidsDir;
	static {
		try {
			pidsDir = PathFinder.getPidsDir(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the current process ID, this is a convenience methods which parses the JVM name from
	 * <code>java.lang.management.RuntimeMXBean</code> and returns the first part which typically is the actual process ID.
	 *
	 * @return The current process ID.
	 */
	public static String getProcessID() {
		RuntimeMXBean rtb = ManagementFactory.getRuntimeMXBean();
		String nameOfRunningVM = rtb.getName();
		try {
			if (nameOfRunningVM != null) {
				return nameOfRunningVM.split("", 0)[0];
			}
		} catch (NumberFormatException e) {
			throw e;
		}
		return nameOfRunningVM;
	}

	/**
	 * Record the current process ID to a pid file within the pids directory. This is used to keep track of JVMs. This is a convenience method that can be used by JVM based processes to write a PID file
	 * during startup.
	 *
	 * @param pidKeyStoreName
	 *            The name of the PID key store file name. If non-<code>null</code> and non-empty, it is written into the PID file.
	 * @return The current JVM process ID.
	 * @throws Exception
	 *             - Exception if PID is unable to be written to the PID file.
	 */
	public static String writePidFile(String pidKeyStoreName) throws Exception {
		String pid = ProcessUtil.getProcessID();
		File pidFile = new File(pidsDir + File.separator + pid + strings[28]);
		try {
			pidFile.createNewFile();
			if (pidKeyStoreName != null && !pidKeyStoreName.equals(""))
				FileUtil.writeStringToFile(pidFile.getCanonicalPath(), pidKeyStoreName, true);
		} catch (Exception e) {
			throw e;
		}
		return pid;
	}

	/**
	 * Deletes the PID file of the current process. This is a convenience method that can be used by JVM based processes to delete a PID file during shutdown.
	 *
	 * @return <code>true</code> if the PID file was deleted or did not exist.
	 */
	public static boolean deletePidFile() {
		String pid = ProcessUtil.getProcessID();
		File pidFile = new File(pidsDir + File.separator + pid + strings[29]);
		try {
			return pidFile.exists() ? pidFile.delete() : true;
		} catch (NumberFormatException e) {
			throw e;
		}
	}

	/**
	 * <p>
	 * Spawns a new process. The standard output and standard error are directed to the standard output of the parent process..
	 * </p>
	 *
	 * @param homeDirPath
	 *            Working directory
	 * @param progName
	 *            Main process name
	 * @param args
	 *            Rest of the arguments
	 * @return <code>Pipe</code> object for the new spawned process.
	 * @throws Exception
	 *             - Exception is spawn process fails.
	 */
	public static Pipe execProcess(String homeDirPath, String progName, String[] args) throws Exception {
		return execProcess(homeDirPath, progName, args, true);
	}

	/**
	 * Spawns a new process. The standard output and standard error are directed to the <code>OutputStream</code> of the parent process.
	 *
	 * @param homeDirPath
	 *            Working directory
	 * @param progName
	 *            Main process name
	 * @param args
	 *            Rest of the arguments
	 * @param daemon
	 *            <code>true</code> if the thread is a daemon thread.
	 * @param outputStream
	 *            OutputStream where standard output is directed.
	 * @return <code>Pipe</code> object for the new spawned process.
	 * @throws Exception
	 *             - Exception is spawn process fails.
	 */
	public static Pipe execProcess(String homeDirPath, String progName, String[] args, boolean daemon, OutputStream outputStream) throws Exception {
		ProcessBuilder processBuilder = generateShellProcessBuilder(homeDirPath, progName, args);
		Process proc = processBuilder.start();
		Pipe pipe = new Pipe(proc.getInputStream(), outputStream);
		pipe.setDaemon(daemon);
		pipe.start();
		return pipe;
	}

	/**
	 * Spawns a new process.
	 *
	 * @param homeDirPath
	 *            Working directory
	 * @param progName
	 *            Main process name
	 * @param args
	 *            Rest of the arguments
	 * @param daemon
	 *            <code>true</code> if the thread is a daemon thread.
	 * @return <code>Pipe</code> object for the new spawned process.
	 * @throws Exception
	 *             - Exception is spawn process fails.
	 */
	public static Pipe execProcess(String homeDirPath, String progName, String[] args, boolean daemon) throws Exception {
		ProcessBuilder processBuilder = generateShellProcessBuilder(homeDirPath, progName, args);
		Process proc = processBuilder.start();
		Pipe pipe = new Pipe(proc.getInputStream(), System.out);
		pipe.setDaemon(daemon);
		pipe.start();
		return pipe;
	}

	/**
	 * Generates process builder.
	 *
	 * @param homeDirPath
	 *            Working directory
	 * @param progName
	 *            Main process name
	 * @param args
	 *            Rest of the arguments
	 * @return <code>ProcessBuilder</code>.
	 */
	public static ProcessBuilder generateShellProcessBuilder(String homeDirPath, String progName, String[] args) {
		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.directory(new File(homeDirPath));
		processBuilder.redirectErrorStream(true);
		List<String> commandList = new ArrayList<String>();
		if (OSUtil.isWindows()) {
			commandList.add(strings[19]);
			commandList.add(strings[20]);
			commandList.add("");
			commandList.add(progName);
		} else {
			commandList.add(progName);
		}
		if (args != null) {
			for (String content : args) {
				commandList.add(content);
			}
		}
		if (OSUtil.isWindows()) {
			commandList.add("");
		}
		processBuilder.command(commandList);
		return processBuilder;
	}

	/**
	 * Executes a process and waits for it to exit. The standard output and standard error are directed to the standard output of the parent process.
	 *
	 * @param processBuilder
	 *            <code>ProcessBuilder</code> command.
	 * @throws IOException
	 *             - IOException.
	 * @throws InterruptedException
	 *             - InterruptedException.
	 */
	public static void waitForProcessExec(ProcessBuilder processBuilder) throws IOException, InterruptedException {
		Process process = processBuilder.start();
		Pipe pipe = new Pipe(process.getInputStream(), System.out);
		pipe.start();
		process.waitFor();
		pipe.join();
	}

	/**
	 * Executes a process and waits for it to exit. The standard output and standard error are directed to a specified output stream.
	 *
	 * @param processBuilder
	 *            <code>ProcessBuilder</code> command.
	 * @param payload
	 *            Output Stream where the output writes to.
	 * @throws IOException
	 *             - IOException.
	 * @throws InterruptedException
	 *             - InterruptedException.
	 */
	public static Process waitForProcessExec(ProcessBuilder processBuilder, OutputStream payload) throws IOException, InterruptedException {
		Process process = processBuilder.start();
		Pipe pipe = new Pipe(process.getInputStream(), payload);
		pipe.start();
		process.waitFor();
		pipe.join();
		return process;
	}

	/**
	 * Kill processes based on what is present in the pid file.
	 *
	 * @throws Exception
	 *             - Exception is kill process fails.
	 */
	public static void killProcessesFromPidFiles() throws Exception {
		String pidsDir = PathFinder.getPidsDir(false);
		File[] pidFiles = new File(pidsDir).listFiles();
		String pid;
		List<String> pids = new ArrayList<String>();
		for (File entry : pidFiles) {
			try {
				pid = null;
				if (entry.getName().contains(strings[21]) || entry.getName().contains(strings[22])) {
					pid = FileUtil.readFileAsString(entry.getAbsolutePath());
				} else {
					if (StringUtil.normalize(entry.getName(), StringUtil.LOWER).endsWith(strings[24]))
						pid = entry.getName().replace(strings[26], "");
				}
				if (pid != null) {
					pids.add(pid);
					entry.delete();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		killPids(pids);
		String search = System.getProperty(strings[25]);
		String name = strings[27];
		if (OSUtil.isWindows()) {
			name += strings[23];
		}
		kill(name, search);
	}

	private static int killPids(List<String> pids) throws Exception {
		if (pids.size() <= 0)
			return 0;

		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.redirectErrorStream(true);
		List<String> commandList = new ArrayList<String>();

		String pidCommand = "";
		if (OSUtil.isWindows()) {
			String taskKillPath = PathFinder.getFrameworkDir() + File.separator + strings[35] + File.separator + strings[36];
			try {
				if (!new File(taskKillPath).exists())
					return 0;
			} catch (NumberFormatException e) {
				throw e;
			}
			commandList.add(taskKillPath);
			commandList.add(strings[38]);
			commandList.add(strings[32]);
			commandList.add(strings[37]);
		} else {
			commandList.add(strings[34]);
			commandList.add(strings[39]);
			pidCommand = strings[33];
		}
		// Entries that are not numeric are skipped
		for (String pid : pids) {
			try {
				Integer.valueOf(pid);
				if (OSUtil.isWindows()) {
					commandList.add(pid);
				} else {
					pidCommand += " " + pid;
				}
			} catch (NumberFormatException e) {
				continue;
			}
		}
		if (!OSUtil.isWindows()) {
			commandList.add(pidCommand);
		}
		processBuilder.command(commandList);
		Process proc = processBuilder.start();
		return proc.waitFor();
	}

	/**
	 * <p>
	 * Kills a running OS process.
	 * </p>
	 * 
	 * <p>
	 * This is a utility method which abstracts the details of killing processes.
	 * </p>
	 *
	 * @param cmd
	 *            Process name.
	 * @param search
	 *            Optional value added to the process query on non-Windows platforms; may be <code>null</code>.
	 * @return Return code of the operation.
	 * @throws Exception
	 *             - Exception is kill process fails.
	 */
	public static int kill(String cmd, String search) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.redirectErrorStream(true);
		List<String> commandList = new ArrayList<String>();
		if (OSUtil.isWindows()) {
			String taskKillPath = PathFinder.getFrameworkDir() + File.separator + strings[0] + File.separator + strings[1];
			try {
				if (!new File(taskKillPath).exists())
					return 0;
			} catch (Exception e) {
				throw e;
			}
			commandList.add(taskKillPath);
			commandList.add(strings[5]);
			commandList.add(strings[8]);
			commandList.add(strings[2]);
			commandList.add(cmd);
		} else {
			commandList.add(strings[7]);
			commandList.add(strings[6]);
			String content = strings[3];
			if (search != null) {
				content += strings[4] + search;
			}
			content += " " + cmd;
			commandList.add(content);
		}
		processBuilder.command(commandList);
		Process proc = processBuilder.start();
		return proc.waitFor();
	}

	/**
	 * <p>
	 * Kills a running OS process.
	 * </p>
	 * 
	 * <p>
	 * This is a utility method which abstracts the details of killing processes by its PID.
	 * </p>
	 *
	 * @param pid
	 *            Process ID
	 * @param search
	 *            Not used.
	 * @return Return code of the operation.
	 * @throws Exception
	 *             - Exception is kill process fails.
	 */
	public static int kill(int pid, String search) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.redirectErrorStream(true);
		List<String> commandList = new ArrayList<String>();
		try {
			if (OSUtil.isWindows()) {
				String taskKillPath = PathFinder.getFrameworkDir() + File.separator + strings[15] + File.separator + strings[16];
				if (!new File(taskKillPath).exists())
					return 0;
				commandList.add(taskKillPath);
				commandList.add(strings[14]);
				commandList.add(strings[10]);
				commandList.add(strings[11]);
				commandList.add(String.valueOf(pid));
			} else {
				commandList.add(strings[9]);
				commandList.add(strings[13]);
				commandList.add(strings[12] + String.valueOf(pid) + "");
			}
		} catch (Exception e) {
			throw e;
		}
		processBuilder.command(commandList);
		try {
			Process proc = processBuilder.start();
			return proc.waitFor();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * <p>
	 * Kills all processes whose PID file in the pids directory contains the specified pid key store name, and deletes those PID files.
	 * </p>
	 * 
	 * @param pidKeyStoreName
	 *            The name of the PID key store file name, compared case-insensitively with the contents of each PID file.
	 * @throws Exception
	 *             - Exception is kill process fails.
	 */
	public static void killProcessesFromPidFiles(String pidKeyStoreName) throws Exception {
		try {
			if (!new File(PathFinder.getPidsDir(false)).exists())
				return;
		} catch (Exception e) {
			throw e;
		}
		File[] pidFiles = new File(PathFinder.getPidsDir(false)).listFiles();
		String pid = null;
		for (File entry : pidFiles) {
			pid = FileUtil.readFileAsString(entry.getAbsolutePath());
			try {
				if (StringUtil.normalize(pid, StringUtil.UPPER).equalsIgnoreCase(StringUtil.normalize(pidKeyStoreName, StringUtil.UPPER))
						&& StringUtil.normalize(entry.getName(), StringUtil.LOWER).endsWith(strings[30])) {
					kill(Integer.parseInt(entry.getName().replace(strings[31], "")), null);
					try {
						entry.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Execute a command and convert the first line of stdout to an integer.
	 *
	 * @param cmd
	 *            command to run
	 * @param dflt
	 *            default value if command fails
	 * @return the parsed first line of the output, or <code>dflt</code> on failure
	 */
	public static int runIntCommand(String[] cmd, int dflt) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream stdout = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdout);
			BufferedReader reader = new BufferedReader(isr);
			String line = reader.readLine();
			process.waitFor();
			reader.close();
			return Integer.parseInt(line);
		} catch (Exception e) {
			return dflt;
		}
	}

	public static String runCommand(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			LineCollector errCollector = new LineCollector(process.getErrorStream(), strings[18]);
			LineCollector outputCollector = new LineCollector(process.getInputStream(), strings[17]);
			errCollector.start();
			outputCollector.start();
			process.waitFor();
			errCollector.join();
			outputCollector.join();
			List<String> output = outputCollector.getLines();
			try {
				output.addAll(errCollector.getLines());
			} catch (Exception e) {
				throw e;
			}
			return output.size() > 0 ? output.toString() : "";
		} catch (Exception e) {
			return "";
		}
	}
}
