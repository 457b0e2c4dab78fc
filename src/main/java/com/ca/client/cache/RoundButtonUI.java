/*
 * Paints a JButton as a rounded rectangle filled white normally, in the accent colour on rollover
 * and in a fixed pressed colour when pressed or selected. It adds an accent border and, when
 * focused, a dotted black focus rectangle, then lets BasicButtonUI draw the text and icon on top.
 */
package com.ca.client.cache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class RoundButtonUI extends BasicButtonUI {

    private static final BasicStroke focusStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[]{0.5f, 0.0f, 1.0f}, 1);
    private static final Color normalColor = Color.WHITE, rolloverColor = BaseDialog.accentColor, pressedColor = new Color(72, 172, 195),
            borderColor = BaseDialog.accentColor;

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        b.setBorder(BaseDialog.buttonBorder);
    }

    public void paint(Graphics g, JComponent c) {
        // The cast limits this UI to JButton instances; any other button throws
        // ClassCastException.
        JButton b = (JButton) c;
        ButtonModel model = b.getModel();

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = c.getWidth();
        int height = c.getHeight();

        // Pressed or selected takes precedence over rollover.
        if (model.isPressed() || model.isSelected()) {
            g2.setPaint(pressedColor);
        } else {
            if (model.isRollover()) {
                g2.setPaint(rolloverColor);
            } else {
                g2.setPaint(normalColor);
            }
        }

        g2.fillRoundRect(0, 0, width, height, 5, 5);

        g2.setStroke(new BasicStroke(2));
        g2.setColor(borderColor);
        // Using width - 1 and height - 1 keeps the right and bottom edges of the outline within
        // the component.
        g2.draw(new RoundRectangle2D.Double(0, 0, width - 1, height - 1, 7, 7));

        if (b.hasFocus()) {
            g2.setStroke(focusStroke);
            g2.setColor(Color.BLACK);
            // The focus rectangle sits about 3 pixels inside the edges, within the border.
            g2.drawRect(3, 3, width - 7, height - 7);
        }

        // Called last so the label is painted over the background drawn above.
        super.paint(g, c);
    }
}
