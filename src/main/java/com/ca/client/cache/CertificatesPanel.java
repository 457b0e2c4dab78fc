/*
 * Shows the trusted certificates from CertUtils in a read-only, sortable table that a search field
 * filters, and lets the user import, export, delete or inspect them. Construction builds the
 * layout and fills the table through refreshTable, then prepares the file chooser. Import, export
 * and delete each run the keytool executable as a child process against the keystore named by the
 * keystoreLocation system property. Each waits for it to exit, treats a first stdout line as error
 * text and refreshes the table after success. Export, delete and details read the selected row's
 * CertEntry from the model's hidden fourth column, so they expect a row to be selected.
 */
package com.ca.client.cache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import com.ca.client.security.CertEntry;
import com.ca.client.security.CertUtils;

public class CertificatesPanel extends ConfigPanel {
	
	private static final long serialVersionUID = -6294318682057231141L;

	/**
	 * Parent window for the details dialog opened by showDetails.
	 */
	private Window owner;

	private JTable table;
	/**
	 * Holds four columns (subject, issuer, expiry text, CertEntry), of which the table view shows
	 * only the first three.
	 */
	private DefaultTableModel tableModel;
	
	/**
	 * Single-selection model shared with TableSelectionListener, which toggles the buttons, and
	 * with the methods that read the selected row.
	 */
	ListSelectionModel selectionModel;
	
	/**
	 * One chooser is shared by import and export, so the directory last browsed carries over
	 * between them.
	 */
	private final JFileChooser fileChooser;
	private JButton importButton;
	JButton exportButton;
	JButton removeButton;
	JButton detailsButton;
	
	public JPanel panel;
	JTextField searchField;
	
	/**
	 * Built from the jvm.bin.path system property plus the platform separator, for example a
	 * property of /opt/jre/bin gives /opt/jre/bin/keytool on Unix-like systems.
	 */
	private String keytoolPath; 

	public CertificatesPanel(Window owner) {
		super(null);
		this.owner = owner;
		// buildPanel runs before fileChooser is assigned; it is safe only because refreshTable,
		// which it calls, touches just searchField and the model.
		this.add(buildPanel());
		keytoolPath = System.getProperty("jvm.bin.path") + File.separator + "keytool";
		// init file chooser
		fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
		String ext = messages.getString("CER_EXT");
		// Limits the chooser's listing to .cer, .crt and .der files, labelled with the localized
		// CER_EXT text.
		fileChooser.setFileFilter(new FileNameExtensionFilter(ext, "cer", "crt", "der"));
	}

