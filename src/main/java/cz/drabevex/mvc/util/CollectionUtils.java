/*
 * Static factories and null-tolerant emptiness checks for lists and maps, so callers get fresh
 * mutable collections without spelling out their types.
 */
package cz.drabevex.mvc.util;

import cz.drabevex.mvc.util.collections.ListTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionUtils {

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    @SafeVarargs
    public static <T> List<T> newList(T first, T... rest) {
        // A capacity of rest.length + 1 holds first plus every vararg, so the list never grows
        // during the two adds. newList(x) gives a one-element list.
        List<T> list = new ArrayList<T>(rest.length + 1);
        list.add(first);
        list.addAll(Arrays.asList(rest));
        return list;
    }

    /**
     * Applies the transformer to each item in order and collects the results into a new list of
     * the same size.
     */
    public static <A, B> List<B> newList(List<? extends A> list, ListTransformer<A, B> transformer) {
        List<B> result = new ArrayList<B>(list.size());
        for (A item : list) {
            result.add(transformer.apply(item));
        }
        return result;
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    /** Alternating keys and values. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> newMap(Object... keyValues) {
        // LinkedHashMap keeps pairs in argument order. A repeated key keeps its first position but
        // takes the last value.
        Map<K, V> map = new LinkedHashMap<K, V>();
        // The test i + 1 < length stops before an unpaired last argument, so newMap("a", 1, "b")
        // gives just {a=1}. The casts are unchecked, so a wrong type shows up only where the value
        // is read.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K)keyValues[i], (V)keyValues[i + 1]);
        }
        return map;
    }

    public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
        return new ConcurrentHashMap<K, V>();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    private CollectionUtils() {
    }
}
