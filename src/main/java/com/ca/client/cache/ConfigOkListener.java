/*
 * Closes the configuration dialog on OK only when every tab validates its input.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigOkListener implements ActionListener {
  final ConfigurationDialog dialog;

  ConfigOkListener(ConfigurationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // check all tabs if they are considered valid
    for (int i = 0; i < dialog.tabbedPane.getTabCount(); i++) {
      // Every tab must be a ConfigPanel. The first tab that fails validation ends the loop and
      // keeps the dialog open, and the tabs after it are not checked.
      if (!((ConfigPanel) dialog.tabbedPane.getComponentAt(i)).validateInput()) {
        return;
      }
    }
    dialog.setVisible(false);
  }
}
