package com.ca.client.cache;

import java.awt.Font;

/**
 * Defines the image paths and the default font used by the user interface.
 *
 */
public interface UiConstants {

  /**
   * <code>IMAGE_PATH</code> is the directory that holds all the images.
   * The location of an image is assembled from this path and the image name.
   */
  static final String IMAGE_PATH = "/ui/images/";

  /**
   * <code>ICON_IMAGE</code> defined for the application icon
   */
  static final String ICON_IMAGE = IMAGE_PATH + "icon.png";

  /**
   * <code>SETTINGS_ICON</code> defined for Settings Icon
   */
  static final String SETTINGS_ICON = IMAGE_PATH + "settings.png";

  /**
   * <code>SETTINGS_PRESSED_ICON</code> defined for Settings Icon pressed
   */
  static final String SETTINGS_PRESSED_ICON = IMAGE_PATH + "settings_pressed.png";

  /**
   * <code>SETTINGS_SELECTED_ICON</code> defined for Settings Icon selection
   */
  static final String SETTINGS_SELECTED_ICON = IMAGE_PATH + "settings_selected.png";

  /**
   * <code>SEARCH_ICON</code> defined for Search Icon
   */
  static final String SEARCH_ICON = IMAGE_PATH + "search.png";

  /**
   * <code>CLEAR_ICON</code> defined for Clear Icon
   */
  static final String CLEAR_ICON = IMAGE_PATH + "clear.png";

  /**
   * <code>CLEAR_PRESSED_ICON</code> defined for Clear Icon pressed
   */
  static final String CLEAR_PRESSED_ICON = IMAGE_PATH + "clear_pressed.png";

  /**
   * <code>CLEAR_SELECTED_ICON</code> defined for Clear Icon selection
   */
  static final String CLEAR_SELECTED_ICON = IMAGE_PATH + "clear_selected.png";

  /**
   * <code>LOAD_ICON</code> defined for Load Icon
   */
  static final String LOAD_ICON = IMAGE_PATH + "load_small.gif";

  /**
   * Without modifiers this and INFO_SMALL_ICON are still public static final, like every interface
   * field.
   */
  String INFO_ICON = IMAGE_PATH + "info.png";

  String INFO_SMALL_ICON = IMAGE_PATH + "info-small.png";
  
  /**
   * <code>ABOUT_ICON</code> defined for About Icon
   */
  static final String ABOUT_ICON = IMAGE_PATH + "about_normal.png";

  /**
   * <code>ABOUT_HOVER_ICON</code> defined for About Icon hover
   */
  static final String ABOUT_HOVER_ICON = IMAGE_PATH + "about_hover.png";

  /**
   * <code>ABOUT_SELECTED_ICON</code> defined for About Icon selection
   */
  static final String ABOUT_SELECTED_ICON = IMAGE_PATH + "about_selected.png";

  /**
   * <code>CHECK_ICON</code> defined for Check Icon
   */
  static final String CHECK_ICON = IMAGE_PATH + "check.png";

  /**
   * <code>CROSS_ICON</code> defined for Cross Icon
   */
  static final String CROSS_ICON = IMAGE_PATH + "cross.png";
  
  /**
   * <code>LOGO_ICON</code> defined for the logo icon
   */
  static final String LOGO_ICON = IMAGE_PATH + "ca_logo.png";

  /**
   * If this font is not installed, AWT falls back to its default logical font instead of failing.
   */
  static final String FONT_NAME = "Arial";

  /**
   * Created once, when the interface is initialised, and shared by every user of the constant.
   */
  static final Font DEFAULT_FONT = new java.awt.Font(FONT_NAME, Font.BOLD, 13);

}
