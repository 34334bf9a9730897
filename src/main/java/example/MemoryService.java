/*
 * Implements the list and bean service contracts over a LinkedHashMap keyed by id. save assigns
 * ids and stores a clone, and get and both list methods return clones. list(example) filters with
 * the example, sorts by its order-by clause, then applies offset and limit. Methods that touch
 * rows are synchronized on the service, so one instance can serve concurrent sessions.
 */
package example;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.GenericExampleBean;
import cz.drabevex.mvc.services.CountAwareListService;
import cz.drabevex.mvc.services.SimpleListService;
import cz.drabevex.mvc.util.NumberUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

// In-memory store of one example bean type; hands out and keeps copies only.
public class MemoryService<B extends Bean> implements CountAwareListService<B, GenericExampleBean>, SimpleListService<B> {
    /**
     * The Czech collator sorts accented letters in Czech alphabet order rather than by code point.
     */
    private static final Collator COLLATOR = Collator.getInstance(new Locale("cs"));
    /**
     * Matches an underscore and the next word character, so snake_case columns can be turned back
     * into camelCase properties.
     */
    private static final Pattern SNAKE = Pattern.compile("_(\\w)");

    private final Supplier<B> factory;
    /**
     * Insertion order is kept, so unsorted lists come back in the order ids were first saved;
     * saving an existing id keeps its place.
     */
    private final Map<Integer, B> rows = new LinkedHashMap<>();
    /**
     * The highest id seen so far. New ids continue after it, even after that row is deleted.
     */
    private int lastId;

    public MemoryService(Supplier<B> factory, List<? extends B> rows) {
        this.factory = factory;
        // Saves every initial row, so rows without an id get numbered and lastId ends at the
        // largest id supplied.
        rows.forEach(this::save);
    }

    public B create() {
        return factory.get();
    }

    public synchronized B get(Integer id) {
        B bean = rows.get(id);
        // A missing id gives null. Otherwise the result is a clone, so callers can edit it without
        // changing the stored row until they save.
        return bean == null ? null : SerializationUtils.clone(bean);
    }

    public B copy(B bean) {
        B copy = SerializationUtils.clone(bean);
        // Clearing the id makes the next save treat the copy as a new row with a fresh id.
        copy.setId(null);
        return copy;
    }

    public synchronized void save(B bean) {
        // A null or zero id means a new row: with lastId 15 the bean gets 16, and the id is also
        // set on the caller's object.
        if (NumberUtils.isZero(bean.getId())) {
            bean.setId(++lastId);
        } else {
            // An explicit id moves lastId up to it, so saving id 40 and then a new row gives the
            // new row 41.
            lastId = Math.max(lastId, bean.getId());
        }
        // Stores a clone, so later changes to the caller's bean do not reach the store.
        rows.put(bean.getId(), SerializationUtils.clone(bean));
    }

    public synchronized void delete(B bean) {
        // Removing an unknown id does nothing, and a removed id is never handed out again.
        rows.remove(bean.getId());
    }

    public GenericExampleBean createExample() {
        return new GenericExampleBean();
    }

    public synchronized List<B> list(GenericExampleBean example) {
        // Sorting comes before offset and limit, so each page is a slice of the fully sorted
        // result. With no order clause the stable sort keeps insertion order.
        Stream<B> result = rows.values().stream().filter(example::matches).sorted(comparator(example.getOrderByClause()));
        // Offset 20 with limit 10 returns the 21st to 30th matching rows.
        if (example.getOffset() != null) {
            result = result.skip(example.getOffset());
        }
        if (example.getLimit() != null) {
            result = result.limit(example.getLimit());
        }
        // Collects into an ArrayList, so callers get a mutable list of clones.
        return result.map(SerializationUtils::clone).collect(Collectors.toCollection(ArrayList::new));
    }

    public synchronized int count(GenericExampleBean example) {
        // Uses the same filter as list but ignores offset and limit, giving the total needed for
        // paging.
        return (int) rows.values().stream().filter(example::matches).count();
    }

    public synchronized List<B> list() {
        return rows.values().stream().map(SerializationUtils::clone).collect(Collectors.toCollection(ArrayList::new));
    }

    // "last_name asc, first_name desc" -> by lastName, then firstName descending
    private Comparator<B> comparator(String orderByClause) {
        // Starting from a comparator that ties everything lets each column be chained with
        // thenComparing, in clause order.
        Comparator<B> result = (a, b) -> 0;
        if (StringUtils.isNotBlank(orderByClause)) {
            for (String column : orderByClause.split(",")) {
                String[] parts = column.trim().split("\\s+");
                // Only the column name is converted, so "last_name" becomes "lastName" for Binder,
                // and a name without underscores stays as it is.
                String property = SNAKE.matcher(parts[0]).replaceAll(m -> m.group(1).toUpperCase());
                Comparator<B> byProperty = (a, b) -> compare(Binder.get(a, property), Binder.get(b, property));
                // Any direction other than desc, or none at all, sorts ascending.
                result = result.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byProperty.reversed() : byProperty);
            }
        }
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Ascending order puts nulls after every value; reversing the column puts them first.
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        // Strings go through the collator. Other values must be Comparable with each other, or the
        // cast or compareTo throws.
        return a instanceof String ? COLLATOR.compare(a, b) : ((Comparable) a).compareTo(b);
    }
}
