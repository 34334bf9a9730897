/*
 * Static helpers that tie page code to DWR and to the Spring request. They find the current
 * request, the localizer and the DWR context, and they send browser-side work to script sessions.
 * Work requested while a page renders without DWR is parked in the HTTP session under that page's
 * URI; the PendingTasks filter replays it on the page's first DWR call. withPage sends one task to
 * every live script session showing a given page.
 */
package cz.drabevex.mvc.dwr.util;

import cz.drabevex.mvc.messages.MessageLocalizer;
import cz.drabevex.mvc.messages.Messages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.AjaxFilter;
import org.directwebremoting.AjaxFilterChain;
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
    /**
     * The page URI is appended to this prefix, giving one task list per page under a key such as
     * the prefix plus "/ctx/person.form".
     */
    private static final String PENDING_TASKS_ATTRIBUTE = DwrUtil.class.getName() + ".pendingTasks:";

    private DwrUtil() {
    }

    public static boolean inDwrCall() {
        // DWR binds a WebContext to the thread only while it handles a call, so null means no DWR
        // call is running.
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
        // Kept as an attribute of this one request only; a later request starts without it.
        request.setAttribute(MESSAGES_ATTRIBUTE, messages);
    }

    // Bean "messages" of the web application context; null outside a request.
    public static MessageLocalizer getMessageLocalizer() {
        HttpServletRequest request = getRequest();
        // On a thread with no bound request the result is null instead of a failure.
        if (request == null) {
            return null;
        }
        // getRequiredWebApplicationContext throws IllegalStateException when no root application
        // context is registered, and getBean throws when no "messages" bean exists.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext())
                .getBean("messages", MessageLocalizer.class);
    }

    // Runs the task against the script session of the current DWR call. Outside one (a page opened by GET, which has no
    // script session yet) the task waits in the HTTP session for the first DWR call of that page (PendingTasks).
    public static void withCurrentSession(Runnable task) {
        WebContext webContext = WebContextFactory.get();
        if (webContext != null) {
            // Browser.withSession runs the task so that its script output goes to the calling
            // page's script session.
            Browser.withSession(webContext, webContext.getScriptSession().getId(), task);
        } else if (getRequest() != null) {
            // Keyed by the request URI, which leaves out the query string, so
            // "/ctx/person.form?personId=1" parks under "/ctx/person.form"; with no request at
            // all, the task is neither run nor kept.
            pendingTasks(getRequest().getSession(), getRequest().getRequestURI()).add(task);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Runnable> pendingTasks(HttpSession session, String page) {
        // The list is created and stored on first use, so later calls add to that same list.
        List<Runnable> tasks = (List<Runnable>) session.getAttribute(PENDING_TASKS_ATTRIBUTE + page);
        if (tasks == null) {
            tasks = new ArrayList<>();
            session.setAttribute(PENDING_TASKS_ATTRIBUTE + page, tasks);
        }
        return tasks;
    }

    // Global DWR filter: a call from a page first runs the tasks left for that page; their scripts go back with the reply.
    public static class PendingTasks implements AjaxFilter {
        @Override
        public Object doFilter(Object obj, Method method, Object[] params, AjaxFilterChain chain) throws Exception {
            WebContext webContext = WebContextFactory.get();
            // getSession(false) does not create a session; with no session there is nothing to
            // run.
            HttpSession session = webContext.getSession(false);
            // The tasks are found only when the current page equals the URI they were parked
            // under; otherwise they stay in the session.
            String key = PENDING_TASKS_ATTRIBUTE + webContext.getCurrentPage();
            @SuppressWarnings("unchecked")
            List<Runnable> tasks = session == null ? null : (List<Runnable>) session.getAttribute(key);
            if (tasks != null) {
                // Removed before running, so parked tasks run on this one call only and the next
                // call does not replay them.
                session.removeAttribute(key);
                // Inside a DWR call, withCurrentSession sends each task straight to the current
                // script session.
                tasks.forEach(DwrUtil::withCurrentSession);
            }
            // The parked tasks run before the remote method itself.
            return chain.doFilter(obj, method, params);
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
        // The builder lets each per-session context be bound to this thread in turn.
        WebContextFactory.WebContextBuilder builder = container.getBean(WebContextFactory.WebContextBuilder.class);
        for (ScriptSession session : webContext.getAllScriptSessions()) {
            if (session.isInvalidated() || !isOnPage(session.getPage(), page)) {
                continue;
            }
            // A new context for each session shares the current request and response, and is then
            // initialized with that session's page and script session.
            DefaultWebContext sessionContext = new DefaultWebContext(container, webContext.getHttpServletRequest(),
                    webContext.getHttpServletResponse(), webContext.getServletConfig(), webContext.getServletContext()) {
            };
            sessionContext.initialize(session.getPage(), (RealScriptSession) session);
            // Engaged so that, inside the task, WebContextFactory.get() returns this session's
            // context.
            builder.engageThread(sessionContext);
            try {
                Browser.withSession(sessionContext, session.getId(), task);
            } finally {
                // Unbound even when the task throws; the exception then ends the loop, and later
                // sessions are skipped.
                builder.disengageThread();
            }
        }
    }

    private static boolean isOnPage(String sessionPage, String page) {
        if (sessionPage == null) {
            return false;
        }
        // The query and fragment are cut first, so "/ctx/person.form#top" becomes
        // "/ctx/person.form".
        String path = StringUtils.substringBefore(StringUtils.substringBefore(sessionPage, "?"), "#");
        // A suffix match needs the slash, so "/ctx/myperson.form" does not match page
        // "person.form".
        return path.equalsIgnoreCase(page) || StringUtils.endsWithIgnoreCase(path, "/" + page);
    }
}
