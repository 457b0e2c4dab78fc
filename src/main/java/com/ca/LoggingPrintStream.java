package com.ca;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Diverts sysout and syserr to a Logger.
 */
public class LoggingPrintStream extends PrintStream {

  /**
   * Per-thread flag that is set while a write is being logged. It stops output the logger itself
   * sends to this stream from being logged again.
   */
  private static final ThreadLocal inWrite = new ThreadLocal();
  private final Logger myLog;

  /**
   * Divert sysout and syserr to a logger
   */
  public static void install() {
    System.setOut(new LoggingPrintStream("sysout", System.out));
    System.setErr(new LoggingPrintStream("syserr", System.err));
  }

  public LoggingPrintStream(String name, PrintStream original) {
    super(original);
    myLog = LoggerFactory.getLogger(name);
  }

  /**
   * A nested call on the same thread writes nothing at all: it neither reaches the original stream
   * nor the log.
   */
  public void write(byte buf[], int off, int len) {
    boolean firstEntry = false;
    try {
      /* check to see this is the first entry into the write routine */
      if (inWrite.get() == null) {
        /* Call the system and allow it to process the data */
        super.write(buf, off, len);
        /* avoid re-entry problems */
        inWrite.set(Boolean.TRUE);
        // Only the outermost call clears the flag in the finally block.
        firstEntry = true;
        /* Create a String object from the buffer location specified */
        String s = new String(buf, off, len);
        // Trailing newlines are removed so println gives no blank log entries; a write of only
        // whitespace logs an empty message.
        s = trimTrailingWhitespace(s);
        myLog.info(s);
      }
    } finally {
      /* If entered first time, reset the lock value */
      if (firstEntry) {
        inWrite.set(null);
      }
    }
  }

  /**
   * For example, "abc \n" becomes "abc".
   */
  private static String trimTrailingWhitespace(String s) {
    int len = s.length();
    while (len > 0 && Character.isWhitespace(s.charAt(len - 1))) {
      len--;
    }
    return s.substring(0, len);
  }
}
