/*
 * A settings page for the client's maximum memory size and for restoring suppressed security
 * popups. When the panel is built, the spinner is filled from the handler's load, and the loaded
 * size is kept. validateInput compares the spinner against that size, then saves the spinner value
 * through the same handler. The handler must load and accept ByteUnits, as MemorySettingsHandler
 * does.
 */
package com.ca.client.cache;

import com.ca.client.settings.ByteUnits;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * General Preferences Panel
 */
public class MemorySettingsPanel extends ConfigPanel {

    private static final long serialVersionUID = -1660248693967374270L;

    private JSpinner memorySpinner;

    private int memoryValue;

    /**
     * Create Panel
     */
    public MemorySettingsPanel(SettingsHandler preferences) {
        // The check precedes createPanel, which calls load on the handler.
        super(preferences);
        Objects.requireNonNull(preferences);
        add(createPanel());
    }

    /**
     * Saves the settings, telling the user when the memory size changed.
     */
    @Override
    public boolean validateInput() {
        // Shows an information note when the spinner differs from the loaded size, e.g. 1024
        // loaded and 2048 entered, and saves either way; the save result is what the caller gets.
        ByteUnits settings = readSettings();
        if (memoryValue != settings.getSize())
            MessageDialogs.showPlainMessage(this, messages.getString("MAX_MEM_CHANGED"), messages.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
        return preferences.save(settings);
    }

    private ByteUnits readSettings() {
        // The number model holds Integer values, so the unboxing cast holds.
        int size = (Integer) memorySpinner.getModel().getValue();

        return new ByteUnits(size);
    }

    private void setSettings(ByteUnits settings) {
        // Remembers the loaded size so validateInput can tell whether the user changed it.
        memoryValue = settings.getSize();
        memorySpinner.getModel().setValue(memoryValue);
    }

    /**
     * Create a JPanel with General Settings Options
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private JComponent createPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 50, 10));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.4;
        constraints.insets = new Insets(2, 5, 2, 5);

        int row = 0;

        {
            constraints.gridy = 0;
            constraints.gridx = 0;

            panel.add(BaseDialog.createLabel(messages.getString("MAX_MEMORY_SIZE"), SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor), constraints);

            // Accepts 1 to 1048576 in steps of 1 and starts at 1 until setSettings applies the
            // loaded value.
            memorySpinner = BaseDialog.createSpinner(new SpinnerNumberModel(1, 1, 1048576, 1));
            constraints.gridx = 1;
            panel.add(memorySpinner, constraints);

            // row counts placed rows; the memory row is fixed at 0, so the restore row lands on 1.
            row++;
        }

        {
            constraints.gridx = 0;
            constraints.gridy = row++;
            // The larger top inset separates the restore row from the memory row.
            constraints.insets = new Insets(14, 5, 0, 5);

            panel.add(BaseDialog.createLabel(messages.getString("RESTORE_SECURITY_POPUPS_LABEL_TEXT"), SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor), constraints);

            JButton restorePopupsButton = BaseDialog.createStyledButton(messages.getString("RESTORE_SECURITY_POPUPS_BUTTON_TEXT"), BaseDialog.primaryButtonUI);

            restorePopupsButton.addActionListener(new RestorePopupsListener(this));
            constraints.insets = new Insets(12, 5, 0, 5);
            constraints.gridx = 1;
            panel.add(restorePopupsButton, constraints);

        }
        // Runs last, once the spinner exists, because setSettings writes into it.
        setSettings((ByteUnits) preferences.load());
        return panel;
    }
}
