/*
 * A redeem screen that loads the ledger on open only to show the balance, and posts the typed
 * wallet number and coin count to the redeem path on each press. Both calls share one reply
 * handler that never checks status: it toasts any message and updates the balance whenever
 * total_balance is present.
 */
package com.dradalin.emoney.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalin.emoney.MCrypt;
import com.dradalin.emoney.R;
import com.dradalin.emoney.ServerCall;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;

/** Redeem coins to a Paytm wallet: the balance, the number and the coins, and the request. */
public class PaytmFragment extends AppCompatActivity {
    TextView balanceText;
    EditText numberText, coinsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        balanceText = (TextView) findViewById(R.id.lblBalance);
        numberText = (EditText) findViewById(R.id.txtNumber);
        coinsText = (EditText) findViewById(R.id.txtCoins);
        findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                // Inputs are only trimmed; empty or non-numeric values are sent as typed.
                params.put("number", numberText.getText().toString().trim());
                params.put("coins", coinsText.getText().toString().trim());
                post(ApiConfig.redeemPath, params);
            }
        });
        // An empty map is enough because ServerCall.post adds the user's ids.
        post(ApiConfig.ledgerPath, new HashMap<String, String>());
    }

    private void post(final String path, Map<String, String> params) {
        ServerCall.post(this, path, params, new ServerCall.Reply() {
            @Override
            public void onReply(JSONObject data) throws Exception {
                // The has checks keep a reply that lacks either field from throwing.
                if (data.has("message")) {
                    Toast.makeText(PaytmFragment.this, data.getString("message"), Toast.LENGTH_LONG).show();
                }
                if (data.has("total_balance")) {
                    balanceText.setText("Coins : " + new String(new MCrypt(PaytmFragment.this).decrypt(data.getString("total_balance"))));
                }
            }
        });
    }
}
