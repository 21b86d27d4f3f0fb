/*
 * Builds a zip whose single entry sits under a folder path with no folder entry of its own, unzips
 * it with ZipUtils.unzip into a nested target that does not exist yet, and checks the outcome
 * twice: through the progress callback and through the file system.
 */
package com.elrotro.mgarden.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrotro.mgarden.GameHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course archive whose files sit in subfolders, with no folder entries of their own, unzips whole. */
    @Test
    public void unzipsFilesInSubfoldersWithoutFolderEntries() throws Exception {
        GameHost.start();
        File zip = tmp.newFile("course.zip");
        // Only the file entry is written, with no imgs/ entry before it, so the unzip has to
        // create the imgs folder itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("imgs/b.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        // Both callbacks append to the same builder, so the assertion below fails on an error
        // message, on a missing finish and on a repeated finish ("finishedfinished").
        final StringBuilder result = new StringBuilder();
        // Neither classes nor l00ma001 exists yet in the fresh temporary folder; only course.zip
        // has been created there.
        File target = new File(tmp.getRoot(), "classes/l00ma001");
        ZipUtils.unzip(zip, target, true, new ZipUtils.ProgressCallback() {
            @Override
            public void onFinished() {
                result.append("finished");
            }

            @Override
            public void onError(String str) {
                result.append(str);
            }
        });
        // This is checked as soon as unzip returns, so the callback must already have run by then.
        assertEquals("finished", result.toString());
        assertTrue(new File(target, "imgs/b.png").isFile());
    }
}
