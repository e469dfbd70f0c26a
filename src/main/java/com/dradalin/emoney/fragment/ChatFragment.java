/*
 * A ServerListActivity over the chat path with its own layout, showing each message as sender and
 * text. Sending posts the typed message to the same path through load, so the reply redraws the
 * whole conversation.
 */
package com.dradalin.emoney.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradalin.emoney.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;

/** Help and support: the user's conversation with support, and a box to send a message. */
public class ChatFragment extends ServerListActivity {
    EditText messageText;

    @Override
    protected String path() {
        return ApiConfig.chatPath;
    }

    @Override
    protected int layout() {
        return R.layout.activity_chat;
    }

    @Override
    protected String row(JSONObject item) throws JSONException {
        return item.getString("from") + ": " + item.getString("text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageText = (EditText) findViewById(R.id.txtMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageText.getText().toString().trim();
                // Whitespace-only input trims to empty and is refused before any call.
                if (message.isEmpty()) {
                    Toast.makeText(ChatFragment.this, "Please type a message", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("message", message);
                // The box is cleared as soon as the message goes to load, before the server
                // answers, so a refused send loses the typed text.
                messageText.setText("");
                load(params);
            }
        });
    }
}
