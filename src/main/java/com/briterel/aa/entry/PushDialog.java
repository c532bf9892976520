/*
 * Holds the fields of a push message to be shown as a dialog, and converts it to and from JSON and
 * to and from a Parcel. toPushDialog parses through JsonUtils and returns null on failure. toJson
 * builds an org.json object with the six fields. The parcel write and CREATOR read use the same
 * order.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PushDialog implements Parcelable {
    public String messageId;
    public String appId;
    public String title;
    public String content;
    public String traceInfo;
    /**
     * Starts at -1 when the object is built with new, as in CREATOR.
     */
    public long delayed = -1;

    /**
     * Any exception thrown while parsing is swallowed and turned into null, so callers must check
     * for null.
     */
    public static PushDialog toPushDialog(String json) {
        try {
            return JsonUtils.getInstance().fromJson(json, PushDialog.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * org.json drops a key whose value is null, so unset string fields are left out of the output.
     * delayed is always present because it is a long. A JSONException stops the remaining puts,
     * and the fields added so far are still serialized.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("messageId", messageId);
            json.put("appId", appId);
            json.put("title", title);
            json.put("content", content);
            json.put("traceInfo", traceInfo);
            json.put("delayed", delayed);
        } catch (Exception e) {
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of fields here must match the reads in CREATOR: five strings, then the long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(appId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(traceInfo);
        dest.writeLong(delayed);
    }

    public static final Creator<PushDialog> CREATOR = new Creator<PushDialog>() {
        public PushDialog createFromParcel(Parcel in) {
            // Uses the implicit no-arg constructor and then overwrites every field, including
            // delayed.
            PushDialog event = new PushDialog();
            event.messageId = in.readString();
            event.appId = in.readString();
            event.title = in.readString();
            event.content = in.readString();
            event.traceInfo = in.readString();
            event.delayed = in.readLong();
            return event;
        }

        public PushDialog[] newArray(int size) {
            return new PushDialog[size];
        }
    };
}
