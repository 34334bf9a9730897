/*
 * Root service contract: producing a new bean instance.
 */
package cz.drabevex.mvc.services;

public interface BaseService<B> {
    B create();
}
