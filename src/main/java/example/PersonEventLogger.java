/*
 * Logs each property change the framework posts as an OnSetProperty event, writing one info line
 * per change, such as "person.lastName = x".
 */
package example;

import cz.drabevex.mvc.context.Component;
import cz.drabevex.mvc.context.events.OnSetProperty;
import cz.drabevex.mvc.spring.annotations.SpringBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.google.common.eventbus.Subscribe;

@SpringBean
public class PersonEventLogger implements Component {
    private static final Log log = LogFactory.getLog(PersonEventLogger.class);

    @Subscribe
    public void onSetProperty(OnSetProperty<?> event) {
        log.info(event.module + "." + event.property + " = " + event.value);
    }
}
