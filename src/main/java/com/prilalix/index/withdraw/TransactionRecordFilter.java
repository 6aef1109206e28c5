/*
 * Lets the user pick a transaction filter (a payment type, optionally a POS terminal, and a start
 * and end time) and hands the choice back to the calling screen as an activity result. loadData
 * seeds the four filter values from the launching intent and, while AppConfig.deviceBindings is
 * still null, requests the terminal list and caches it in that shared static field. parseDevices
 * builds the cache with a leading "全部" entry. updateFilterCheckboxes highlights the chosen type
 * and shows the terminal grid only for the two POS types. The "全部", bank card, WeChat, Alipay and
 * JD options end the screen at once through setFilterResult, which returns result code 101 with
 * all four values; the two POS options end it at once only when the cache holds two or fewer
 * entries.
 */
package com.prilalix.index.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.data.KeyValueBean;
import com.prilalix.index.adapter.DeviceGridAdapter;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.QdGridView;
import com.prilalix.widget.calendar.CalendarDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for filtering transaction records by multiple criteria.
 * Displays options to filter by payment method, device, date/time range.
 */
public class TransactionRecordFilter extends BaseActivity implements View.OnClickListener {

    /** Network request handler */
    private NetworkRequest request;

    /** Start date/time picker button */
    Button timeBeforeButton;

    /** End date/time picker button */
    Button timeAfterButton;

    /** Picker for selecting start date/time */
    private CalendarDialog timeBeforePicker;

    /** Picker for selecting end date/time */
    private CalendarDialog timeAfterPicker;

    /** Option for "All" payment methods */
    private ImageView allCheck;

    /** Option for POS payment filter */
    private ImageView posCheck;

    /** Option for WeChat Pay filter */
    private ImageView weixinCheck;

    /** Option for withdrawal-to-bank-card filter */
    private ImageView yinhangkaCheck;

    /** Option for Alipay filter */
    private ImageView zhifubaoCheck;

    /** Option for JD.com payment filter */
    private ImageView jingdongCheck;

    /** Option for POS pre-authorization filter */
    private ImageView posPreauthCheck;

    /** Device selection container layout */
    private LinearLayout posView;

    /** Adapter for device grid display */
    private DeviceGridAdapter deviceAdapter;

    /** Grid view for device selection */
    private QdGridView deviceGridView;

    /** User identification code */
    private String userCode = "";

    /** User authentication ticket */
    private String userTicket = "";

    /** Selected payment method/device type */
    private String deviceType = "";

    /** Selected POS terminal serial number */
    private String deviceNumber = "";

    /** Start date/time for transaction filter */
    String timeBefore = "";

    /** End date/time for transaction filter */
    String timeAfter = "";

    /**
     * Loads the list of POS devices if not already cached.
     */
    private void loadDevices() {
        // The cache is static, so the request is sent only while it is still null; once
        // parseDevices has assigned it, later visits to this screen reuse that list without asking
        // the server again.
        if (AppConfig.deviceBindings == null) {
            DialogUtils.showProgressDialog(this, "加载中");
            request = NetworkRequest.create(getActivity(), getClass().getName());
            String requestBody = RequestBuilder.buildDeviceListRequest(this.userCode, this.userTicket);
            request.setUrl(AppConfig.serverUrl);
            request.setTimeout(30000);
            request.send(this, requestBody, "merchantDeviceListService",
                    new TransactionFilterResponseListener(this), new TransactionFilterErrorListener(this));
        }
    }

