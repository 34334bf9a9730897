/*
 * Turns the filter's search text and ordering into conditions on an ExampleBean. fillExampleBean
 * copies the order clause and normalizes the bean. It then adds a condition for every search
 * property and every "|"-separated alternative of the search string. A property written as "a+b"
 * spans several columns, so the query is split at whitespace into each ordered way of spreading
 * its words over them. Every piece goes through formatQuery first.
 */
package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.dwr.MVCBeanConverter;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.directwebremoting.annotations.DataTransferObject;

@DataTransferObject(converter = MVCBeanConverter.class)
public class ExampleListFilter<BE extends ExampleBean> extends SimpleListFilter {
    private static final long serialVersionUID = 1L;

    /**
     * The order clause is copied only when it is non-blank, and normalize() runs before any search
     * condition is added. Searching needs a non-empty search string and at least one search
     * property, and a whitespace-only search string still counts as non-empty.
     */
    public void fillExampleBean(BE example) {
        if (StringUtils.isNotBlank(orderByClause)) {
            example.setOrderByClause(orderByClause);
        }
        example.normalize();
        if (StringUtils.isNotEmpty(searchString) && ArrayUtils.isNotEmpty(searchProperties)) {
            for (String property : searchProperties) {
                setSearchString(example, property.trim());
            }
        }
    }

    private void setSearchString(BE example, String property) {
        // "[|]" is a regex character class, so the pipe is literal: "x|y" adds one condition for
        // "x" and one for "y".
        for (String queryFragment : searchString.split("[|]")) {
            if (property.contains("+")) {
                String[] propertyFragments = property.split("[+]");
                // Example: property "first+last" with query "a b" yields the splits ["a%","b%"]
                // and ["a b%"], each passed together with both property names.
                for (String[] query : queryPermutations(queryFragment, " ", propertyFragments.length)) {
                    example.setSearchString(propertyFragments, query);
                }
            } else {
                example.setSearchString(property, formatQuery(queryFragment));
            }
        }
    }

    /**
     * Each pass of the loop widens the head by one word and splits the trimmed rest recursively
     * with length one less. A blank delimiter token is glued to the following word, so the head
     * always ends on a word. When the rest is blank a one-element array is added, so arrays can be
     * shorter than length.
     */
    private Collection<String[]> queryPermutations(String query, String delimiters, int length) {
        Collection<String[]> result = CollectionUtils.newList();
        if (length == 1) {
            result.add(new String[] { formatQuery(query) });
        } else {
            StringBuilder queryFragment = new StringBuilder(100);
            StringBuilder buf = new StringBuilder(100);
            StringTokenizer tok = new StringTokenizer(query, delimiters, true);
            while (tok.hasMoreElements()) {
                buf.setLength(0);
                String elt = (String)tok.nextElement();
                buf.append(elt);
                while (StringUtils.isBlank(elt) && tok.hasMoreElements()) {
                    elt = (String)tok.nextElement();
                    buf.append(elt);
                }
                queryFragment.append(buf);
                String queryTail = query.substring(queryFragment.length());
                if (StringUtils.isNotBlank(queryTail)) {
                    for (String[] tailPermutation : queryPermutations(queryTail.trim(), delimiters, length - 1)) {
                        result.add(ArrayUtils.add(tailPermutation, 0, formatQuery(queryFragment.toString())));
                    }
                } else {
                    result.add(new String[] { formatQuery(queryFragment.toString()) });
                }
            }
        }
        return result;
    }

    /**
     * Example: "ab*c" gives "ab%c%", "=ab" gives exactly "ab", and "ab" gives "ab%". The "*" test
     * comes first, so "=a*" becomes "=a%%".
     */
    private String formatQuery(String query) {
        String result;
        if (query.contains("*")) {
            result = query.replace('*', '%') + "%";
        } else if (query.startsWith("=")) {
            result = query.substring(1);
        } else {
            result = query + "%";
        }
        return result;
    }
}
