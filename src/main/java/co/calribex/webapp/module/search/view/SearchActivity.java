/*
 * Search screen that hides the base title bar, shows the act_search layout, puts input focus on
 * the search field and lets the cancel label go back. initViews runs these setup steps in order.
 */
package co.calribex.webapp.module.search.view;

import android.os.Bundle;
import android.view.View;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;

/**
 * Description: 搜索
 */

public class SearchActivity extends BaseActivity {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		hideBaseTitleBar();
		setBaseContentView(R.layout.act_search);
		initSearchFocus();
		initData();
		initCancelListener();
	}

	@Override
	protected void initPresenter() {

	}

	private void initSearchFocus() {
		findViewById(R.id.et_search).setFocusable(true);
		findViewById(R.id.et_search).requestFocus();
	}

	private void initData() {

	}

	/**
	 * The activity itself is the listener, so a tap on cancel reaches initWidgetClick.
	 */
	private void initCancelListener() {
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}


	@Override
	protected void initWidgetClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				onBackPressed();
				break;
		}
	}

}
