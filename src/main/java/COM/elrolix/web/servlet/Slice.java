package COM.elrolix.web.servlet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One page of a tier: the items from the requested start, at most the requested limit of them, and
 * the number of items in the whole tier.
 */
public class Slice<T> {
    public final List<T> items;
    public final int total;
    
    public Slice(Collection<? extends T> items, int total) {
        this.items = new ArrayList<T>(items);
        this.total = total;
    }
}
