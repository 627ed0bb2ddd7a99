/*
 * Shows the tag list on the home screen, choosing on each initData call between the cached
 * response, a fresh network load and an error view. A network result is shown and then written
 * back to the cache with the current time, while cached results are only shown. The title buttons
 * open search, or the inbox when logged in and the login screen otherwise. Tapping a tag opens its
 * category screen with the tag as a serializable extra. The host activity must be a HomeActivity,
 * since onAttach casts it.
 */
package co.calribex.webapp.module.tag.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.BigTagAdapter;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.common.utils.NetworkUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.module.category.view.CategoryCotentActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.inbox.view.InBoxActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.search.view.SearchActivity;
import co.calribex.webapp.module.tag.contract.TagContract;
import co.calribex.webapp.module.tag.presenter.TagPresenter;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.List;

public class TagFragment extends BaseFragment<TagPresenter> implements View.OnClickListener, TagContract.TagView {
    private View rootView;
    private TextView titleView;
    private ListView listView;
    private TextView leftTitleView;
    private TextView rightTitleView;
    private DatabaseHelper database;
    private HomeActivity homeActivity;
    private List<BigTag> tags;
    /**
     * Read once per initData and later passed to saveCache, where it selects update rather than
     * insert.
     */
    private boolean hasCache;
    private View errorView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }
    @Override
    protected void initPresenter() {
        mPresenter = new TagPresenter();
        mPresenter.setPresenter(this);
    }
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. When reused, it is first detached from
        // its old parent, since Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tag, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    @Override
    protected void initView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        listView = (ListView) rootView.findViewById(R.id.lv_tag);
        leftTitleView = (TextView) rootView.findViewById(R.id.tv_left_title);
        rightTitleView = (TextView) rootView.findViewById(R.id.tv_right_first_title);
        setTitleTopMargin();
    }
    private void setTitleTopMargin(){
        RelativeLayout rootTitleBase=(RelativeLayout)rootView.findViewById(R.id.rl_root_title_base);
        int statusBarHeight= ScreenUtils.getStatusBarHeight(homeActivity);
        RelativeLayout.MarginLayoutParams lp = ( RelativeLayout.MarginLayoutParams) rootTitleBase.getLayoutParams();
        // Pushing the title bar down by the status bar height keeps it from sitting under the
        // status bar.
        lp.setMargins(0,statusBarHeight, 0, 0);
        rootTitleBase.setLayoutParams(lp);

    }
    @Override
    protected void initData() {
        titleView.setText(getResources().getString(R.string.str_category));
        database = DatabaseHelper.getInstance(homeActivity.getApplicationContext());
        // Online with a cache younger than ten hours shows the cache; online with no cache or an
        // expired one requests the network. Offline, any cache is shown, even an expired one;
        // offline with no cache shows the error view.
        hasCache = mPresenter.hasCache(database);
        //检查网络是否可用
        if (NetworkUtils.isNetworkAvailable()) {
            if (hasCache && !mPresenter.isCacheExpired(database)) {
                List<BigTag> tags = mPresenter.loadCache(database);
                // loadCache showed the loading indicator, so it is hidden here before the list
                // appears.
                hideLoading();
                // The one-argument overload only displays the list, so reading the cache does not
                // rewrite it or its time.
                showTags(tags);
            } else {
                mPresenter.loadTags();
            }
        } else {
            if (hasCache) {
                List<BigTag> tags = mPresenter.loadCache(database);
                hideLoading();
                showTags(tags);
            } else {
                showErrorView();
            }
        }
    }
    @Override
    protected void setListener() {
        leftTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // tags is set only by showTags, so a click before any list is shown cannot occur.
                bundle.putSerializable("category", tags.get(position));
                homeActivity.startActivityByClass(CategoryCotentActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                //跳转到搜索页面
                homeActivity.startActivityByClass(SearchActivity.class);
                break;
            case R.id.tv_right_first_title:
                // When not logged in, the login screen is started for a result with request code 1
                // through the host activity, so that activity receives the result.
                boolean islogin=UserPrefs.getInstance().getBoolean("user_is_login",false);
                if(islogin){
                    homeActivity.startActivityByClass(InBoxActivity.class);
                }else{
                    Intent intent=new Intent(getActivity(), LoginRegistActivity.class);
                    homeActivity.startActivityForResult(intent,1);
                }
                break;
        }
    }
    @Override
    public void showLoading() {
        showLoading(rootView);
    }

    @Override
    public void hideLoading() {
        hideLoading(rootView);
    }

    @Override
    public void showTags(List<BigTag> tags, String content) {
        showTags(tags);
        // The time is stored as milliseconds in text, which isCacheExpired parses back with
        // Long.parseLong.
        mPresenter.saveCache(database, content, String.valueOf(System.currentTimeMillis()), hasCache);
    }

    @Override
    public void showNetworkError() {
        showErrorView();
    }
    private void showTags(List<BigTag> tags) {
        listView.setVisibility(View.VISIBLE);
        // errorView stays null until the first error inflates it.
        if (CheckUtils.isNotNull(errorView))
            errorView.setVisibility(View.GONE);
        // Kept so that item clicks can look up the tapped tag by its list position.
        this.tags = tags;
        BigTagAdapter adapter = new BigTagAdapter(homeActivity, tags);
        listView.setAdapter(adapter);
    }
    private void showErrorView() {
        listView.setVisibility(View.GONE);
        // A ViewStub inflates only once, so the first error inflates it and wires a tap to retry
        // through initData; later errors just make it visible again.
        if (CheckUtils.isNull(errorView)) {
            try {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vstub_network_error);
                errorView = viewStub.inflate();
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper taken in initData is closed when the view goes away.
        database.close();
    }
}
