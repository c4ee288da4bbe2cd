// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The replacement server's file store (part of the server replacement in stubs/server): uploads in a
 * temporary directory, read first; seed pictures (stubs/server/files) behind them. Names may hold
 * sub-directories ("tp_1/tp1_logo.jpg").
 */
public class FileStore {
    private final File seedFiles;
    private final File uploads;

    public FileStore(File seedFiles) throws IOException {
        this.seedFiles = seedFiles;
        this.uploads = Files.createTempDirectory("tjserver").toFile();
        uploads.deleteOnExit();
    }

    public synchronized void put(String name, byte[] data) throws IOException {
        File f = new File(uploads, check(name));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** The file's bytes, else null. */
    public synchronized byte[] get(String name) throws IOException {
        File f = new File(uploads, check(name));
        if (!f.isFile()) {
            f = new File(seedFiles, name);
        }
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    synchronized void clearUploads() {
        delete(uploads);
        uploads.mkdirs();
    }

    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) {
            for (File c : in) {
                delete(c);
            }
        }
        f.delete();
    }

    private static String check(String name) {
        if (name.contains("..") || name.startsWith("/")) {
            throw new IllegalArgumentException("bad file name " + name);
        }
        return name;
    }

    static String type(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return name.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/octet-stream";
    }
}
