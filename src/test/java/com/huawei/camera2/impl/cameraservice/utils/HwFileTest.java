package com.huawei.camera2.impl.cameraservice.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A file on external storage, reached through its path without the "/storage/" prefix.
 */
public class HwFileTest {
    @Test
    public void aListingFilterSeesTheEntriesThroughTheInternalPath() throws Exception {
        // Relative, so the internal path of "/storage/<dir>" is this directory itself.
        File dir = Files.createTempDirectory(Paths.get("target"), "hwfile").toFile();
        File sub = new File(dir, "DCIM");
        try {
            sub.mkdir();
            File[] dirs = new HwFile("/storage/" + dir.getPath()).listFiles(File::isDirectory);

            assertEquals(1, dirs.length);
            assertEquals("/storage/" + sub.getPath(), dirs[0].getPath());
        } finally {
            sub.delete();
            dir.delete();
        }
    }
}
