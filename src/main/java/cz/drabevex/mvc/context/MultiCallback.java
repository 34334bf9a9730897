/*
 * Combines several components into one callback and one validator, kept sorted by Spring's
 * OrderComparator. process runs each component that is a BeanCallback and reports true if any of
 * them did. validate gathers the Messages of each component that is a BeanValidatorCallback into
 * one result.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.messages.Messages;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.core.OrderComparator;

/**
 * 
 *         Prida dalsi callback (nebo validator) do kontextu
 */
class MultiCallback implements BeanCallback<SimpleBean>, BeanValidatorCallback<SimpleBean> {

	private Component[] callbacks;

	/**
	 * @param first
	 * @param second
	 */
	MultiCallback(Component first, Component second) {
		this.callbacks = new Component[]{first, second};
		// Lower order values come first, so they run first in both process and validate.
		OrderComparator.sort(this.callbacks);
	}


	@SuppressWarnings("unchecked")
	@Override
	public boolean process(BeanContextApi<SimpleBean> beanContext, SimpleBean bean, Messages messages) {
		boolean result = false;
		for (Component component: callbacks) {
			if (component instanceof BeanCallback) {
				BeanCallback<SimpleBean> cb = (BeanCallback<SimpleBean>)component;
				// The call comes before "|| result" so every callback still runs after one has
				// returned true.
				result = cb.process(beanContext, bean, messages) || result;
			}
		}
		return result;
	}

	/**
	 * @param callback
	 */
	public void addCallback(BeanCallback<SimpleBean> callback) {
		this.callbacks = ArrayUtils.add(this.callbacks, callback);
		// Re-sorted after each addition so the new callback takes its ordered place.
		OrderComparator.sort(this.callbacks);
	}


	@Override
	public Messages validate(BeanContextApi<SimpleBean> beanContext, SimpleBean bean) {
		Messages result = null;
		for (Component component: callbacks) {
			if (component instanceof BeanValidatorCallback) {
				Messages msgs = ((BeanValidatorCallback)component).validate(beanContext, bean);
				// The first validator's Messages object becomes the result and later messages are
				// added into it; with no validator component the result is null.
				if (result == null) {
					result = msgs;
				}
				else {
					result.add(msgs);
				}
			}
		}
		return result;
	}
}
