/*
 * Stand-in for Prime MVC's MessageProvider (Prime MVC is not served by any registry here), written for this project from its
 * callers.
 */
package org.primeframework.mvc.message.l10n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads messages from the <code>messages</code> resource bundle and fills in their values.
 */
public class MessageProvider {
  public String getMessage(String code, Object... values) {
    return MessageFormat.format(ResourceBundle.getBundle("messages").getString(code), values);
  }
}
