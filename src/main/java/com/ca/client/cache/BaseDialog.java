package com.ca.client.cache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The base class for all dialogs of the application. Implements
 * basic rendering and manipulation routines that provide re-usable
 * features, outside of regular swing behavior and functionality.
 */
public abstract class BaseDialog extends JDialog implements UiConstants {

    private static final long serialVersionUID = 2388814758565269515L;

    /**
     * The base font of the dialog. Can be individually overridden
     * where necessary.
     */
    public static final Font baseFont = new Font("CA Sans", Font.PLAIN, 14);

    /**
     * The fonts used for (prevalently text-based) rendering.
     */
    public static final Font headingFont = new Font("Arial", Font.BOLD, 13);
    /**
     * These are derived from headingFont: plain 13pt, caption 12pt and field 11pt.
     */
    public static final Font regularFont = headingFont.deriveFont(Font.PLAIN);
    public static final Font captionFont = headingFont.deriveFont(Font.PLAIN, 12.0f);
    public static final Font fieldFont = headingFont.deriveFont(Font.PLAIN, 11.0f);

    /**
     * The colors used during(prevalently text-based) rendering.
     */
    public static final Color textColor = new Color(68, 68, 68);
    public static final Color borderColor = new Color(216, 216, 216);
    public static final Color lightColor = new Color(244, 244, 244);
    public static final Color accentColor = new Color(83, 187, 212);
    public static final Color darkColor = new Color(34, 70, 94);
    public static final Color backgroundColor = new Color(236, 245, 247);
    public static final Color paleColor = new Color(237, 248, 251);

    /**
     * The border configurations of the dialog.
     */
    public static final Border buttonBorder = BorderFactory.createEmptyBorder(4, 16, 4, 16);
    public static final Border accentBorder = BorderFactory.createLineBorder(accentColor);
    public static final Border grayBorder = BorderFactory.createLineBorder(borderColor);

    /**
     * The size of the label column in forms.
     */
    public static final Dimension columnSize = new Dimension(160, 22);

    /**
     * Styles the first button created by each createButtonPanel call. Like the delegates below,
     * one static instance serves every button using it.
     */
    public static final RoundButtonUI plainButtonUI = new RoundButtonUI();

    /**
     * Teal and gray UI painting delegate.
     */
    public static final TealButtonUI primaryButtonUI = new TealButtonUI();
    public static final GrayButtonUI grayButtonUI = new GrayButtonUI();
    public static final ForegroundButtonUI foregroundButtonUI = new ForegroundButtonUI();

    /**
     * Default maximum length for labels.
     */
    private static final int defaultMaxLength = 50;

    /**
     * Helper array for converting file sizes.
     */
    private static final String[] sizeUnits = new String[]{"B", "KB", "MB", "GB", "TB"};

    /**
     * The default size of the dialog.
     */
    public static final Dimension defaultDialogSize = new Dimension(510, 195);

    /**
     * The standard size of the button bar.
     */
    protected static final Dimension buttonBarSize = new Dimension(Integer.MAX_VALUE, 35);

    /**
     * A reference to the locale messages.
     */
    protected static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    /**
     * The designated size of the content panel.
     */
    protected final Dimension contentSize;

    protected JPanel contentPanel;
    protected JPanel centerPanel;
    protected JComponent headerComponent;
    protected JComponent bodyBox;
    protected JComponent buttonPanel;
    protected JLabel titleLabel;

    /**
     * Buttons keyed by name. createButtonPanel skips names already present, so it gives each name
     * only one button.
     */
    protected final Map<String, JButton> buttons = new HashMap<>();

    /**
     * Constructor for all dialogs which don't need any special sizing.
     *
     * @param owner The window that spawned the dialog.
     * @param type  The modality of the dialog.
     */
    public BaseDialog(Window owner, ModalityType type) {
        this(owner, type, defaultDialogSize);
    }

    /**
     * Constructor for dialogs which need a specific size.
     *
     * @param owner The window that spawned the dialog.
     * @param type  The modality of the dialog (e.g. Application, Parent)
     * @param size  The desired size of the dialog.
     */
    public BaseDialog(Window owner, ModalityType type, Dimension size) {
        super(owner, type);
        this.contentSize = size;
    }

    /**
     * Configure and render the dialog to the screen.
     */
    public void showDialog() {
        setVisible(true);
    }

    /**
     * Closes the dialog.
     */
    protected void closeDialog() {
        dispose();
    }

