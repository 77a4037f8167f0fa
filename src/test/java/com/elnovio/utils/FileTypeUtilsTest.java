package com.elnovio.utils;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The group-file and image screens sort a file by its name and find a picked file's path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTypeUtilsTest {

    @Test
    public void typeComesFromTheLastSuffix() {
        assertEquals(FileTypeUtils.FileType.zip, FileTypeUtils.getFileType("backup.tar.gz"));
        assertEquals(FileTypeUtils.FileType.document, FileTypeUtils.getFileType("notes.pdf"));
        assertEquals(FileTypeUtils.FileType.unknown, FileTypeUtils.getFileType("README"));
        assertEquals(FileTypeUtils.FileType.unknown, FileTypeUtils.getFileType(null));
    }

    @Test
    public void pathOfFileUriAndNoneForOtherSchemes() {
        assertEquals("/sdcard/a.mp4", FileTypeUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.mp4")));
        assertNull(FileTypeUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/a.mp4")));
    }
}
