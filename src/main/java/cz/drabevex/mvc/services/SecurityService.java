/*
 * Reports the unique ID and full name of the authenticated user.
 */
package cz.drabevex.mvc.services;

public interface SecurityService {
    String authenticatedUserUniqueID();

    String authenticatedUserFullName();
}
