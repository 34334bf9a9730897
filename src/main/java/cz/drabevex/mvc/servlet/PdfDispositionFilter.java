/*
 * Marks PDF files under /doc/ as downloads by adding a "Content-Disposition: attachment" header,
 * then always passes the request on.
 */
package cz.drabevex.mvc.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfDispositionFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Non-HTTP requests skip the check and go straight down the chain.
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            filter((HttpServletRequest)request, (HttpServletResponse)response);
        }
        chain.doFilter(request, response);
    }

    private void filter(HttpServletRequest request, HttpServletResponse response) {
        String url = request.getPathInfo();
        // The "/doc/" prefix is matched case-sensitively but the ".pdf" suffix is not, so
        // "/doc/A.PDF" matches while "/DOC/a.pdf" does not. The header is set before the rest of
        // the chain writes the response.
        if (url.startsWith("/doc/") && url.toLowerCase().endsWith(".pdf")) {
            response.setHeader("Content-Disposition", "attachment");
        }
    }

    @Override
    public void destroy() {
    }
}
