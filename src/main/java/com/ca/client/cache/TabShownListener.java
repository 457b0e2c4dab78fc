/*
 * Reacts to a tab panel becoming visible by queuing a TabShownTask, so the resize runs after the
 * current event is finished.
 */
package com.ca.client.cache;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

class TabShownListener extends ComponentAdapter {

  final ConfigurationDialog dialog;

  TabShownListener(ConfigurationDialog dialog) {
    this.dialog = dialog;
  }

  public void componentShown(ComponentEvent e) {
    SwingUtilities.invokeLater(new TabShownTask(this));
  }
}
