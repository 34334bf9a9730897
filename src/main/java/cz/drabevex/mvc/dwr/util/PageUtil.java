/*
 * Pushes messages that are already formatted to the browser of the current script session. The
 * list is wrapped as one argument, so the client function receives a single array.
 */
package cz.drabevex.mvc.dwr.util;

import cz.drabevex.mvc.messages.Message;

import java.util.List;

public final class PageUtil {
    private PageUtil() {
    }

    // Shows the formatted messages in the current script session through the client function mvc.showMessages.
    public static void showMessages(List<Message> messages) {
        DwrUtil.withCurrentSession(new MVCPageUtil.AddCallTask("mvc.showMessages", new Object[] { messages }));
    }
}
