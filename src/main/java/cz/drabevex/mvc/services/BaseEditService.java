/*
 * Adds saving and deleting beans to lookup by primary key.
 */
package cz.drabevex.mvc.services;

public interface BaseEditService<B, PK> extends BaseBeanService<B, PK> {
    void save(B bean);

    void delete(B bean);
}
