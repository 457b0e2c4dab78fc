package com.ca.client.cache;

import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Base for settings tabs. The handler is fixed at construction and the background matches the
 * dialog.
 */
@SuppressWarnings("serial")
public abstract class ConfigPanel extends JPanel {
  /**
   * The bundle is loaded once, when the class is initialised, and shared by all panels.
   */
  protected static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");
  protected final SettingsHandler preferences;

  public ConfigPanel(SettingsHandler preferences) {
    this.preferences = preferences;

    setBackground(BaseDialog.backgroundColor);
  }

  /**
   * Every class that extends this class has to provide implementation of this method. It can be used by outside code
   * to validate fields on a dialog pane.
   *
   */
  public abstract boolean validateInput();
}
