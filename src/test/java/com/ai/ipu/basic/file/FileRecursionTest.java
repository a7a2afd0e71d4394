/*
 * Checks that both recursion and breadthFirstTraversal of FileRecursion go past a folder whose
 * listing is null and still visit the file beside it.
 */
package com.ai.ipu.basic.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileRecursionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bothWalksGoOnPastAFolderThatCannotBeListed() throws Exception {
        // listFiles gives null for a folder without read permission
        final File locked = new File(folder.newFolder("locked").getPath()) {
            @Override
            public File[] listFiles(FilenameFilter filter) {
                return null;
            }
        };
        final File note = folder.newFile("note.txt");
        // The top folder always lists the locked folder before the file, so each walk meets the
        // null listing first.
        File top = new File(folder.getRoot().getPath()) {
            @Override
            public File[] listFiles(FilenameFilter filter) {
                return new File[] {locked, note};
            }
        };
        // Filters accept every name and only files are recorded, so each walk should add note.txt
        // once.
        final List<String> files = new ArrayList<String>();
        FileRecursion walk = new FileRecursion(new IFileOperation() {
            public boolean fileFliter(File dir, String name) {
                return true;
            }

            public boolean dirFliter(File dir, String name) {
                return true;
            }

            public void beforeDirDo(File dir) {
            }

            public void dirDo(File dir) {
            }

            public void fileDo(File file) {
                files.add(file.getName());
            }
        });
        walk.recursion(top);
        walk.breadthFirstTraversal(top);
        // Each walk adds one entry, so a walk that stopped at the locked folder would leave a
        // single name.
        assertEquals(Arrays.asList("note.txt", "note.txt"), files);
    }
}
