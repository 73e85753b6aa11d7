package COM.elrolix.web.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a request as a list of name and value pairs; a name given several values
 * gives one pair for each.
 */
public class RequestInfo
{
    public static class Pair
    {
        public final String key;
        public final String value;

        public Pair(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    private final List<Pair> params_ = new ArrayList<Pair>();

    /** Replaces the pairs with the request's parameters. */
    public void setParameters(HttpServletRequest request)
    {
        params_.clear();
        for (Object o : request.getParameterMap().entrySet())
        {
            final Map.Entry<?, ?> ent = (Map.Entry<?, ?>) o;
            for (String sValue : (String[]) ent.getValue())
                params_.add(new Pair((String) ent.getKey(), sValue));
        }
    }

    /** Removes every pair named sName. */
    public void removeParameters(String sName)
    {
        for (Iterator<Pair> it = params_.iterator(); it.hasNext(); )
            if (it.next().key.equals(sName)) it.remove();
    }

    public int getParamCount()
    {
        return params_.size();
    }

    public List<Pair> getParamList()
    {
        return params_;
    }
}
