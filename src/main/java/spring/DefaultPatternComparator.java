package spring;

import java.util.Comparator;

// Sorts the catch-all pattern after every other pattern.
class DefaultPatternComparator implements Comparator<String> {
    
    final Comparator<String> parent;
    
    static final String DEFAULT_PATH = "/**";
    
    DefaultPatternComparator(Comparator parentComparator) {
        this.parent = parentComparator;
    }
    
    @Override
    public int compare(String o1, String o2) {
        if (DEFAULT_PATH.equals(o1)) {
            return 1;
        }
        if (DEFAULT_PATH.equals(o2)) {
            return -1;
        }
        return parent.compare(o1, o2);
    }
}
