/*
 * Shows the referral code saved at sign-in, or nothing if none was stored, and opens a share
 * chooser on button press; no server call is made.
 */
package com.dradalin.emoney.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dradalin.emoney.R;
import com.dradalin.emoney.SlideMenuActivity;

import unnamed.PrefManager;

/** Refer and earn: the user's referral code and a button that shares it. */
public class ShareFragment extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((TextView) findViewById(R.id.lblReferral)).setText(PrefManager.getString(this, PrefManager.REFERRAL_CODE, ""));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent comes from SlideMenuActivity.shareChooser, so sharing here goes
                // through the same builder as that screen.
                startActivity(SlideMenuActivity.shareChooser(ShareFragment.this));
            }
        });
    }
}
