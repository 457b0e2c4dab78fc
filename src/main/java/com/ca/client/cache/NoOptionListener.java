/*
 * Stores NO_OPTION as the pane's value when the No button is pressed, and showOptionDialog returns
 * that value.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class NoOptionListener implements ActionListener {
  final JOptionPane pane;

  NoOptionListener(JOptionPane pane) {
    this.pane = pane;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    pane.setValue(JOptionPane.NO_OPTION);
  }
}
