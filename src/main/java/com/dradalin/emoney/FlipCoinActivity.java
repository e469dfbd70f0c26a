/*
 * A coin-flip screen: each press of Heads or Tails draws a random side on the device, shows the
 * outcome at once, and posts the coins won (5 or 0) to the flip path. The server's reply, not the
 * local draw, then fills in the flip counter and the balance. The balance arrives encrypted and is
 * decrypted through crypt. A refused flip shows the server's message as a toast instead.
 */
package com.dradalin.emoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.ApiConfig;

/** Flip coin: the user calls heads or tails, the coin lands on a random side, and a right call wins coins. */
public class FlipCoinActivity extends AppCompatActivity {
    /**
     * Shared by both listeners; the side is drawn here, so the server receives only the coin
     * amount, not the call or the side.
     */
    public static final Random RANDOM = new Random();
    static final int WIN_COINS = 5;
    TextView resultText, flipsText, coinsText;
    MCrypt crypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_coin);
        // Must exist before any reply arrives, since onReply decrypts total_balance with it.
        crypt = new MCrypt(this);
        resultText = (TextView) findViewById(R.id.lblResult);
        flipsText = (TextView) findViewById(R.id.lblFlips);
        coinsText = (TextView) findViewById(R.id.lblCoins);
        findViewById(R.id.btnHeads).setOnClickListener(new FlipClickListener("Heads"));
        findViewById(R.id.btnTails).setOnClickListener(new FlipClickListener("Tails"));
    }

    class FlipClickListener implements View.OnClickListener {
        final String call;

        FlipClickListener(String call) {
            this.call = call;
        }

        public void onClick(View view) {
            // Example: a call of Heads and a draw of Tails gives won false, the text "Tails -
            // Better luck next time", and a post of 0 coins.
            String side = RANDOM.nextBoolean() ? "Heads" : "Tails";
            boolean won = side.equals(call);
            resultText.setText(side + (won ? " - You win " + WIN_COINS + " coins!" : " - Better luck next time"));
            submitFlip(won ? WIN_COINS : 0);
        }
    }

    private void submitFlip(int coins) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("coins", String.valueOf(coins));
        ServerCall.post(this, ApiConfig.flipPath, params, new ServerCall.Reply() {
            @Override
            public void onReply(JSONObject data) throws Exception {
                if (data.getString("status").equals("1")) {
                    flipsText.setText("Flips : " + data.getJSONObject("data").getString("flip") + " / " + data.getString("total_flip"));
                    coinsText.setText(new String(crypt.decrypt(data.getString("total_balance"))));
                } else {
                    Toast.makeText(FlipCoinActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
