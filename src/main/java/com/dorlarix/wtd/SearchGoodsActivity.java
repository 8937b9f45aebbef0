/*
 * Collects a search keyword and hands it to AllGoodsListActivity. The back button closes the
 * screen, the search button checks for input and opens the goods list in search mode, and tapping
 * the background layout hides the soft keyboard. All three clicks go through the single onClick,
 * which tells them apart by comparing view references.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.util.ToolUtils;

public class SearchGoodsActivity extends Activity implements View.OnClickListener {

	private EditText et_search;
	private TextView tv_search;
	private ImageButton ib_back;

	private LinearLayout main_layout;

	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		inits();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		Bundle b = new Bundle();
		// Expects the caller to put extras on the intent; without them getExtras returns null and
		// the getInt call throws.
		b = this.getIntent().getExtras();
		from = b.getInt("from");

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		et_search.setFocusable(true);
		ib_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		main_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == tv_search) {
			if (et_search.getText().toString() == null
					|| "".equals(et_search.getText().toString())) {
				Toast.makeText(this, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The value 3 marks the list as a search, with the keyword under content. This
				// screen then finishes, so going back from the results skips it.
				b.putInt("from", 3);// 搜索
				b.putString("content", et_search.getText().toString() + "");
				i.putExtras(b);
				i.setClass(this, AllGoodsListActivity.class);// 搜索关键字商品列表
				startActivity(i);
				finish();
			}
		} else if (v == main_layout) {
			ToolUtils.hideInput(this, v);
		}
	}

	
}
