/*
 * Keeps one PersonFilter per HTTP session for the filter form, so each user edits their own
 * filter.
 */
package example;

import cz.drabevex.mvc.context.FilterBeanContext;
import cz.drabevex.mvc.spring.annotations.SpringBean;

import org.springframework.context.annotation.Scope;

@SpringBean
@Scope("session")
public class PersonFilterBeanContext extends FilterBeanContext<PersonFilter> {
}
