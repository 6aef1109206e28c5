package com.prilalix.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.data.AddressBean;
import com.prilalix.index.adapter.TransactionRecordAdapter;
import com.prilalix.index.withdraw.TransactionRecordFilter;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录 tab: the trade query in pages, the next page when the list is scrolled to its end, and
 * the filter screen (pay type, terminal, dates), whose result 101 reloads from the first page.
 */
public class TradeRecordFragment extends Fragment implements
        MyListView.OnRefreshListener, View.OnClickListener {

    /** Request code of the filter screen, which answers with result code 101. */
    private static final int REQUEST_FILTER = 101;

    MyListView listView;
    private TransactionRecordAdapter adapter;
    private List<AddressBean> records = new ArrayList<AddressBean>();

    private String userCode = "";
    private String userTicket = "";
    private String deviceType = "";
    private String deviceNumber = "";
    private String timeBefore = "";
    private String timeAfter = "";
    /** The page the next request asks for, from 1. */
    private int pageNumber = 1;

    /**
     * 加急结算: opens the settlement page for the record's tag. Called on an instance that is not
     * attached, so only ctx is used.
     */
    public void openSettlement(String id, Context ctx) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logGid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(ctx, WebViewNewActivity.class);
        intent.putExtra("webUrl",
                "https://webn.paymerchant.example/qdbclient/merchant/doService?space=settlement&serverCode=expeditedSettlement");
        intent.putExtra("params", jsonObject.toString());
        ctx.startActivity(intent);
    }

    /**
     * Asks for page pageNumber with the current filter; page 1 shows the progress dialog.
     */
    private void requestTrades() {
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            listView.hideLoading();
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }
        if (pageNumber == 1) {
            DialogUtils.showProgressDialog(getActivity(), "加载中");
        }
        NetworkRequest request = NetworkRequest.create(getActivity(), getClass().getName());
        String body = RequestBuilder.buildTradeQueryRequest(getActivity(), userCode, userTicket,
                timeBefore, timeAfter, deviceNumber, "", deviceType, String.valueOf(pageNumber), "");
        AppUtils.logMessage("netTradeQuery req：" + body);
        request.setUrl(AppConfig.serverUrl);
        request.setTimeout(30000);
        request.send(getActivity(), body, "merchantTradeQueryService",
                new TradeQueryListener(this), new TradeQueryErrorListener(this));
    }

    /**
     * Adds one page of rows (the first page replaces the list); load-more stays on while fewer
     * rows than totalNumber are shown.
     */
    void handleTrades(JSONObject jsonObject) throws JSONException {
        JSONArray list = new JSONArray(AppUtils.getJsonStringOrEmpty(jsonObject, "resultList"));
        int total = jsonObject.optInt("totalNumber");
        if (pageNumber == 1) {
            records.clear();
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            AddressBean record = new AddressBean();
            record.setDeviceType(AppUtils.getJsonStringOrEmpty(item, "deviceType"));
            record.setTradeTime(AppUtils.getJsonStringOrEmpty(item, "tradeTime"));
            record.setTradeMoney(AppUtils.getJsonStringOrEmpty(item, "tradeMoney"));
            record.setTradeState(AppUtils.getJsonStringOrEmpty(item, "tradeState"));
            record.setExpeditedFlag(AppUtils.getJsonStringOrEmpty(item, "expeditedFlag"));
            record.setLogGid(AppUtils.getJsonStringOrEmpty(item, "logGid"));
            records.add(record);
        }
        pageNumber++;
        adapter.notifyDataSetChanged();
        listView.setOnLoadMore(records.size() < total);
    }

    void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trade_record, container, false);
        userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");
        listView = (MyListView) rootView.findViewById(R.id.lv_trade_record);
        adapter = new TransactionRecordAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        rootView.findViewById(R.id.tv_record_filter).setOnClickListener(this);
        requestTrades();
        return rootView;
    }

    @Override
    public void onRefresh() {
        requestTrades();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), TransactionRecordFilter.class);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("deviceNumber", deviceNumber);
        intent.putExtra("timeBefore", timeBefore);
        intent.putExtra("timeAfter", timeAfter);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101 && data != null) {
            deviceType = data.getStringExtra("deviceType");
            deviceNumber = data.getStringExtra("deviceNumber");
            timeBefore = data.getStringExtra("timeBefore");
            timeAfter = data.getStringExtra("timeAfter");
            pageNumber = 1;
            requestTrades();
        }
    }
}
