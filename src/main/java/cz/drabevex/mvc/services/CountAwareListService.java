/*
 * Example-based bean service that can also count the beans matching an example.
 */
package cz.drabevex.mvc.services;

import cz.drabevex.mvc.bean.core.ExampleBean;

public interface CountAwareListService<B, BE extends ExampleBean> extends BeanService<B, BE> {
    int count(BE example);
}