    /**
     * Assemble the header component of this dialog.
     *
     * @param caption The title of the dialog.
     * @return A JComponent, which contains the header UI.
     */
    protected JComponent createHeader(String caption) {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 4));
        header.setOpaque(false);

        // A null caption hides the header but still creates titleLabel, so later code can set its
        // text without a null check.
        if (caption == null) {
            header.setVisible(false);
            caption = "";
        }

        titleLabel = createLabel(caption, JLabel.CENTER, headingFont, textColor);
        header.add(titleLabel);

        return header;
    }

    /**
     * Generates the body component of this dialog. Each derivative
     * of BaseDialog must implement this method.
     *
     * @return A JComponent, which represents the body UI.
     */
    protected abstract JComponent createBody();

    /**
     * Generates the button bar panel at the bottom of the dialog.
     *
     * @param names The names of the buttons, as they will appear in the UI.
     * @return A JComponent, which represents the button bar UI.
     */
    protected JComponent createButtonPanel(String... names) {
        // Pinned to buttonBarSize: any width up to Integer.MAX_VALUE and exactly 35px high.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        buttonPanel.setOpaque(false);
        setFixedSize(buttonPanel, buttonBarSize);

        int buttonWidth = 0;
        int buttonHeight = 0;

        // The first button created gets plainButtonUI and every later one gets grayButtonUI.
        BasicButtonUI ui = plainButtonUI;
        for (String name : names) {
            // Names already in the map are skipped and do not use up the first-button style.
            if (!buttons.containsKey(name)) {
                // Create the button
                JButton button = createStyledButton(name, ui);

                // Measure it size
                buttonWidth = Math.max(button.getPreferredSize().width, buttonWidth);
                buttonHeight = Math.max(button.getPreferredSize().height, buttonHeight);

                // Adding it to button bar
                buttonPanel.add(button);
                buttons.put(name, button);

                ui = grayButtonUI;
            }
        }

        // Normalize the button size
        Dimension bs = new Dimension(buttonWidth, buttonHeight);
        // The largest size among buttons created in this call is applied to every button in the
        // map, including buttons from earlier calls.
        for (JButton button : buttons.values()) {
            button.setPreferredSize(bs);
        }

        return buttonPanel;
    }

    protected void customize() {
    }

    /**
     * Builds the whole content pane in a fixed order. bodyBox must exist before setBody, and
     * createBody runs after the header, so titleLabel is already set. customize sees every panel,
     * and sizing runs only once the pane is installed.
     */
    protected void buildLayout(String heading, String... buttonNames) {
        contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.setBackground(backgroundColor);
        contentPanel.setPreferredSize(contentSize);

        centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.setOpaque(false);

        bodyBox = Box.createVerticalBox();
        centerPanel.add(bodyBox, BorderLayout.CENTER);

        headerComponent = createHeader(heading);
        setBody(createBody());
        buttonPanel = createButtonPanel(buttonNames);

        contentPanel.add(headerComponent, BorderLayout.NORTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Last hook before the pane is installed and sized; subclasses may change any panel built
        // above.
        customize();

        setContentPane(contentPanel);
        // Sizing and centering need the finished content pane, so this step comes last.
        centerOnScreen(true);
    }

    /**
     * Glue above and below keeps the body vertically centered, and a null body leaves only the
     * glue. bodyBox must already exist.
     */
    protected void setBody(JComponent body) {
        bodyBox.removeAll();
        bodyBox.add(Box.createVerticalGlue());

        if (body != null) {
            bodyBox.add(body);
        }

        bodyBox.add(Box.createVerticalGlue());
    }

    /**
     * When immediate is true, the resize runs in the calling thread and the dialog is then
     * centered on screen. Otherwise only the resize task is queued on the EDT and the location is
     * left unchanged.
     */
    protected void centerOnScreen(boolean immediate) {

        Runnable resizeTask = new ResizeRunnable(this);
        if (immediate) {
            // execute size analysis in the current thread
            resizeTask.run();

            // now center the dialog on the screen
            setLocationRelativeTo(null);

        } else {
            // execute size analysis in Swing EDT thread
            SwingUtilities.invokeLater(resizeTask);
        }
    }

    /**
     * Queued with invokeLater, so the change takes effect after the current event has been
     * handled, not when this method returns.
     */
    protected void setComponentsEnabled(boolean isEnabled, final JComponent... components) {
        SwingUtilities.invokeLater(new SetComponentsEnabledTask(this, components, isEnabled));
    }

    /**
     * Only buttons, text fields, combo boxes and check boxes are toggled. Any other component
     * keeps its own state while its JComponent children are searched. Members of except are left
     * as they are, and except must not be null.
     */
    void setEnabledRecursive(JComponent component, boolean isEnabled, List except) {
        if ((component instanceof JButton) || (component instanceof JTextField) ||
                (component instanceof JComboBox) || (component instanceof JCheckBox)) {
            if (!except.contains(component)) {
                component.setEnabled(isEnabled);
            }
        } else {
            Component[] components = component.getComponents();
            if (components != null) {
                for (Component comp : components) {
                    if (comp instanceof JComponent) {
                        setEnabledRecursive((JComponent) comp, isEnabled, except);
                    }
                }
            }
        }
    }

    /**
     * Retrieves the height of the component, plus insets.
     *
     * @param component The component to query.
     * @return The height of the component + the height of all its
     * insets.
     */
    protected static int getComponentHeight(JComponent component) {
        // A null component counts as zero height.
        if (component == null) {
            return 0;
        } else {
            Dimension size = component.getPreferredSize();
            Insets insets = component.getInsets();

            return size.height + insets.top + insets.bottom;
        }
    }

    public static JPanel createFormRow(JLabel label, JComponent field) {

        return createFormRowWithWidth(label, field, columnSize);
    }

    public static JPanel createAlignedRow(int alignment, JComponent... components) {
        JPanel panel = new JPanel(new FlowLayout(alignment, 10, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel.setOpaque(false);

        for (JComponent component : components) {
            panel.add(component);
        }

        return panel;
    }

    /**
     * A width wider than 160px is cut to 160 in place, which changes the caller's Dimension. The
     * right border grows by the unused column width: width 100 gives spacing 60 and a right border
     * of 70.
     */
    public static JPanel createFormRowWithWidth(JLabel label, JComponent field, Dimension width) {
        if (width == null) {
            width = columnSize;
        } else if (width.width > columnSize.width) {
            // reduce the minimum size of the row if specified
            width.width = columnSize.width;
        }

        // calculate selectable spacing
        int spacing = columnSize.width - width.width;

        // account for the minimized width
        JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 2));
        container.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10 + spacing));
        container.setOpaque(false);

        // With a null width this pins the field to the shared columnSize instance.
        setFixedSize(field, width);

        container.add(label);
        container.add(field);

        return container;
    }

    /**
     * Applies the generic background to the JComponent, derivatives by its very nature. Unless otherwise
     * specified (e.g. foreground), this method will set the appropriate default colors.
     *
     * @param field The component, which requires the background treatment.
     * @param font  The font to use as main font family.
     */
    public static void applyStyle(JComponent field, Font font) {
        field.setBackground(Color.WHITE);
        field.setForeground(Color.BLACK);
        field.setFont(font);
    }

    /**
     * A specialized method of {@link #applyStyle} for input components.
     *
     * @param field The field, which requires the background treatment.
     * @param font  The font of the field.
     */
    private static void styleInputField(JComponent field, Font font) {
        applyStyle(field, font);
        field.setBorder(grayBorder);

        // add a focus border listener
        field.addFocusListener(new FieldFocusHandler(true, true, false));
    }

    /**
     * Returns true when the field is invalid, which means its text is empty; whitespace-only text
     * passes. On failure the message names the field by getName() and focus moves to it.
     */
    protected static boolean validateTextField(JTextField field, JTextPane notificationPane) {
        boolean isInvalid = false;

        if (field.getText().isEmpty()) {
            isInvalid = true;
            Formatter formatter = new Formatter();
            String text = formatter.format(messages.getString("VLD_FIELD_EMPTY"), field.getName()).toString();
            formatter.close();
            notificationPane.setText(text);
            notificationPane.setForeground(Color.red);
            field.requestFocus();
        }

        return isInvalid;
    }

    /**
     * Returns true when nothing is selected or the selected item is an empty String. Items must be
     * Strings, otherwise the cast throws ClassCastException.
     */
    protected static boolean validateComboBox(JComboBox comboBox, JTextPane notificationPane) {
        boolean isInvalid = false;

        Object item = comboBox.getSelectedItem();
        if (item == null || ((String) item).isEmpty()) {
            isInvalid = true;
            Formatter formatter = new Formatter();
            String text = formatter.format(messages.getString("VLD_FIELD_EMPTY"), comboBox.getName()).toString();
            formatter.close();
            notificationPane.setText(text);
            notificationPane.setForeground(Color.red);
            comboBox.requestFocus();
        }

        return isInvalid;
    }

    /**
     * The path is resolved relative to this class's package unless it starts with '/'.
     */
    public static ImageIcon loadIcon(String path) {
        return new ImageIcon(BaseDialog.class.getResource(path));
    }

    /**
     * Creates a simple text label.
     *
     * @param text      The caption of the label.
     * @param alignment The horizontal alignment of the label.
     * @param font      The font family of the label.
     * @param color     The foreground color.
     * @return A fully configured JLabel.
     */
    public static JLabel createLabel(String text, int alignment, Font font, Color color) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setHorizontalAlignment(alignment);
        label.setFont(font);
        label.setForeground(color);

        return label;
    }

    public static JTextArea createTextArea(String text, Font font, Color color) {
        JTextArea textArea = new JTextArea(text);
        textArea.setFont(font);
        textArea.setForeground(color);
        textArea.setEditable(false);
        textArea.setOpaque(false);

        return textArea;
    }

    /**
     * text is a key in the GUIResources bundle, not the caption itself. An unknown key throws
     * MissingResourceException.
     */
    public static JRadioButton createRadioButton(String text) {
        JRadioButton button = new JRadioButton(messages.getString(text));
        button.setFont(UiConstants.DEFAULT_FONT);
        button.setForeground(textColor);
        //this button should be transparent
        button.setOpaque(false);

        return button;
    }

    public static JTextField createTextField() {
        JTextField field = new JTextField();
        styleInputField(field, fieldFont);
        return field;
    }

    public static JButton createButton(String name) {
        return createStyledButton(name, primaryButtonUI);
    }

    /**
     * Setting the UI installs that delegate's defaults. The delegates in this package replace the
     * border with buttonBorder.
     */
    public static JButton createStyledButton(String name, ButtonUI ui) {
        JButton button = new JButton(name);
        button.setOpaque(false);
        button.setFont(baseFont);
        button.setUI(ui);

        return button;
    }

    /**
     * All three icons are loaded as class resources. With the border and content area turned off,
     * only the icon images are drawn.
     */
    public static JButton createIconButton(String icon, String pressedIcon, String rolloverIcon, String tooltip) {
        JButton button = new JButton(loadIcon(icon));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setOpaque(false);
        button.setBackground(Color.WHITE);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setPressedIcon(loadIcon(pressedIcon));
        button.setRolloverIcon(loadIcon(rolloverIcon));
        button.setToolTipText(tooltip);

        return button;
    }

    public static JPasswordField createPasswordField() {
        JPasswordField field = new JPasswordField();
        styleInputField(field, fieldFont);
        return field;
    }

    public static JCheckBox createCheckBox(String caption, Font font, Color color) {
        JCheckBox checkBox = new JCheckBox(caption);
        checkBox.setOpaque(false);
        checkBox.setFont(font);
        checkBox.setForeground(color);

        return checkBox;
    }

    public static JTextArea createSizedTextArea(int rows, int columns) {
        JTextArea textArea = new JTextArea(rows, columns);
        styleInputField(textArea, fieldFont);
        return textArea;
    }

    /**
     * An editable combo box takes focus in its editor component, so the focus handler goes there.
     * Otherwise it goes on the combo box itself.
     */
    public static JComboBox createComboBox(Object[] items, boolean isEditable) {
        JComboBox comboBox = new JComboBox(items);
        applyStyle(comboBox, fieldFont);
        comboBox.setEditable(isEditable);
        comboBox.setBorder(grayBorder);

        // assign the custom UI
        comboBox.setUI(CustomComboBoxUI.create(comboBox));
        comboBox.setRenderer(new HighlightListCellRenderer());

        if (isEditable) {
            Component component = comboBox.getEditor().getEditorComponent();
            component.addFocusListener(new FieldFocusHandler(true, false, true));
        } else {
            comboBox.addFocusListener(new FieldFocusHandler(false, true, false));
        }

        return comboBox;
    }

    public static JSpinner createSpinner(SpinnerModel model) {
        // The editors JSpinner creates for its standard models all extend JSpinner.DefaultEditor,
        // which the cast below relies on.
        JSpinner spinner = new JSpinner(model);
        spinner.setOpaque(false);

        // use custom focus handler to draw the focus border
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addFocusListener(new FocusBorderListener());

        // The size is fixed from the preferred size measured before grayBorder replaces the
        // default border.
        setFixedSize(spinner, spinner.getPreferredSize());
        spinner.setBorder(grayBorder);

        return spinner;
    }

    public static JProgressBar createProgressBar() {
        // The range is 0 to 100, so values are percentages. The painted string shows them unless
        // setString overrides it.
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(400, 20));
        progressBar.setUI(new ProgressBarUI());

        return progressBar;
    }

    public static JProgressBar createBusyProgressBar(String placeholderText) {
        JProgressBar progressBar = createProgressBar();
        // Runs the indeterminate animation with the placeholder text in place of the percentage.
        progressBar.setIndeterminate(true);
        progressBar.setString(placeholderText);

        return progressBar;
    }

    /**
     * Pins all three sizes so layouts neither grow nor shrink the component.
     */
    public static void setFixedSize(Component component, Dimension size) {
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
    }

    public static JPanel wrapComponent(JComponent input) {
        return wrapComponentAligned(input, FlowLayout.LEFT);
    }

    public static JPanel wrapComponentAligned(JComponent input, int alignment) {
        JPanel panel = new JPanel(new FlowLayout(alignment, 0, 0));
        panel.setOpaque(false);
        panel.add(input);
        // The wrapper is pinned to the input's preferred size at this moment, so later changes to
        // the input do not resize it. Zero gaps let the input fill it exactly.
        setFixedSize(panel, input.getPreferredSize());

        return panel;
    }

    public static void setLabelText(JLabel component, String text) {
        setLabelTextTruncated(component, text, defaultMaxLength);
    }

    /**
     * Text longer than maxLength is cut to maxLength - 3 characters plus "...", so 50 gives 47 +
     * 3, and the full text becomes the tooltip. text must not be null.
     */
    public static void setLabelTextTruncated(JLabel component, String text, int maxLength) {
        if (text.length() > maxLength) {
            component.setText(text.substring(0, maxLength - 3) + "...");
            component.setToolTipText(text);
        } else {
            component.setText(text);
            component.setToolTipText(null);
        }
    }

    /**
     * Divides by 1024 at least once, so the result starts at KB: 500 gives "0.49 KB", 1536 gives
     * "1.50 KB" and 2097152 gives "2.00 MB". Division stops once the value is 1024 or less, or at
     * TB, so 1048576 gives "1024.00 KB". The decimal separator follows the default locale.
     */
    public static String formatSize(long v) {
        double d = v;
        int i = 0;
        do {
            d = d / 1024;
            i++;
        } while ((i < sizeUnits.length - 1) && (d > 1024));

        return String.format("%.2f %s", d, sizeUnits[i]);
    }

    /**
     * Wrap text to fit within a specified width.
     *
     * @param source The source text.
     * @param g      Graphics context
     * @param width  width in pixels to fit text within.
     * @return Returns source with newline characters inserted.
     */
    public static String wrapText(String source, Graphics g, int width) {
        // can be more because we're adding chars.
        StringBuilder builder = new StringBuilder(source.length() + 30);

        // begin marks the start of the current line. space is the last whitespace where a break
        // may go, and space <= begin means no break point yet. Widths come from the current font
        // of g.
        char[] str = source.toCharArray();
        int begin = 0;
        int space = 0;
        for (int index = 0; index < str.length; ++index) {
            // For the last character, a too-wide line with a break point is broken there first,
            // then the rest is appended.
            if (index == str.length - 1) {
                if (begin < space) {
                    if (g.getFontMetrics().charsWidth(str, begin, index - begin) >= width) {   // too long
                        builder.append(str, begin, space - begin).append('\n');
                        begin = space + 1;
                    }
                }

                builder.append(str, begin, index + 1 - begin);  // remainder
                begin = index + 1;

            } else if ((space <= begin) && (g.getFontMetrics().charsWidth(str, begin, index - begin) >= width)) {
                // do not have an acceptable whitespace so insert newline
                builder.append(str, begin, index - begin).append('\n');
                // The character at index becomes the first character of the next line.
                begin = index;
            } else if (Character.isWhitespace(str[index])) {
                if (str[index] == '\n') {  // newline is special case
                    builder.append(str, begin, index - begin).append('\n');
                    begin = index + 1;
                    space = begin;  // there's a newline at begin that doesn't need replacement
                } else if (g.getFontMetrics().charsWidth(str, begin, index - begin) < width) {
                    space = index;  // okay to put a newline here
                } else {
                    // The line is already too wide at this whitespace, so it breaks at the
                    // previous candidate, which the newline replaces.
                    builder.append(str, begin, space - begin).append('\n');
                    begin = space + 1;
                }
            }
        }

        return builder.toString();
    }
}
