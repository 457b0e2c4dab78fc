/*
 * Writes a version file into the program root and builds the AboutDialog. It checks that the
 * labels show the version, the phone and the contact-link texts, then shows the dialog modeless
 * and checks that OK hides it.
 */
package com.ca.client.cache;

import static com.ca.client.cache.SettingsPanelsTest.M;
import static com.ca.client.cache.SettingsPanelsTest.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * About dialog; needs a display (Xvfb).
 */
class AboutDialogTest {

    @Test
    void showsVersionAndContactsAndOkCloses() throws Exception {
        // root() makes sure a program root exists. The label expected below shows the file content
        // without its trailing newline, after a colon and two spaces.
        Files.writeString(new File(SettingsPanelsTest.root(), "version").toPath(), "7.1.2\n");
        AboutDialog dialog = new AboutDialog(null);
        assertNotNull(find(dialog, JLabel.class, l -> l.getText().equals(M.getString("VERSION") + ":  7.1.2")));
        assertNotNull(find(dialog, JLabel.class, l -> l.getText().equals(M.getString("PHONE"))));
        assertNotNull(find(dialog, JLabel.class, l -> l.getText().equals(M.getString("CA_LINK"))));

        // Modeless, so showDialog returns instead of blocking the test thread.
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        dialog.showDialog();
        assertTrue(dialog.isVisible());
        dialog.buttons.get(M.getString("OK_BUTTON_TEXT")).doClick();
        assertFalse(dialog.isVisible());
        dialog.dispose();
    }
}
