/*
 * Scrolls the dialog's certificate view to its top-left corner; it relies on createBody having
 * already set scrollPane.
 */
package com.ca.client.cache;

class CertificateScrollResetTask implements Runnable {
  final CertificateDialog dialog;

  CertificateScrollResetTask(CertificateDialog dialog) {
    this.dialog = dialog;
  }

  public void run() {
    dialog.scrollPane.getVerticalScrollBar().setValue(0);
    dialog.scrollPane.getHorizontalScrollBar().setValue(0);
  }
}
