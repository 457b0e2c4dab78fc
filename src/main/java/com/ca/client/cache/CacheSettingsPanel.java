/*
 * Settings page for the cache: an enable checkbox, the current size with a clear button, a maximum
 * size set by a slider or a spinner, and a version count with a button that opens
 * CacheManagementDialog. buildLayout places everything on a GridBagLayout, attaches the listeners
 * and then loads the stored CacheSettings through applySettings. SliderChangeListener and
 * SpinnerChangeListener keep the slider and the spinner in step. validateInput saves whatever the
 * checkbox and the spinner show. The listeners read the package-visible fields sizeSpinner,
 * sizeSlider and cacheManager directly.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheManager;
import com.ca.client.cache2.CacheSettings;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class CacheSettingsPanel extends ConfigPanel {

    private static final long serialVersionUID = -6294318682057231141L;

    private JCheckBox enableCheckBox; 
    /**
     * Holds the maximum in MB; readSettings saves this value, not the slider's.
     */
    JSpinner sizeSpinner; 
    private JLabel currentSizeLabel; 
    private JLabel versionCountLabel;
    final CacheManager cacheManager; 
    private JButton clearButton; 
    JSlider sizeSlider; 
    private JButton manageButton;
    public JPanel panel;

    public CacheSettingsPanel(SettingsHandler handler, CacheManager cacheManager) {

        super(handler);

        this.cacheManager = cacheManager;
        add(buildLayout());
    }

    /**
     * Walks up the container chain to the nearest Window, which becomes the owner of dialogs
     * opened from this panel; returns null while the panel is not inside a window.
     */
    final Window getParentWindow() {

        Container parent = getParent();

        while (parent != null) {
            if (parent instanceof Window) {
                return (Window) parent;
            }
            parent = parent.getParent();
        }

        return null;
    }

    private JComponent buildLayout() {

        // create panel
        panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Column 0 is an empty filler that takes 0.4 of the spare width; the reused gbc keeps
        // weightx 0.6 for every later cell.
        gbc.weightx = 0.4;
        gbc.insets = new Insets(0, 0, 0, 4);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // add empty panel to adjust layout
        final JPanel fillerPanel = new JPanel();
        fillerPanel.setOpaque(false);
        panel.add(fillerPanel, gbc);

        // add enabling check box
        enableCheckBox = BaseDialog.createCheckBox(messages.getString("ENABLING_CACHING"), BaseDialog.regularFont,
                BaseDialog.textColor);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.6;
        panel.add(enableCheckBox, gbc);

        // From here on, cells get a 4-pixel gap on both sides instead of only on the right.
        gbc.insets = new Insets(0, 4, 0, 4);

        // create current cache size caption + value
        final JLabel currentSizeCaption = BaseDialog.createLabel(messages.getString("CURRENT_CACHE_SIZE") + ":", SwingConstants.LEFT,
                BaseDialog.regularFont, BaseDialog.textColor);
        currentSizeLabel = BaseDialog.createLabel("0 MB", SwingConstants.RIGHT, BaseDialog.regularFont, BaseDialog.textColor);
        clearButton = BaseDialog.createButton(messages.getString("CLEAR_CACHE"));

        // create maximum cache size caption + slider
        final JLabel maxSizeCaption = BaseDialog.createLabel(messages.getString("MAX_CACHE_SIZE"), SwingConstants.LEFT,
                BaseDialog.regularFont, BaseDialog.textColor);
        // Range 0 to 5120 MB in steps of 1, the same bounds the slider gets below, so any value
        // one control accepts the other can show.
        final SpinnerNumberModel sizeModel = new SpinnerNumberModel(0, 0, 5 * 1024, 1);
        sizeSlider = new JSlider(JSlider.HORIZONTAL);
        sizeSlider.setMaximum(5 * 1024);
        sizeSlider.setMinimum(0);
        sizeSlider.setPaintTicks(true);
        sizeSlider.setOpaque(false);
        sizeSlider.setPaintLabels(true);
        sizeSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        sizeSlider.setUI(new CacheSliderUI(this, sizeSlider));

        sizeSpinner = BaseDialog.createSpinner(sizeModel);

        // create version count line
        final JLabel versionCountCaption = BaseDialog.createLabel(messages.getString("NUMBER_OF_CACHED_VERSIONS") + ":",
                SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor);
        versionCountLabel = BaseDialog.createLabel("0", SwingConstants.RIGHT, BaseDialog.regularFont, BaseDialog.textColor);
        manageButton = BaseDialog.createButton(messages.getString("MANAGE"));
        manageButton.addActionListener(new ManageCacheListener(this));

        // arrange all these components
        gbc.gridy = 1;
        panel.add(currentSizeCaption, gbc);
        gbc.gridx = 2;
        panel.add(currentSizeLabel, gbc);
        gbc.gridx = 3;
        panel.add(clearButton, gbc);

        final JPanel gapPanel = new JPanel();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gapPanel.setOpaque(false);
        panel.add(gapPanel, gbc);

        gbc.gridy = 3;
        gbc.gridx = 1;
        panel.add(maxSizeCaption, gbc);
        gbc.gridy = 4;
        gbc.gridx = 1;
        // The slider spans columns 1 and 2; gridwidth goes back to 1 right after, so later cells
        // each take one column.
        gbc.gridwidth = 2;
        panel.add(sizeSlider, gbc);
        gbc.gridwidth = 1;
        gbc.gridy = 4;
        gbc.gridx = 3;
        panel.add(sizeSpinner, gbc);

        final JPanel gapPanel2 = new JPanel();
        gbc.gridx = 1;
        gbc.gridy = 5;
        gapPanel2.setOpaque(false);
        panel.add(gapPanel2, gbc);

        gbc.gridy = 6;
        gbc.gridx = 1;
        panel.add(versionCountCaption, gbc);
        gbc.gridy = 6;
        gbc.gridx = 2;
        panel.add(versionCountLabel, gbc);
        gbc.gridy = 6;
        gbc.gridx = 3;
        panel.add(manageButton, gbc);
        // updateEnabledState, run at the end of applySettings, sets this again from the checkbox.
        manageButton.setEnabled(false);

        final JPanel fillerPanel2 = new JPanel();
        gbc.gridy = 4;
        gbc.gridx = 4;
        fillerPanel2.setOpaque(false);
        panel.add(fillerPanel2, gbc);

        // add listeners to all items
        sizeSlider.getModel().addChangeListener(new SliderChangeListener(this));
        sizeSpinner.getModel().addChangeListener(new SpinnerChangeListener(this));
        enableCheckBox.getModel().addChangeListener(new SettingsChangeListener(this));
        clearButton.addActionListener(new ClearCacheListener(this));

        // apply settings and update enabled state
        applySettings((CacheSettings) preferences.load());

        // return panel
        return panel;
    }

    /**
     * Every editable control follows the checkbox. When caching is off the spinner is disabled,
     * which also stops SliderChangeListener from copying slider moves into it.
     */
    final void updateEnabledState() {
        clearButton.setEnabled(enableCheckBox.isSelected());
        sizeSlider.setEnabled(enableCheckBox.isSelected());
        sizeSpinner.setEnabled(enableCheckBox.isSelected());
        manageButton.setEnabled(enableCheckBox.isSelected());
    }

    @Override
    public boolean validateInput() {
        // The page is accepted only if saving the settings read from the controls succeeds.
        return (preferences.save(readSettings()));
    }

    private CacheSettings readSettings() {

        final boolean isEnabled = enableCheckBox.isSelected();
        // The spinner model was built with Integer values, so this cast holds.
        final int maxSize = (Integer) sizeSpinner.getModel().getValue();

        return new CacheSettings(isEnabled, maxSize);
    }

    /**
     * Sets the checkbox, then the spinner, then refreshes the stats and enabled states explicitly.
     * setSelected fires no change when the box already has that state, so SettingsChangeListener
     * alone would not always run.
     */
    private void applySettings(final CacheSettings settings) {

        enableCheckBox.setSelected(settings.isEnabled());
        sizeSpinner.getModel().setValue(settings.getSizeMb());

        refreshStats();
        updateEnabledState();
    }

    /**
     * Method to refresh cache statistics from the provided CacheManager.
     * 
     */
    public void refreshStats() {
        currentSizeLabel.setText(BaseDialog.formatSize(cacheManager.getTotalSize()));
        // The first entry from getEntries is not counted. The count is size minus one and never
        // goes below zero, e.g. 3 entries show 2 and an empty list shows 0.
        versionCountLabel.setText(String.valueOf(Math.max(cacheManager.getEntries().size() - 1, 0)));
    }
}
