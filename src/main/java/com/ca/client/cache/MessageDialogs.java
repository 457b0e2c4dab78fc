/*
 * Builds JOptionPane dialogs whose buttons are styled by BaseDialog and labelled from the resource
 * bundle, shows them modally and returns the chosen option. Each button gets a listener that
 * stores its option as the pane's value.
 */
package com.ca.client.cache;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageDialogs {

  protected static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

  /**
   * Shows a question-style message, with the buttons chosen by the option type.
   */
  public static int showMessage(Component parent, Object message, String title, int optionType) {
    return showOptionDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows a single OK button with the given message type and discards the result.
   */
  public static void showPlainMessage(Component parent, Object message, String title, int messageType) {
    showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType);
  }

  /**
   * Shows an option dialog with styled buttons and returns the chosen option.
   */
  public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType) {

    List<Object> buttons = new ArrayList<Object>();
    JButton okButton = null, cancelButton = null, yesButton = null, noButton = null;

    // OK_CANCEL and DEFAULT both get OK, and OK_CANCEL also gets Cancel. YES_NO gets Yes and No,
    // and any other type leaves the list empty.
    if (optionType == JOptionPane.OK_CANCEL_OPTION || optionType == JOptionPane.DEFAULT_OPTION) {
      okButton = BaseDialog.createStyledButton(messages.getString("OK_BUTTON_TEXT"), BaseDialog.plainButtonUI);
      buttons.add(okButton);
      if (optionType == JOptionPane.OK_CANCEL_OPTION) {
        cancelButton = BaseDialog.createStyledButton(messages.getString("CANCEL_BUTTON_TEXT"), BaseDialog.plainButtonUI);
        buttons.add(cancelButton);
      }
    } else if (optionType == JOptionPane.YES_NO_OPTION) {
      yesButton = BaseDialog.createStyledButton(messages.getString("YES_BUTTON_TEXT"), BaseDialog.plainButtonUI);
      buttons.add(yesButton);
      noButton = BaseDialog.createStyledButton(messages.getString("NO_BUTTON_TEXT"), BaseDialog.plainButtonUI);
      buttons.add(noButton);
    }

    JOptionPane pane = new JOptionPane(message, messageType, optionType, null, buttons.toArray(), null);

    // parent is dereferenced here, so it must not be null.
    pane.setComponentOrientation(parent.getComponentOrientation());

    JDialog dialog = pane.createDialog(parent, title);

    if (okButton != null) {
      okButton.addActionListener(new OkOptionListener(pane));
    }

    if (cancelButton != null) {
      cancelButton.addActionListener(new CancelOptionListener(pane));
    }

    if (yesButton != null) {
      yesButton.addActionListener(new YesOptionListener(pane));
    }

    if (noButton != null) {
      noButton.addActionListener(new NoOptionListener(pane));
    }

    // Blocks until the modal dialog closes.
    dialog.setVisible(true);

    // A value that is not an Integer, as when the window is closed without pressing a button, maps
    // to CLOSED_OPTION; pressing Cancel, for example, returns CANCEL_OPTION.
    return pane.getValue() instanceof Integer ? (Integer) pane.getValue() : JOptionPane.CLOSED_OPTION;
  }
}
