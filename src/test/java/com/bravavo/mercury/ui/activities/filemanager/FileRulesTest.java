package com.bravavo.mercury.ui.activities.filemanager;

import static org.junit.Assert.assertEquals;

import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the file pages rest on: a file's type from its name, the order of a folder's entries. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void typeComesFromTheLastExtensionInAnyCase() {
        assertEquals(FileType.pdf, FileTypeUtils.getFileType("/s/Report.PDF"));
        assertEquals(FileType.archive, FileTypeUtils.getFileType("/s/a.pdf.zip"));
        assertEquals(FileType.apk, FileTypeUtils.getFileType("/s/app.apk"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s/README"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s/.pdf"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s.d/file"));
    }
}
