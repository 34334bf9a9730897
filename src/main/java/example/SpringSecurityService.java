/*
 * Reports the logged-in user to the framework by reading Spring Security's context for the request
 * being served on the current thread.
 */
package example;

import cz.drabevex.mvc.services.SecurityService;

import org.springframework.security.core.context.SecurityContextHolder;

// the user name serves as both the unique id and the full name
public class SpringSecurityService implements SecurityService {

    public String authenticatedUserUniqueID() {
        return SecurityContextHolder.getContext().getAuthentication().getName();
    }

    public String authenticatedUserFullName() {
        return authenticatedUserUniqueID();
    }
}
