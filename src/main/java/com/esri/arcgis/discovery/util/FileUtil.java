/*
 * Wraps java.nio.file and java.io calls for reading, writing, copying, listing and deleting files
 * given as path strings. Text is encoded and decoded as UTF-8. Most failures surface as
 * IOException from nio; deleteDir and findFiles instead report through their return values.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain file reading and writing; text is UTF-8.
 */
public class FileUtil {

    public static boolean canWrite(String path) {
        // Also false when the path does not exist.
        return Files.isWritable(Paths.get(path));
    }

    public static String readFileAsString(String path) throws IOException {
        return new String(readFileAsBytes(path), StandardCharsets.UTF_8);
    }

    public static byte[] readFileAsBytes(String path) throws IOException {
        // Loads the whole file into memory at once.
        return Files.readAllBytes(Paths.get(path));
    }

    /**
     * Writes the content to the file; without overwrite an existing file is refused.
     */
    public static void writeStringToFile(String path, String content, boolean overwrite) throws IOException {
        // CREATE_NEW makes Files.write throw FileAlreadyExistsException when the file exists; with
        // CREATE an existing file is emptied by TRUNCATE_EXISTING and rewritten.
        StandardOpenOption create = overwrite ? StandardOpenOption.CREATE : StandardOpenOption.CREATE_NEW;
        Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8), create,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
    }

    public static void appendStringToFile(String path, String content) throws IOException {
        // Creates the file when it is missing, otherwise writes after its current end.
        Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    /**
     * Deletes the folder with everything in it.
     * @return true if the folder is gone
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        // null when the path is not a folder or cannot be listed, in which case only the final
        // delete runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getAbsolutePath());
                } else {
                    // A failed delete here is ignored; it shows only as the folder delete below
                    // returning false because the folder is not empty.
                    child.delete();
                }
            }
        }
        // A plain file given as the path is deleted here too; a missing path gives false.
        return dir.delete();
    }

    /**
     * @return the files in the folder whose names start with the name
     */
    public static List<File> findFiles(File dir, String name) {
        List<File> found = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Prefix match on the name only, case sensitive and not recursive; e.g. name "log"
                // matches "log.txt" and "logs".
                if (file.getName().startsWith(name)) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream source = in; OutputStream target = out) {
            // Both streams are closed on return, also when the copy fails; the result is the
            // number of bytes copied.
            return source.transferTo(target);
        }
    }

    /**
     * Copies the file; without overwrite an existing target is refused.
     */
    public static void copyFile(String source, String target, boolean overwrite) throws IOException {
        if (overwrite) {
            Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Throws FileAlreadyExistsException when the target exists.
            Files.copy(Paths.get(source), Paths.get(target));
        }
    }

    public static String getNormalizedPath(String path) {
        // Drops "." and resolvable ".." parts without touching the disk, e.g. "a/./b/../c" becomes
        // "a/c".
        return Paths.get(path).normalize().toString();
    }
}
