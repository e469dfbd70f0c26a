/*
 * A base screen that, on create, inflates layout(), sets the label from the activity title and
 * posts an empty request to the subclass's path(). A status-1 reply's list array becomes one row
 * string per item through row(), shown with a plain ArrayAdapter. The whole data object then goes
 * to show() for anything extra. Other statuses show the server's message and leave the old list in
 * place.
 */
package com.dradalin.emoney.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalin.emoney.R;
import com.dradalin.emoney.ServerCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A screen that shows the list the server sends from one path ("list" in the reply), a row for each item, under the screen's label. */
public abstract class ServerListActivity extends AppCompatActivity {
    TextView titleText;
    ListView listView;

    protected abstract String path();

    protected abstract String row(JSONObject item) throws JSONException;

    /**
     * Any layout returned here must still contain the lblTitle and list views, since onCreate
     * looks them up.
     */
    protected int layout() {
        return R.layout.activity_list;
    }

    protected void show(JSONObject data) throws Exception {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        titleText = (TextView) findViewById(R.id.lblTitle);
        listView = (ListView) findViewById(R.id.list);
        titleText.setText(getTitle());
        load(new HashMap<String, String>());
    }

    /**
     * Each successful reply replaces the whole adapter, so the list shows only the latest result.
     */
    void load(Map<String, String> params) {
        ServerCall.post(this, path(), params, new ServerCall.Reply() {
            @Override
            public void onReply(JSONObject data) throws Exception {
                if (!data.getString("status").equals("1")) {
                    Toast.makeText(ServerListActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray items = data.getJSONArray("list");
                List<String> rows = new ArrayList<String>();
                for (int i = 0; i < items.length(); i++) {
                    rows.add(row(items.getJSONObject(i)));
                }
                listView.setAdapter(new ArrayAdapter<String>(ServerListActivity.this, android.R.layout.simple_list_item_1, rows));
                show(data);
            }
        });
    }
}
