/*
 * Service that also fetches a bean by primary key and copies a bean.
 */
package cz.drabevex.mvc.services;

public interface BaseBeanService<B, PK> extends BaseService<B> {
    B get(PK id);

    B copy(B bean);
}
