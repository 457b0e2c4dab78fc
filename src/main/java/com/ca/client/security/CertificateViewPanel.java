package com.ca.client.security;

import com.ca.client.cache.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import sun.security.x509.ExtendedKeyUsageExtension;
import sun.security.x509.X509CertImpl;

/**
 * Displays one or more certificates in a human-readable form. When displaying multiple certificates they will be put
 * into tabs in list order. Shows certificate details including issuer and subject DN info, SHA-1 and MD5
 * fingerprints, validity dates, public key info and a few other details. If there is only one certificate to display
 * then there will be no tabs.
 */
public class CertificateViewPanel extends JPanel {
	private static final long serialVersionUID = 1381584101070073677L;
	/**
	 * Loaded once at class initialisation. A missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");
	private static final char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	/**
	 * Index i names KeyUsage bit i in RFC 5280 order, digitalSignature at 0 through decipherOnly
	 * at 8.
	 */
	private static final String[] KEY_USAGE_NAMES = {
			"Digital Signature", "Non Repudiation", "Key Encipherment", "Data Encipherment", "Key Agreement", "Key CertSign", "CRL Sign", "Encipher Only", "Decipher Only"};

	public static final String ANY_EXTENDED_KEY_USAGE_OID = "2.5.29.37.0";
	public static final String SERVER_AUTH_OID = "1.3.6.1.5.5.7.3.1";
	public static final String CLIENT_AUTH_OID = "1.3.6.1.5.5.7.3.2";
	public static final String CODE_SIGNING_OID = "1.3.6.1.5.5.7.3.3";
	public static final String EMAIL_PROTECTION_OID = "1.3.6.1.5.5.7.3.4";
	public static final String IPSEC_END_SYSTEM_OID = "1.3.6.1.5.5.7.3.5";
	public static final String IPSEC_TUNNEL_OID = "1.3.6.1.5.5.7.3.6";
	public static final String IPSEC_USER_OID = "1.3.6.1.5.5.7.3.7";
	public static final String TIME_STAMPING_OID = "1.3.6.1.5.5.7.3.8";
	public static final String OCSP_SIGNING_OID = "1.3.6.1.5.5.7.3.9";
	public static final String SMART_CARD_LOGON_OID  = "1.3.6.1.4.1.311.20.2.2";

	/**
	 * Maps OID strings to display names. It is filled once in the static block and only read
	 * afterwards.
	 */
	private static final Map EXTENDED_KEY_USAGE_NAMES = new HashMap();

	static {
		EXTENDED_KEY_USAGE_NAMES.put(ANY_EXTENDED_KEY_USAGE_OID, "Any Extended Key Usage");
		EXTENDED_KEY_USAGE_NAMES.put(SERVER_AUTH_OID, "Server Auth");
		EXTENDED_KEY_USAGE_NAMES.put(CLIENT_AUTH_OID, "Client Auth");
		EXTENDED_KEY_USAGE_NAMES.put(CODE_SIGNING_OID, "Code Signing");
		EXTENDED_KEY_USAGE_NAMES.put(EMAIL_PROTECTION_OID, "Email Protection");
		EXTENDED_KEY_USAGE_NAMES.put(IPSEC_END_SYSTEM_OID, "IPsec End System");
		EXTENDED_KEY_USAGE_NAMES.put(IPSEC_TUNNEL_OID, "IPsec Tunnel");
		EXTENDED_KEY_USAGE_NAMES.put(IPSEC_USER_OID, "IPsec User");
		EXTENDED_KEY_USAGE_NAMES.put(TIME_STAMPING_OID, "Time Stamping");
		EXTENDED_KEY_USAGE_NAMES.put(OCSP_SIGNING_OID, "OCSP Signing");
		EXTENDED_KEY_USAGE_NAMES.put(SMART_CARD_LOGON_OID, "Smart Card Logon");
	}

	private final List certificates;
	private final boolean scrollable;
	private JTabbedPane tabbedPane;

	/**
	 * Constructor for a single certificate.
	 *
	 * @param certificate Certificate to display. May be null, in which case a simple "Not Available" message is displayed.
	 */
	public CertificateViewPanel(X509Certificate certificate) {
		// Arrays.asList(null) gives a one-element list holding null, so a null certificate takes
		// the single-panel path and shows the "not available" label.
		this(Arrays.asList(certificate), false);
	}

