/*
 * Builds a PKCS12 keystore with keytool in a temporary folder before each test and points the
 * panel at it through system properties. The first test drives the panel's table through search
 * filtering, export, delete with confirmation, import and the details dialog. The second checks
 * that import refuses a duplicate and a non-X.509 file. Dialogs opened by these actions are
 * answered through answering, which supplies files to choosers and replies to option panes.
 */
package com.ca.client.cache;

import static com.ca.client.cache.SettingsPanelsTest.M;
import static com.ca.client.cache.SettingsPanelsTest.answering;
import static com.ca.client.cache.SettingsPanelsTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates tab against a keystore of two generated certificates; needs a display (Xvfb).
 */
class CertificatesPanelTest {

    @TempDir
    File dir;
    CertificatesPanel panel;
    JTable table;

    @BeforeEach
    void keystore() throws Exception {
        // keytool is taken from the running JDK's bin folder. Each waitFor lets the next key pair
        // go into the same store only after the previous run ends.
        String bin = System.getProperty("java.home") + File.separator + "bin";
        File keystore = new File(dir, "trusted.p12");
        for (String name : new String[] {"Alpha", "Beta"}) {
            new ProcessBuilder(bin + File.separator + "keytool", "-genkeypair", "-alias", name, "-dname", "CN=" + name + " Root",
                    "-keyalg", "RSA", "-keystore", keystore.getPath(), "-storepass", "changeit").start().waitFor();
        }
        // Both properties are set before the panel is constructed, so its table is read from this
        // keystore.
        System.setProperty("keystoreLocation", keystore.getPath());
        System.setProperty("jvm.bin.path", bin);
        panel = new CertificatesPanel(null);
        table = find(panel, JTable.class, t -> true);
    }

    @Test
    void listSearchExportRemoveImportAndDetails() throws Exception {
        assertEquals(2, table.getRowCount());
        assertEquals("Alpha Root", table.getValueAt(0, 0));
        // The search ignores case: BETA keeps only the Beta row, and clearing the text brings both
        // rows back.
        panel.searchField.setText("BETA");
        assertEquals(1, table.getRowCount());
        assertEquals("Beta Root", table.getValueAt(0, 1));
        panel.searchField.setText("");

        File cer = new File(dir, "alpha.cer");
        table.setRowSelectionInterval(0, 0);
        answering(0, cer, panel::exportCertificate);
        assertTrue(cer.length() > 0);

        table.setRowSelectionInterval(0, 0);
        // Answering No leaves both rows. Answering Yes shows the confirmation and then a success
        // message.
        answering(JOptionPane.NO_OPTION, null, panel::deleteCertificate);
        assertEquals(2, table.getRowCount());
        List<String> shown = answering(JOptionPane.YES_OPTION, null, panel::deleteCertificate);
        assertEquals(List.of(M.getString("VERIFY_DELETE"), M.getString("SUCCESS_DELETING_CERT")), shown);
        assertEquals(1, table.getRowCount());

        // Importing the exported file restores the deleted certificate, giving two rows again.
        answering(0, cer, panel::importCertificate);
        assertEquals(2, table.getRowCount());
        table.setRowSelectionInterval(0, 0);
        assertEquals(List.of(M.getString("CERTIFICATE_DIALOG_TILE")), answering(0, null, panel::showDetails));
    }

    @Test
    void importRefusesDuplicatesAndNonX509Files() throws Exception {
        File cer = new File(dir, "alpha.cer");
        table.setRowSelectionInterval(0, 0);
        answering(0, cer, panel::exportCertificate);
        // The alpha certificate is still in the store, so importing its export is refused as a
        // duplicate.
        assertEquals(List.of(M.getString("CERT_ALREADY_EXISTS")), answering(0, cer, panel::importCertificate));

        File text = new File(dir, "notes.crt");
        // A plain text file with a .crt name is refused, and neither refusal changes the row
        // count.
        Files.writeString(text.toPath(), "not a certificate");
        assertEquals(List.of(M.getString("ONLY_X509_CERT")), answering(0, text, panel::importCertificate));
        assertEquals(2, table.getRowCount());
    }
}
