/*
 * Shows the merchant's bound devices and lets the user open the bind screen for one of them.
 * loadData reads the stored user code and ticket, then requestDeviceList sends the list request
 * behind a progress dialog. The reply reaches parseDeviceList through the static
 * onDeviceListResponse hook, which rebuilds deviceList and the list adapter. Tapping a row opens
 * DeviceBindActivity through startBindActivity under request code 101. A RESULT_OK return under
 * that code sends the request again, so the list reflects the new binding.
 */
package com.prilalix.index.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.data.KeyValueBean;
import com.prilalix.index.adapter.DeviceListAdapter;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void fillStaticUIData() {
    	deviceListView = (ListView) findViewById(R.id.device_list);
    	emptyView = (LinearLayout) findViewById(R.id.ll_unbind_device);
        deviceListView.setOnItemClickListener(this);
    }

	@Override
	public void loadData() {
		// Both values fall back to an empty string when nothing is stored; they must be read
		// before requestDeviceList, which builds the request body from them.
		userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");
		requestDeviceList();
	}

	private String userCode = "";

	private String userTicket = "";

	/** 请求：设备列表*/
	private NetworkRequest httpRequest;

	/** 请求设备列表*/
	private void requestDeviceList() {
		DialogUtils.showProgressDialog(this, "加载中");
		// A new request object is created on every call, tagged with this class name, and replaces
		// the previous reference in httpRequest.
		httpRequest = NetworkRequest.create(getActivity(), getClass().getName());
		String request = RequestBuilder.buildDeviceListRequest(userCode, userTicket);
		httpRequest.setUrl(AppConfig.serverUrl);
		// The timeout is in milliseconds, so 30000 gives the server 30 seconds.
		httpRequest.setTimeout(30000);
		// Both listeners receive this activity, and the response path reaches parseDeviceList only
		// through onDeviceListResponse, since parseDeviceList is private.
		httpRequest.send(this, request, "merchantDeviceListService", new DeviceListResponseListener(this),
				new DeviceListErrorListener(this));
	}

	/** 供请求回调解析设备列表*/
	static void onDeviceListResponse(DeviceListActivity activity, JSONObject response) throws JSONException {
		// Any JSONException from parsing propagates to the caller instead of being handled here.
		activity.parseDeviceList(response);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deveice_list);
        setActionBarTitle(getString(R.string.tv_device_manager));
    }
    
    /**
     * 设置导航条
     * 
     * @param title 标题
     */
    private void setActionBarTitle(String title) {
    	// The up arrow enabled here is what produces the android.R.id.home click handled in
    	// onOptionsItemSelected.
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setIcon(null);
    	actionBar.setTitle(title);
    	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retValue;
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		retValue = true;
    		break;
    	default:
    		retValue = super.onOptionsItemSelected(item);
    		break;
    	}
    	return retValue;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem bindItem = menu.add("绑定设备");
		bindItem.setTitle("绑定设备");
		// The item always shows in the action bar rather than in the overflow menu.
		MenuItemCompat.setShowAsAction(bindItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		bindItem.setOnMenuItemClickListener(new DeviceListBindMenuItemListener(this));
		return true;
	}

    private ListView deviceListView;
    private LinearLayout emptyView;

    private ArrayList<KeyValueBean> deviceList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The code 101 must match the one passed in startBindActivity; a cancelled bind screen
    	// leaves the current list untouched.
    	if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
    		// 绑定完毕后刷新设备列表
    		requestDeviceList();
    	}
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes deviceList, which is the same list the current adapter was built from,
        // so a row maps to its device number key.
        startBindActivity("unbind_pos", deviceList.get(position).getKey());
    }
    
    /**
     * 进入绑定设备界面
     * 
     * @param userBindFlag 绑定标记
     * @param deviceNo 设备号，可为空
     */
    final void startBindActivity(String userBindFlag, String deviceNo) {
        Intent intent = new Intent(this, DeviceBindActivity.class);
        intent.putExtra("bind_flag", userBindFlag);
        intent.putExtra("device_no", deviceNo);
        // The result comes back through onActivityResult with request code 101.
        startActivityForResult(intent, 101);
    }
    
    private void parseDeviceList(JSONObject rootJson) throws JSONException {
        deviceList = new ArrayList<KeyValueBean>();
        // bindingList holds the array as JSON text, so it is read as a string and parsed a second
        // time; a missing key or a missing deviceNo or deviceType throws JSONException.
        String arrayStr = rootJson.getString("bindingList");
        JSONArray bindingArray = new JSONArray(arrayStr);
        for (int i = 0; i < bindingArray.length(); i++) {
            JSONObject jsonObject = bindingArray.getJSONObject(i);
            String code = jsonObject.getString("deviceNo");
            String description = jsonObject.getString("deviceType");
            KeyValueBean bean = new KeyValueBean();
            // The device number becomes the key, which is what onItemClick passes on as device_no.
            bean.setKey(code);// 设备号
            bean.setValue(description);
            deviceList.add(bean);
        }
        // 刷新数据
        if (deviceList.size() >= 1) {
            // INVISIBLE hides the empty-state panel but still reserves its space in the layout;
            // for example, two entries give a two-row adapter with the panel hidden.
            emptyView.setVisibility(View.INVISIBLE);
            DeviceListAdapter adapter = new DeviceListAdapter(getActivity(), deviceList);
            deviceListView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // 清空旧列表，避免点击已解绑的设备
            deviceListView.setAdapter(new DeviceListAdapter(getActivity(), deviceList));
        }
    }

}
