/*
 * Stores YES_OPTION as the pane's value when Yes is pressed, and showOptionDialog returns that
 * value.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class YesOptionListener implements ActionListener {
  final JOptionPane pane;

  YesOptionListener(JOptionPane pane) {
    this.pane = pane;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    pane.setValue(JOptionPane.YES_OPTION);
  }
}
