/*
 * Resolves the locale of each request with the injected LocaleResolver and exposes it through
 * LocaleContextHolder for the rest of the filter chain.
 */
package cz.drabevex.mvc.servlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.LocaleResolver;

public class LocaleFilter extends OncePerRequestFilter {
    @Autowired
    private LocaleResolver localeResolver;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        Locale locale = localeResolver.resolveLocale(request);
        // true makes the locale inheritable by child threads. The finally block clears it so that
        // a pooled thread does not carry it into its next request.
        LocaleContextHolder.setLocale(locale, true);
        try {
            chain.doFilter(request, response);
        } finally {
            LocaleContextHolder.resetLocaleContext();
        }
    }
}
