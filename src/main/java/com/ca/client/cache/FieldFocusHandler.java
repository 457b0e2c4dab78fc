package com.ca.client.cache;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * <p>The <code>FieldFocusHandler</code> class shows editing cues on a field
 * when it gains or loses focus.
 * Three flags define which cues are applied: selecting the text, highlighting
 * the border of the field and highlighting the border of its parent.</p>
 *
 */
public class FieldFocusHandler extends FocusAdapter {

  /**
   * Whether the text of the field is selected on focus.
   */
  boolean selectAll;

  /**
   * Whether the border of the field is highlighted on focus.
   */
  boolean highlightComponent;
  /**
   * Whether the border of the parent of the field is highlighted on focus.
   */
  boolean highlightParent;

  /**
   * Initialises the flags for the editing cues.
   *
   * @param selectAll whether the text is selected on focus.
   * @param highlightComponent whether the border of the component is highlighted.
   * @param highlightParent whether the border of the parent of the component is highlighted.
   */
  public FieldFocusHandler(boolean selectAll, boolean highlightComponent, boolean highlightParent) {
    // Any combination of flags is allowed; with all three false the handler changes nothing.
    this.selectAll = selectAll;
    this.highlightComponent = highlightComponent;
    this.highlightParent = highlightParent;
  }

  /**
   * It sets the border for the given component.
   * @param c <code>JComponent</code> to set the border on, may be <code>null</code>.
   * @param b <code>Border</code> object to be assigned
   */
  protected void setBorderOf(JComponent c, Border b) {
    if (c != null) {
      c.setBorder(b);
    }
  }

  /**
   * Selects all the text of the focused component.
   * @param evt The <code>FocusEvent</code> whose component is a text component.
   */
  protected void selectAllText(FocusEvent evt) {
    // With selectAll set, the focused component must be a JTextComponent, or this cast fails.
    JTextComponent c = (JTextComponent) evt.getComponent();
    c.select(0, c.getText().length());
  }

  /**
   * Clears the text selection of the component.
   * @param evt The <code>FocusEvent</code> whose component is a text component.
   */
  protected void clearSelection(FocusEvent evt) {
    JTextComponent c = (JTextComponent) evt.getComponent();
    // Selecting 0..0 also moves the caret to the start of the text.
    c.select(0, 0);
  }

  /**
   * Applies the editing cues selected by <code>selectAll</code>,
   * <code>highlightComponent</code>, and <code>highlightParent</code>.
   */
  @Override
  public void focusGained(FocusEvent evt) {
    if (selectAll) {
      selectAllText(evt);
    }
    if (highlightComponent) {
      // With highlightComponent set, the component must be a JComponent.
      setBorderOf((JComponent) evt.getComponent(), BaseDialog.accentBorder);
    }
    if (highlightParent) {
      // With highlightParent set, the parent must be a JComponent; a null parent is skipped by
      // setBorderOf.
      setBorderOf((JComponent) evt.getComponent().getParent(), BaseDialog.accentBorder);
    }
  }

  /**
   * Removes the editing cues selected by <code>selectAll</code>,
   * <code>highlightComponent</code>, and <code>highlightParent</code>.
   */
  @Override
  public void focusLost(FocusEvent evt) {
    if (selectAll) {
      clearSelection(evt);
    }
    if (highlightComponent) {
      // Losing focus always sets grayBorder, whatever the border was before, so fields should
      // start with grayBorder to look unchanged.
      setBorderOf((JComponent) evt.getComponent(), BaseDialog.grayBorder);
    }
    if (highlightParent) {
      setBorderOf((JComponent) evt.getComponent().getParent(), BaseDialog.grayBorder);
    }
  }
}
