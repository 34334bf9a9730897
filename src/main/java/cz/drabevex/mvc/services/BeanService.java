/*
 * Editable service keyed by Integer that lists the beans matching an example bean it creates.
 */
package cz.drabevex.mvc.services;

import cz.drabevex.mvc.bean.core.ExampleBean;

import java.util.List;

public interface BeanService<B, BE extends ExampleBean> extends BaseEditService<B, Integer> {
    BE createExample();

    List<B> list(BE example);
}
