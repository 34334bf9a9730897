package cz.drabevex.mvc.dwr.util;

import cz.drabevex.mvc.messages.MessageLocalizer;
import cz.drabevex.mvc.messages.Messages;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.Browser;
import org.directwebremoting.Container;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.extend.RealScriptSession;
import org.directwebremoting.impl.DefaultWebContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class DwrUtil {
    private static final String MESSAGES_ATTRIBUTE = Messages.class.getName();

    private DwrUtil() {
    }

    public static boolean inDwrCall() {
        return WebContextFactory.get() != null;
    }

    // The request of the DWR call, otherwise the request bound to the thread by Spring; null when none.
    public static HttpServletRequest getRequest() {
        WebContext webContext = WebContextFactory.get();
        if (webContext != null) {
            return webContext.getHttpServletRequest();
        }
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest() : null;
    }

    public static void setMessages(HttpServletRequest request, Messages messages) {
        if (request != null) {
            request.setAttribute(MESSAGES_ATTRIBUTE, messages);
        }
    }

    // Bean "messages" of the web application context; null outside a request.
    public static MessageLocalizer getMessageLocalizer() {
        HttpServletRequest request = getRequest();
        if (request == null) {
            return null;
        }
        return WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext())
                .getBean("messages", MessageLocalizer.class);
    }

    // Runs the task against the script session of the current DWR call; nothing happens outside a DWR call.
    public static void withCurrentSession(Runnable task) {
        WebContext webContext = WebContextFactory.get();
        if (webContext != null) {
            Browser.withSession(webContext, webContext.getScriptSession().getId(), task);
        }
    }

    /**
     * Runs the task once for each live script session whose page is the given page ("person.form" matches
     * "/ctx/person.form?personId=1", case-insensitively); during each run WebContextFactory.get() returns a
     * context whose script session is that session. Nothing happens outside a DWR call.
     */
    public static void withPage(String page, Runnable task) {
        WebContext webContext = WebContextFactory.get();
        if (webContext == null) {
            return;
        }
        Container container = webContext.getContainer();
        WebContextFactory.WebContextBuilder builder = container.getBean(WebContextFactory.WebContextBuilder.class);
        for (ScriptSession session : webContext.getAllScriptSessions()) {
            if (session.isInvalidated() || !isOnPage(session.getPage(), page)) {
                continue;
            }
            DefaultWebContext sessionContext = new DefaultWebContext(container, webContext.getHttpServletRequest(),
                    webContext.getHttpServletResponse(), webContext.getServletConfig(), webContext.getServletContext()) {
            };
            sessionContext.initialize(session.getPage(), (RealScriptSession) session);
            builder.engageThread(sessionContext);
            try {
                Browser.withSession(sessionContext, session.getId(), task);
            } finally {
                builder.disengageThread();
            }
        }
    }

    private static boolean isOnPage(String sessionPage, String page) {
        if (sessionPage == null) {
            return false;
        }
        String path = StringUtils.substringBefore(StringUtils.substringBefore(sessionPage, "?"), "#");
        return path.equalsIgnoreCase(page) || StringUtils.endsWithIgnoreCase(path, "/" + page);
    }
}
