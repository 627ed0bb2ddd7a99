/*
 * Shows the signed-in user's paid tickets in a pull-to-refresh, paged list, and one order's detail
 * in a popup. initData reads a login flag and, if the user is signed in, asks OrderPresenter for
 * page 1 of 20. The presenter answers through the OrderView callbacks (showOrders,
 * showRefreshedOrders, appendOrders, showOrderDetail and their error variants). Every path that
 * fills the list keeps only tickets whose iPayStatus is "1". The tickets list, adapter and the
 * page, noMoreData and isLoading flags are shared by the refresh handler, the scroll-to-load
 * listener and the EventBus handlers for "refresh", "login" and "exit".
 */
package co.calribex.webapp.module.ticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.TicketAdapter;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.callback.Callback;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.order.contract.OrderContract;
import co.calribex.webapp.module.order.presenter.OrderPresenter;
import co.calribex.webapp.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketFragment extends BaseFragment<OrderPresenter> implements View.OnClickListener, OrderContract.OrderView {

    /**
     * Set in onAttach by casting the host context, so the fragment must be hosted by a
     * HomeActivity or the cast throws; it supplies toasts and the popup's parent view.
     */
    private HomeActivity homeActivity;
    /**
     * The same host context, cast to Callback; its run() is what the browse button triggers.
     */
    private Callback actionListener;
    private View rootView;
    /**
     * Filtered list shared with the adapter: bindTickets replaces it, while clear and append
     * mutate it in place so the adapter sees changes after notifyDataSetChanged. It is null until
     * the first bindTickets.
     */
    private List<Ticket> tickets;
    private TicketAdapter adapter;
    /**
     * Last page number requested: it is incremented before each load-more, decremented when that
     * load fails, and reset to 1 after a refresh.
     */
    private int page = 1;
    /**
     * Popup content, inflated once in initView and reused by every popup and every detail binding.
     */
    private View dialogView;
    private PopupWindow popupWindow;
    private SLoadingRecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    private View footerView;
    private View networkErrorView;
    private Button hintButton;
    private LinearLayout contentLayout;
    private Button browseButton;
    private boolean isLoggedIn;
    private HeaderRecyclerAdapter wrapperAdapter;
    /**
     * Set when a load-more page comes back empty, which stops further load-more requests until a
     * refresh clears it.
     */
    private boolean noMoreData;
    /**
     * Blocks a second load-more request while one is in flight; appendOrders and showLoadMoreError
     * clear it.
     */
    private boolean isLoading;


    @Override
    protected void initPresenter() {//初始化presenter
        mPresenter =new OrderPresenter();
        // Attaching this view is what routes the presenter's OrderView callbacks back to this
        // fragment.
        mPresenter.attachView(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        homeActivity =(HomeActivity) activity;
        actionListener= (Callback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy; the two @Subscribe methods below
        // receive MessageEvent posts.
        EventBus.getDefault().register(this);
    }




    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on first creation, so the views looked up in initView stay valid when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView() {
        dialogView= LayoutInflater.from(homeActivity).inflate(R.layout.layout_ticket_dialog,null,false);
        // The footer is inflated with no parent because it is attached to the list later, in
        // bindTickets.
        footerView = LayoutInflater.from(homeActivity).inflate(R.layout.layout_load_footer, null, false);
        hintButton = (Button) rootView.findViewById(R.id.btn_hint);
        browseButton = (Button) rootView.findViewById(R.id.btn_browse);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_main);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lly_content);
        recyclerView = (SLoadingRecyclerView) rootView.findViewById(R.id.lv_ticket);
        RefreshBeeHeader beeHeader = new RefreshBeeHeader(getActivity());
        refreshLayout.setHeaderView(beeHeader);
        // The header is also registered as a UI handler so it gets pull and refresh progress, not
        // just a slot in the layout.
        refreshLayout.addPtrUIHandler(beeHeader);
    }

    @Override
    protected void initData() {
        UserPrefs prefs = UserPrefs.getInstance();
        isLoggedIn = prefs.getBoolean("user_is_login", false);
        if (isLoggedIn) {
            hintButton.setVisibility(View.GONE);
            // Page and size are passed as strings; "1" matches the initial value of page.
            mPresenter.loadOrders("1", "20");
        } else {
            browseButton.setVisibility(View.GONE);
            hintButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        browseButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Refresh only runs once a list has been bound. Otherwise the header is completed
                // at once so it does not stay spinning.
                if (CheckUtils.isNotNull(tickets)) {
                    mPresenter.refreshOrders();
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View recyclerView) {
                // Requires more than two tickets on screen, no empty page seen yet, and no request
                // in flight. For example, after page 1 the next scroll to the bottom requests page
                // "2".
                if (tickets.size() > 2 && !noMoreData && !isLoading) {
                    // Incremented before the request; showLoadMoreError undoes it if the page
                    // fails.
                    page++;
                    isLoading = true;
                    mPresenter.loadMoreOrders(String.valueOf(page), "20");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_hint:
                Intent it = new Intent(getActivity(), LoginRegistActivity.class);
                // Started from the activity with request code 1, so the login result is delivered
                // to the activity, not to this fragment.
                getActivity().startActivityForResult(it, 1);
                break;
            case R.id.btn_browse:
                actionListener.run();
                break;
        }
    }

    @Override
    public void showLoading() {////显示进度dialog
      showLoading(rootView);
    }

    @Override
    public void hideLoading() {//关闭进度dialog
       hideLoading(rootView);
    }

    @Override
    public void showDetailLoading() {////显示权益详情时的进度dialog
        // Spinner inside the shared popup layout, shown while a detail request runs.
        dialogView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDetailLoading() {//关闭权益详情时的进度dialog
        dialogView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    @Override
    public void showLoadMore() {//显示底部的Progress
       footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadMore() {//关闭底部的Progress
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void showOrderDetail(OrderDetail orderDetail) {//显示权益详情
        // Views are looked up on every call from the shared dialogView, so each detail overwrites
        // the previous one's contents.
        FrameLayout lly_content = (FrameLayout) this.dialogView.findViewById(R.id.lly_content);
        ImageView iv_photo = (ImageView) this.dialogView.findViewById(R.id.iv_photo);
        TextView tv_title = (TextView) this.dialogView.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) this.dialogView.findViewById(R.id.tv_time);
        TextView tv_site = (TextView) this.dialogView.findViewById(R.id.tv_site);
        TextView tv_price = (TextView) this.dialogView.findViewById(R.id.tv_price);
        TextView tv_address = (TextView) this.dialogView.findViewById(R.id.tv_address);
        TextView tv_order_status = (TextView) this.dialogView.findViewById(R.id.tv_order_status);
        ImageView iv_QR = (ImageView) this.dialogView.findViewById(R.id.iv_QR);
        // Only the first picture is shown; with no pictures the image view keeps whatever it held
        // before.
        if (orderDetail.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadImage(homeActivity,orderDetail.sPics.get(0),iv_photo);
        }
        GlideImageLoader.getInstance().loadImage(homeActivity,orderDetail.qr_code,iv_QR);
        tv_title.setText(orderDetail.sName);
        tv_address.setText(orderDetail.sAddress);
        tv_price.setText(String.format(getString(R.string.str_price), orderDetail.dAmount));
        // Sums each detail row's quantity and joins the dates. For quantities "2" and "3" with
        // dates A and B, this gives 5 and "A,B," before trimming.
        int iQuantity = 0;//报读的总数
        //拼接时间
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < orderDetail.detail.size(); i++) {
            // Integer.valueOf throws NumberFormatException if a quantity is not numeric.
            iQuantity += Integer.valueOf(orderDetail.detail.get(i).iQuantity);
            stringBuilder.append(orderDetail.detail.get(i).dtCurricula_date).append(",");
        }
        // Drops the trailing comma added by the loop, turning "A,B," into "A,B".
        tv_time.setText(stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
        tv_site.setText(String.valueOf(iQuantity));
        // "0" shows the not-paid label; any other value shows the paid label.
        if (orderDetail.iPayStatus.equals("0")) {
            tv_order_status.setText(getString(R.string.ticket_not_paid));
        } else {
            tv_order_status.setText(getString(R.string.ticket_paid));
        }
        // Tapping the content area closes the popup.
        lly_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void showOrderDetailError() {//显示获取权益详情时的提示
        // The popup is opened before the detail request in onItemClick, so a failure closes it
        // before the toast.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        homeActivity.showShortToast(R.string.order_load_error);
    }

    @Override
    public void showOrders(List<Ticket> ticketList) {
        // Uses the size of the unfiltered list, so a page whose tickets are all unpaid still shows
        // the content area, with no rows.
        if (ticketList.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            browseButton.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
        }
        bindTickets(ticketList);
    }

    @Override
    public void showOrdersError() {
        showNetworkErrorView();
    }

    @Override
    public void showRefreshedOrders(List<Ticket> ticketList) {
        // With an adapter already bound, the existing list is refilled in place so the adapter and
        // footer stay attached, and paging restarts from page 1. The first load goes through
        // bindTickets instead.
        if (adapter != null) {
            clearTickets();
            appendTickets(ticketList);
            refreshLayout.refreshComplete();
            page = 1;
            noMoreData = false;
        } else {
            bindTickets(ticketList);
        }
        if (ticketList.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            browseButton.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRefreshError() {
        homeActivity.showShortToast(R.string.str_refresh_error);
        refreshLayout.refreshComplete();
    }

    @Override
    public void appendOrders(List<Ticket> ticketList) {
        // Cleared first, so the next scroll to the bottom may request again whatever this page
        // contains.
        isLoading = false;
        if (ticketList.size() == 0) {
            // An empty page marks the end of the data; page is not rolled back.
            noMoreData = true;
        } else {
            for (int i = 0; i < ticketList.size(); i++) {
                Ticket ticket = ticketList.get(i);
                // TextUtils.equals treats a null status as not equal, so such tickets are skipped.
                if (TextUtils.equals("1",ticket.iPayStatus)) {
                    tickets.add(ticket);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    private void clearTickets() {
        // Skipped when no list has been bound yet, so the adapter is never touched while it is
        // null.
        if (CheckUtils.isNotNull(tickets)) {
            tickets.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void appendTickets(List<Ticket> ticketList) {
        for (int i = 0; i < ticketList.size(); i++) {
            Ticket ticket = ticketList.get(i);
            if (TextUtils.equals("1",ticket.iPayStatus)) {
                tickets.add(ticket);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreError() {
        isLoading = false;
        // The failed page is asked for again on the next scroll to the bottom.
        page--;
        footerView.setVisibility(View.GONE);
        homeActivity.showShortToast(R.string.str_load_error);
    }

    /**
     * Every call builds a new list, adapter and wrapper and reattaches the footer, discarding the
     * previous list. It also hides the network error view, if one exists, so that a retry which
     * succeeds clears it.
     */
    private void bindTickets(List<Ticket> ticketList) {//加载权益列表数据
        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }

        tickets = new ArrayList<>();//new一个目的是为了不修改原始数据
        for (int i = 0; i < ticketList.size(); i++) {
            Ticket ticket = ticketList.get(i);
            if (TextUtils.equals("1",ticket.iPayStatus)) {
                tickets.add(ticket);
            }
        }

        adapter = new TicketAdapter(homeActivity, tickets);
        wrapperAdapter = new HeaderRecyclerAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // The footer goes on the wrapper adapter, so the loading footer appears below the last
        // ticket.
        RecyclerViewUtils.attachFooter(recyclerView, footerView);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The index from the adapter is a position in the filtered tickets list.
                Ticket ticket = tickets.get(i);
                mPresenter.loadOrderDetail(ticket.iOID);
                // The popup opens right away while the detail is still loading; showDetailLoading
                // and showOrderDetail fill it in as results arrive.
                showPopupWindow();
            }
        });
    }

    /**
     * The error view is inflated from its ViewStub on the first failure only. Later failures just
     * make it visible again.
     */
    private void showNetworkErrorView() {
        hintButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        browseButton.setVisibility(View.GONE);
        if (CheckUtils.isNull(networkErrorView)) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vstub_network_error);
            networkErrorView = viewStub.inflate();//只有当infate的时候view才会加载到内存中
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the error view retries page 1; success goes through showOrders,
                    // which hides the error view via bindTickets.
                    mPresenter.loadOrders("1", "20");
                }
            });
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used on the "exit" event: it empties the list, resets the paging flags and shows only the
     * login hint.
     */
    public void resetState() {
        clearTickets();
        page = 1;
        isLoading = false;
        noMoreData = false;
        browseButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }
        hintButton.setVisibility(View.VISIBLE);
    }

    private void refreshOnLogin() {
        UserPrefs prefs = UserPrefs.getInstance();
        isLoggedIn = prefs.getBoolean("user_is_login", false);
        if (isLoggedIn) {
            hintButton.setVisibility(View.GONE);
            // autoRefresh runs onRefreshBegin, which refreshes only if a list was already bound;
            // otherwise the header just completes.
            refreshLayout.autoRefresh();
        } else {
            browseButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            hintButton.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupWindow() {
        // A new focusable popup is built on every tap, all sharing dialogView.
        popupWindow = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);    //设置背景透明
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        //设置动画
        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);    //显示在中央
        // Centered over HomeActivity.parentView.
        popupWindow.showAtLocation(homeActivity.parentView, Gravity.CENTER, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshEvent(MessageEvent msg) {
        String eventType = msg.eventType;
        // Both subscribers receive every MessageEvent on the main thread, and each returns early
        // unless eventType passes isNotEmpty.
        if (!CheckUtils.isNotEmpty(eventType)) {
            return;
        }
        if ("refresh".equals(eventType)) {
            refreshOnLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginOrExitEvent(MessageEvent msg) {
        String eventType = msg.eventType;
        if (!CheckUtils.isNotEmpty(eventType)) {
            return;
        }
        if ("exit".equals(eventType)) {
            resetState();
        } else if ("login".equals(eventType)) {
            // After login, initData runs again, reading the login flag and loading page 1.
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