	/**
	 * Lays out three rows in a GridBagLayout: the search header at gridy 0, the table's scroll
	 * pane at 1 and the button row at 2. One constraints object is reused, and only gridy and
	 * insets change between rows.
	 */
	private JComponent buildPanel() {

		GridBagLayout layout = new GridBagLayout();

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.4;
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.HORIZONTAL;

		panel = new JPanel();
		panel.setLayout(layout);
		panel.setOpaque(false);

		JPanel searchPanel = new JPanel();
		searchPanel.setOpaque(false);
		panel.add(searchPanel, c);
		searchPanel.setLayout(new BorderLayout());

		searchField = BaseDialog.createTextField();

		JLabel searchIcon = new JLabel(new ImageIcon(BaseDialog.class.getResource("/ui/images/search.png")));
		searchIcon.setToolTipText(messages.getString("SEARCH_TOOL_TIP"));

		JButton clearButton = BaseDialog.createIconButton("/ui/images/clear.png",
				"/ui/images/clear_pressed.png", "/ui/images/clear_selected.png",
				messages.getString("CLEAR_TOOL_TIP"));
		clearButton.addActionListener(new ClearSearchListener(this));
		// Hidden while the search text is empty; SearchFieldListener shows it once text is typed.
		clearButton.setVisible(false);

		searchField.setPreferredSize(new Dimension(BaseDialog.columnSize.width, BaseDialog.columnSize.height));

		// Every insert or removal in the search text rebuilds the table rows through refreshTable.
		searchField.getDocument().addDocumentListener(new SearchFieldListener(this, searchIcon, clearButton));

		JPanel searchPanelFirst = new JPanel(new BorderLayout());
		searchPanelFirst.setOpaque(false);

		JPanel searchPanelSecond = new JPanel(new BorderLayout());
		searchPanelSecond.setOpaque(false);

		JPanel searchPanelInner = new JPanel(new BorderLayout());
		searchPanelInner.setOpaque(false);

		searchPanelInner.add(searchField, BorderLayout.WEST);
		searchPanelInner.add(Box.createRigidArea(new Dimension(3, 0)), BorderLayout.EAST);

		searchPanelSecond.add(searchPanelInner, BorderLayout.WEST);
		searchPanelSecond.add(searchIcon, BorderLayout.CENTER);
		searchPanelSecond.add(clearButton, BorderLayout.EAST);

		JLabel searchCaption = BaseDialog.createLabel(messages.getString("TRUSTED_CERTIFICATE_AUTHORITIES"),
				JLabel.LEFT, BaseDialog.captionFont, BaseDialog.textColor);

		searchPanelFirst.add(searchPanelSecond, BorderLayout.EAST);
		searchPanelFirst.add(searchCaption, BorderLayout.WEST);

		searchPanel.add(searchPanelFirst, BorderLayout.NORTH);

		searchPanel.add(BaseDialog.createLabel(messages.getString("TRUSTED_CERTIFICATE_AUTHORITIES_DETAIL"),
				JLabel.LEFT, BaseDialog.captionFont, BaseDialog.textColor), BorderLayout.CENTER);

		// create data for table
		String[] colNames = new String[]{
				messages.getString("SUBJECT"), 
				messages.getString("ISSUER"), 
				messages.getString("EXPIRES"), 
				""};
		
		table = new JTable();
		selectionModel = table.getSelectionModel();
		// Single selection makes getMinSelectionIndex the one selected row that export, delete and
		// details act on.
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(new TableSelectionListener(this));
		table.addMouseListener(new TableDoubleClickListener(this));
		
		// Starts with zero rows and columns; setColumnIdentifiers then creates the four named
		// columns.
		tableModel = new CertificateTableModel(this, 0, 0);
		table.setModel(tableModel);
		tableModel.setColumnIdentifiers(colNames);
		// the hidden fourth column holds the certificate entry of each row
		table.removeColumn(table.getColumnModel().getColumn(3));
		table.setAutoCreateRowSorter(true);

		// This sorter replaces the one created by setAutoCreateRowSorter. Column 2 holds formatted
		// date strings, so a parsing comparator sorts it chronologically rather than
		// alphabetically, and toggleSortOrder(0) starts the view ascending by subject.
		TableRowSorter fsorter = new TableRowSorter<DefaultTableModel>(tableModel);
		DateStringComparator comparator = new DateStringComparator(this);
		fsorter.setComparator(2, comparator);
		fsorter.toggleSortOrder(0);
		table.setRowSorter(fsorter);

		// searchField already exists and is empty here, so the first fill lists every trusted
		// certificate.
		refreshTable();

		JScrollPane sp = new JScrollPane(table);

		c.gridy = 1;
		panel.add(sp, c);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.setOpaque(false);

		importButton = BaseDialog.createButton(messages.getString("IMPORT_CRED"));
		importButton.addActionListener(new ImportActionListener(this));
		buttonPanel.add(importButton);
		
		exportButton = BaseDialog.createButton(messages.getString("EXPORT_CRED"));
		// Export, remove and details stay disabled until TableSelectionListener sees a selected
		// row.
		exportButton.setEnabled(false);
		exportButton.addActionListener(new PrimaryActionListener(this));		
		buttonPanel.add(exportButton);

		removeButton = BaseDialog.createButton(messages.getString("REMOVE_CRED"));
		removeButton.setEnabled(false);
		removeButton.addActionListener(new SecondaryActionListener(this));
		buttonPanel.add(removeButton);

		detailsButton = BaseDialog.createButton(messages.getString("DETAILS_CRED"));
		detailsButton.setEnabled(false);
		detailsButton.addActionListener(new DetailsActionListener(this));
		buttonPanel.add(detailsButton);
		
		c.gridy = 2;
		c.insets = new Insets(0, 5, 0, 5);

		panel.add(buttonPanel, c);

		return panel;
	} // buildPanel
	
