package COM.elrolix.utility.ds;

import java.util.Iterator;

/**
 * Wraps an Iterator of S and yields each value formed into a T by {@link #form(Object)}, lazily.
 */
public abstract class FilteredCollection<S, T> implements Iterable<T>
{
    private final Iterator<? extends S> source_;

    public FilteredCollection(Iterator<? extends S> source)
    {
        source_ = source;
    }

    protected abstract T form(S s);

    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            public boolean hasNext() { return source_.hasNext(); }
            public T next() { return form(source_.next()); }
            public void remove() { source_.remove(); }
        };
    }
}