    /**
     * Handles POS device selection from the grid.
     *
     * @param position position of selected device in the list
     */
    void onDeviceSelected(int position) {
        // With no connection only a toast is shown, deviceNumber keeps its old value and the
        // screen stays open with no result set.
        if (!NetworkRequest.isNetworkAvailable(this.getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
        } else {
            // The position is used as an index into the same shared list the grid adapter was
            // built from, so position 0 is always the "全部" entry that parseDevices adds first.
            KeyValueBean kv = AppConfig.deviceBindings.get(position);
            deviceNumber = kv.getKey();
            // The "全部" key stands for all terminals and is turned into an empty deviceNumber, e.g.
            // tapping position 0 returns deviceNumber "" together with the current deviceType.
            if ("全部".equals(deviceNumber)) {
                deviceNumber = "";
                MobclickAgent.onEvent(this, "history_filter_pos_all");
            } else {
                MobclickAgent.onEvent(this, "history_filter_pos_other");
            }
            AppUtils.logMessage("setGridViewClick()  deviceNumber：" + deviceNumber);
            // Picking a terminal ends the screen right away, returning whichever payment type and
            // time bounds are current at that moment.
            setFilterResult();
        }
    }

    /**
     * Configures the action bar with title and navigation.
     *
     * @param title title to display
     */
    private void setActionBarTitle(String title) {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(null);
        // onCreate passes the transaction_record_filter string resource here as the title.
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * Parses the device/POS list from server response.
     *
     * @param jsonResponse JSON object from server response
     * @throws JSONException if parsing fails
     */
    void parseDevices(JSONObject jsonResponse) throws JSONException {
        // The field is assigned before anything is parsed, so from this point on it is non-null
        // even if a later read throws, and loadDevices will not send the request again.
        AppConfig.deviceBindings = new ArrayList<>();
        String list = jsonResponse.getString("bindingList");
        JSONArray jsonArray = new JSONArray(list);

        // Entry 0 is the all-terminals choice: key "全部" with an empty value, which
        // onDeviceSelected maps to an empty deviceNumber.
        KeyValueBean allDevices = new KeyValueBean();
        allDevices.setKey("全部");
        allDevices.setValue("");
        AppConfig.deviceBindings.add(allDevices);

        // Each binding becomes key deviceNo and value deviceType. A missing field throws
        // JSONException to the caller, leaving only the entries added before it in the shared
        // list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject deviceObj = jsonArray.getJSONObject(i);
            String deviceNo = deviceObj.getString("deviceNo");
            String deviceTypeVal = deviceObj.getString("deviceType");

            KeyValueBean kv = new KeyValueBean();
            kv.setKey(deviceNo);
            kv.setValue(deviceTypeVal);
            AppConfig.deviceBindings.add(kv);
        }
        // The "全部" entry has already been added, so the size is at least 1 and this check always
        // passes, which means the grid is rebuilt after every parse that gets this far.
        if (AppConfig.deviceBindings.size() >= 1) {
            this.refreshDeviceList();
        }
    }

    /**
     * Refreshes the device grid with fetched data.
     */
    private void refreshDeviceList() {
        // A new adapter is built over the shared list each time instead of updating the previous
        // one.
        deviceAdapter = new DeviceGridAdapter(this, AppConfig.deviceBindings);
        deviceGridView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the filter option backgrounds and the device panel visibility
     * for the selected device type.
     *
     * @param deviceType currently selected device type
     */
    private void updateFilterCheckboxes(String deviceType) {
        // Each of the seven images is set independently. Exactly one gets its _check drawable when
        // deviceType equals one of the seven known values; any other value, including null from an
        // intent without the extra, leaves all seven on their _normal drawables.
        if ("".equals(deviceType)) {
            allCheck.setBackgroundResource(R.drawable.all_check);
        } else {
            allCheck.setBackgroundResource(R.drawable.all_normal);

        }
        if ("POS消费".equals(deviceType)) {
            posCheck.setBackgroundResource(R.drawable.pos_check);
        } else {
            posCheck.setBackgroundResource(R.drawable.pos_normal);
        }
        if ("微信支付".equals(deviceType)) {
            weixinCheck.setBackgroundResource(R.drawable.weixin_check);
        } else {
            weixinCheck.setBackgroundResource(R.drawable.weixin_normal);
        }
        if ("提现到银行卡".equals(deviceType)) {
            yinhangkaCheck.setBackgroundResource(R.drawable.yinhangka_check);
        } else {
            yinhangkaCheck.setBackgroundResource(R.drawable.yinhangka_normal);
        }
        if ("支付宝支付".equals(deviceType)) {
            zhifubaoCheck.setBackgroundResource(R.drawable.zhifubao_check);
        } else {
            zhifubaoCheck.setBackgroundResource(R.drawable.zhifubao_normal);
        }
        if ("京东支付".equals(deviceType)) {
            jingdongCheck.setBackgroundResource(R.drawable.jingdong_check);
        } else {
            jingdongCheck.setBackgroundResource(R.drawable.jingdong_normal);
        }
        if ("POS预授权".equals(deviceType)) {
            posPreauthCheck.setBackgroundResource(R.drawable.pos_yushouquan_check);
        } else {
            posPreauthCheck.setBackgroundResource(R.drawable.pos_yushouquan_normal);
        }
        // The terminal panel is made visible only for the two POS types, and only when the cache
        // holds at least three entries, i.e. "全部" plus two or more terminals. With fewer entries
        // the panel keeps whatever visibility it already had.
        if ("POS预授权".equals(deviceType) || "POS消费".equals(deviceType)) {
            if (AppConfig.deviceBindings != null && AppConfig.deviceBindings.size() >= 3) {
                posView.setVisibility(View.VISIBLE);
            }
        } else {
            // Choosing any non-POS type clears a previously picked terminal, so the result does
            // not carry that terminal number along with the new type.
            deviceNumber = "";
            posView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the filter result and closes the activity.
     */
    private void setFilterResult() {
        // All four values are returned on every exit through here, including time bounds the user
        // never touched. Code 101 marks a chosen filter; the home button finishes without setting
        // any result.
        Intent intent = new Intent();
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("deviceNumber", deviceNumber);
        intent.putExtra("timeBefore", timeBefore);
        intent.putExtra("timeAfter", timeAfter);
        this.setResult(101, intent);
        finish();
    }

    /**
     * Fills static UI components and sets up listeners.
     */
    @Override
    public void fillStaticUIData() {
        posView = (LinearLayout) findViewById(R.id.rl_pos_view);

        deviceGridView = (QdGridView) findViewById(R.id.id_qd_gridview);
        // When the cache is already filled the grid is populated immediately; otherwise it stays
        // empty until parseDevices calls refreshDeviceList.
        if (AppConfig.deviceBindings != null) {
            deviceAdapter = new DeviceGridAdapter(this, AppConfig.deviceBindings);
            deviceGridView.setAdapter(deviceAdapter);
        }
        // The click listener is attached even while the grid has no adapter, so it is already in
        // place when refreshDeviceList sets one later.
        deviceGridView.setOnItemClickListener(new TransactionFilterItemClickListener(this));

        allCheck = (ImageView) findViewById(R.id.cb_all);
        posCheck = (ImageView) findViewById(R.id.cb_pos);
        weixinCheck = (ImageView) findViewById(R.id.cb_weixin);
        yinhangkaCheck = (ImageView) findViewById(R.id.cb_yinhangka);
        zhifubaoCheck = (ImageView) findViewById(R.id.cb_zhifubao);
        jingdongCheck = (ImageView) findViewById(R.id.cb_jingdong);
        posPreauthCheck = (ImageView) findViewById(R.id.cb_pos_yushouquan);

        timeBeforeButton = (Button) this.findViewById(R.id.btn_record_filter_query_time_before);
        timeAfterButton = (Button) this.findViewById(R.id.btn_record_filter_query_time_after);

        // All seven option images and both time buttons share this activity as their listener, and
        // onClick tells them apart by view id.
        allCheck.setOnClickListener(this);
        posCheck.setOnClickListener(this);
        weixinCheck.setOnClickListener(this);
        yinhangkaCheck.setOnClickListener(this);
        zhifubaoCheck.setOnClickListener(this);
        jingdongCheck.setOnClickListener(this);
        posPreauthCheck.setOnClickListener(this);

        timeBeforeButton.setOnClickListener(this);
        timeAfterButton.setOnClickListener(this);
    }

    /**
     * Loads user credentials and filter parameters from intent.
     */
    @Override
    public void loadData() {
        // This method writes to the time buttons and option images, so it must run after
        // fillStaticUIData has looked those views up.
        userCode = SecurePrefs.getString(this.getActivity(), getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(this.getActivity(), getString(R.string.user_ticket), "");
        Intent intent = getIntent();
        // Extras missing from the intent come back as null rather than "", so any of these four
        // fields can be null at this point.
        deviceNumber = intent.getStringExtra("deviceNumber");
        timeBefore = intent.getStringExtra("timeBefore");
        timeAfter = intent.getStringExtra("timeAfter");
        deviceType = intent.getStringExtra("deviceType");
        timeBeforeButton.setText(timeBefore);
        timeAfterButton.setText(timeAfter);
        // The incoming type is highlighted before the device request starts, so the options show
        // the caller's current filter while the list loads.
        this.updateFilterCheckboxes(deviceType);
        loadDevices();
    }

    /**
     * Handles clicks on filter options and date pickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record_filter_query_time_before:
                MobclickAgent.onEvent(this, "history_filter_time_start");
                // Each picker is created once, seeded with the time bound as it stood on the first
                // click, and the same instance is shown again on every later click.
                if(timeBeforePicker == null) {
                    timeBeforePicker = new CalendarDialog(this, v, timeBefore);
                    timeBeforePicker.setDateSelectListener(new TransactionFilterStartDateListener(this));
                }
                timeBeforePicker.show();
                break;
            case R.id.btn_record_filter_query_time_after:
                MobclickAgent.onEvent(this, "history_filter_time_end");
                if(timeAfterPicker == null) {
                    timeAfterPicker = new CalendarDialog(this, v, timeAfter);
                    timeAfterPicker.setDateSelectListener(new TransactionFilterEndDateListener(this));
                }
                timeAfterPicker.show();
                break;
            case R.id.cb_all:
                MobclickAgent.onEvent(this, "history_filter_all");
                // "全部" is stored as an empty deviceType, which updateFilterCheckboxes matches to
                // the all_check drawable.
                deviceType = "";
                this.updateFilterCheckboxes(deviceType);
                // Choosing all types ends the screen immediately; updateFilterCheckboxes has just
                // cleared deviceNumber, so no terminal is returned with it.
                setFilterResult();
                break;
            case R.id.cb_pos:
                MobclickAgent.onEvent(this, "history_filter_pos");
                deviceType = "POS消费";
                // With two or fewer cached entries ("全部" plus at most one terminal) there is no
                // terminal to choose, so the filter returns at once. With a null cache, or for
                // example three entries, the option is highlighted instead and the screen stays
                // open for a terminal pick.
                if (AppConfig.deviceBindings != null && AppConfig.deviceBindings.size() <= 2) {
                    setFilterResult();
                } else {
                    this.updateFilterCheckboxes(deviceType);
                }
                break;
            case R.id.cb_yinhangka:
                MobclickAgent.onEvent(this, "history_filter_taketobankd");
                deviceType = "提现到银行卡";
                this.updateFilterCheckboxes(deviceType);
                setFilterResult();
                break;
            case R.id.cb_weixin:
                MobclickAgent.onEvent(this, "history_filter_wxpay");
                deviceType = "微信支付";
                this.updateFilterCheckboxes(deviceType);
                setFilterResult();
                break;
            case R.id.cb_zhifubao:
                MobclickAgent.onEvent(this, "history_filter_alipay");
                deviceType = "支付宝支付";
                this.updateFilterCheckboxes(deviceType);
                setFilterResult();
                break;
            case R.id.cb_jingdong:
                MobclickAgent.onEvent(this, "history_filter_jdpay");
                deviceType = "京东支付";
                this.updateFilterCheckboxes(deviceType);
                setFilterResult();
                break;
            case R.id.cb_pos_yushouquan:
                MobclickAgent.onEvent(this, "history_filter_pospre");
                deviceType = "POS预授权";
                // Same rule as the POS option: return immediately when there is no terminal to
                // choose, otherwise highlight it and wait for a terminal to be picked.
                if (AppConfig.deviceBindings != null && AppConfig.deviceBindings.size() <= 2) {
                    setFilterResult();
                } else {
                    this.updateFilterCheckboxes(deviceType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_transaction_record_filter);
        // Only the layout and title are set here; views are looked up and data is loaded in
        // fillStaticUIData and loadData.
        this.setActionBarTitle(this.getString(R.string.transaction_record_filter));
    }

    /**
     * Handles menu item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes without calling setResult, so the caller receives no filter
        // values from this exit.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Tracks page view when activity becomes active.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The history_enter event is logged on every resume, not just when the activity is first
        // created.
        MobclickAgent.onEvent(this, "history_enter");
    }
}