	@Override
	public boolean validateInput() {
		return true;
	}

	/**
	 * Rebuilds the model from scratch on every call, keeping only certificates whose subject CN
	 * contains the search text, ignoring case. For example, filter "root" keeps subject
	 * "GlobalRoot CA"; the issuer is not searched. If reading the store throws, an error dialog
	 * appears and only the rows added before the failure remain.
	 */
	final void refreshTable() {
		// Lowercased once here, so each comparison lowercases only the subject.
		String filter = searchField.getText().toLowerCase();
		// Removing all rows also drops the selection, which makes TableSelectionListener disable
		// the row buttons.
		tableModel.setRowCount(0);
		try {
			List<CertEntry> certs = CertUtils.getTrustedCertificates();
			for (CertEntry entry : certs) {
				String subject = CertUtils.getAttributeValue(entry.certificate.getSubjectDN().getName(), "CN");
				String issuer = CertUtils.getAttributeValue(entry.certificate.getIssuerDN().getName(), "CN");
				if (filter == null || filter.isEmpty() || 
						subject.toLowerCase().contains(filter)) {
					// Expiry is stored as locale-formatted text that DateStringComparator parses
					// back, and the CertEntry itself goes in column 3 so later actions can recover
					// its alias.
					tableModel.addRow(new Object[] { 
							subject, 
							issuer, 
							entry.certificate.getNotAfter().toLocaleString(),
							entry});
				}
			}
		} catch (CertificateException | IOException ex) {
			MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
					messages.getString("ERROR_GETTING_CERT"),  
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens the chooser and parses the file as X.509 before calling keytool, rejecting files that
	 * are not certificates and certificates already present. Each such failure shows a dialog and
	 * returns with the keystore unchanged.
	 */
	final void importCertificate() {
		// Clears any file name left from a previous export, such as cert.crt.
		fileChooser.setSelectedFile(new File(""));
			int option = fileChooser.showDialog(this, messages.getString("BUTTON_OPEN"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (option == JFileChooser.APPROVE_OPTION) {
				File certFile = fileChooser.getSelectedFile();

				Certificate cert;
				try {
					CertificateFactory crtf = CertificateFactory.getInstance("X.509");
					FileInputStream in = new FileInputStream(certFile);
					cert = crtf.generateCertificate(in);
					// A certificate that CertUtils already reports as present is refused, and no
					// keytool call is made.
					if (CertUtils.containsCertificate(cert)) {
						MessageDialogs.showPlainMessage(this, 
								messages.getString("CERT_ALREADY_EXISTS"), 
								messages.getString("ERROR_ADDING_CERT"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				} catch (CertificateException ex) {
					MessageDialogs.showPlainMessage(this, 
							messages.getString("ONLY_X509_CERT"), 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} catch (FileNotFoundException ex) {
					MessageDialogs.showPlainMessage(this, 
							messages.getString("SELECTED_FILE_NOT_FOUND"), 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} catch (IOException ex) {
					MessageDialogs.showPlainMessage(this, 
							ex.getMessage(), 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				Date certDate = new Date();
				String certPath = certFile.getAbsolutePath();
				// The alias is the file name with the current milliseconds appended, for example
				// root.crt at time 1234 ms gives root.crt1234, so repeated imports of same-named
				// files get distinct aliases.
				String alias = certFile.getName() + certDate.getTime();
				String keystoreLocation = System.getProperty("keystoreLocation");
		
				// The command is passed as an array, so paths containing spaces stay single
				// arguments without shell quoting.
				String importcmd[] = {keytoolPath, "-importcert", "-keystore",
						keystoreLocation, "-noprompt",
						"-file", certPath, "-alias", alias, "-storepass", "changeit"};
				
				try {
					Process p = Runtime.getRuntime().exec(importcmd);
					// Blocks the calling thread until keytool exits; its output streams are read
					// only afterwards.
					p.waitFor();

					BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

					// any output on stdout means keytool failed
					String error = stdInput.readLine();
					if (error == null) {
						// With stdout empty, keytool's first stderr line is shown as the success
						// message.
						BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						String result = stdError.readLine();
						refreshTable();
						MessageDialogs.showPlainMessage(this, result, 
									messages.getString("SUCCESS_ADDING_CERT"),
									JOptionPane.INFORMATION_MESSAGE);
						return;
					}
						
					MessageDialogs.showPlainMessage(this, error, 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} catch (InterruptedException ex) {
					MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} catch (IOException ex) {
					MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
							messages.getString("ERROR_ADDING_CERT"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
	}
	
	/**
	 * Proposes cert.crt as the file name, then has keytool -exportcert write the selected entry's
	 * certificate, found by its alias, to the chosen path. It uses the same error handling as
	 * import.
	 */
	final void exportCertificate() {
		fileChooser.setSelectedFile(new File("cert.crt"));
		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String certPath = fileChooser.getSelectedFile().getAbsolutePath();
			// convertRowIndexToModel maps the view row, which the sorter may have reordered, back
			// to its model row before column 3 is read.
			CertEntry entry = (CertEntry) tableModel.getValueAt(
					table.convertRowIndexToModel(selectionModel.getMinSelectionIndex()), 3);
			String alias = entry.alias;
			String keystoreLocation = System.getProperty("keystoreLocation");
	
			String exportcmd[] = {keytoolPath, "-exportcert", "-keystore",
					keystoreLocation, "-noprompt",
					"-file", certPath, "-alias", alias, "-storepass", "changeit"};
			
			try {
				Process p = Runtime.getRuntime().exec(exportcmd);
				p.waitFor();

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

				String error = stdInput.readLine();
				if (error == null) {
					BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					String result = stdError.readLine();
					refreshTable();
					MessageDialogs.showPlainMessage(this, result, 
								messages.getString("SUCCESS_EXPORTING_CERT"),
								JOptionPane.INFORMATION_MESSAGE);
					return;
				}
					
				MessageDialogs.showPlainMessage(this, error, 
						messages.getString("ERROR_EXPORTING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			} catch (InterruptedException ex) {
				MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
						messages.getString("ERROR_EXPORTING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			} catch (IOException ex) {
				MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
						messages.getString("ERROR_EXPORTING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Asks for confirmation and proceeds only on YES, then removes the selected entry's alias from
	 * the keystore with keytool -delete.
	 */
	final void deleteCertificate() {
		int deleteResp = MessageDialogs.showMessage(this,
				messages.getString("VERIFY_DELETE"), 
				messages.getString("CONFIRMATION"),
				JOptionPane.YES_NO_OPTION);
		if (deleteResp == JOptionPane.YES_OPTION) {
			CertEntry entry = (CertEntry) tableModel.getValueAt(
					table.convertRowIndexToModel(selectionModel.getMinSelectionIndex()), 3);
			String alias = entry.alias;
			String keystoreLocation = System.getProperty("keystoreLocation");
	
			String deletecmd[] = {keytoolPath, "-delete", "-keystore",
					keystoreLocation, "-noprompt",
					"-alias", alias, "-storepass", "changeit"};
			try {
				Process p = Runtime.getRuntime().exec(deletecmd);
				p.waitFor();

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

				String error = stdInput.readLine();
				if (error == null) {
					BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					// The stderr line is read and discarded; the success dialog uses fixed
					// localized text instead.
					stdError.readLine();
					refreshTable();
					MessageDialogs.showPlainMessage(this, messages.getString("SUCCESS_DELETING_CERT"), 
								messages.getString("SUCCESS_DELETING_CERT"),
								JOptionPane.INFORMATION_MESSAGE);
					return;
				}
					
				MessageDialogs.showPlainMessage(this, error, 
						messages.getString("ERROR_DELETING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			} catch (InterruptedException ex) {
				MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
						messages.getString("ERROR_DELETING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			} catch (IOException ex) {
				MessageDialogs.showPlainMessage(this, ex.getLocalizedMessage(), 
						messages.getString("ERROR_DELETING_CERT"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Opens a CertificateDialog for the selected row's CertEntry, parented to the owner window.
	 */
	final void showDetails() {
		CertEntry entry = (CertEntry) tableModel.getValueAt(
				table.convertRowIndexToModel(selectionModel.getMinSelectionIndex()), 3);
		CertificateDialog dlg = new CertificateDialog(owner, entry);
		dlg.showDialog();
	}	
}
