package com.rallenor.callrec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown after a recorded call: what RecordService put in its extras.
 */
public class AfterCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_call);
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        ((TextView) findViewById(R.id.user_name)).setText(name != null ? name : extras.getString("phone"));
        ((TextView) findViewById(R.id.phone_number)).setText(extras.getString("phone"));
        ((TextView) findViewById(R.id.call_type)).setText("inc".equals(extras.getString("type")) ? R.string.incoming : R.string.outgoing);
        ((TextView) findViewById(R.id.tv_length_player)).setText(FormatUtils.formatDuration(Integer.parseInt(extras.getString("duration"))));
        ((TextView) findViewById(R.id.ic_player_call_size)).setText(FormatUtils.formatFileSize(extras.getInt("size"), true));
        ((TextView) findViewById(R.id.edit_format)).setText(extras.getString("format"));
        ((TextView) findViewById(R.id.date_player_big)).setText(extras.getString("date"));
        ((TextView) findViewById(R.id.edit_filename)).setText(extras.getString("filename"));
    }
}
