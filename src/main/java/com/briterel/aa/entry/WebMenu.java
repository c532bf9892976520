package com.briterel.aa.entry;

import org.apache.cordova.CallbackContext;

/**
 * A button in the title bar of a web page. A page sets its buttons through a Cordova plugin:
 * text or image menus answer the page's callback with their action when tapped. The app's own
 * buttons (share, favourite) are LOCAL_RESOURCE menus: content is a drawable id, the action is
 * handled by WebActivity and there is no callback.
 */
public class WebMenu {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LOCAL_RESOURCE = 1000;

    public enum TYPE {
        TEXT, IMAGE, LOCAL_RESOURCE
    }

    private final int type;
    private final String content;
    private final String action;
    private final CallbackContext callback;

    public WebMenu(int type, String content, String action, CallbackContext callback) {
        this.type = type;
        this.content = content;
        this.action = action;
        this.callback = callback;
    }

    public TYPE getType() {
        if (type == TYPE_LOCAL_RESOURCE) {
            return TYPE.LOCAL_RESOURCE;
        }
        return type == TYPE_IMAGE ? TYPE.IMAGE : TYPE.TEXT;
    }

    /**
     * The text, the image URL or the drawable id (as text), by type.
     */
    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public CallbackContext getCallback() {
        return callback;
    }
}
