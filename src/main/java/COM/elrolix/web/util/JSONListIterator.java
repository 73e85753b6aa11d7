package COM.elrolix.web.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;

/**
 * Iterates the values of a JSONArray. Any other value is yielded once, as XML turned into JSON
 * gives a single child without an array around it.
 */
public class JSONListIterator implements Iterator<Object>
{
    private final Object value_;
    private int index_ = 0;

    public JSONListIterator(Object value)
    {
        value_ = value;
    }

    public boolean hasNext()
    {
        return index_ < (value_ instanceof JSONArray ? ((JSONArray) value_).length() : 1);
    }

    public Object next()
    {
        if (!hasNext()) throw new NoSuchElementException();
        final Object o = value_ instanceof JSONArray ? ((JSONArray) value_).get(index_) : value_;
        index_++;
        return o;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
