/*
 * Table model whose cells always report non-editable, so users cannot edit the certificate table
 * in place.
 */
package com.ca.client.cache;

import javax.swing.table.DefaultTableModel;

class CertificateTableModel extends DefaultTableModel {
	final CertificatesPanel owner;
	CertificateTableModel(CertificatesPanel owner, int rowCount, int columnCount) {
		super(rowCount, columnCount);
		this.owner = owner;
	}
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
