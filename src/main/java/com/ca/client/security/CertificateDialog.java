/*
 * Builds a document-modal certificate warning dialog and stores the user's choice in result, which
 * the caller reads through getResult once the dialog closes. The mode bit flags decide which
 * warnings the header shows and whether the unmatched-host checkbox appears. The constructor
 * checks mode and builds the details panel from the certificate list, or a placeholder if there is
 * none. It takes the host name from the first certificate's subject, then lays out the header, the
 * buttons and the hidden details panel. The package-private listeners share the dialog's fields:
 * ContinueListener and AbortListener write result and dispose the dialog, and
 * DetailsToggleListener calls showDetails and hideDetails.
 */
package com.ca.client.security;

import com.ca.client.cache.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * This class displays a certificate warning dialog for a given location.
 * It shows parsed certificate information and prompts user to accept certificate.
 * Parsing of certificate is done internally.
 * The warnings shown depend on the dialog mode.
 */
public class CertificateDialog extends JDialog {
	private static final long serialVersionUID = -6049417422097744387L;
	
	/**
	 * Package-visible so DetailsToggleListener can read its button labels from the same bundle.
	 */
	static final ResourceBundle resources = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    private final int mode;
    /**
     * Kept only when no certificates are given; otherwise the constructor replaces it with the
     * first certificate's CN before the header is built.
     */
    private String hostName = "Unknown host";
    
    /**
     * The header and the button row share a width of 420, and createDetailsPanel reuses
     * BUTTONS_SIZE.width so the viewer lines up with them.
     */
    private static final Dimension HEADER_SIZE = new Dimension(420, 40);
    private static final Dimension BUTTONS_SIZE = new Dimension(420, 44);
    private static final Dimension VIEW_BUTTON_SIZE = new Dimension(123, 25);
    
    /**
     * Starts as ABORT, so closing the window from its frame counts as abort; only ContinueListener
     * sets CONTINUE.
     */
    TrustDecision result = TrustDecision.ABORT;
	/**
	 * Package-visible because DetailsToggleListener checks whether it is shown; the constructor
	 * always assigns it before layoutContent runs.
	 */
	JPanel detailsPanel;
	/**
	 * Stays null unless mode includes SHOW_UNMATCHED_WARNING.
	 */
	private JCheckBox unmatchedCheckBox;

    /**
    * Constructor for certificate authentication dialog.
    * @param parent Owner window.
    * @param x509Certificates X509 certificates list.
    * @param location String location.
    * @param mode Combination of the warnings to show.
    */
    public CertificateDialog(Window parent, List x509Certificates, String location, int mode) {
        super(parent, ModalityType.DOCUMENT_MODAL);
        
        // At least one of the two warning flags must be set; for example, mode 0 throws here,
        // while either flag alone or both together pass.
        if ((mode & (CertificateDialogMode.SHOW_CERT_WARNING | CertificateDialogMode.SHOW_UNMATCHED_WARNING)) == 0) {
    		throw new IllegalArgumentException("Incorrect CertificateDialog mode");
        }

        this.mode = mode;
        
        // Generate details panel.
        if (x509Certificates != null && x509Certificates.size() > 0) {
            // Must be created before layoutContent, which sets this panel's border and adds it
            // below the buttons.
            detailsPanel = createDetailsPanel(x509Certificates);
            // Only the first certificate in list order names the host; createHeaderPanel reads
            // hostName, so this must come before layoutContent.
            hostName = CertUtils.getAttributeValue(
            		((X509Certificate) x509Certificates.get(0)).getSubjectDN().getName(), "CN");
        }
        else {
            detailsPanel = createNoDetailsPanel();
        }
        // Hidden at first; the view-certificate button reveals it through DetailsToggleListener.
        detailsPanel.setVisible(false);

        setTitle(resources.getString("CERT_WINDOW_TITLE"));
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImage(BaseDialog.loadIcon("/ui/images/icon.png").getImage());

        // Generate layout.
        layoutContent(location);
        // pack sizes the dialog to the components laid out above, and it comes before
        // setLocationRelativeTo so the centering uses the final size.
        pack();
        setLocationRelativeTo(parent);
    }

