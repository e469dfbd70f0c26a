/*
 * A ServerListActivity over the notifications path; each item becomes a three-line row of title,
 * text and date, in the order the server sends them.
 */
package com.dradalin.emoney.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;

/** The user's notifications, newest first. */
public class NotificationFragment extends ServerListActivity {
    @Override
    protected String path() {
        return ApiConfig.notificationsPath;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        return item.getString("title") + "\n" + item.getString("text") + "\n" + item.getString("date");
    }
}
