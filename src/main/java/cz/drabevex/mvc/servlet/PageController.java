/*
 * Spring MVC controller that maps a page URL to a page context bean by naming convention. It lets
 * that context set itself up for the request, then renders the matching HTML view.
 */
package cz.drabevex.mvc.servlet;

import cz.drabevex.mvc.context.AbstractPageContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.util.UrlPathHelper;

// Opens a page: /person.form -> session bean personBeanContext, /person.list -> personListContext; shows /person.form.html.
public class PageController implements Controller {
    private final UrlPathHelper urlPathHelper = new UrlPathHelper();

    @Autowired
    private ApplicationContext context;

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String page = urlPathHelper.getPathWithinApplication(request);
        // The text after the last slash, minus five suffix characters, becomes the bean name.
        // /admin/person.list gives start 7 and the prefix person, so the bean is
        // personListContext. Any path not ending in .form gets the ListContext suffix.
        String beanName = page.substring(page.lastIndexOf('/') + 1, page.length() - ".form".length()) + (page.endsWith(".form") ? "BeanContext" : "ListContext");
        // An unknown bean name answers 404; returning null tells Spring MVC the response is
        // already complete.
        if (!context.containsBean(beanName)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        // The context receives the request and the full page path before the view renders.
        context.getBean(beanName, AbstractPageContext.class).create(request, page);
        // not stored by the browser: a page opened again must set its context up again
        response.setHeader("Cache-Control", "no-store");
        return new ModelAndView(page + ".html");
    }
}
