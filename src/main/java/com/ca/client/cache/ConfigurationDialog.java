/*
 * Modal settings dialog with OK and Cancel buttons and four tabs (proxy, general, cache and
 * certificates), each backed by its own panel. OK closes the dialog only when every tab validates,
 * Cancel and Escape close it at once, and OK is the default button. Showing a tab queues a resize
 * that fits the content panel to that tab's height and packs the window without recentring it.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ConfigurationDialog extends BaseDialog {

  private static final long SERIAL_ID = -6294318682057231141L;

  private final SettingsHandler proxyPreferences;
  private final SettingsHandler generalPreferences;
  private final SettingsHandler cachePreferences;
  private final CacheManager cacheManager;

  /**
   * Package-visible for the listeners, the tab UI and the resize task, which read and size its
   * tabs.
   */
  JTabbedPane tabbedPane;

  public ConfigurationDialog(Window parent, CacheManager cacheManager, SettingsHandler proxyPreferences,
      SettingsHandler generalPreferences, SettingsHandler cachePreferences) {

    super(parent, Dialog.ModalityType.APPLICATION_MODAL);

    this.cacheManager = cacheManager;
    this.proxyPreferences = proxyPreferences;
    this.generalPreferences = generalPreferences;
    this.cachePreferences = cachePreferences;

    setTitle(messages.getString("CONFIGURATION_DIALOG_TILE"));
    setResizable(true);
    buildLayout(null,
        new String[] {messages.getString("OK_BUTTON_TEXT"), messages.getString("CANCEL_BUTTON_TEXT")});
  }

  @Override
  protected JComponent createBody() {

    tabbedPane = new JTabbedPane();
    // Tab titles are drawn at 20 points in a teal color by ConfigTabbedPaneUI.
    tabbedPane.setFont(baseFont.deriveFont(20.0f));
    tabbedPane.setForeground(new Color(61, 141, 160));
    tabbedPane.setUI(new ConfigTabbedPaneUI(this));
    tabbedPane.add(messages.getString("PROXY"), new ProxyPanel(proxyPreferences));
    tabbedPane.add(messages.getString("GENERAL"), new MemorySettingsPanel(generalPreferences));
    tabbedPane.add(messages.getString("CACHE"), new CacheSettingsPanel(cachePreferences, cacheManager));
    CertificatesPanel certificatesPanel = new CertificatesPanel(this);
    tabbedPane.add(messages.getString("CERT"), certificatesPanel);

    // A single listener watches every tab, and when a tab becomes visible it triggers the delayed
    // resize.
    TabShownListener tabListener = new TabShownListener(this);
    for (int i = 0; i < tabbedPane.getTabCount(); i++) {
      JComponent component = (JComponent) tabbedPane.getComponentAt(i);
      component.addComponentListener(tabListener);

      // adjust preferred size for all tabs except certificate tab
      if (component != certificatesPanel) {
        // ensure that components have the same width
        Dimension size = component.getPreferredSize();
        component.setPreferredSize(new Dimension(Math.max(size.width, contentSize.width), size.height));
      }
    }

    return tabbedPane;
  }

  @Override
  protected void centerOnScreen(boolean immediate) {

    Runnable resizeTask = new ConfigResizeTask(this);

    // immediate true resizes at once and recenters. false only queues the resize, so the window is
    // not moved.
    if (immediate) {
      // resize and explicitly center
      resizeTask.run();
      setLocationRelativeTo(null);
    } else {
      // use delayed resize
      SwingUtilities.invokeLater(resizeTask);
    }
  }

  @Override
  protected void customize() {
    super.customize();

    JButton cancelButton = buttons.get(messages.getString("CANCEL_BUTTON_TEXT"));
    ConfigCloseListener cancelListener = new ConfigCloseListener(this);
    cancelButton.addActionListener(cancelListener);
    // Escape triggers the cancel listener whenever the window has focus, not only when the button
    // does.
    cancelButton.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    JButton okButton = buttons.get(messages.getString("OK_BUTTON_TEXT"));
    okButton.addActionListener(new ConfigOkListener(this));
    // Enter presses OK, which still runs the validation of every tab.
    getRootPane().setDefaultButton(okButton);
  }
}
