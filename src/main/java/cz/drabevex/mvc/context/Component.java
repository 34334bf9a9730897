package cz.drabevex.mvc.context;

/**
 * Marker of the parts a context collects (actions, callbacks, validators); sorted with OrderComparator.
 */
public interface Component
{
}
