/*
 * Drives CacheManagementDialog over the in-memory three-version Cache from SettingsPanelsTest. It
 * checks the rows of the version table, the size labels for a selection, and clearing of selected
 * or all versions. The second test answers the clear-cache confirmation through answering and
 * expects the dialog to close.
 */
package com.ca.client.cache;

import static com.ca.client.cache.SettingsPanelsTest.M;
import static com.ca.client.cache.SettingsPanelsTest.answering;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ca.client.cache.SettingsPanelsTest.Cache;
import com.ca.client.cache2.CacheEntry;
import com.ca.client.model.store.Version2;

import java.awt.Dialog;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Cache management dialog; needs a display (Xvfb).
 */
class CacheManagementDialogTest {

    @Test
    void listsVersionsButCurrentAndClearsSelected() throws Exception {
        Cache cache = new Cache();
        CacheManagementDialog dialog = new CacheManagementDialog(null, cache);
        // Of the cache's three entries the table shows two; the current cur.example version is not
        // listed.
        assertEquals(2, dialog.versionTable.getRowCount());
        // The 1.1 entry has an empty server and is shown with the initial-version text. Its size
        // is 97 + 98 = 195 KiB from a.jar and b.jar, and its last use is at 2000 ms.
        assertEquals(M.getString("INITIAL_VERSION"), dialog.versionTable.getValueAt(0, 0));
        assertEquals(Version2.parse("1.1"), dialog.versionTable.getValueAt(0, 1));
        assertEquals(BaseDialog.formatSize(('a' + 'b') * 1024), dialog.versionTable.getValueAt(0, 2));
        assertEquals(new Date(2000), dialog.versionTable.getValueAt(0, 3));

        // a.jar is shared with the current version, b.jar would be freed
        dialog.versionTable.setRowSelectionInterval(0, 0);
        assertEquals(String.format(M.getString("CACHE_SIZE_TO_DELETE"), BaseDialog.formatSize('b' * 1024)), dialog.selectionSizeLabel.getText());
        assertEquals(String.format(M.getString("CACHE_SIZE_SHARED"), BaseDialog.formatSize('a' * 1024)), dialog.sharedSizeLabel.getText());

        // Clearing passes only the selected 1.1 entry to remove. That leaves the two.example row
        // and no selection, so the button turns off.
        dialog.clearSelectedButton.doClick();
        assertEquals(List.of(Version2.parse("1.1")), cache.removed.stream().map(e -> ((CacheEntry) e).getStructure().getVersion()).toList());
        assertEquals(1, dialog.versionTable.getRowCount());
        assertEquals("two.example", dialog.versionTable.getValueAt(0, 0));
        assertFalse(dialog.clearSelectedButton.isEnabled());
    }

    @Test
    void clearCacheAsksThenClosesWithOnlyTheCurrentVersionLeft() throws Exception {
        Cache cache = new Cache();
        CacheManagementDialog dialog = new CacheManagementDialog(null, cache);
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        dialog.showDialog();

        // Answer 0 confirms the question. The cache's clear keeps only its first entry, and the
        // dialog then closes.
        List<String> shown = answering(0, null, () -> dialog.buttons.get(M.getString("CLEAR_CACHE")).doClick());
        assertEquals(List.of(M.getString("CONFIRM_CLEAR_CACHE_QUESTION")), shown);
        assertEquals(1, cache.entries.size());
        assertFalse(dialog.isVisible());
        dialog.dispose();
    }
}
