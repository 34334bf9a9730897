/*
 * Class without members, holding no state or behavior of its own.
 */
package cz.drabevex.mvc.client;

public class DefaultModelVisitor {
}
