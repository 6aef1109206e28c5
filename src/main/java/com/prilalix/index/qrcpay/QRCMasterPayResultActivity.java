/*
 * Result screen for one QR-code payment. onCreate reads the amount, the QR text and the stored
 * user credentials, shows a loading state, and sends the payment request. handleQueryResult stores
 * the order id from the reply, then either shows the final result or starts a polling thread while
 * the transaction is still processing; status replies go through handleStatusResponse and repeal
 * replies through handleCancelResult. A 17-second timeout message, a progress-animation thread and
 * the pollingActive flag are shared with the handler and the background runnables, and
 * onPaySuccess and showPayResult stop all three. The finished flag keeps back and up from leaving
 * the screen until a final state is shown.
 */
package com.prilalix.index.qrcpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCMasterPayResultActivity extends BaseActivity implements View.OnClickListener {
    private String amount;
    private ArrayList<String> supportedPayModes = new ArrayList<String>();
    private LinearLayout payInfoLayout;
    /**
     * Starts true. In showFailureState it chooses between the transaction-failed layout and the
     * unrecognised-QR layout.
     */
    private boolean isPayFailure = true;
    private TextView orderView;
    private LinearLayout orderLayout;
    private TextView userNameView;
    private TextView amountView;
    private TextView payFailView;
    private TextView statusTitleView;
    private ImageView statusImage;
    private TextView networkErrorTimeView;
    RelativeLayout networkErrorLayout;
    private String userCode;
    private String userName;
    private String userTicket;
    private String qrCode;

    private Button completeButton;

    RoundProgressBar progressBar;
    private ImageView qianImage;
    
    int progress;
    int progressMax;
    
    Button cancelButton;
    
    private ActionBar actionBar;

    // 支付成功、失败
    private boolean finished = false;
    
    /**
     * Text shown under the failure image. In the unrecognised-QR layout it is inserted into an
     * HTML font span.
     */
    String failMessage = "";
    
    private String statusText = "";
    /**
     * Set from each payment reply and sent with every status query and repeal request, so those
     * calls need the first reply to have arrived.
     */
    private String orderId = "";
    
    @Override
    public void loadData() {
        amount = getIntent().getStringExtra("amount");
        qrCode = getIntent().getStringExtra(AppConfig.EXTRA_QR_CODE);
        // The extras come from QRCMasterPayActivity.startResultActivity. The user code, name and
        // ticket come from SecurePrefs, with empty-string defaults.
        supportedPayModes = getIntent().getStringArrayListExtra("supported_pay_modes");
        userCode = SecurePrefs.getString(QRCMasterPayResultActivity.this, "user_code", "");
        userName = SecurePrefs.getString(QRCMasterPayResultActivity.this, "user_name", "");
        userTicket = SecurePrefs.getString(QRCMasterPayResultActivity.this, "user_ticket", "");
    }

    @Override
    public void fillStaticUIData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xqd_qrc_pay_result);
        
        // Order matters. initActionBar must run before initViews, because showLoadingState uses
        // actionBar, and loadData must run before requestPay, which sends amount and qrCode.
        loadData();
        initActionBar();
        initViews();
        requestPay();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_complete) {
            String buttonText = ((Button)v).getText().toString();
            // The button acts only after a final state has set its text to 继续收款.
            if ("继续收款".equals(buttonText)) {
                returnToPayment();
            }
        } else if (v.getId() == R.id.tv_weichat_status__neterror_expalin_time) {
            Intent intent =  new Intent(Settings.ACTION_SETTINGS);  
            startActivity(intent);
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel stops polling first, then queries the status once behind a progress dialog
            // before any repeal is requested.
            pollingActive = false; // 暂停轮循
            requestPayStatusOnce();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pollingActive = false; // 暂停轮循
    }

    /**
     * Cleared on success, on a final result, on the cancel click and in onDestroy.
     */
    boolean pollingActive = true;
    /**
     * Set only by requestPayStatusOnce. It marks that a cancel-triggered status query has been
     * made.
     */
    boolean cancelling = false;
    
    /*** 异步线程经常用的Handler */
    Handler handler = new ResultHandler(this, Looper.getMainLooper());
    
    final void handleQueryResult(JSONObject jsonObject) throws JSONException {
        String payResult = jsonObject.getString("retMsg");
        orderId = jsonObject.getString("orderId");
        AppUtils.logMessage("pay result state = " + payResult);
        
        // Only the exact retMsg 交易处理中 keeps the screen waiting; any other message goes straight to
        // showPayResult.
        if ("交易处理中".equals(payResult)) {
            waitForPayResult();
        } else {
            showPayResult(); 
        }
    }
        
    public void handleCancelResult(JSONObject jsonObject) throws JSONException {
        String msg = jsonObject.getString("retMsg");
        // A missing retCode counts as failure. Only 0000 shows the final result followed by the
        // repeal-success dialog; anything else toasts retMsg.
        if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
            showPayResult(); // 撤时成功,则视交易失败处理
            showCancelSuccess();
        } else {
            showToast(msg);
        }
    }
    
    public void handleStatusResponse(JSONObject jsonObject, boolean alert) throws JSONException {
        String payState = jsonObject.getString("weChatInformState");
        AppUtils.logMessage("pay result state = " + payState);
        // Success requires weChatInformState to equal 支付成功. Otherwise the alert argument alone
        // decides whether the cancel-confirmation dialog appears, so a silent query leaves the
        // screen as it is.
        if ("支付成功".equals(payState)) {
            onPaySuccess("");
        } else {
            if (alert) {
                showCancelConfirm();
            }
        }
    }
    
    public void initViews() {
        statusTitleView = (TextView) findViewById(R.id.tv_status_title);
        statusTitleView.setText("交易处理中");
        amountView = (TextView) findViewById(R.id.tv_amount);
        statusImage = (ImageView) findViewById(R.id.iv_status);
        payFailView = (TextView) findViewById(R.id.tv_pay_fail);
        completeButton = (Button) findViewById(R.id.btn_complete);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        networkErrorLayout = (RelativeLayout) findViewById(R.id.rl_weichat_status_neterror_expalin);
        networkErrorTimeView = (TextView) findViewById(R.id.tv_weichat_status__neterror_expalin_time);
        orderView = (TextView) findViewById(R.id.tv_order);
        userNameView = (TextView) findViewById(R.id.tv_userName);
        orderLayout = (LinearLayout)findViewById(R.id.ll_order);
        payInfoLayout = (LinearLayout)findViewById(R.id.ll_pay_info);
        
        completeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);
        networkErrorTimeView.setOnClickListener(this);

        // The key is read from the user_name string resource, whereas loadData uses the literal
        // key user_name.
        String name = SecurePrefs.getString(this, getString(R.string.user_name), "");
        userNameView.setText(name);

        amountView.setText("￥" + amount);

        progressBar = (RoundProgressBar) findViewById(R.id.iv_swipe_frame);
        qianImage = (ImageView) findViewById(R.id.iv_qian);
        // Called last, because it touches every view field assigned above and starts the timeout.
        showLoadingState();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(null);
        actionBar.setTitle("交易结果");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }
   
    private void showLoadingState() {
        finished = false;
        
        // The up arrow stays hidden while the transaction is pending, matching finished being
        // false.
        actionBar.setDisplayHomeAsUpEnabled(false);
        completeButton.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the fail text's space in the layout.
        payFailView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        qianImage.setVisibility(View.VISIBLE);
        startProgress();
        
        networkErrorLayout.setVisibility(View.GONE);
        // ResultHandler decides what message 2 does. onPaySuccess and showPayResult remove it, so
        // it only arrives if no final result comes within 17000 ms.
        handler.sendEmptyMessageDelayed(2, 17000); // 17秒超时
    }
    
    private void showSuccessState() {
        networkErrorLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Setting finished lets back and up call returnToPayment.
        finished = true;
       
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setBackgroundResource(R.drawable.consume_suc);
        completeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        payFailView.setVisibility(View.INVISIBLE);
        completeButton.setText("继续收款");
        statusTitleView.setText("交易成功");
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        qianImage.setVisibility(View.GONE);
    }
    
    final void showFailureState() {
        networkErrorLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        finished = true;
        
        payFailView.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        completeButton.setText("继续收款");
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        qianImage.setVisibility(View.GONE);

        // Two layouts. A failed payment shows the button and failMessage as plain text. Otherwise
        // the pay-info block and button are hidden, and a failMessage X is rendered as 请扫描 X
        // 付款码进行收款 with X in blue.
        if (isPayFailure) {
            statusImage.setBackgroundResource(R.drawable.weixinpay_fial);
            completeButton.setVisibility(View.VISIBLE);
            payFailView.setText(failMessage);
            statusTitleView.setText("交易失败");
        } else {
            completeButton.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            
            actionBar.setTitle("识别失败");
            statusImage.setBackgroundResource(R.drawable.icon_unrecognized);
            statusTitleView.setText("无法识别该二维码");
            String qrCodeStr = "请扫描 <font color=\"#0971f1\">"+ failMessage + "</font> 付款码进行收款";
            Spanned msg = Html.fromHtml(qrCodeStr);
            payFailView.setText(msg);
        }
    }

    /**
     * volatile makes a write on one thread visible to the thread started in startProgress.
     */
    volatile boolean progressRunning = false;
    
    private void startProgress() {
        // The flag lets at most one ProgressBarRunnable thread start from here at a time. Clearing
        // it in onPaySuccess or showPayResult lets a later call start a new one.
        if (!progressRunning) {
            progressRunning = true;
            new Thread(new ProgressBarRunnable(this)).start(); // 线程
        }
    }

    private void showCancelConfirm() {
        DialogUtils.showAlertDialog(QRCMasterPayResultActivity.this, null, "点击确认将会撤销该笔交易", 
                "确认", "取消", new RefreshCallback(this), true);
    }
    
    /**
     * The regular status query used while polling. Its reply goes to PayStatusResponseListener and
     * its errors to ToastErrorListener.
     */
    final void requestPayStatus() {
        if (!AppUtils.isNetworkConnected(QRCMasterPayResultActivity.this)) {
            // Offline, no request is sent; message -2 is posted for ResultHandler instead.
            handler.sendEmptyMessage(-2);
        } else {
            NetworkRequest req = NetworkRequest.create(getActivity(), getClass().getName());
            String requestBody = RequestBuilder.buildWeChatScanCodeStatusRequest(userCode, userTicket, orderId);
            AppUtils.logMessage("requestAllPayStatus()");
            req.setTag(AppConfig.REQUEST_TAG);
            req.setTimeout(30000);
            req.send(getActivity(), requestBody, "merchantWeChatScanCodeStatusQueryService", 
                    new PayStatusResponseListener(this), new ToastErrorListener(this));
        }
    }
    
    private void requestPayStatusOnce() {
        cancelling = true;
        
        if (!AppUtils.isNetworkConnected(QRCMasterPayResultActivity.this)) {
            handler.sendEmptyMessage(-2);
        } else {
            // The progress dialog marks this as a user-triggered query, unlike requestPayStatus.
            DialogUtils.showProgressDialog(getActivity(), "加载中");
            NetworkRequest req = NetworkRequest.create(getActivity(), getClass().getName());
            String requestBody = RequestBuilder.buildWeChatScanCodeStatusRequest(userCode, userTicket, orderId);
            AppUtils.logMessage("requestAllPayStatusOne()");
            req.setTag(AppConfig.REQUEST_TAG);
            req.setTimeout(30000);
            req.send(getActivity(), requestBody, "merchantWeChatScanCodeStatusQueryService", 
                    new SingleStatusResponseListener(this), new LoadingErrorListener(this));
        }
    }
    
    /**
     * Sends the repeal for orderId behind a progress dialog, with a 30-second timeout like the
     * other requests.
     */
    final void requestCancelPay() {
        DialogUtils.showProgressDialog(getActivity(), "加载中");
        NetworkRequest req = NetworkRequest.create(getActivity(), getClass().getName());
        String requestBody = RequestBuilder.buildWeChatPaymentRepealRequest(userCode, userTicket, orderId);
        AppUtils.logMessage("requestCancelPay()");
        req.setTag(AppConfig.REQUEST_TAG);
        req.setTimeout(30000);
        req.send(getActivity(), requestBody, "merchantWeChatPaymentAUTORepealService",
                new CancelPayResponseListener(this), new CancelPayErrorListener(this));
    }
    
    private void showCancelSuccess() {
        DialogUtils.showAlertDialog(QRCMasterPayResultActivity.this, null, "撤销成功,如果顾客已经支付成功，货款将退回账户", 
                "确认", null, new OperationCallback(this), false);
    }

    public void onPaySuccess(String order) {
        // Removing message 2 cancels the 17-second timeout.
        handler.removeMessages(2);
        pollingActive = false; // 停止轮循
        progressRunning = false;

        showSuccessState();

        // The amount must parse as a float for the analytics event; for example, "12.50" is logged
        // as "12.5".
        MobclickAgent.onEvent(QRCMasterPayResultActivity.this, "pay_amount_suc", "" + Float.parseFloat(amount));
    }
    
    public void waitForPayResult() {
        AppUtils.logMessage("pay_loding");

        // Each call starts another PollingRunnable thread.
        new Thread(new PollingRunnable(this)).start(); // 线程
    }

    public void showPayResult() {
        handler.removeMessages(2);
        pollingActive = false; // 停止轮循
        progressRunning = false;
        
        // Both branches call showFailureState, which itself checks isPayFailure to pick the
        // layout.
        if (isPayFailure) {
            showFailureState();
        } else { // 无法识别该二维码
            showFailureState();
        }
    }
    
    public void requestPay() {
        if (!AppUtils.isNetworkConnected(QRCMasterPayResultActivity.this)) {
            handler.sendEmptyMessage(-2);
        } else {
                NetworkRequest req = NetworkRequest.create(getActivity(), getClass().getName());
                // The payment request carries the credentials, the scanned QR text and the amount,
                // with the remaining fields empty.
                String requestBody = RequestBuilder.buildWeChatScanCodePaymentRequest(getActivity(), userCode,
                        userTicket, qrCode, "", amount, "", "", "");
                AppUtils.logMessage("requestAllPay()");
                req.setTag(AppConfig.REQUEST_TAG);
                req.setTimeout(30000);
                req.send(getActivity(), requestBody, "merchantWeChatScanCodePaymentService",
                        new PayResponseListener(this), new PayErrorListener(this));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while no final result is shown. Once finished, it resets the entry
            // screen and finishes, then still passes the event to super.
            if (!finished) {
                return true;
            } else {
                returnToPayment();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * 恢复支付页面
     */
    final void returnToPayment(){
    	// Sets the static flag on InpuntAmountActivity before finishing, the same as the scanner's
    	// back button.
    	InpuntAmountActivity.needReset = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up is consumed either way, but only closes the screen once finished is true.
            if (finished) {
                returnToPayment();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
