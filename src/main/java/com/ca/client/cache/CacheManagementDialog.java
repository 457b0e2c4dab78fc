/*
 * Shows a modal table of the versions held by a CacheManager and lets the user clear the whole
 * cache or only the selected rows. createBody builds the table, the stats labels and the
 * clear-selected button, attaches VersionSelectionListener and ClearSelectedListener, and then
 * calls reloadVersions. customize hooks up the two bottom buttons that the constructor's
 * buildLayout call creates. The shared versions list is read by VersionTableModel and by both
 * listeners, and all of them skip its first entry, so row r shows versions.get(r + 1).
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheManager;

import com.ca.client.model.store.Version2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class CacheManagementDialog extends BaseDialog {

    private static final long serialVersionUID = 6400999687306205118L;

    /**
     * Header texts in the order VersionTableModel.getValueAt serves columns 0 to 3; columnClasses
     * must keep the same order and length.
     */
    static final String[] columnNames = { messages.getString("CA_PAM_SERVER"), messages.getString("VERSION"),
            messages.getString("SIZE"), messages.getString("DATE") };
    static final Class[] columnClasses = { String.class, Version2.class, String.class, Date.class };
    final CacheManager cacheManager;
    /**
     * Raw list from cacheManager.getEntries(), replaced on every reloadVersions; its entry 0 never
     * gets a table row.
     */
    List versions;
    JLabel selectionSizeLabel; 
    JLabel sharedSizeLabel;
    JButton clearSelectedButton;
    JTable versionTable;

    public CacheManagementDialog(final Window _parent, final CacheManager _cacheManager) {

        super(_parent, Dialog.ModalityType.APPLICATION_MODAL);

        cacheManager = _cacheManager;
        versions = new ArrayList(0);
        setTitle(messages.getString("CACHE_MANAGEMENT"));
        setResizable(true);

        // These two labels become the keys that customize uses to look up the buttons, so they
        // must match the strings used there.
        buildLayout(null,
                new String[] { messages.getString("CLEAR_CACHE"), messages.getString("CLOSE_BUTTON_TEXT") });
    }

    @Override
    protected JComponent createBody() {

        final JPanel body = new JPanel();
        versionTable = new JTable();

        body.setLayout(new BorderLayout());
        body.setOpaque(false);

        // add table properties
        final VersionTableModel model = new VersionTableModel(this);
        versionTable.setModel(model);
        versionTable.setOpaque(false);
        versionTable.getColumnModel().getColumn(0).setPreferredWidth(150);
        versionTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        // embed into scroll pane
        final JScrollPane sp = new JScrollPane(versionTable);
        sp.setOpaque(false);
        sp.setPreferredSize(new Dimension(400, 200));
        body.add(sp, BorderLayout.CENTER);

        final JPanel statsPanel = new JPanel();
        statsPanel.setOpaque(false);
        statsPanel.setLayout(new BorderLayout());
        body.add(statsPanel, BorderLayout.PAGE_START);

        // add button and stats panel
        clearSelectedButton = BaseDialog.createStyledButton(messages.getString("CLEAR_SELECTED_BUTTON_TEXT"),
                primaryButtonUI);
        // Starts disabled; VersionSelectionListener enables it only while at least one row is
        // selected.
        clearSelectedButton.setEnabled(false);
        clearSelectedButton.addActionListener(new ClearSelectedListener(this));
        selectionSizeLabel = BaseDialog.createLabel(" ", SwingConstants.LEFT, headingFont.deriveFont(14F),
                BaseDialog.textColor);
        sharedSizeLabel = BaseDialog.createLabel(" ", SwingConstants.LEFT, headingFont.deriveFont(14F),
                BaseDialog.textColor);

        // add stats panel
        final JPanel statsPanel1 = new JPanel();
        statsPanel1.setOpaque(false);
        statsPanel1.setLayout(new BoxLayout(statsPanel1, BoxLayout.Y_AXIS));
        statsPanel1.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        statsPanel1.add(selectionSizeLabel);
        statsPanel1.add(sharedSizeLabel);

        // add button panel
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        buttonsPanel.add(clearSelectedButton);

        statsPanel.add(statsPanel1, BorderLayout.CENTER);
        statsPanel.add(buttonsPanel, BorderLayout.EAST);

        // handle selection events
        versionTable.getSelectionModel().addListSelectionListener(new VersionSelectionListener(this));

        // Fills the table only after the model and the selection listener are attached, because
        // reloadVersions uses versionTable and its selection model.
        reloadVersions();

        // return body
        return body;
    }

    /**
     * Refetches the entries, tells the table its rows changed and drops the selection, since old
     * row indexes would now point at different entries. Fewer than two entries means no rows (one
     * entry gives getRowCount 0), so the empty message goes into the selection label. It is set
     * after clearSelection, whose listener would otherwise blank that label again.
     */
    final void reloadVersions() {
        versions = cacheManager.getEntries();
        ((AbstractTableModel) versionTable.getModel()).fireTableDataChanged();
        versionTable.getSelectionModel().clearSelection();
        if (versions.size() < 2) {
            selectionSizeLabel.setText(messages.getString("NO_CACHED_VERSIONS_MESSAGE"));
        }
    }

    @Override
    protected void customize() {

        super.customize();

        // Buttons are found by their localized label text, the same text passed to buildLayout in
        // the constructor.
        final JButton closeButton = buttons.get(messages.getString("CLOSE_BUTTON_TEXT"));
        final CloseManagementListener listener = new CloseManagementListener(this);
        closeButton.addActionListener(listener);
        // Escape runs the same close listener whenever the dialog window has focus.
        closeButton.registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        final JButton clearButton = buttons.get(messages.getString("CLEAR_CACHE"));
        // Asks for confirmation, clears everything and then hides the dialog.
        clearButton.addActionListener(new ClearCacheConfirmListener(this));
    }
}
