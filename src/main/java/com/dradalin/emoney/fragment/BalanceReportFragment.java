/*
 * A ServerListActivity over the ledger path that shows each entry as date, description and signed
 * coin count, and decrypts the reply's total_balance into the title.
 */
package com.dradalin.emoney.fragment;

import com.dradalin.emoney.MCrypt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;

/** Today's offer: the balance report, every coin in or out and the balance. */
public class BalanceReportFragment extends ServerListActivity {
    @Override
    protected String path() {
        return ApiConfig.ledgerPath;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        int coins = item.getInt("coins");
        // Only positive amounts get a plus sign: 5 shows as +5, while 0 and -3 show as they are.
        return item.getString("date") + "  " + item.getString("what") + "  " + (coins > 0 ? "+" : "") + coins;
    }

    @Override
    protected void show(JSONObject data) throws Exception {
        titleText.setText("Balance : " + new String(new MCrypt(this).decrypt(data.getString("total_balance"))));
    }
}
