/*
 * Lists the messages held by ApplicationManager using a SimpleAdapter, which binds each map's msg
 * and time values to the row's content and time views. The list and the empty-state layout get
 * their visibility only once, in onCreate.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心: the pushed messages the app holds, ApplicationManager's messages, each a map with the
 * text under "msg" and the time it came under "time".
 */
public class MessageCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		ApplicationManager.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText("消息中心");
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<HashMap<String, Object>> messages = ApplicationManager.getInstance().getMessages();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new SimpleAdapter(this, messages, R.layout.message_center_list_item, new String[] { "msg", "time" },
				new int[] { R.id.tv_content, R.id.tv_time }));
		// Exactly one of the list and the no-message layout is visible, chosen by whether the list
		// is empty at creation.
		list.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_no_msg).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
