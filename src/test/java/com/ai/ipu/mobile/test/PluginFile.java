package com.ai.ipu.mobile.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A plugin file for the plugin loaders: a zip of the class files of the given classes. */
public final class PluginFile {

    private PluginFile() {
    }

    /**
     * Entries are named by class path as a class loader looks them up, e.g. a.b.C becomes
     * a/b/C.class. Only the classes passed in are written, so nested classes must be listed too.
     */
    public static File write(File file, Class<?>... classes) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Class<?> c : classes) {
                String name = c.getName().replace('.', '/') + ".class";
                zip.putNextEntry(new ZipEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(zip);
                }
            }
        }
        return file;
    }
}
