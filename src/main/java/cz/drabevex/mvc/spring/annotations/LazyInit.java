/*
 * Three-way lazy setting for SpringBean, in which only FALSE yields eager creation.
 */
package cz.drabevex.mvc.spring.annotations;

// DEFAULT is lazy: the bean is built on first use.
public enum LazyInit {
    TRUE, FALSE, DEFAULT
}
