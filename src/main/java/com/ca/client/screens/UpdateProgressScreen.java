/*
 * Screen showing update progress, with no action button and no back action. The caller sets the
 * bar's maximum and current value through setProgressMaximum and setProgress. Every load resets
 * the bar to zero through postLoad, and onError hides it.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class UpdateProgressScreen extends AbstractScreen {
    private final UpdateProgressPanel panel = new UpdateProgressPanel(this);

    public UpdateProgressScreen(ScreenHolder screenHolder) {
        super(screenHolder, null, null, null, resources.getString("WINDOW_HEADER_UPDATE_PROGRESS"));
    }

    @Override
    public JComponent createContent() {
         final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(panel);

        // Resets and shows the bar when the content is first built; postLoad repeats this on every
        // load.
        panel.showProgress();

        return content;
    }

    @Override
    public void action() { }

    @Override
    public void onError() {
        panel.hideProgress();
    }

    @Override
    protected void postLoad() {
        super.postLoad();

        // Resets the value to 0 on each load, so a second update starts from an empty bar.
        panel.showProgress();
    }

    /**
     * The bar fills in proportion to the value within the model's range: with minimum 0 and
     * maximum 200, a value of 50 shows a quarter.
     */
    public void setProgressMaximum(final int maximum) {
        panel.progressBar.getModel().setMaximum(maximum);
    }

    public void setProgress(final int value) {
        panel.progressBar.getModel().setValue(value);
    }
}
