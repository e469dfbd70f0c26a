/*
 * A sign-in form: it checks that a name and a mobile number were typed, then sends them with the
 * referral code and the device's Android ID to the sign-in path. On status 1 it stores the
 * returned identity in PrefManager and hands over to SplashActivity. ServerCall.post attaches
 * those stored ids to every later call. Any other status only shows the server's message.
 */
package com.dradalin.emoney;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.PrefManager;

public class MainActivity extends AppCompatActivity {
    EditText nameText, mobileText, referralText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nameText = (EditText) findViewById(R.id.txtName);
        mobileText = (EditText) findViewById(R.id.txtMobile);
        referralText = (EditText) findViewById(R.id.txtReferral);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String name = nameText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        // The referral may be empty; it is final because the reply callback stores this same text
        // under KEY_REFERRAL.
        final String referral = referralText.getText().toString().trim();
        if (name.isEmpty() || mobile.isEmpty()) {
            Toast.makeText(this, "Please enter your name and mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent twice, as imei and imei1, and kept under KEY_IMEI on success; the callback needs it
        // final.
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("referral", referral);
        params.put("imei", android_id);
        params.put("imei1", android_id);
        ServerCall.post(this, ApiConfig.signInPath, params, new ServerCall.Reply() {
            @Override
            public void onReply(JSONObject data) throws Exception {
                if (!data.getString("status").equals("1")) {
                    Toast.makeText(MainActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                PrefManager.setString(MainActivity.this, PrefManager.KEY_USER_ID, data.getString("user_id"));
                PrefManager.setString(MainActivity.this, PrefManager.KEY_UNIQUE_ID, data.getString("unique_id"));
                PrefManager.setString(MainActivity.this, PrefManager.KEY_IMEI, android_id);
                PrefManager.setString(MainActivity.this, PrefManager.KEY_APP_ID, data.getString("app_id"));
                PrefManager.setString(MainActivity.this, PrefManager.USER_NAME, data.getString("name"));
                PrefManager.setString(MainActivity.this, PrefManager.REFERRAL_CODE, data.getString("referral_code"));
                PrefManager.setString(MainActivity.this, PrefManager.KEY_REFERRAL, referral);
                // The logged-in flag is written only after every id; if a field is missing from
                // the reply, getString throws before this line and ServerCall catches the
                // exception, so no flag is set, though earlier keys may already be stored.
                PrefManager.setBoolean(MainActivity.this, PrefManager.KEY_LOGGED_IN, true);
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
                // finish removes the sign-in screen, so going back from the next screen does not
                // return here.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
