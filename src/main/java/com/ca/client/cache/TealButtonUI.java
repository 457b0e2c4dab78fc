/*
 * Paints a teal rounded button with four fills: a near-white fill when disabled, and otherwise
 * darker shades for pressed or selected and for rollover, with the base teal at rest. When the
 * button is focused, an inset frame is drawn with focusStroke before BasicButtonUI paints the text
 * and icon. paintText keeps the normal rendering for enabled buttons and draws disabled text
 * itself in a fixed gray.
 */
package com.ca.client.cache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

import sun.swing.SwingUtilities2;

/**
 * The L&F delegate for the 'teal' button type.
 */
public class TealButtonUI extends BasicButtonUI {
    // Background colors
    private static final Color normalColor = new Color(87, 193, 180);
    private static final Color rolloverColor = new Color(75, 166, 154);
    private static final Color pressedColor = new Color(70, 155, 144);
    private static final Color disabledColor = new Color(240, 240, 240);

    // Foreground colors
    private static final Color disabledTextColor = new Color(102, 102, 102);

    // Focus decorations
    private static final BasicStroke focusStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{0.5f, 0f, 1f}, 1);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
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

        // Disabled is tested first, so a disabled button keeps the disabled fill even if its model
        // still reports pressed or rollover.
        if (!model.isEnabled()) {
            g2d.setPaint(disabledColor);
        } else if (model.isPressed() || model.isSelected()) {
            g2d.setPaint(pressedColor);
        } else if (model.isRollover()) {
            g2d.setPaint(rolloverColor);
        } else {
            g2d.setPaint(normalColor);
        }

        g2d.fillRoundRect(0, 0, width, height, 5, 5);

        if (b.hasFocus()) {
            g2d.setStroke(focusStroke);
            g2d.setColor(Color.BLACK);
            g2d.drawRect(3, 3, width - 7, height - 7);
        }

        // Calling super last puts the text and icon above the fill, and super.paint reaches the
        // paintText override below for the label.
        super.paint(g, c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        AbstractButton b = (JButton) c;
        ButtonModel model = b.getModel();
        int mnemonicIndex = b.getDisplayedMnemonicIndex();

        /* Draw the Text */
        FontMetrics fm = SwingUtilities2.getFontMetrics(c, g);

        if (model.isEnabled()) {
            super.paintText(g, c, textRect, text);
        } else {
            g.setColor(disabledTextColor);
            // The y argument is a baseline, so the ascent is added to the text rectangle's top:
            // textRect.y 8 with ascent 12 draws at baseline 20, and the mnemonic index marks which
            // character is underlined.
            SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemonicIndex,
                    textRect.x, textRect.y + fm.getAscent());
        }
    }
}