	/**
	 * Constructor that accepts a List of certificates. A single certificate is shown directly, multiple certificates
	 * are shown in tabs.
	 *
	 * @param certificates The certificates to display.
	 * @param scrollable Indicates whether created JComponent should include its own JScrollPane or not.
	 */
	public CertificateViewPanel(List certificates, boolean scrollable) {
		super(new BorderLayout());
		this.certificates = certificates;
		this.scrollable = scrollable;

		// Exactly one certificate gets no tabs and leaves tabbedPane null. An empty list goes to
		// the tabbed branch and yields an empty tab pane.
		if (certificates.size() == 1) {
			add(createCertificatePanel((X509Certificate) certificates.get(0)), BorderLayout.CENTER);
		}
		else {
			tabbedPane = new JTabbedPane();
			int i = 0;
			for (Iterator iterator = certificates.iterator(); iterator.hasNext();) {
				X509Certificate certificate = (X509Certificate) iterator.next();
				JComponent panel = createCertificatePanel(certificate);
				// Tab titles are 1-based, while tab indexes match list positions.
				tabbedPane.addTab("Certificate " + Integer.toString(++i), panel);
			}
			add(tabbedPane, BorderLayout.CENTER);
		}
	}

	/**
	 * This method creates a component for a single certificate.
	 *
	 * @param certificate The certificate to display. May be null, in which case a "Not Available" message is shown.
	 * @return A JComponent, a JScrollPane if the panel is scrollable, otherwise a JPanel.
	 */
	private JComponent createCertificatePanel(X509Certificate certificate) {

		// Create the main content panel
		JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		contentPanel.setOpaque(false);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.weightx = 0.3;
		// Starts at -1 because addSection increments gridy before every row, so the first row
		// lands at 0.
		constraints.gridy = -1;

		if (certificate != null) {

			// Subject
			addSection(contentPanel, constraints, resources.getString("CERT_SUBJECT"), parseSubjectName(certificate.getSubjectDN().getName()), true);

			// Issuer
			addSection(contentPanel, constraints, resources.getString("CERT_ISSUER"), parseSubjectName(certificate.getIssuerDN().getName()), true);

			// Certificate version/serial number
			Map section = new LinkedHashMap();
			// BigInteger.toByteArray is two's complement, so a serial with its top bit set shows a
			// leading "00".
			section.put(resources.getString("CERT_SERIAL_NUMBER"), toHexString(certificate.getSerialNumber().toByteArray()));
			section.put(resources.getString("CERT_VERSION"), Integer.toString(certificate.getVersion()));
			addSection(contentPanel, constraints, null, section, true);

			// Validity dates
			section = new LinkedHashMap();
			section.put(resources.getString("CERT_NOT_BEFORE"), certificate.getNotBefore().toString());
			section.put(resources.getString("CERT_NOT_AFTER"), certificate.getNotAfter().toString());
			addSection(contentPanel, constraints, null, section, true);

			// Public Key
			PublicKey publicKey = certificate.getPublicKey();
			section = new LinkedHashMap();
			section.put(resources.getString("CERT_ALGORITHM"), publicKey.getAlgorithm());
			if (publicKey instanceof RSAPublicKey) {
				// A 2048-bit modulus has its top bit set, so toByteArray returns 257 bytes led by
				// a zero sign byte. Skipping byte 0 shows 256 bytes, and (257 - 1) * 8 = 2048.
				byte[] modulus = ((RSAPublicKey) publicKey).getModulus().toByteArray();
				section.put(resources.getString("CERT_PUBLIC_KEY"), toHexString(modulus, 1));
				section.put(resources.getString("CERT_EXPONENT"), ((RSAPublicKey) publicKey).getPublicExponent().toString());
				section.put(resources.getString("CERT_KEY_SIZE"), Integer.toString((modulus.length - 1) * 8) + " bits");
			} else {
				if (publicKey instanceof ECPublicKey) {
					ECPoint point = ((ECPublicKey) publicKey).getW();
					section.put(resources.getString("CERT_AFFINE_X"), toHexString(point.getAffineX().toByteArray()));
					section.put(resources.getString("CERT_AFFINE_Y"), toHexString(point.getAffineY().toByteArray()));
				}
			}

			// Key usage and extended key usage are read only from the JDK's internal X509CertImpl.
			// Other X509Certificate implementations show neither row.
			if (certificate instanceof X509CertImpl) {
				X509CertImpl certImpl = (X509CertImpl) certificate;
				if (certImpl.getKeyUsage() != null) {
					section.put(resources.getString("CERT_KEY_USAGE"), keyUsageToString(certImpl.getKeyUsage()));
				}

				ExtendedKeyUsageExtension keyUsageExtension = certImpl.getExtendedKeyUsageExtension();
				if (keyUsageExtension != null) {
					section.put(resources.getString("CERT_EXT_KEY_USAGE"), extendedKeyUsageToString(keyUsageExtension));
				}
			}

			addSection(contentPanel, constraints, resources.getString("CERT_PUBLIC_KEY"), section, true);

			// Fingerprint info
			section = new LinkedHashMap();
			section.put(resources.getString("CERT_SHA1"), getFingerprint(certificate, "SHA-1"));
			section.put(resources.getString("CERT_MD5"), getFingerprint(certificate, "MD5"));
			// This is the last section, so no trailing gap is added.
			addSection(contentPanel, constraints, resources.getString("CERT_FINGERPRINTS"), section, false);
		}
		else {
			JLabel label = new JLabel(resources.getString("CERT_NOT_AVAILABLE_HOLDER"));
			label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
			contentPanel.add(label);
		}

		// Center the main content panel in a padding panel
		JPanel bannerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		bannerPanel.setBackground(Color.WHITE);
		bannerPanel.add(contentPanel);

		// Add banner panel to scroll pane for scrollbar policy
		if (scrollable) {
			JScrollPane scrollPane = new JScrollPane(bannerPanel);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			return scrollPane;
		}

		return bannerPanel;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public X509Certificate getSelectedCertificate() {
		// An empty list returns null. With one certificate tabbedPane is null, so it cannot be
		// asked for a selection.
		if (certificates.size() == 0) {
			return null;
		} else if (certificates.size() == 1) {
			return (X509Certificate) certificates.get(0);
		} else {
			// Tabs were added in list order, so the selected tab index is the list index.
			return (X509Certificate) certificates.get(tabbedPane.getSelectedIndex());
		}
	}

	public List getCertificates() { return certificates; }

	/**
	 * This method adds a single section (fieldName/fieldValue pairs) to the content panel of the certificate viewer.
	 *
	 * @param contentPanel  Panel to add the section to.
	 * @param constraints   GridBagConstraints for content panel component.
	 * @param sectionLabel  A bold section-wide label for data. (eg. "Subject", "Issuer", etc). May be null.
	 * @param map           Data to display. Maps String/String name/value based pairs.
	 * @param addGap        If true then a Y-Gap will be added after the section for spacing.
	 */
	private static void addSection(JPanel contentPanel, GridBagConstraints constraints, String sectionLabel, Map map, boolean addGap) {
		Font boldFont = BaseDialog.captionFont.deriveFont(Font.BOLD);

		// Add optional section heading
		if (sectionLabel != null) {
			// The heading takes its own row in column 0. Every row advances gridy on the shared
			// constraints.
			constraints.gridy++;
			constraints.gridx = 0;
			JComponent component = BaseDialog.createLabel(sectionLabel, SwingUtilities.RIGHT, boldFont, Color.BLACK);
			contentPanel.add(component, constraints);
		}

		// Add name/value pairs
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			
			// Field label
			constraints.gridy++;
			constraints.gridx = 0;
			JComponent component = BaseDialog.createLabel((String) entry.getKey(), SwingUtilities.RIGHT, boldFont, BaseDialog.textColor.brighter());
			contentPanel.add(component, constraints);

	        // Field value
			constraints.gridx = 1;
			JTextArea textArea = BaseDialog.createTextArea((String) entry.getValue(), BaseDialog.captionFont, Color.BLACK);
			textArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Fixes the preferred width of each value. Long values wrap at word boundaries.
			textArea.setColumns(33);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			contentPanel.add(textArea, constraints);
		}

		if (addGap) {
			// Add filler
			constraints.gridy++;
			constraints.gridx = 0;
			JPanel filler = new JPanel();
			filler.setOpaque(false);
			// A 4-pixel-high filler row separates this section from the next.
			BaseDialog.setFixedSize(filler, new Dimension(10, 4));
			contentPanel.add(filler, constraints);
		}
	}

