/*
 * Tightens DWR's default check on the remote methods of page contexts and leaves every other
 * remoted class to the default rules.
 */
package cz.drabevex.mvc.dwr;

import cz.drabevex.mvc.context.AbstractPageContext;

import java.lang.reflect.Method;

import org.directwebremoting.annotations.RemoteMethod;
import org.directwebremoting.impl.DefaultAccessControl;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * DWR's access control (config parameter org.directwebremoting.extend.AccessControl): of a remote context, a page
 * sees and calls only the methods marked @RemoteMethod (DWR checks execution through assertMethodDisplayable);
 * DWR's own remoted classes stay as they are.
 */
public class RemoteMethodAccessControl extends DefaultAccessControl {

    @Override
    public void assertMethodDisplayable(Class<?> type, Method method) throws SecurityException {
        // DWR's own checks run first, so a method they reject never reaches the annotation test.
        super.assertMethodDisplayable(type, method);
        // findAnnotation also searches overridden methods in superclasses and interfaces; an
        // unannotated public getter of a context subclass, for example, throws SecurityException.
        if (AbstractPageContext.class.isAssignableFrom(type) && AnnotationUtils.findAnnotation(method, RemoteMethod.class) == null) {
            throw new SecurityException("Method not marked @RemoteMethod: " + method.getName());
        }
    }
}
