/*
 * Styles a progress bar with a gray border and the heading font, drawing it as accent-coloured
 * cells seven pixels long and two apart on white.
 */
package com.ca.client.cache;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Custom UI delegate for the progress bar.
 */
public class ProgressBarUI extends BasicProgressBarUI {

    private Color background;
    private Color darkForeground;

    @Override
    protected void installDefaults() {
        progressBar.setOpaque(true);
        progressBar.setBorder(BaseDialog.grayBorder);
        progressBar.setFont(BaseDialog.headingFont);
        progressBar.setBackground(Color.WHITE);
        progressBar.setForeground(BaseDialog.accentColor);
        setCellLength(7);
        setCellSpacing(2);
        // Cached once the colours above are set: text over the filled part is drawn in the white
        // background, text over the empty part in a darker accent.
        background = progressBar.getBackground();
        darkForeground = progressBar.getForeground().darker();
    }

    @Override
    protected Color getSelectionForeground() {
        return background;
    }

    @Override
    protected Color getSelectionBackground() {
        return darkForeground;
    }
}
