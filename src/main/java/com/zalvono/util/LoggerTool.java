/*
 * Builds a three-line banner of 105 dashes around a message and logs it at info level through the
 * given SLF4J logger.
 */
package com.zalvono.util;

import org.slf4j.Logger;

public class LoggerTool {

  // Logs the message centered inside a banner of dashes
  public static void logPrettyInfoMessage(Logger logger, String message) {
    String header = new String(new char[105]).replace('\0', '-');
    int width = message.length() + 2;
    // With an 11-character message, width is 13 and offset is 46. Past 103 characters, the offset
    // is 0 and the right dash run is empty.
    int offset = Math.max(0, (header.length() - width) / 2);
    logger.info("\n" +
        "\n" + header + "\n"
        + header.substring(0, offset) + " " + message + " "
        + header.substring(Math.min(offset + width, header.length())) + "\n" + header + "\n");
  }

}
