/*
 * Paints the cache size slider. The thumb is a rounded handle with a pointed bottom, and the track
 * is a rounded bar whose left part is filled in the accent colour up to the current value. Layout,
 * ticks and labels are left to BasicSliderUI.
 */
package com.ca.client.cache;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

class CacheSliderUI extends BasicSliderUI {

    final CacheSettingsPanel panel;
    
    CacheSliderUI(final CacheSettingsPanel _panel, final JSlider _slider) {

        super(_slider);

        panel = _panel;
    }

    @Override
    public void paintThumb(final Graphics _g) {

        // get bounds
        final Rectangle thumbRect = this.thumbRect;
        final int w = thumbRect.width;
        final int h = thumbRect.height;

        // draw handle
        _g.translate(thumbRect.x, thumbRect.y + 3);

        // Half the width sets both the height the point takes and where its tip sits; for example,
        // w 11 and h 20 give wd 5, a body 8 by 14 and a tip at (4, 19).
        final int wd = w / 2;
        final RoundRectangle2D.Float handle1 = new RoundRectangle2D.Float(0, 0, w - 3,
                h - 1 - wd, 3, 3);
        final Graphics2D g2d = (Graphics2D) _g;
        g2d.setColor(BaseDialog.borderColor);
        g2d.draw(handle1);
        g2d.fill(handle1);

        final RoundRectangle2D.Float handle2 = new RoundRectangle2D.Float(1, 1, w - 4,
                h - 2 - wd, 3, 3);
        g2d.setColor(BaseDialog.lightColor);
        g2d.fill(handle2);

        // The point is drawn in the border colour, and a copy one pixel smaller in the light
        // colour goes over it, leaving an outline like the one on the body.
        final Polygon handle3 = new Polygon();
        handle3.addPoint(1, h - wd);
        handle3.addPoint(wd - 1, h - 1);
        handle3.addPoint(w - 2, h - 1 - wd);
        _g.setColor(BaseDialog.borderColor);
        _g.fillPolygon(handle3);

        final Polygon handle4 = new Polygon();
        handle4.addPoint(1, h - wd - 1);
        handle4.addPoint(wd - 1, h - 2);
        handle4.addPoint(w - 3, h - wd - 1);
        _g.setColor(BaseDialog.lightColor);
        _g.fillPolygon(handle4);

        _g.translate(-thumbRect.x, -(thumbRect.y + 3));
    }

    @Override
    public void paintTrack(final Graphics _g) {

        // get bounds
        final Rectangle trackRect = this.trackRect;

        // Only horizontal sliders get a track; a vertical slider paints nothing here.
        if (slider.getOrientation() == SwingConstants.HORIZONTAL) {

            // For example, a track 20 high gives h 8, so the bar is drawn from 8 to 16 pixels
            // below the top of the track.
            final int h = trackRect.height / 2 - 2;
            final int w = trackRect.width;
            final int pos = xPositionForValue(slider.getValue());

            // draw track
            _g.translate(trackRect.x, trackRect.y + h);

            final Graphics2D g2d = (Graphics2D) _g;

            _g.setColor(BaseDialog.borderColor);
            final RoundRectangle2D.Float track1 = new RoundRectangle2D.Float(0, 0, w, h, 6, 6);
            g2d.draw(track1);
            _g.setColor(BaseDialog.lightColor);
            g2d.fillRoundRect(1, 1, w - 1, h - 1, 6, 6);

            // The filled part runs from the left edge to 4 pixels short of pos, the x position the
            // current value maps to.
            _g.setColor(BaseDialog.accentColor);
            g2d.fillRoundRect(-1, 1, pos - 4, h - 1, 6, 6);

            _g.translate(-trackRect.x, -(trackRect.y + h));
        }
    }
}
