/*
 * Starts the application. It loads a user log4j configuration when that file exists in the working
 * directory, routes standard output and error into logging, sets the Swing look and feel and the
 * AWT application class name, and logs memory figures. It then hands the arguments to an
 * InstanceManager. Each setup step catches its own failures, so only the instance handoff or an
 * unexpected error reaches the outer handler, which logs the error and returns.
 */
package com.ca;

import com.ca.client.cache2.InstanceManager;
import com.ca.client.update.sync.ErrorCodeException;

import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
  private static final String METAL_LAF = "MetalLookAndFeel";

  public static void main(String[] args) {

    // reconfigure logging from the user properties, if present
    File logProperties = new File("log.user.properties");
    if (logProperties.exists()) {
      System.setProperty("log4j.configuration", "log.user.properties");
      PropertyConfigurator.configure(logProperties.getAbsolutePath());
    }
    LoggingPrintStream.install();
    Logger logger = LoggerFactory.getLogger(Main.class.getName());

    try {
      logger.info("Application started with parameters " + Arrays.toString(args));

      // set look and feel
      try {
        String laf = UIManager.getSystemLookAndFeelClassName();
        // When the system look and feel is Metal, GTK is used instead; on a platform without GTK,
        // setLookAndFeel throws and the error is only logged.
        if (laf.contains(METAL_LAF)) {
          laf = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
        }
        UIManager.setLookAndFeel(laf);
      } catch (Exception e) {
        logger.error("Look and Feel configuration failed", e);
      }

      // set the awt application class name to the application title
      try {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // This reads a private field of the toolkit through reflection. The inner catch covers
        // failures of access and of the bundle lookup; the outer one covers a toolkit class that
        // has no such field.
        Field field = toolkit.getClass().getDeclaredField("awtAppClassName");
        try {
          field.setAccessible(true);
          // retrieve the application title
          ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");
          field.set(toolkit, messages.getString("APP_TITLE") + "\0");
        } catch (Exception e) {
          logger.warn("Can't update awtAppClassName, " + e.getMessage());
        }
      } catch (NoSuchFieldException | SecurityException e) {
        logger.warn("Can't update awtAppClassName, " + e.getMessage());
      }

      // print memory statistics
      logger.info("Free memory: " + Runtime.getRuntime().freeMemory() + " bytes");
      logger.info("Available memory: " + Runtime.getRuntime().totalMemory() + " bytes");
      logger.info("Maximum memory: " + Runtime.getRuntime().maxMemory() + " bytes");

      InstanceManager manager = new InstanceManager();
      try {

        // try to start the server and, if successful, forward the arguments
        manager.forwardArguments(args, manager.startServer());
      } catch (ErrorCodeException e) {
        // when other instance exists
        logger.info("Strating second instance", e);

        // forward to other instance
        manager.forwardArguments(args, e.getErrorCode());
      }
    } catch (Exception e) {
      logger.error("Starting application failed.", e);
    }
  }

}
