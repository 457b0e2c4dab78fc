package com.ca.client.cache;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

class ConfigResizeTask implements Runnable {
  final ConfigurationDialog dialog;

  ConfigResizeTask(ConfigurationDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Fits the dialog to the selected tab. The height is the tab height plus its header height plus
   * the button panel height, and the width is the tab's preferred width. For example, 200 + 30 +
   * 40 = 270.
   */
  public void run() {

    JComponent component = (JComponent) dialog.tabbedPane.getSelectedComponent();

    Rectangle r = dialog.tabbedPane.getBoundsAt(dialog.tabbedPane.getSelectedIndex());
    int height = BaseDialog.getComponentHeight(component) + (int) r.getHeight();

    // add space of the button panel
    height += BaseDialog.getComponentHeight(dialog.buttonPanel);

    // never narrower than the other tabs: the certificate tab's own width wraps the tab titles into
    // a second row, which the height above does not count, and cuts off its buttons
    dialog.contentPanel.setPreferredSize(new Dimension(Math.max(component.getPreferredSize().width, dialog.contentSize.width), height));
    dialog.pack();
    dialog.repaint();
  }
}
