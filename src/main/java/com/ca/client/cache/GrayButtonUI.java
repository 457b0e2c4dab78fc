/*
 * Paints a button as a light gray rounded rectangle whose shade darkens with state: darkest when
 * pressed or selected, middle on rollover, lightest otherwise. It then adds an inset focus frame
 * and lets BasicButtonUI draw the text and icon on top.
 */
package com.ca.client.cache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The L&F delegate for the 'gray' button type.
 */
public class GrayButtonUI extends BasicButtonUI {
    // Background colors
    private static final Color normalColor = new Color(235, 235, 235);
    private static final Color rolloverColor = new Color(216, 216, 216);
    private static final Color pressedColor = new Color(202, 202, 202);

    // Focus decorations
    private static final BasicStroke focusStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{0.5f, 0f, 1f}, 1);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // This is set after super.installDefaults so the shared 4/16 px empty padding overrides
        // any border installed there and fixes the button's inner spacing.
        b.setBorder(BaseDialog.buttonBorder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        JButton b = (JButton) c;
        ButtonModel model = b.getModel();

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = c.getWidth();
        int height = c.getHeight();

        // Pressed or selected is checked first, so a button held down under the pointer uses
        // pressedColor rather than rolloverColor.
        if (model.isPressed() || model.isSelected()) {
            g2d.setPaint(pressedColor);
        } else if (model.isRollover()) {
            g2d.setPaint(rolloverColor);
        } else {
            g2d.setPaint(normalColor);
        }

        // The corners use a 5 px arc, and the fill covers the full bounds under the text.
        g2d.fillRoundRect(0, 0, width, height, 5, 5);

        if (b.hasFocus()) {
            g2d.setStroke(focusStroke);
            g2d.setColor(Color.BLACK);
            g2d.drawRect(3, 3, width - 7, height - 7);
        }

        super.paint(g, c);
    }
}
