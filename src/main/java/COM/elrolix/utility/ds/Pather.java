package COM.elrolix.utility.ds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable path of tokens, such as "/a/b/c". Empty tokens are dropped, so "a//b/" and "/a/b"
 * are the same path; a null or empty string gives the empty path.
 */
public final class Pather
{
    private final List<String> tokens_;

    /** The number of tokens in this path. */
    public final int count;

    private Pather(List<String> tokens)
    {
        tokens_ = Collections.unmodifiableList(tokens);
        count = tokens.size();
    }

    public static Pather of(String sPath)
    {
        final List<String> tokens = new ArrayList<String>();
        if (sPath != null)
        {
            for (String sToken : sPath.split("[/\\\\]"))
                if (sToken.length() > 0) tokens.add(sToken);
        }
        return new Pather(tokens);
    }

    public static Pather of(File f)
    {
        return of(f.getPath());
    }

    /** The last token, or null for the empty path. */
    public String leaf()
    {
        return count == 0 ? null : tokens_.get(count - 1);
    }

    /** This path less its leaf, or null at the root. */
    public Pather parent()
    {
        return count == 0 ? null : until(-1);
    }

    /** The first n tokens; a negative n counts from the end, so until(-1) drops the leaf. */
    public Pather until(int n)
    {
        return new Pather(new ArrayList<String>(tokens_.subList(0, index(n))));
    }

    /** The tokens from index n on; a negative n counts from the end. */
    public Pather from(int n)
    {
        return new Pather(new ArrayList<String>(tokens_.subList(index(n), count)));
    }

    /** The token index n stands for, counted from the end when negative, kept within the path. */
    private int index(int n)
    {
        return n < 0 ? Math.max(0, count + n) : Math.min(n, count);
    }

    public Pather plus(Pather other)
    {
        final List<String> tokens = new ArrayList<String>(tokens_);
        tokens.addAll(other.tokens_);
        return new Pather(tokens);
    }

    public Pather plus(String sPath)
    {
        return plus(of(sPath));
    }

    /** The tokens of this path, in order. */
    public List<String> tokens()
    {
        return tokens_;
    }

    /** The path relative to nothing, as "a/b". */
    public String toRelativeString()
    {
        return String.join("/", tokens_);
    }

    /** The path as "/a/b"; the empty path gives "/". */
    @Override
    public String toString()
    {
        return "/" + toRelativeString();
    }

    /** A path equals another path, or a string, holding the same tokens. */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof String) return tokens_.equals(of((String) o).tokens_);
        return o instanceof Pather && tokens_.equals(((Pather) o).tokens_);
    }

    @Override
    public int hashCode()
    {
        return tokens_.hashCode();
    }
}
