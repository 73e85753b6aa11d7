package COM.elrolix.utility.ds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An ArrayList that can be filled from an Iterator and joined into a string.
 */
public class ArrayListExt<T> extends ArrayList<T>
{
    private static final long serialVersionUID = 4262105377326145377L;

    public ArrayListExt(Iterator<? extends T> it)
    {
        while (it.hasNext()) add(it.next());
    }

    public ArrayListExt(Collection<? extends T> col)
    {
        super(col);
    }

    /** The string forms of the elements, separated by sSeparator. */
    public String join(String sSeparator)
    {
        final StringBuilder sb = new StringBuilder();
        for (int c = 0; c < size(); c++)
        {
            if (c > 0) sb.append(sSeparator);
            sb.append(get(c));
        }
        return sb.toString();
    }
}
