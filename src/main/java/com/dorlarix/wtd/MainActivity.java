package com.dorlarix.wtd;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.dorlarix.wtd.common.Constant;

/**
 * The shell: Home, Category, Cart and My as bottom tabs. Callers set Constant.IN_LOGIN_ACTIVITY
 * (0 home, 1 category, 2 my, 3 cart) before they start it; when a start brings it to the front the
 * flag picks the tab and goes back to 0, so a start that sets nothing goes home. Coming back from
 * another screen keeps the tab shown.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private static final String[] FLAG_TAGS = { "home", "category", "my", "cart" };

	private static MainActivity instance;

	private TabHost tabHost;
	private boolean started = true;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		instance = this;
		ApplicationManager.getInstance().addActivity(this);
		// The push connection; Settings restarts it after a logout.
		startService(new Intent(this, MsgService.class));
		tabHost = getTabHost();
		addTab("home", "首页", R.drawable.menu_one_a, R.drawable.menu_one_b, HomeActivity.class);
		addTab("category", "分类", R.drawable.menu_two_a, R.drawable.menu_two_b, CategoryActivity.class);
		addTab("cart", "购物车", R.drawable.menu_three_a, R.drawable.menu_three_b, GoodsCartActivity.class);
		addTab("my", "我的", R.drawable.menu_four_a, R.drawable.menu_four_b, PersonalCenterActivity.class);
	}

	private void addTab(String tag, String label, int normal, int selected, Class<?> cls) {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selected));
		icon.addState(new int[] {}, getResources().getDrawable(normal));
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label, icon).setContent(new Intent(this, cls)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		started = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		int flag = Constant.IN_LOGIN_ACTIVITY;
		if (started && flag >= 0 && flag < FLAG_TAGS.length) {
			tabHost.setCurrentTabByTag(FLAG_TAGS[flag]);
			Constant.IN_LOGIN_ACTIVITY = 0;
		}
		started = false;
	}

	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}
}
