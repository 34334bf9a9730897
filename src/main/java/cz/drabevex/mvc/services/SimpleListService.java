/*
 * Lists all beans of a type, without any filtering.
 */
package cz.drabevex.mvc.services;

import java.util.List;

public interface SimpleListService<B> {
    List<B> list();
}
