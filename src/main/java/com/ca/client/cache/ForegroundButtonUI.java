/*
 * Paints a button as a rounded rectangle in the dialog background color and shows its state
 * through the text color: darkest when pressed or selected, lighter on rollover, dark otherwise. A
 * focus frame is drawn inset when the button has focus, and then BasicButtonUI paints the text and
 * icon over it. installDefaults swaps in the shared padding border.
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

public class ForegroundButtonUI extends BasicButtonUI {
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

        g2d.setPaint(BaseDialog.backgroundColor);

        if (model.isPressed() || model.isSelected()) {
            // The foreground is set before super.paint so the label is drawn in the state color.
            c.setForeground(new Color(6, 13, 17));
        } else if (model.isRollover()) {
            c.setForeground(new Color(98, 108, 110));
        } else {
            c.setForeground(new Color(17, 36, 48));
        }

        g2d.fillRoundRect(0, 0, width, height, 5, 5);

        if (b.hasFocus()) {
            g2d.setStroke(focusStroke);
            g2d.setColor(Color.BLACK);
            // The frame is inset 3 px, so a 100x30 button gets a 93x23 rectangle spanning x 3 to
            // 96.
            g2d.drawRect(3, 3, width - 7, height - 7);
        }

        super.paint(g, c);
    }
}
