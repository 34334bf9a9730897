/*
 * Spring MVC controller that writes the configuration page HTML straight to the response as UTF-8
 * text.
 */
package cz.drabevex.mvc.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

// Handles /Config: the system configuration page.
public class ConfigController implements Controller {
    @Autowired
    private PropertiesConfigPage propertiesConfigPage;

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The content type is set before getWriter, so the writer encodes in UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(propertiesConfigPage.render());
        // Returning null tells Spring MVC that the response is already complete, so no view is
        // resolved.
        return null;
    }
}
