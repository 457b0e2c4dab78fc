package com.ca.client.cache;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Combo Arrow Renderer/Painter
 */

class ComboArrowButton extends BasicArrowButton {

    public ComboArrowButton(int direction, Color background, Color shadow, Color darkShadow, Color highlight) {
        super(direction, background, shadow, darkShadow, highlight);
    }

    /**
     * Paints the button.  This method fills the button with its background
     * color and then draws a triangle on top of it.
     *
     * @param g  the graphics used to paint the button
     */

    @Override
    public void paint(Graphics g) {

        final int width = getSize().width;
        final int height = getSize().height;

        // The caller's color is saved here and restored in both branches below.
        final Color saveColor = g.getColor();
        final boolean isPressed = getModel().isPressed();
        final boolean isEnabled = isEnabled();

        g.setColor(getBackground());

        // The outer 1 pixel ring is not filled.
        g.fillRect(1, 1, width - 2, height - 2);

        // Below 5 pixels in either direction, only the background is drawn and no triangle.
        if (height >= 5 && width >= 5) {

            if (isPressed) {
                // Shifts the triangle 1 pixel down and right while pressed. It is undone below
                // before the color is restored.
                g.translate(1, 1);
            }

            // The triangle is a third of the smaller inner side, never under 2. Example: 20x14
            // gives min(10/3, 16/3) = 3.
            int size = Math.max(Math.min(((height - 4) / 3), ((width - 4) / 3)), 2);

            int x = (width - size) / 2;
            int y = (height - size) / 2;

            paintTriangle(g, x, y, size, direction, isEnabled);

            if (isPressed) {
                g.translate(-1, -1);
            }

            g.setColor(saveColor);

        } else {
            g.setColor(saveColor);
        }
    }
}
