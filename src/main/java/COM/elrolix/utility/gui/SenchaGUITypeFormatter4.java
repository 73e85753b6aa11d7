/*
 * Variant of the Sencha formatter that gives list-type widgets a flat "force"/"options"
 * description and choices a combo whose store data is the bare option array, and hands every other
 * type to the parent formatter. Each result is then tagged with its type under "_guitype".
 */
package COM.elrolix.utility.gui;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SenchaGUITypeFormatter4 extends SenchaGUITypeFormatter {
	
	@Override
	public JSONObject toNative(IGUIType guit, String sDefaultValue) throws GUILinesException {
		JSONObject obj = new JSONObject();
		
		try {
			applyCommonSenchaAttribs(obj, guit, sDefaultValue);
			
			IGUIType.TypeName type = guit.getType();
			switch(type) {
				case LOOKUP_LISTBOX:
				case LISTBOX:
				case STRING_OR_CHOICE: 
				{
					IListableGUIType lstguit = (IListableGUIType)guit;
					JSONArray arrOptions = compileComponentOptions(lstguit);
					
					// Listboxes store force as true and STRING_OR_CHOICE stores false; no other
					// type reaches this inner switch.
					boolean bForceSelection = false;
					switch (type) {
					case LOOKUP_LISTBOX:
					case LISTBOX:
						bForceSelection = true;
						break;
					case STRING_OR_CHOICE:
						bForceSelection = false;
						break;
					default:
						break;
					}
					
					JSON.objApply(obj,
							"force", bForceSelection,
							"options", arrOptions);
				}
				break;
					
				case CHOICE:
				case LOOKUP_CHOICE: 
				{
					IListableGUIType lstguit = (IListableGUIType)guit;
					JSONArray arrOptions = compileComponentOptions(lstguit);
					
					JSON.objApply(obj,
							"xtype", "combo",
							"valueField", "value",
							"displayField", "caption",
							"store",
							JSON.obj("fields", JSON.array("value","caption"),
								"idProperty", "value",
								"data",arrOptions)
							);
				}
				break;
				
				default:
					// The parent builds a fresh object with its own common attributes, so the one
					// filled above is dropped and replaced.
					obj = super.toNative(guit, sDefaultValue);
				break;
			}
			obj.put("_guitype", type);
			return obj;
		} catch (JSONException e) {
			Logger.getLogger(SenchaGUITypeFormatter4.class.getName()).throwing(this.getClass().getName(), "toNative", e);
			return null;
		}
	}
	
	/**
	 * Same option mapping as the parent's private helper: each option becomes a value/caption
	 * object holding its key and caption, in getOptions order.
	 */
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
}