	/**
	 * Initializes main dialog buttons.
	 * @return JPanel instance of the button panel.
	 */
    private JPanel createButtonPanel() {
        JPanel result = new JPanel();
        result.setPreferredSize(BUTTONS_SIZE);
        JButton continueButton = BaseDialog.createStyledButton(
        		resources.getString("CONTINUE_BUTTON_TEXT"), BaseDialog.plainButtonUI);
        JButton cancelButton = BaseDialog.createStyledButton(
        		resources.getString("CANCEL_BUTTON_TEXT"), BaseDialog.grayButtonUI);
        JButton viewCertButton = BaseDialog.createButton(resources.getString("VIEW_CERTIFICATE_BUTTON_TEXT"));

        continueButton.addActionListener(new ContinueListener(this));
        // Pressing Enter activates Continue.
        getRootPane().setDefaultButton(continueButton);

        AbortListener abortListener = new AbortListener(this);
        cancelButton.addActionListener(abortListener);
        // Escape anywhere in the focused dialog runs the same AbortListener as the Cancel button.
        cancelButton.registerKeyboardAction(
        		abortListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        viewCertButton.addActionListener(new DetailsToggleListener(this, viewCertButton));
        // Width is the larger of the label's natural width and 123, so long text still fits;
        // height is fixed at 25.
        viewCertButton.setPreferredSize(new Dimension(Math.max(
        		viewCertButton.getPreferredSize().width, VIEW_BUTTON_SIZE.width), VIEW_BUTTON_SIZE.height));

        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.add(viewCertButton);
        result.add(Box.createHorizontalGlue());
        result.add(continueButton);
        result.add(Box.createRigidArea(new Dimension(8, 0)));
        result.add(cancelButton);
        result.setBorder(BorderFactory.createEmptyBorder(14, 0, 0, 0));

        return result;
    }

    private JPanel createDetailsPanel(List x509Certificates) {
        // Passing true makes the viewer wrap each certificate in its own scroll pane, which
        // matters at the fixed 360-pixel height.
        CertificateViewPanel viewer = new CertificateViewPanel(x509Certificates, true);
        viewer.setPreferredSize(new Dimension(BUTTONS_SIZE.width, 360));

        JButton impButton = BaseDialog.createButton(resources.getString("IMPORT_CRED"));
        impButton.addActionListener(new ImportCertAction(this, viewer, impButton));
        
        ChangeListener listener = new EnableOnChangeListener(this, impButton, viewer);
        // The viewer only has a tabbed pane when it shows more than one certificate; with one
        // certificate this check skips registration.
        if (viewer.getTabbedPane() != null) {
        	viewer.getTabbedPane().addChangeListener(listener);
        }
        // Called once by hand with a null event so the initial state is set before any tab change;
        // with a single certificate this is the only call.
        listener.stateChanged(null);
        
        JPanel btnPanel = BaseDialog.wrapComponentAligned(impButton, FlowLayout.CENTER);

        JPanel dp = new JPanel(new BorderLayout(0, 5));
        dp.add(viewer, BorderLayout.CENTER);
        dp.add(btnPanel, BorderLayout.SOUTH);
        
        return dp;
    }

	/**
	 * When no X509 certificate is supplied.
	 * @return JPanel instance of the no details panel.
	 */
	private JPanel createNoDetailsPanel() {
        JPanel result = new JPanel();
        Label noData = new Label(resources.getString("CERT_NO_DETAILS"));
        noData.setFont(BaseDialog.captionFont);

        result.add(noData);
        return result;
    }

	/**
	 * The location and the certificate's name go into the header's HTML as plain text.
	 */
	private static String escapeHtml(String text) {
		// The ampersand is replaced first so the ampersands added by the later replacements are
		// not escaped again; for example, "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Creates the header with the warning text for the given location.
	 * @param location String location.
	 * @return JPanel instance of the label panel.
	 */
	private JPanel createHeaderPanel(String location) {
        JTextArea headerText = new JTextArea();
        headerText.setText(resources.getString("CERT_WINDOW_HEADER"));
        headerText.setLineWrap(true);
        headerText.setWrapStyleWord(true);
        headerText.setPreferredSize(HEADER_SIZE);
        headerText.setFont(BaseDialog.captionFont.deriveFont(Font.BOLD));
        headerText.setOpaque(false);
        headerText.setEditable(false);
        
        StringBuilder sb = new StringBuilder();
        // The fixed body width makes the HTML label wrap at 260 pixels instead of growing to one
        // long line.
        sb.append("<html><body style='width: 260 px'/><p>");
        
        if ((this.mode & CertificateDialogMode.SHOW_CERT_WARNING) != 0) {
        	sb.append(resources.getString("CERT_WINDOW_TEXT"));
        }
        if ((this.mode & CertificateDialogMode.SHOW_UNMATCHED_WARNING) != 0) {
        	// The format string gets the location first and the host name second, both escaped
        	// because they come from outside the resource bundle.
        	sb.append(String.format(resources.getString("UNMATCHED_WINDOW_TEXT"), escapeHtml(location), escapeHtml(hostName)));
        }
        // The location line is appended for every mode.
        sb.append(String.format(resources.getString("CERT_LOCATION"), escapeHtml(location)));

        sb.append("</p></html>");        
        ImageIcon infoIcon = BaseDialog.loadIcon("/ui/images/info.png");
        JLabel contentsText = new JLabel(infoIcon, SwingConstants.LEADING);
        contentsText.setText(sb.toString());
        contentsText.setVerticalAlignment(SwingConstants.TOP);
        // The tooltip shows the unescaped location.
        contentsText.setToolTipText(location);
        contentsText.setIconTextGap(10);
        contentsText.setFont(BaseDialog.captionFont);

        JPanel topBoxPanel = new JPanel();
        topBoxPanel.setPreferredSize(HEADER_SIZE);
        topBoxPanel.setLayout(new BoxLayout(topBoxPanel, BoxLayout.X_AXIS));
        topBoxPanel.add(headerText);

        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        result.add(topBoxPanel, BorderLayout.NORTH);
        result.add(contentsText, BorderLayout.CENTER);

        if ((this.mode & CertificateDialogMode.SHOW_UNMATCHED_WARNING) != 0) {
            unmatchedCheckBox = BaseDialog.createCheckBox(
            		resources.getString("CERT_UNMATCHED_CHECK_BOX_TEXT"), BaseDialog.captionFont, Color.BLACK);
            unmatchedCheckBox.setBorder(
            		BorderFactory.createEmptyBorder(14, infoIcon.getIconWidth() + 10, 0, 0));
            result.add(unmatchedCheckBox, BorderLayout.SOUTH);
        }

        return result;
    }
    
    public boolean isUnmatchedChecked() {
    	// Returns false when the checkbox was never created, as happens without the
    	// unmatched-warning flag.
    	return unmatchedCheckBox != null && unmatchedCheckBox.isSelected();
    }

	/**
	 * Returns action the user intends to take.
	 * @return Enum value of the action.
	 */
    public TrustDecision getResult() { return result; }

	/**
	 * Makes the certificate details panel visible.
	 */
    final void showDetails() {
		detailsPanel.setVisible(true);
		// Repacking makes the dialog grow to fit the panel; without it the window would keep its
		// old size and clip the details.
		pack();
	}

	final void hideDetails() {
		detailsPanel.setVisible(false);
		// Repacking shrinks the dialog back once the panel is hidden.
		pack();
	}

	/**
	 * Sets layout for the dialog.
	 * @param location String location.
	 */
	private void layoutContent(String location) {
        JPanel contentsPanel = new JPanel();
        contentsPanel.setBorder(
        		BorderFactory.createEmptyBorder(6, 12, 6, 12));
        contentsPanel.setLayout(new BoxLayout(contentsPanel, BoxLayout.Y_AXIS));

        contentsPanel.add(createHeaderPanel(location));
        contentsPanel.add(createButtonPanel());
        // Setting the border here covers both the certificate panel and the no-details
        // placeholder.
        detailsPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        contentsPanel.add(detailsPanel);

        setContentPane(contentsPanel);
    }
}
