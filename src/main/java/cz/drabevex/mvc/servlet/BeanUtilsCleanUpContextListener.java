/*
 * Servlet lifecycle hook that does nothing at startup and empties the reflection caches of
 * java.beans and commons-beanutils at shutdown.
 */
package cz.drabevex.mvc.servlet;

import java.beans.Introspector;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

// Clears the java.beans and commons-beanutils caches when the application stops, so they do not hold its classes.
public class BeanUtilsCleanUpContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        PropertyUtils.clearDescriptors();
        MethodUtils.clearCache();
        // deregister removes every registered converter, custom ones included, and restores only
        // the standard set.
        ConvertUtils.deregister();
        Introspector.flushCaches();
    }
}
