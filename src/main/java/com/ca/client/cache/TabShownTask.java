/*
 * Asks the dialog for the non-immediate resize, which queues the work again and does not move the
 * window.
 */
package com.ca.client.cache;

class TabShownTask implements Runnable {
  final TabShownListener handler;

  TabShownTask(TabShownListener handler) {
    this.handler = handler;
  }

  public void run() {
    // delayed resize
    handler.dialog.centerOnScreen(false);
  }
}
