/*
 * One-method mapping from A to B, which CollectionUtils.newList applies to a list element by
 * element.
 */
package cz.drabevex.mvc.util.collections;

public interface ListTransformer<A, B> {
    B apply(A a);
}
