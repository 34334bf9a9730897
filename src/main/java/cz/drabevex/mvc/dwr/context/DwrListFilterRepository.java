/*
 * A static-only helper that keeps one list filter repository per HTTP session, created on first
 * use and reused after that.
 */
package cz.drabevex.mvc.dwr.context;

import cz.drabevex.mvc.context.LocalListFilterRepository;
import cz.drabevex.mvc.filters.core.ListFilterRepository;

import javax.servlet.http.HttpSession;

import org.springframework.web.util.WebUtils;

// The list filter repository of an HTTP session: one LocalListFilterRepository kept in a session attribute.
public final class DwrListFilterRepository {
    private static final String SESSION_ATTRIBUTE = DwrListFilterRepository.class.getName();

    private DwrListFilterRepository() {
    }

    public static ListFilterRepository getInstance(HttpSession session) {
        // The session mutex (the session itself, unless a mutex attribute is set) makes the check
        // and the store one step, so two parallel requests store only one repository.
        synchronized (WebUtils.getSessionMutex(session)) {
            ListFilterRepository repository = (ListFilterRepository) session.getAttribute(SESSION_ATTRIBUTE);
            if (repository == null) {
                repository = LocalListFilterRepository.getInstance();
                session.setAttribute(SESSION_ATTRIBUTE, repository);
            }
            return repository;
        }
    }
}
