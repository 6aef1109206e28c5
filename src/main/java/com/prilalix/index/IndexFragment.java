/*
 * Builds the merchant home screen from server data: a balance summary, a notice line and a grid of
 * service entries. On view creation it reads the stored user code, ticket and phone number, sends
 * the main refresh and binds the views. ManageRefreshListener and ManageRefreshErrorListener call
 * back into handleMainData, showToast, logout and swipeRefresh. Grid taps reach handleGridItem
 * through GridItemClickListener; the first two cells fetch scan modes, and ScanModeListener then
 * opens an amount screen. Other cells and the summary rows open activities or web pages.
 */
package com.prilalix.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.Constant;
import com.prilalix.common.tools.CustomDialog;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.activity.ActivityStack;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.common.webview.nanjing.NanJingWebViewActivity;
import com.prilalix.common.webview.nanjing.NanjingWaterBorrowedActivity;
import com.prilalix.index.adapter.HomeGridAdapter;
import com.prilalix.index.more.AnnuncementDetail;
import com.prilalix.index.more.TaskCenterList;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.index.withdraw.WithdrawActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.QdGridView;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView lumpSumView;
    private TextView toReceiptView;
    private TextView withdrawView;
    private TextView wealthValueView;
    private TextView redPacketValueView;
    private TextView frozenValueView;
    private LinearLayout frozenLayout;
    private QdGridView gridView;
    private HomeGridAdapter gridAdapter;
    private RelativeLayout receiptView;
    private RelativeLayout withdrawLayout;
    private RelativeLayout wealthView;
    private RelativeLayout redPacketView;

    /**
     * Replaced with a new client on every main or scan-mode request; only the latest one is kept.
     */
    private NetworkRequest netClient;
    /**
     * Read from SecurePrefs in loadUserInfo and sent with each request; also the prefix of the
     * per-merchant store keys written by saveStoreInfo.
     */
    private String userCode;
    private String userTicket;
    private String phoneNo;
    /**
     * Set from the last successful refresh and checked by the withdraw row in onClick; it stays
     * null until then, which blocks withdrawing.
     */
    private String extractableMoney;
    private String messageDate;
    /**
     * messageDate and messageContent come from the last refresh and are passed to the announcement
     * screen.
     */
    private String messageContent;
    private String messageUrl;
    /**
     * Starts at "0" so the grid built in initViews has a count before any response arrives; each
     * refresh replaces it.
     */
    private String taskNum = "0";
    /**
     * Package-visible because the refresh listeners stop its spinner directly.
     */
    SwipeRefreshLayout swipeRefresh;
    private TextView advertNoticeView;
    private TextView refreshView;
    private TextView advertView;

    /**
     * Must run before any request: requestMainData at the end sends the user code, ticket and
     * phone number read here, each defaulting to an empty string when nothing is stored.
     */
    private void loadUserInfo() {
        userCode = SecurePrefs.getString(getActivity(),
                getString(R.string.user_code), "");

		// The flag is kept per user code and defaults to true, so the authorisation dialog opens
		// on each view creation until false is stored under that key.
		boolean firstLogin = SecurePrefs.getBoolean(getActivity(),
				userCode + "advanced_authentication", true);
		if (firstLogin) {
			openAuthDialog();
		}
        userTicket = SecurePrefs.getString(getActivity(),
                getString(R.string.user_ticket), "");
        phoneNo = SecurePrefs.getString(getActivity(),
                getString(R.string.phone_no), "");
        requestMainData();
    }

	// 弹出提示授权对话框
	private void openAuthDialog() {
		Intent intent = new Intent(getActivity(), CustomDialog.class);
		startActivity(intent);
	}

    /**
     * Opens the red-envelope web page with an empty JSON object as its params extra.
     */
    private void openRedEnvelopes() {
        JSONObject jsonObject = new JSONObject();
        Intent intent = new Intent(getActivity(), WebViewNewActivity.class);
        intent.putExtra("webUrl",
                "https://webn.paymerchant.example/qdbclient/merchant/doService?space=redEnvelopes&serverCode=redEnvelopes");
        intent.putExtra("params", jsonObject.toString());
        startActivity(intent);
    }

    /**
     * Sends a fresh main refresh, then reads the wealth value and switch that handleMainData
     * stores in SecurePrefs and passes them to the score web page as JSON.
     */
    private void openScoreDetail() {
        requestMainData();
        String point = SecurePrefs
                .getString(getActivity(), "wealthValue", "");
        String pointSwitch = SecurePrefs.getString(getActivity(),
                "wealthValueSwitch", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("point", point);
            jsonObject.put("pointSwitch", pointSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), WebViewNewActivity.class);
        intent.putExtra("webUrl",
                "https://webn.paymerchant.example/qdbclient/merchant/doService?space=score&serverCode=scoreDetaile");
        intent.putExtra("params", jsonObject.toString());
        startActivity(intent);
    }

    // 跳转到公告详情界面
    private void openAnnouncementDetail() {
        Intent intent = new Intent(getActivity(), AnnuncementDetail.class);
        intent.putExtra("message_date", messageDate);
        intent.putExtra("message_content", messageContent);
        startActivity(intent);
    }

    // request for main data
    private void requestMainData() {
        // Offline, only a toast is shown and no request is sent.
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
        } else {
            netClient = NetworkRequest.create(getActivity(), getClass()
                    .getName());
            String mainRefreshStr = RequestBuilder.buildMainRefreshRequest(getActivity(), userCode, userTicket);
            netClient.setRequestType(Constant.REQUEST_VOLLEY_T);
            // 30000 ms, a 30 second timeout.
            netClient.setTimeout(30000);
            // The reply goes to ManageRefreshListener and failures go to
            // ManageRefreshErrorListener, both of which hold this fragment.
            netClient.send(mainRefreshStr,
                    "merchantManageRefreshMainService", "10000010008", phoneNo,  new ManageRefreshListener(this), new ManageRefreshErrorListener(this));
        }
    }

    /**
     * taskNum reaches HomeGridAdapter through its constructor, so a new adapter is built for each
     * refresh.
     */
    private void refreshGrid() {
        gridAdapter = new HomeGridAdapter(getActivity(), taskNum);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Called by ManageRefreshListener on return code 0019. Blanks the four stored login values,
     * asks ActivityStack to finish all activities and opens LoginActivity, so the user must sign
     * in again.
     */
    final void logout() {
        SecurePrefs.putString(getActivity(),
                getString(R.string.user_code), "");
        SecurePrefs.putString(getActivity(),
                getString(R.string.user_ticket), "");
        SecurePrefs.putString(getActivity(),
                getString(R.string.user_name), "");
        SecurePrefs.putString(getActivity(),
                getString(R.string.phone_no), "");
        ActivityStack.getInstance().finishAllActivities();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Returns "" for a missing key instead of throwing, so an absent optional field cannot abort
     * handleMainData.
     */
    private String getJsonString(JSONObject jsonObject, String key)
            throws JSONException {
        return jsonObject.has(key) ? jsonObject.getString(key) : "";
    }


    // init controls
    private void initViews(View v) {
        // Binds every view that updateSummary, showAdvertNotice and onClick write to or read;
        // handleMainData needs these fields set.
        frozenLayout = (LinearLayout) v.findViewById(R.id.ll_frozen);
        gridView = (QdGridView) v.findViewById(R.id.id_gridview);
        advertView = (TextView) v.findViewById(R.id.tv_advert_notice);
        advertView.setOnClickListener(this);
        TextView refreshButton = (TextView) v.findViewById(R.id.tv_refresh);
        refreshButton.setOnClickListener(this);
        gridAdapter = new HomeGridAdapter(getActivity(), taskNum);
        gridView.setAdapter(gridAdapter);
        // Taps are routed to handleGridItem by position.
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        lumpSumView = (TextView) v
                .findViewById(R.id.tv_lump_sum_value);
        toReceiptView = (TextView) v
                .findViewById(R.id.tv_to_receipt_value);
        withdrawView = (TextView) v
                .findViewById(R.id.tv_withdraw_value);
        wealthValueView = (TextView) v
                .findViewById(R.id.tv_wealth_value);
        redPacketValueView = (TextView) v
                .findViewById(R.id.tv_red_packet_value);
        frozenValueView = (TextView) v
                .findViewById(R.id.tv_amount_frozen_value);
        refreshView = (TextView) v.findViewById(R.id.tv_refresh);
        advertNoticeView = (TextView) v
                .findViewById(R.id.tv_advert_notice);
        receiptView = (RelativeLayout) v
                .findViewById(R.id.ll_receipt_view);
        withdrawLayout = (RelativeLayout) v
                .findViewById(R.id.ll_withdraw_view);
        wealthView = (RelativeLayout) v
                .findViewById(R.id.ll_wealth_view);
        redPacketView = (RelativeLayout) v
                .findViewById(R.id.ll_userinfo_red_packet_view);

        advertNoticeView.setOnClickListener(this);
        receiptView.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        wealthView.setOnClickListener(this);
        redPacketView.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
    }

    /**
     * getActivity() is null once the fragment is detached, and Toast.makeText then throws; the
     * exception is logged so a late callback does not crash.
     */
    void showToast(String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            AppUtils.logMessage("Toast hanppend exception!");
        }
    }

    /**
     * "主扫" opens InpuntAmountActivity and "被扫" opens InpuntAmountSyncreticActivity; the server's
     * scan-mode list goes along as the supported_mode_list extra.
     */
    void startInputAmountActivity(String payMode, String scanMode) {
        Intent intent = new Intent();
        AppUtils.logMessage("toInputAmountAllActivity type = " + payMode);
        if ("主扫".equals(payMode)) {
            intent.setClass(getActivity(), InpuntAmountActivity.class);
        } else if ("被扫".equals(payMode)) {
            intent.setClass(getActivity(), InpuntAmountSyncreticActivity.class);
        }
        intent.putExtra("supported_mode_list", scanMode);
        getActivity().startActivity(intent);
    }

    /**
     * Values are shown as received, with no formatting. The frozen row is hidden only for exactly
     * "0.0" or "0", so "0.00" or "" still shows. Any other amount shows it again.
     */
    private void updateSummary(String totalMoney, String unbalancedMoney,
                               String unextractableMoney, String wealthValue, String frozenMoney,
                               String urgentRedEnvelopeNum) {
        lumpSumView.setText(totalMoney);
        toReceiptView.setText(unbalancedMoney);
        withdrawView.setText(unextractableMoney);
        wealthValueView.setText(wealthValue);
        redPacketValueView.setText(urgentRedEnvelopeNum);
        if ("0.0".equals(frozenMoney) || "0".equals(frozenMoney)) {
            frozenLayout.setVisibility(View.GONE);
        } else {
            frozenLayout.setVisibility(View.VISIBLE);
        }
        frozenValueView.setText(frozenMoney);
    }

    // 首页数据请求返回数据  handle data get from server
    void handleMainData(JSONObject jsonObject) throws JSONException {
        String totalMoney = getJsonString(jsonObject, "totalMoney");
        String unbalancedMoney = getJsonString(jsonObject,
                "unbalancedMoney");
        extractableMoney = getJsonString(jsonObject,
                "extractableMoney");
        String wealthValue = getJsonString(jsonObject, "wealthValue");
        String wealthValueSwitch = getJsonString(jsonObject,
                "wealthValueSwitch");
        String frozenMoney = getJsonString(jsonObject, "frozenMoney");
        String urgentRedEnvelopeNum = getJsonString(jsonObject,
                "urgentRedEnvelopeNum");
        String messageTitle = getJsonString(jsonObject,
                "messageTitle");
        String automaticWithdrawalState = getJsonString(jsonObject,
                "automaticWithdrawalState");
        // Unlike the fields above, taskNum is required: if it is missing, getString throws, and
        // neither the store info, the prefs nor the views are updated for this response.
        taskNum = jsonObject.getString("taskNum");
        messageContent = getJsonString(jsonObject,
                "messageContent");
        messageDate = getJsonString(jsonObject,
                "insertTime");
        messageUrl = getJsonString(jsonObject,
                "messageContentURL");
        // Read as a string here and parsed as a JSON array by saveStoreInfo.
        String shopInfoJsonStr = getJsonString(jsonObject,
                "resultList1");

        // save shop info
        saveStoreInfo(shopInfoJsonStr);

        // The wealth value and switch are read back by openScoreDetail.
        SecurePrefs.putString(getActivity(),
                "wealthValue", wealthValue);
        SecurePrefs.putString(getActivity(),
                "wealthValueSwitch", wealthValueSwitch);
        SecurePrefs.putString(getActivity(),
                "autoWithdraw", automaticWithdrawalState);

        updateSummary(totalMoney, unbalancedMoney, extractableMoney, wealthValue,
                frozenMoney, urgentRedEnvelopeNum);

        // 公告
        showAdvertNotice(messageTitle);

        // Rebuilt last so the grid shows the taskNum just read.
        refreshGrid();
    }

    // handle grid item
    void handleGridItem(int position) {
        // Offline taps only show a toast, and taps flagged by AppUtils.isRapidClick are dropped.
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
        } else if (AppUtils.isRapidClick()) {
        } else {
            // Positions 0 and 1 fetch scan modes first, and ScanModeListener opens the amount
            // screen: "0" leads to 主扫 and "1" to 被扫. Positions 2 and 5 open NanJingWebViewActivity
            // with different baseurl and source extras. Positions 3 and 4 open native screens, and
            // any other position does nothing.
            switch (position) {
                case 0:
                    requestScanModes("0");
                    break;
                case 1:
                    requestScanModes("1");
                    break;
                case 2:
                    Intent fundIntent = new Intent(getActivity(),
                            NanJingWebViewActivity.class);
                    fundIntent.putExtra("baseurl", "https://fund.payservice.example/PAFundServer/t_enter.do?");
                    fundIntent.putExtra("source", "fpos");
                    startActivity(fundIntent);
                    break;
                case 3:
                    startActivity(new Intent(getActivity(),
                            NanjingWaterBorrowedActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(getActivity(),
                            TaskCenterList.class));
                    break;
                case 5:
                    Intent insuranceIntent = new Intent(getActivity(),
                            NanJingWebViewActivity.class);
                    insuranceIntent.putExtra("baseurl", "https://insurance.payservice.example/insurance/qdbmerchant.do?");
                    insuranceIntent.putExtra("source", "shb");
                    startActivity(insuranceIntent);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater
                .inflate(R.layout.activity_app_center_fragment, container, false);
        // loadUserInfo reads the stored user and sends the first refresh; initSwipeRefresh and
        // initViews then bind the views that the response handlers write to.
        loadUserInfo();
        initSwipeRefresh(rootView);
        initViews(rootView);
        return rootView;
    }

    /**
     * init SwipeRefreshLayout
     *
     * @param rootView parent View
     */
    private void initSwipeRefresh(View rootView) {
        // A pull calls onRefresh, and the refresh listeners turn the spinner off again.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // 设置监听器
        swipeRefresh.setOnRefreshListener(this);
        // 设置圆圈的颜色
        swipeRefresh.setColorSchemeResources(R.color.holo_blue_bright);
        // 设置触发加载的距离
        swipeRefresh.setDistanceToTriggerSync(180);
        // 设置样式大小
        swipeRefresh
                .setSize(SwipeRefreshLayout.LARGE);
    }

    // save shop info
    private void saveStoreInfo(String shopInfoJsonStr) throws JSONException {
        // A missing or empty resultList1 (a merchant with no store yet) stores nothing. Only the
        // first entry is used.
        JSONArray shopResult = new JSONArray(TextUtils.isEmpty(shopInfoJsonStr) ? "[]" : shopInfoJsonStr);
        // A resultList1 that is not a JSON array throws JSONException to handleMainData, which
        // then stops before writing the wealth prefs.
        if (shopResult.length() == 0) {
            return;
        }
        JSONObject jsonObject = shopResult.getJSONObject(0);
        String storeName = getJsonString(jsonObject, "storeName");
        String businessName = getJsonString(jsonObject, "businessLicenseName");
        String legalPerson = getJsonString(jsonObject, "legalPerson");
        String registeAddress = getJsonString(jsonObject, "registeAddress");
        String storeSite = getJsonString(jsonObject, "storeSite");

        // Keys are prefixed with userCode so each merchant's store info is kept apart; for
        // example, a user code of 123 gives the key 123storeName.
        SecurePrefs.putString(getActivity(),
                userCode + "storeName", storeName);
        SecurePrefs.putString(getActivity(),
                userCode + "businessName", businessName);
        SecurePrefs.putString(getActivity(),
                userCode + "legalPerson", legalPerson);
        SecurePrefs.putString(getActivity(),
                userCode + "registeAddress", registeAddress);
        SecurePrefs.putString(getActivity(),
                userCode + "storeSite", storeSite);
    }

    /**
     * An empty title hides the notice with INVISIBLE, which keeps its space in the layout.
     * Otherwise "  >>" is appended, so "Maintenance" shows as "Maintenance  >>".
     */
    private void showAdvertNotice(String messageTitle) {
        if (TextUtils.isEmpty(messageTitle)) {
            advertNoticeView.setVisibility(View.INVISIBLE);
        } else {
            advertNoticeView.setVisibility(View.VISIBLE);
            advertNoticeView.setText(messageTitle + "  >>");
        }
    }

    /**
     * scanType goes both into the request and into ScanModeListener, which uses it to pick the
     * amount screen.
     */
    private void requestScanModes(String scanType) {
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
        } else {
            // Closed again by ScanModeListener or ScanModeErrorListener.
            DialogUtils.showProgressDialog(getActivity(), "加载中");
            netClient = NetworkRequest.create(getActivity(),
                    getClass().getName());
            String request = RequestBuilder.buildPaymentListRequest(userCode, scanType);
            AppUtils.logMessage("netCheckSupportedScanMode  req："
                    + request);
            netClient.setRequestType(Constant.REQUEST_VOLLEY_T);
            netClient.setTimeout(30000);
            netClient.send(getActivity(),
                    request, "merchantGetPaymentListService", new ScanModeListener(this, scanType), new ScanModeErrorListener(this));
        }
    }

    /**
     * Called by SwipeRefreshLayout when the user pulls; the refresh listeners stop the spinner.
     */
    @Override
    public void onRefresh() {
        AppUtils.logMessage("onRefresh()");
        requestMainData();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view gets the same offline and rapid-click checks as handleGridItem.
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
        } else if (AppUtils.isRapidClick()) {
        } else {
            switch (v.getId()) {
                case R.id.tv_refresh:
                    // The spinner is started here by hand, because tapping this button does not
                    // start it the way a pull does.
                    swipeRefresh.setRefreshing(true);
                    requestMainData();
                    break;
                case R.id.tv_advert_notice:
                    openAnnouncementDetail();
                    break;
                case R.id.ll_receipt_view:
                    ((IndexActivity) getActivity()).switchTab(1);
                    break;
                case R.id.ll_withdraw_view:
                    // Withdrawing is blocked when extractableMoney is empty or null (no successful
                    // refresh yet) or below zero. For example, "-0.5" shows the toast, while "0"
                    // opens WithdrawActivity.
                    if (!TextUtils.isEmpty(extractableMoney)) {
                        if (Float.valueOf(extractableMoney) < 0) {
                            showToast("提现金额不能少于0元！");
                            return;
                        }
                    } else {
                        showToast("提现金额不能少于0元！");
                        return;
                    }
                    startActivity(new Intent(getActivity(), WithdrawActivity.class));
                    break;
                case R.id.ll_wealth_view:
                    openScoreDetail();
                    break;
                // Both ids open the red-envelope page.
                case R.id.ll_userinfo_red_packet_view:
                case R.id.tv_red_pacage: // 红包
                    openRedEnvelopes();
                    break;
            }


        }
    }

}
