/*
 * Recomputes the dialog size after the body changes. The body is stretched to fill any height left
 * in the fixed content size but is never shrunk. The content panel is then sized to header plus
 * buttons plus body before the dialog is packed.
 */
package com.ca.client.cache;

import java.awt.Dimension;

/*
 * Resize with the new content height
 */
class ResizeRunnable implements Runnable {

	final BaseDialog dialog;

	ResizeRunnable(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Clearing the old preferred size lets getPreferredSize report the new content's natural
		// height.
		dialog.bodyBox.setPreferredSize(null);

		int fixedSize = BaseDialog.getComponentHeight(dialog.headerComponent) + BaseDialog.getComponentHeight(dialog.buttonPanel);
		int currentSize = fixedSize + BaseDialog.getComponentHeight(dialog.bodyBox);
		int diffSize = dialog.contentSize.height - currentSize;
		Dimension size = dialog.bodyBox.getPreferredSize();
		// Only a positive gap grows the body; e.g. content height 300 with header 60, buttons 40
		// and body 150 gives a gap of 50 and a body of 200.
		if (diffSize > 0)
			size.setSize(size.width, size.height + diffSize);

		dialog.bodyBox.setPreferredSize(size);
		dialog.bodyBox.setMinimumSize(size);

		currentSize = fixedSize + BaseDialog.getComponentHeight(dialog.bodyBox);
		dialog.contentPanel.setPreferredSize(new Dimension(dialog.contentPanel.getPreferredSize().width, currentSize));

		dialog.pack();
		dialog.repaint();
	}
}
