/*
 * Shows how a payment ended, using the intent's "payResult" flag and "totalPrice" text set by
 * PaymentActivity. On success it shows the card, the browse button and the total, runs the status
 * animation and posts a refresh MessageEvent on the default EventBus. On failure it hides the
 * total and shows the error text. The browse button opens HomeActivity with a "checkOrder" extra.
 */
package co.calribex.webapp.module.payment.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.views.StatusView;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.home.view.HomeActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果页面
 */
public class PaymentResultActivity extends BaseActivity {
    private TextView totalPriceText;
    private CardView cardView;
    private Button browseButton;
    private boolean payResult;
    private String totalPrice;
    private StatusView statusView;
    private TextView resultText;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBackButton();
        setBaseContentView(R.layout.act_payresult);
        setTitle(R.string.payresult_pay_result);
        // bindViews must run before readIntent, which fills the views through showResult.
        bindViews();
        readIntent();
        bindListeners();
    }

    /**
     * This screen has no presenter; it only shows intent data.
     */
    @Override
    protected void initPresenter() {
    }

    private void bindViews(){
        totalPriceText = (TextView)findViewById(R.id.tv_total_price);
        cardView = (CardView)findViewById(R.id.cv_content);
        browseButton = (Button)findViewById(R.id.btn_browse_order);
        statusView = (StatusView)findViewById(R.id.view_status);
        resultText = (TextView)findViewById(R.id.tv_pay_result);
    }

    private void readIntent(){
        // The cast unboxes the extra, so the intent must carry a non-null payResult.
        payResult = (boolean)getValueFromIntent("payResult");
        totalPrice = (String)getValueFromIntent("totalPrice");
        if(payResult){
            showResult(payResult);
            // The refresh event is posted only after a successful payment.
            postRefreshEvent();
        }
        else{
            showResult(payResult);
        }
    }

    private void bindListeners() {
        browseButton.setOnClickListener(this);
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.btn_browse_order:
                Bundle bundle = new Bundle();
                // Both the key and the value of the extra are "checkOrder".
                bundle.putString("checkOrder", "checkOrder");
                startActivityByClass(HomeActivity.class, bundle);
                break;
        }
    }

    private void showResult(boolean result){
        if(result){
            cardView.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.VISIBLE);
            // totalPrice is the text form of a double, such as "150.0", and is inserted as it is.
            totalPriceText.setText(String.format(getString(R.string.str_price), totalPrice));
            statusView.runProgress();
        }
        else{
            cardView.setVisibility(View.VISIBLE);
            // On failure the browse button keeps its visibility from the layout.
            totalPriceText.setVisibility(View.GONE);
            resultText.setText(R.string.pay_result_error);
            resultText.setTextColor(ContextCompat.getColor(this, R.color.cl_80c469));
            statusView.showSuccess();
        }
    }

    /**
     * 订单支付成功后发送刷新事件
     */
    private void postRefreshEvent(){
        MessageEvent event = new MessageEvent();
        // eventType "refresh" is the only field set on the event.
        event.eventType = "refresh";
        EventBus.getDefault().post(event);
    }

}
