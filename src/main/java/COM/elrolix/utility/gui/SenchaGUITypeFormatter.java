package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Sencha component configurations as JSON, one object per published parameter.
 */
@Deprecated
public class SenchaGUITypeFormatter implements IGUITypeFormatter<JSONObject,JSONArray> {
	
	@Override
	public JSONArray toNative(IGUITypeFactory factory, IFMEPropertyAccessor acc, String sCategory, Map<String,String> hsDefaults) throws GUILinesException {
		/// Get all GUI definitions from the category
		IFMEProperty[] objs = (IFMEProperty[]) acc.getAllPropertyObjects(sCategory).toArray(new IFMEProperty[0]);
		JSONArray list = new JSONArray();
		
		/// Now sort the objects array, according to the "fme_global_id" attribute
		Arrays.sort(objs, XHTMLGUITypeFormatter.kGlobalIDOrder);
		
		for(IFMEProperty prop : objs) {
			String sName = prop.getName();
			/// the override defaults can't override all attributes, only associated values
			String sCurrVal = (hsDefaults!=null && hsDefaults.containsKey(sName)) ? hsDefaults.get(sName) : prop.getValue();
			EnumSet<GUITypesHelper.WidgetFlag> flags = GUITypesHelper.extractFlags(prop.getAttribute("gui_flags")) ;
			// Here the type, flags, config and labels come from separate gui_* attributes, not
			// from one parsed GUI line.
			IGUIType guit = factory.create(
					prop.getAttribute("gui_type"),
					sName,
					flags.contains(GUITypesHelper.WidgetFlag.OPTIONAL),
					prop.getAttribute("gui_config"),
					prop.getAttribute("gui_label"),
					prop.getAttribute("gui_hint"),
					prop.getAttribute("gui_parent"),
					prop.getAttribute("gui_units"),
					prop.getAttribute("gui_minvalue"));
			list.put(toNative(guit, sCurrVal));
		}
		return list;
	}

	@Override
	public JSONArray toNative(IGUITypeFactory factory, Collection<String> vGUILines, Map<String,String> hsDefaults) throws GUILinesException {
		JSONArray list = new JSONArray();
		for (String sGUILine : vGUILines) {
			IGUIType guit = factory.create(sGUILine);
			// Lines without a matching default get null, so their widgets carry no "value".
			list.put(toNative(guit, (hsDefaults!=null && hsDefaults.containsKey(guit.getName())) ? hsDefaults.get(guit.getName()) : null));
		}
		return list;
	}

	protected static class JSON {
		/**
		 * Inline shortcut for creating a new JSONObject, and applying
		 * an interleaved name-value pair list of initializers to it.
		 * 
		 * @param map Interleaved argument list of key/value pairs
		 * @return New JSONObject, containing the interleaved key/value pairs of the supplied objects
		 * @throws JSONException
		 */
		public static JSONObject obj(Object ... map) throws JSONException {
			return applyMap(new JSONObject(), map);
		}
		
		/**
		 * Inline shortcut for applying an interleaved name-value pair list of
		 * initializers to a JSONObject. See {@link #obj(Object...) obj} for details.
		 * @param obj What {@link JSONObject} will be modified, with the additional supplied <code>map</code> keys
		 * @param map Interleaved argument list of key/value pairs
		 * @return <em>Same JSONObject</em> modified, incorporating the interleaved key/value pairs of the supplied objects
		 * @throws JSONException
		 */
		public static JSONObject objApply(JSONObject obj, Object ... map) throws JSONException {
			return applyMap(obj, map);
		}
		
		public static JSONArray array(Object ... list) throws JSONException {
			return applyList(new JSONArray(), list);
		}
		
		public static JSONArray push(JSONArray arr, Object ... list) throws JSONException {
			return applyList(arr, list);
		}

		/**
		 * Appends after the current end. An array of 2 elements pushed with 3 items gets them at
		 * indices 2, 3 and 4.
		 */
		private static JSONArray applyList(JSONArray arr, Object[] list) throws JSONException {
			int n = arr.length();
			for(int c=n; c < n+list.length; ++c) arr.put(c, list[c-n]);
			return arr;
		}
		
		private static JSONObject applyMap(JSONObject obj, Object[] map) throws JSONException {
			// Arguments must alternate key and value. Keys are stringified, and a repeated key
			// overwrites the earlier one. For example, obj("a",1,"b",2) gives {"a":1,"b":2}.
			if (map.length%2 != 0) {
				throw new IllegalArgumentException("Expected balanced argument list of key/value pairs");
			}
			for (int c=0; c < map.length; c+=2) {
				obj.put(map[c+0].toString(), map[c+1]);
			}
			return obj;
		}
	};
	
