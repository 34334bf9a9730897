/*
 * Turns a message's key and arguments into display text; when no localizer is given,
 * Messages.format uses the key instead.
 */
package cz.drabevex.mvc.messages;

public interface MessageLocalizer {
    String localize(Message message);
}
