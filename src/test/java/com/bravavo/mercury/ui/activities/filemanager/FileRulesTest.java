/*
 * Checks two rules directly, without any screen. FileTypeUtils maps path strings to a FileType.
 * FileItemComparable orders real files made in a JUnit TemporaryFolder and wrapped as FileItem, by
 * name or by time, in either direction.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import static org.junit.Assert.assertEquals;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemComparable;
import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileTypeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the file pages rest on: a file's type from its name, the order of a folder's entries. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void typeComesFromTheLastExtensionInAnyCase() {
        // Only the last extension counts and its case is ignored. A name that is only an
        // extension, such as ".pdf", or a dot that appears only in a folder name gives unknown.
        assertEquals(FileType.pdf, FileTypeUtils.getFileType("/s/Report.PDF"));
        assertEquals(FileType.archive, FileTypeUtils.getFileType("/s/a.pdf.zip"));
        assertEquals(FileType.apk, FileTypeUtils.getFileType("/s/app.apk"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s/README"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s/.pdf"));
        assertEquals(FileType.unknown, FileTypeUtils.getFileType("/s.d/file"));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String sorted(boolean timeSort, boolean reverse) {
        List<FileItem> items = new ArrayList<FileItem>();
        // listFiles returns entries in no set order, so the result depends on the comparator
        // alone.
        for (File file : folder.getRoot().listFiles()) {
            items.add(new FileItem(file));
        }
        Collections.sort(items, FileItemComparable.comparator(timeSort, reverse));
        StringBuilder names = new StringBuilder();
        for (FileItem item : items) {
            names.append(item.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void foldersComeFirstInEveryOrder() throws Exception {
        folder.newFile("b.txt").setLastModified(1_000_000L);
        folder.newFile("A.txt").setLastModified(3_000_000L);
        folder.newFile("c.txt").setLastModified(2_000_000L);
        folder.newFolder("z").setLastModified(4_000_000L);
        folder.newFolder("Y").setLastModified(5_000_000L);
        // Folders stay ahead of files in all four orders. By name, case is ignored (Y, z; A.txt,
        // b.txt, c.txt) and reversing flips each group. By time ascending: z 4,000,000 ms before Y
        // 5,000,000 ms, then b 1,000,000, c 2,000,000, A 3,000,000.
        assertEquals("Y z A.txt b.txt c.txt", sorted(false, false));
        assertEquals("z Y c.txt b.txt A.txt", sorted(false, true));
        assertEquals("z Y b.txt c.txt A.txt", sorted(true, false));
        assertEquals("Y z A.txt c.txt b.txt", sorted(true, true));
    }
}
