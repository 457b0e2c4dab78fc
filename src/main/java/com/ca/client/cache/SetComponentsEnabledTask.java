/*
 * A runnable that enables or disables everything in the dialog's body and button row, skipping the
 * listed components, so that for example Cancel can stay active while the rest is disabled.
 */
package com.ca.client.cache;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

class SetComponentsEnabledTask implements Runnable {

	final JComponent[] components;
	final boolean enabled;

	final BaseDialog dialog;

	SetComponentsEnabledTask(BaseDialog dialog, JComponent[] components, boolean enabled) {
		this.dialog = dialog; 
		this.components = components;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		List<JComponent> excludeList = Arrays.asList(components);

		dialog.setEnabledRecursive(dialog.bodyBox, enabled, excludeList);
		dialog.setEnabledRecursive(dialog.buttonPanel, enabled, excludeList);
	}
}