	private static String keyUsageToString(boolean[] usage) {
		StringBuilder keyUsageStr = new StringBuilder();
		// Bounded by both lengths, so a usage array longer than the nine known names is cut off
		// rather than overrunning.
		for (int i = 0; i < Math.min(usage.length, KEY_USAGE_NAMES.length); i++) {
			if (usage[i]) {
				if (keyUsageStr.length() > 0) {
					keyUsageStr.append(", ");
				}
				keyUsageStr.append(KEY_USAGE_NAMES[i]);
			}
		}
		return keyUsageStr.toString();
	}

	private static String extendedKeyUsageToString(ExtendedKeyUsageExtension keyUsage) {
		StringBuilder sb = new StringBuilder();
		for (Iterator iter = keyUsage.getExtendedKeyUsage().iterator(); iter.hasNext();) {
			String oid = (String) iter.next();
			// OIDs not in the table are skipped. If none is known, the result is an empty string.
			String s = (String) EXTENDED_KEY_USAGE_NAMES.get(oid);
			if (s == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
     * Parse the subject X509 name into fields that are likely to be of interest
     * to the user.
     *
     * @param subjectDName The subject to parse.
     * @return Returns a Map containing parsed fields to display.
	 */
	private static Map parseSubjectName(String subjectDName) {
		// LinkedHashMap keeps display order. On any exception, the fields added so far are
		// returned and shown.
		Map fields = new LinkedHashMap();
		try {
			// Parse the dname
			Map map = parseDistinguishedName(subjectDName);

			// Add custom fields
			fields.put(resources.getString("CERT_CN"), getNameComponent(map, "CN"));
			fields.put(resources.getString("CERT_O"), getNameComponent(map, "O"));
			fields.put(resources.getString("CERT_OU"), getNameComponent(map, "OU"));
			fields.put(resources.getString("CERT_C"), getNameComponent(map, "C"));
			fields.put(resources.getString("CERT_ST"), getNameComponent(map, "ST"));
			fields.put(resources.getString("CERT_L"), getNameComponent(map, "L"));
			// Lookups are case-sensitive and match the attribute names exactly as they appear in
			// the DN string.
			fields.put(resources.getString("CERT_E"), getNameComponent(map, "EMAILADDRESS"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return fields;
	}

	/**
	 * A null-safe/empty string safe method to extract the name component from the provided Map.
	 *
	 * @param map The Map to search for a name.
	 * @param name The name to search for.
	 * @return Returns the name component or an empty String if none found.
	 */
	private static String getNameComponent(Map map, String name) {
		String s = (String) map.get(name);
		return s != null ? s : "";
	}

	/**
	 * Turns a DistinguishedName String into an easier to work with Map.
	 *
	 * @param dName String to parse.
	 * @return A Map of the parsed DistinguishedName.
	 */
	private static Map parseDistinguishedName(String dName) {
		// Null or empty input gives an immutable empty map, which callers only read.
		if (dName == null || dName.length() == 0) {
	        return Collections.emptyMap();
		}

		List list = new ArrayList();
		int count = 0;
		int start = 0;
		int searchFrom = 0;
		int index = 0;

		int commaIndex = dName.indexOf(',');
		int semicolonIndex = dName.indexOf(';');

		// A separator splits only when the quote count since the last split is not 1 and it is not
		// escaped. For CN="Doe, J", O=X, the first comma has 1 quote before it and does not split.
		// The second comma brings the count to 2 and splits, giving CN="Doe, J".
		while ((commaIndex >= 0) || (semicolonIndex >= 0)) {
			// Takes whichever of ',' or ';' comes first.
			index = semicolonIndex < 0 ? commaIndex : (commaIndex < 0 ? semicolonIndex : Math.min(commaIndex, semicolonIndex));

			// Count quotes; separators inside quotes or escaped do not split
			count += countQuotes(dName, searchFrom, index);
			if ((index >= 0) && (count != 1) && !isEscapedSeparator(index, searchFrom, dName)) {
				list.add(dName.substring(start, index));
				start = index + 1;
				count = 0;
			}
			searchFrom = index + 1;
			commaIndex = dName.indexOf(',', searchFrom);
			semicolonIndex = dName.indexOf(';', searchFrom);
		}

		// The text after the last split is always kept, so a DN with no separator becomes one
		// entry.
		list.add(dName.substring(start));

		String[] parts = new String[2];
		Map typeValueMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String dnEntry = (String) iter.next();
			int i = dnEntry.indexOf('=');
			// Entries without '=' are dropped.
			if (i == -1) {
				continue;
			}

			parts[0] = dnEntry.substring(0, i);
			parts[1] = dnEntry.substring(i + 1, dnEntry.length());
			// Strips only a single leading space from the type. Values keep their spaces and any
			// quotes.
			if (parts[0].charAt(0) == ' ') {
				parts[0] = parts[0].substring(1, parts[0].length());
			}

			// A repeated type such as a second OU overwrites the earlier one, so only the last
			// value is shown.
			typeValueMap.put(parts[0], parts[1]);
		}

		return typeValueMap;
	}

	/**
	 * Count the number of '"' between the <code>beginIndex</code> and <code>endIndex</code>.
	 *
	 * @param str
	 *            the dn to examine.
	 * @param beginIndex
	 *            the position of the first character to inspect.
	 * @param endIndex
	 *            the position of the first character to ignore.
	 * @return the number of quotes counted.
	 */
	private static int countQuotes(String str, int beginIndex, int endIndex) {
		int count = 0;
		for (int i = beginIndex; i < endIndex; i++) {
			// A quote preceded by a backslash is not counted. A quote at beginIndex always counts,
			// because the character before it is not examined.
			if ((str.charAt(i) == '"') && (i == beginIndex) || (str.charAt(i) == '"') && (str.charAt(i - 1) != '\\')) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Checks if the separator at the given position is escaped by a backslash.
	 *
	 * @param position
	 *            the position of the separator.
	 * @param beginIndex
	 *            the starting position to search from.
	 * @param str
	 *            the String containing the zone to search in.
	 * @return whether the separator is escaped.
	 */
	private static boolean isEscapedSeparator(int position, int beginIndex, String str) {
		// With two or more backslashes before the separator, every backslash from beginIndex up to
		// it is counted, and an odd total means escaped. For a\\, there are two, so the separator
		// is not escaped.
		if ((position == 1) && (str.charAt(position - 1) == '\\')) {
			return true;
		}
		else if ((position > 1) && (str.charAt(position - 1) == '\\') && (str.charAt(position - 2) != '\\')) {
			return true;
		}
		else if ((position > 1) && (str.charAt(position - 1) == '\\') && (str.charAt(position - 2) == '\\')) {
			int count = 0;
			for (int i = position - 1; i >= beginIndex; i--) {
				if (str.charAt(i) == '\\') {
					count++;
				}
			}
			return (count % 2 != 0);
		}
		return false;
	}

	/**
	 * Returns a hex fingerprint string based on the provided certificate and algorithm.
	 *
	 * @param certificate The certificate to generate a fingerprint from. Must not be null.
	 * @param algorithm The algorithm to use. Eg. "SHA-1" or "MD5", etc.
	 * @return A hex string to represent the fingerprint.
	 */
	private static String getFingerprint(X509Certificate certificate, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.update(certificate.getEncoded());
			return toHexString(digest.digest());
		}
		catch (Exception e) {
			// Any failure, such as an unknown algorithm or an encoding error, shows "error"
			// instead of breaking the panel.
			return "error";
		}
	}

	/**
	 * Converts the provided byte array to a human-readable hex string. Used to turn raw certificate byte data into
	 * something easier to read/identify.
	 *
	 * @param data The raw data to convert.
	 * @return A string to represent the data in hex form.
	 */
	private static String toHexString(byte[] data) {
		return toHexString(data, 0);
	}

	/**
	 * Converts the provided byte array to a human-readable hex string. Used to turn raw certificate byte data into
	 * something easier to read/identify.
	 *
	 * @param data The raw data to convert.
	 * @param start The start offset in the data array.
	 * @return A string to represent the data in hex form.
	 */
	private static String toHexString(byte[] data, int start) {
		// Each byte becomes two hex digits plus a space. For example, {0x0A, 0xFF} gives "0A FF".
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = start; i < data.length; i++) {
			// Masking removes sign extension: byte 0xAB yields the digits A and B, not a negative
			// index.
			sb.append(HEX_DIGITS[(data[i] & 0xF0) >> 4]).append(HEX_DIGITS[data[i] & 0x0F]).append(" ");
		}
		// Drops the trailing space. This requires at least one byte from start onward, or the
		// length would go negative.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
