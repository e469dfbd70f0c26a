/*
 * A ServerListActivity over the redeem history path; each row joins a request's date, wallet
 * number, coin count and server-side status into one line.
 */
package com.dradalin.emoney.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;

/** Redeem history: the user's redeem requests, newest first. */
public class WithDrawFragment extends ServerListActivity {
    @Override
    protected String path() {
        return ApiConfig.redeemHistoryPath;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        return item.getString("date") + "  Paytm " + item.getString("number") + "  " + item.getString("coins") + " coins  " + item.getString("status");
    }
}
