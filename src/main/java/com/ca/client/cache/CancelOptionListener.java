/*
 * Stores CANCEL_OPTION as the value of the given option pane when its button is pressed, and
 * MessageDialogs then returns that value.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class CancelOptionListener implements ActionListener {
  
  final JOptionPane pane;
  
  CancelOptionListener(JOptionPane pane) {
    this.pane = pane;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    pane.setValue(JOptionPane.CANCEL_OPTION);
  }
}
