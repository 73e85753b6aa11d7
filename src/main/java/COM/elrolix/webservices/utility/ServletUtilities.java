/*
 * Splits a request's raw query string into a map of uppercased keys to their undecoded values.
 */
package COM.elrolix.webservices.utility;

import COM.elrolix.utility.IUtilityConstants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for servlets
 */
public class ServletUtilities implements IServletConstants, IUtilityConstants
  {

  public static Map<String, String> parseGetURL(HttpServletRequest req)
    {
    Map<String, String> params = new HashMap<String, String>();
    String query = req.getQueryString();
    if (query != null)
      {
      String[] queryPairs = query.split("&");
      int equalsIndex = 0;
      String key = "";
      String value = "";
      for (String aPair : queryPairs)
        {
        equalsIndex = aPair.indexOf('=');
        // Pairs with no '=' or a leading '=' are skipped, and values stay URL-encoded. For example
        // "a=1&A=2&=x" yields {A=2}, since the later pair overwrites the earlier one.
        if (equalsIndex > 0)
          {
          key = aPair.substring(0, equalsIndex).toUpperCase();
          value = aPair.substring(equalsIndex + 1);
          params.put(key, value);
          }
        }
      }
    return params;
    }

  }
