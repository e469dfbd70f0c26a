/*
 * A ServerListActivity over the network path, turning each item's level and user count into a row
 * such as "Level 2 : 7 users".
 */
package com.dradalin.emoney.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;

/** My network: how many users the user brought in at each referral level. */
public class UserLevelFragment extends ServerListActivity {
    @Override
    protected String path() {
        return ApiConfig.networkPath;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        return "Level " + item.getString("level") + " : " + item.getString("users") + " users";
    }
}