	@Override
	public JSONObject toNative(IGUIType guit, String sDefaultValue) throws GUILinesException {
		JSONObject obj = new JSONObject();
		
		try {
			// Common attributes go in first. Types with no case below get only these, with no
			// xtype.
			applyCommonSenchaAttribs(obj, guit, sDefaultValue);
			
			switch(guit.getType()) {
				case INTEGER:
				case FLOAT:
					obj.put("xtype", "numberfield");
					break;
				case PASSWORD:
					obj.put("xtype", "textfield");
					obj.put("inputType","password");
					break;
				case TEXT:
					obj.put("xtype", "textfield");
					break;
				case TEXT_EDIT:
					obj.put("xtype", "textarea");
					break;
				// POLL_INTERVAL gets units and minValue but no xtype.
				case POLL_INTERVAL:
					obj.put("units", guit.getUnits());
					obj.put("minValue", guit.getMinValue());
				break;
					
				case LISTBOX:
				case LOOKUP_LISTBOX: 
				{
					// For listable types the factory must return an IListableGUIType, or this cast
					// throws ClassCastException.
					IListableGUIType lstguit = (IListableGUIType)guit;
					JSONArray arrOptions = compileComponentOptions(lstguit);
					
					// Options are embedded as inline store data under root "options". The "total"
					// field equals the number of options.
					JSON.objApply(obj,
							"xtype", "pickerfield",
							"store",
							JSON.obj("fields", JSON.array("value","caption"),
								"root", "options",
								"idProperty", "value",
								"data",JSON.obj(
										"total", arrOptions.length(),
										"success", true,
										"options", arrOptions))
							);
				}
				break;
					
				case CHOICE:
				case LOOKUP_CHOICE: 
				{
					IListableGUIType lstguit = (IListableGUIType)guit;
					JSONArray arrOptions = compileComponentOptions(lstguit);
					
					// Local mode with forceSelection limits the entry to the listed options.
					JSON.objApply(obj,
							"xtype", "combo",
							"mode", "local",
							"typeAhead", true,
							"forceSelection", true,
							"triggerAction", "all",
							"hideOnSelect",false,
							"valueField", "value",
							"displayField", "caption",
							"store",
							JSON.obj("fields", JSON.array("value","caption"),
								"root", "options",
								"idProperty", "value",
								"data",JSON.obj(
										"total", arrOptions.length(),
										"success", true,
										"options", arrOptions))
							);
				}
				break;
				
				default: break;
			}
			return obj;
		} catch (JSONException e) {
			Logger.getLogger(SenchaGUITypeFormatter.class.getName()).throwing(this.getClass().getName(), "toNative", e);
			return null;
		}
	}
	
	private JSONArray compileComponentOptions(IListableGUIType lstguit)
			throws JSONException {
		JSONArray arrOptions = new JSONArray();
		
		for (IListableOption opt : lstguit.getOptions()) {
			JSON.push(arrOptions, JSON.obj(
				"value", opt.getKey(),
				"caption", opt.getCaption()
			));
		}
		return arrOptions;
	}

	/**
	 * Applies the Common Properties of a Sencha component definition:
	 * <ul><li><code>fieldLabel</code>: component label/caption, from {@link IGUIType#getCaption()}</li>
	 * <li><code>tooltip</code>: tooltip for the component, from {@link IGUIType#getHint()}</li>
	 * <li><code>parent</code>: from {@link IGUIType#getParent()}</li>
	 * <li><code>name</code>: from {@link IGUIType#getName()}</li>
	 * <li><code>value</code>: Default value for the component, if the value is non-null</li>
	 * <li><code>allowBlank</code>: whether the user may leave the field empty, from {@link IGUIType#isOptional()}</li></ul>
	 * @param obj Initialized component, ready to append Common Properties
	 * @param guit Source of the information, as generated by {@link IGUITypeFactory}
	 * @param sDefaultValue Optional override of the value, when non-null
	 * @throws JSONException
	 */
	protected void applyCommonSenchaAttribs(JSONObject obj, IGUIType guit, String sDefaultValue) throws JSONException {
		obj.put("fieldLabel", guit.getCaption());
		obj.put("tooltip", guit.getHint());
		obj.put("parent", guit.getParent());
		obj.put("name", guit.getName());
		if (sDefaultValue != null)
			obj.put("value", sDefaultValue);
		obj.put("allowBlank", guit.isOptional());
	}
}
