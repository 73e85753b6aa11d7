/*
 * Renders an HTML input form for an FME Server service's user property schema inside a JSP page.
 * The container sets the service and workspace attributes, and both must be set before doTag runs.
 * doTag then passes the schema names from the service's properties to the formatter, along with
 * default values built in generateDefaults. A value in the current request wins over a stored
 * workspace property. The prefix set on the formatter both names the rendered inputs and is used
 * to read them back from the request.
 */
package COM.elrolix.webservices.utility.tags;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.gui.GUILinesException;
import COM.elrolix.utility.gui.GUITypesHelper;
import COM.elrolix.utility.gui.HTMLGUITypeFormatter;
import COM.elrolix.utility.gui.IGUITypeFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class ServiceGUITag extends SimpleTagSupport implements
        DynamicAttributes
{
    private final IGUITypeFactory factory = GUITypesHelper
            .createDefaultFactory();

    private final HTMLGUITypeFormatter formatter = new HTMLGUITypeFormatter();

    private IFMEService service;
    private IFMEWorkspace workspace;

    /**
     * @return the name used to find the upload properties for this FME Server
     *         service
     */
    private String getWorkspaceCategoryName()
    {
        // For a service named "Download" this gives "Download_FMEUSERPROPDATA", the workspace
        // category holding saved values.
        return service.getName() + '_' + "FMEUSERPROPDATA";
    }

    /**
     * Iterates over the upload schema properties and checks the webservice and
     * workspace property bags for values to put in the form.
     * 
     * Properties from the request are used before the other sources.
     * 
     * @return a map containing the default values to give in the HTML
     */
    private Map<String, String> generateDefaults(IFMEPropertyAccessor base,
            IFMEPropertyAccessor acc, ServletRequest request)
    {
        Map<String, String> map = new HashMap<String, String>();
        String sWorkspaceCategory = getWorkspaceCategoryName();
        Set<String> accNames = new HashSet<String>(acc
                .getAllPropertyNames(sWorkspaceCategory));

        // This is the same prefix the formatter puts on input names, so a resubmitted form's
        // values are found under prefix+name; a null prefix counts as none.
        String sPrefix = formatter.getNamePrefix();
        if (sPrefix == null)
            sPrefix = "";

        for (String name : base
                .getAllPropertyNames("FMEUSERPROPSCHEMA"))
        {
            String sReqProp = request.getParameter(sPrefix + name);

            // A request parameter is used even when it is an empty string; only an absent one
            // falls back to the workspace value, and a name found in neither source gets no map
            // entry.
            if (sReqProp != null)
                map.put(name, sReqProp);
            else if (accNames.contains(name))
                map.put(name, acc.getProperty(sWorkspaceCategory, name));
        }

        return map;
    }

    @Override
    public void doTag() throws JspException, IOException
    {
        try
        {
            String text = formatter.toNative(factory, service
                    .getPropertyAccessor(), "FMEUSERPROPSCHEMA",
                    generateDefaults(service.getPropertyAccessor(), workspace
                            .getPropertyAccessor(),
                            ((PageContext) getJspContext()).getRequest()));

            // The formatted HTML is written straight into the page's output stream where the tag
            // appears.
            getJspContext().getOut().append(text);
        }
        catch (GUILinesException e)
        {
            throw new JspException(e);
        }
        catch (ClassCastException e)
        {
            // The cast to PageContext fails when the tag runs outside a JSP page, so the
            // ClassCastException is reported as a JspException.
            throw new JspException("This tag only works within a JSP page "
                    + "context", e);
        }
    }

    public void setService(IFMEService service)
    {
        this.service = service;
    }

    public void setWorkspace(IFMEWorkspace workspace)
    {
        this.workspace = workspace;
    }

    public void setPrefix(String prefix)
    {
        formatter.setNamePrefix(prefix);
    }

    public void setRequiredClass(String sCssClass)
    {
        formatter.setRequiredClass(sCssClass);
    }

    public void setDynamicAttribute(String ns, String name, Object value)
            throws JspException
    {
        if (value == null)
            value = "";

        // Only "input-width" is accepted, matched case-insensitively, and its value's text is
        // parsed as an int, so "40" sets a width of 40.
        if (name.equalsIgnoreCase("input-width"))
            formatter.setInputWidth(Integer.parseInt(value.toString()));
        else
            throw new JspException("Unknown attribute '" + name + "'");
    }
}
