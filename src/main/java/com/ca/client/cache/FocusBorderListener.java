/*
 * Shows focus on the grandparent of the focused component, with the accent border on gain and the
 * gray border on loss. BaseDialog.createSpinner attaches it to a spinner editor's text field, so
 * the spinner's own border changes.
 */
package com.ca.client.cache;

import java.awt.event.FocusEvent;

import javax.swing.JComponent;

/**
 * Special focus event handler for wrapped form elements
 * (e.g.JSpinner).
 */
public class FocusBorderListener extends FieldFocusHandler {

    public FocusBorderListener() {
        super(false, false, false);
    }

    @Override
    public void focusGained(FocusEvent fe) {
        JComponent wrapper = (JComponent) fe.getComponent().getParent().getParent();
        setBorderOf(wrapper, BaseDialog.accentBorder);
    }

    @Override
    public void focusLost(FocusEvent fe) {
        JComponent wrapper = (JComponent) fe.getComponent().getParent().getParent();
        setBorderOf(wrapper, BaseDialog.grayBorder);
    }
}
