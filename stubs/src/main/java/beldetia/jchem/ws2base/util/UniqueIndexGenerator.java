/* Stand-in for the host platform's UniqueIndexGenerator: hands out indexes that are never repeated. */
package beldetia.jchem.ws2base.util;

import com.google.common.collect.Sets;

import java.util.Set;

public class UniqueIndexGenerator {

    private final Set<Integer> used = Sets.newHashSet();
    private int next;

    public UniqueIndexGenerator(int first) {
        this.next = first;
    }

    /**
     * The candidate when given and still free, otherwise the lowest free index from the counter.
     */
    public synchronized int getNewIndex(Integer candidate) {
        int index;
        if (candidate != null && !used.contains(candidate)) {
            index = candidate;
        } else {
            while (used.contains(next)) {
                next++;
            }
            index = next;
        }
        used.add(index);
        return index;
    }
}
