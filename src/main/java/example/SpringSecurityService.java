package example;

import cz.drabevex.mvc.services.SecurityService;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

// the user name serves as both the unique id and the full name
public class SpringSecurityService implements SecurityService {

    public String authenticatedUserUniqueID() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    public String authenticatedUserFullName() {
        return authenticatedUserUniqueID();
    }
}
