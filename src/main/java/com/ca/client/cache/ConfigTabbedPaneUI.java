/*
 * Restyles the tabs of the configuration dialog. Tab backgrounds are not painted, all border
 * shades share one color, only the selected tab gets an underline, and the selected title is
 * repainted in a darker color over the default text. The top edge of the content is drawn with a
 * gap under the selected tab, so that tab reads as joined to its panel.
 */
package com.ca.client.cache;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import sun.swing.SwingUtilities2;

class ConfigTabbedPaneUI extends BasicTabbedPaneUI {
  final ConfigurationDialog dialog;

  ConfigTabbedPaneUI(ConfigurationDialog dialog) {
    this.dialog = dialog;
  }

  protected void installDefaults() {
    super.installDefaults();
    // Insets are given as top, left, bottom, right: 45 pixels before each title and 10 below it.
    tabInsets = new InsetsUIResource(0, 45, 10, 0);
    tabAreaInsets = new InsetsUIResource(0, 0, 1, 0);
    shadow = BaseDialog.borderColor;
    highlight = BaseDialog.borderColor;
    lightHighlight = BaseDialog.borderColor;
    contentBorderInsets = new InsetsUIResource(0, 0, 0, 0);
  }

  /* this will prevent tab backgrounds from painting */
  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
      boolean isSelected) {
    // no op
  }

  protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
      boolean isSelected) {

    // Only the selected tab gets a border. Two lines are drawn at its bottom, at y+h-2 and y+h-1,
    // spanning x+2 to x+w-3, and single pixels at x+1 and x+w-2 on the upper line round off the
    // ends.
    if (isSelected) {
      g.setColor(BaseDialog.darkColor);
      g.drawLine(x + 1 , y + h - 2, x + 1, y + h - 2); 
      g.drawLine(x + 2 , y + h - 2, x + w - 3, y + h - 2); 
      g.drawLine(x + 2 , y + h - 1, x + w - 3, y + h - 1); 
      g.drawLine(x + w -2 , y + h - 2, x + w - 2, y + h - 2); 
    }
  }

  protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex,
      String title, Rectangle textRect, boolean isSelected) {

    super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
    if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex)) {
      int mnemonIndex = tabPane.getDisplayedMnemonicIndexAt(tabIndex);
      // Only a selected and enabled title is repainted over the default one, keeping its mnemonic
      // underline.
      if (isSelected) {
        g.setColor(BaseDialog.darkColor);
        SwingUtilities2.drawStringUnderlineCharAt(tabPane, g, title, mnemonIndex, textRect.x,
            textRect.y + metrics.getAscent());
      }
    }
  }

  // add exclude selected tab bounds - results in separation from tab panel
  protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
      int h) {

    Rectangle selRect = (selectedIndex < 0) ? null : getTabBounds(selectedIndex, calcRect);

    g.setColor(lightHighlight);
    // The edge stops one pixel left of the selected tab and resumes after its right edge, if any
    // width is left before x+w-2.
    g.drawLine(x, y, selRect.x - 1, y);
    if (selRect.x + selRect.width < x + w - 2) {
      g.drawLine(selRect.x + selRect.width, y, x + w - 2, y);
    }
  }
}
