/*
 * Starts, waits on and kills operating-system processes through ProcessBuilder and Runtime.exec,
 * picking a Windows or non-Windows command line with OSUtil.isWindows. A static initializer builds
 * the shared strings table, from which most command words, options and file-name fragments are
 * read by index, and resolves pidsDir; if PathFinder.getPidsDir(true) throws, the class fails to
 * load. Pid files for the current JVM are written to and deleted from that directory. The kill
 * methods scan it, collect process IDs from file contents or names, delete the files and run an
 * external kill command. Output of started processes is copied by Pipe objects or gathered by
 * StreamCollector threads.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.portal.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {

    /**
     * Set once by the static initializer. writePidFile and deletePidFile build paths on it, while
     * the kill methods ask PathFinder.getPidsDir(false) again.
     */
    private static String pidsDir;

    public static final String APP_SERVER_NAME = "";

    /**
     * Filled once at class load and read only by fixed index, so reordering the encoded array
     * changes which word each method uses.
     */
    private static final String[] strings;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "" };
        // decoded[n] always keeps the same index as encoded[n].
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // XOR each character with a repeating five-value key
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                int key;
                // The key depends only on the character's position, so position 7 gives 7 % 5 = 2
                // and key 6; XOR with the same key restores the input.
                switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 59;
                    break;
                }
                c[i] = (char) (c[i] ^ key);
            }
            // intern() makes equal decoded entries share one String instance.
            decoded[n] = new String(c).intern();
        }
        strings = decoded;
        // Any failure is rethrown unchecked, so class initialization fails and later uses of the
        // class throw NoClassDefFoundError.
        pidsDir = null;
        try {
            pidsDir = PathFinder.getPidsDir(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //
    // Kill the processes recorded in the pid files of the local machine, then kill the remaining
    // processes by name.
    //

    public static void killProcessesFromPidFiles() throws Exception {
        String dir = PathFinder.getPidsDir(false);
        File[] files = new File(dir).listFiles();
        List<String> pids = new ArrayList<String>();
        for (File f : files) {
            String content = null;
            try {
                // The content of such a file is queued as a pid only when readFileAsString returns
                // non-null, and the file is deleted only in that case.
                if (f.getName().contains(strings[16])
                        || f.getName().contains(strings[17])) {
                    content = FileUtil.readFileAsString(f.getAbsolutePath());
                    if (content != null) {
                        pids.add(content);
                        f.delete();
                    }
                    continue;
                } else if (StringUtil.normalize(f.getName(), StringUtil.LOWER).endsWith(
                        strings[19])) {
                    // For the other kind, the pid is the file name with a fragment removed. It is
                    // queued unchecked, and killListedPids later drops any entry that is not an
                    // integer.
                    String pid = f.getName();
                    pid = pid.replace(strings[22], "");
                    pids.add(pid);
                    f.delete();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        // All collected pids are killed in one external command before the sweep by name.
        killListedPids(pids);
        // kill(name, owner) applies this owner only on non-Windows and only when the property is
        // set.
        String owner = System.getProperty(strings[18]);
        String name = strings[20];
        if (OSUtil.isWindows()) {
            name += strings[21];
        }
        kill(name, owner);
    }

    //
    // Kill the processes whose pid files belong to the given owner, and delete those pid files.
    //
    
    public static void killProcessesFromPidFiles(final String owner) throws Exception {
    	// A file is handled only when its whole content equals owner, ignoring case, and its
    	// lower-cased name ends with the expected suffix.
    	File[] files = new File(PathFinder.getPidsDir(false)).listFiles();
        for (File f : files) {
        	String o = FileUtil.readFileAsString(f.getAbsolutePath());
            if (o.equalsIgnoreCase(owner) && StringUtil.normalize(f.getName(), StringUtil.LOWER).endsWith(strings[15])) {
		    	String pid = f.getName().replace(strings[14], "");
		    	// parseInt throws NumberFormatException on a non-numeric name, which ends the
		    	// loop. The file is deleted only after kill returns.
		    	kill(Integer.parseInt(pid), null);
		    	f.delete();
            }
        }
    }
    
    //
    // Kill the processes matching the given name, optionally restricted to an owner.
    //

    public static int kill(final String name, final String owner) throws Exception {
        // Blocks until the external command ends and returns its exit status, with stderr merged
        // into stdout.
        final ProcessBuilder pb = new ProcessBuilder();
        pb.redirectErrorStream(true);
        final ArrayList<String> command = new ArrayList<String>();
        // On Windows the tool is a file under the ArcGIS home directory and name is a separate
        // argument.
        if (OSUtil.isWindows()) {
            command.add(PathFinder.getArcGISHomeDir() + strings[28] + File.separator
                    + strings[29]);
            command.add(strings[33]);
            command.add(name);
        } else {
            command.add(strings[32]);
            command.add(strings[30]);
            // The owner filter and name are joined into one string with a space before name, so
            // the program receives them as a single argument.
            String arg = strings[31];
            if (owner != null) {
                arg = arg + strings[27] + owner;
            }
            arg = arg + " " + name;
            command.add(arg);
        }
        pb.command(command);
        return pb.start().waitFor();
    }

    /**
     * Runs the tool once with every valid pid. On Windows it returns 0 without running anything
     * when the tool file is absent.
     */
    private static int killListedPids(final List<String> pids) throws Exception {
        ProcessBuilder pb = new ProcessBuilder();
        pb.redirectErrorStream(true);
        List<String> command = new ArrayList<String>();

        if (OSUtil.isWindows()) {
            String killer = PathFinder.getArcGISHomeDir() + strings[1]
                    + File.separator + strings[2];
            File f = new File(killer);
            if (f.exists() == false) {
                return 0;
            }
            command.add(killer);
            command.add(strings[0]);
        } else {
            command.add(strings[4]);
            command.add(strings[3]);
            command.add(strings[5]);
        }

        // Each entry is checked with Integer.valueOf: for ["12", "abc", "40"], only 12 and 40 are
        // appended.
        for (String pid : pids) {
            try {
                Integer.valueOf(pid);
                command.add(pid);
            } catch (NumberFormatException e) {
                // skip entries that are not numeric process IDs
                continue;
            }
        }

        pb.command(command);

        return pb.start().waitFor();
    }

    /**
     * owner is not used by either command. On Windows it returns 0 without running anything if the
     * tool file is missing; otherwise it returns the tool's exit code.
     */
    public static int kill(final int pid, final String owner) throws Exception {
        ProcessBuilder pb = new ProcessBuilder();
        pb.redirectErrorStream(true);
        List<String> command = new ArrayList<String>();
        if (OSUtil.isWindows()) {
            String killer = PathFinder.getArcGISHomeDir() + strings[7] + File.separator
                    + strings[9];
            File f = new File(killer);
            if (f.exists() == false) {
                return 0;
            }
            command.add(killer);
            command.add(strings[10]);
            command.add(String.valueOf(pid));
        } else {
            command.add(strings[11]);
            command.add(strings[8]);
            // The pid is concatenated onto an option prefix to form one argument.
            command.add(strings[6] + String.valueOf(pid));
        }

        pb.command(command);

        return pb.start().waitFor();
    }

    //
    // Write out a PID file, named after this process ID, in the pids directory of the local server.
    //

    public static String writePidFile(String ownerID) throws Exception {
        // The file name is this JVM's process ID plus a suffix, and createNewFile leaves an
        // existing file as it is. With a null or empty ownerID the file stays as created and the
        // pid is still returned.
        String pid = getProcessID();
        File f = new File(pidsDir + File.separator + pid + strings[24]);
        try {
            f.createNewFile();
            if (ownerID == null || ownerID.equals("")) {
                return pid;
            }
            FileUtil.writeStringToFile(f.getCanonicalPath(), ownerID, true);
            return pid;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns true when the file does not exist, so a missing file counts as success. It returns
     * false only when delete fails.
     */
    public static boolean deletePidFile() {
        String pid = getProcessID();
        File f = new File(pidsDir + File.separator + pid + strings[23]);
        boolean deleted = true;
        if (f.exists()) {
            deleted = f.delete();
        }

        return deleted;
    }

    /**
     * Keeps the first element of the split RuntimeMXBean name, and returns null only if that name
     * is null.
     */
    public static String getProcessID() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        if (name != null) {
            name = name.split("", 0)[0];
        }

        return name;
    }

    //
    // Run the executable in the given directory. Redirect stderr, and pipe the merged output.
    //

    public static Pipe execProcess(String homeDir, String execName, String[] args)
            throws Exception {
        // Delegates with asDaemon true and copies the output to System.out.
        return execProcess(homeDir, execName, args, true);
    }

    public static Pipe execProcess(String workDirPath, String execName, String[] args,
            final boolean asDaemon, final OutputStream os) throws Exception {
        // The Process itself is not returned. Callers get only the Pipe that copies its merged
        // output to os, and can join on it.
        ProcessBuilder pb = generateShellProcessBuilder(workDirPath, execName, args);

        Process p = pb.start();

        Pipe pipe = new Pipe(p.getInputStream(), os);
        pipe.setDaemon(asDaemon);
        pipe.start();

        return pipe;
    }

    public static Pipe execProcess(String workDirPath, String execName, String[] args,
            final boolean asDaemon) throws Exception {
        ProcessBuilder pb = generateShellProcessBuilder(workDirPath, execName, args);

        Process p = pb.start();

        Pipe pipe = new Pipe(p.getInputStream(), System.out);
        pipe.setDaemon(asDaemon);
        pipe.start();

        return pipe;
    }

    /**
     * Arguments follow execName in order, and null args adds none. stderr is merged into stdout so
     * one pipe carries both.
     */
    public static ProcessBuilder generateShellProcessBuilder(String workDirPath,
            String execName, String[] args) {
        File workdir = new File(workDirPath);
        ProcessBuilder pb = new ProcessBuilder();

        pb.directory(workdir);
        pb.redirectErrorStream(true);

        List<String> command = new ArrayList<String>();

        if (OSUtil.isWindows()) {
            // On Windows, execName is preceded by two fixed entries from the strings table instead
            // of being run directly.
            command.add(strings[26]);
            command.add(strings[25]);
            command.add(execName);
        } else {
            command.add(execName);
        }

        if (args != null) {
            for (String arg : args) {
                command.add(arg);
            }
        }

        pb.command(command);

        return pb;
    }

    public static void waitForProcessExec(ProcessBuilder pb) throws IOException,
            InterruptedException {
        Process p = pb.start();

        Pipe pipe = new Pipe(p.getInputStream(), System.out);
        pipe.start();
        p.waitFor();
        // Joining after waitFor ensures all output has been copied before returning, since the
        // process can exit before the pipe has drained.
        pipe.join();

    }

    public static void waitForProcessExec(ProcessBuilder pb, OutputStream os) throws IOException,
            InterruptedException {
        Process p = pb.start();

        Pipe pipe = new Pipe(p.getInputStream(), os);
        pipe.start();
        p.waitFor();
        pipe.join();
    }

    /**
     * Returns the integer on the first output line. Any failure, including no output
     * (parseInt(null)) or non-numeric text, yields defaultVal, so the initial -1 is never
     * returned.
     */
    public static int runIntCommand(String[] cmdAry, int defaultVal) {
        int retval = -1;
        try {
            Process p = Runtime.getRuntime().exec(cmdAry);
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String val = br.readLine();
            p.waitFor();
            br.close();
            retval = Integer.parseInt(val);
        } catch (Exception e) {
            retval = defaultVal;
        }
        return retval;
    }

    public static String runCommand(final String command) {
        // The result is all stdout lines followed by all stderr lines in List.toString form, for
        // example "[a, b]". It stays "" when there is no output or anything fails.
        String rc = "";
        try {
            final Process p = Runtime.getRuntime().exec(command);

            // Both streams are drained on separate threads so that neither can fill up while
            // waitFor blocks.
            final StreamCollector errStreamCollector = new StreamCollector(p.getErrorStream(),
                    strings[12]);
            final StreamCollector outStreamCollector = new StreamCollector(p.getInputStream(),
                    strings[13]);
            errStreamCollector.start();
            outStreamCollector.start();

            p.waitFor();
            // Joining both collectors ensures each list is complete before it is read.
            errStreamCollector.join();
            outStreamCollector.join();

            final List<String> lines = outStreamCollector.getLines();

            try {
                // Adds to the out collector's own list, which getLines returns directly rather
                // than a copy.
                lines.addAll(errStreamCollector.getLines());

                if (lines.size() > 0) {
                    rc = lines.toString();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            // ignore
        }
        return rc;
    }

    /**
     * Reads its stream line by line into lines until end of stream, and closes the reader in every
     * case.
     */
    private static class StreamCollector extends Thread {
        private List<String> lines = new ArrayList<String>();
        InputStream stream;
        String label;

        StreamCollector(final InputStream stream, final String label) {
            this.stream = stream;
            this.label = label;
        }

        public List<String> getLines() {
            return lines;
        }

        @Override
        public void run() {
            BufferedReader br = null;
            try {
                String line = null;
                InputStreamReader isr = new InputStreamReader(stream);
                br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {

            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

}
