package com.briterel.cordova;

import com.briterel.aa.entry.WebMenu;
import com.briterel.aa.ui.activities.WebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a page in WebActivity set its title-bar buttons ("WebMenu" in config.xml):
 * <ul>
 * <li>setMenus([{type: 0 text | 1 image, content, action}, ...]): the buttons; a tap answers the
 * callback with the button's action (the callback is kept for later taps);</li>
 * <li>setCollectState(productCode, collectFlag "1"|"0", starFlag "1"|"0"): shows the app's
 * favourite star for the product (starFlag "1"), filled when collected, or removes it.</li>
 * </ul>
 */
public class WebMenuPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!(cordova.getActivity() instanceof WebActivity)) {
            callbackContext.error("no title bar");
            return true;
        }
        WebActivity activity = (WebActivity) cordova.getActivity();
        if ("setMenus".equals(action)) {
            JSONArray items = args.optJSONArray(0);
            int count = items == null ? 0 : items.length();
            WebMenu[] menus = new WebMenu[count];
            for (int i = 0; i < count; i++) {
                JSONObject item = items.getJSONObject(i);
                menus[i] = new WebMenu(item.optInt("type", WebMenu.TYPE_TEXT), item.optString("content"),
                        item.optString("action"), callbackContext);
            }
            activity.addMenus(menus);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }
        if ("setCollectState".equals(action)) {
            activity.updateCollectState(args.getString(0), args.optString(1, "0"), args.optString(2, "1"));
            callbackContext.success();
            return true;
        }
        return false;
    }
}
