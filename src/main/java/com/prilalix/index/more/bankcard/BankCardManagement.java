/*
 * Shows the user's bank cards in a list, or an empty-state icon when there are none, and opens
 * screens to add a card or view one. onCreate requests the list from the server. The
 * package-visible determineEmptyState and onBankCardsLoaded take the returned JSON array, and
 * parseBankCards turns each entry into a BankCardBean. Each bean is appended to bankCards, and
 * then a new adapter is set. When a child started with request code 100 returns RESULT_OK, the
 * list is cleared and requested again.
 */
package com.prilalix.index.more.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.adapter.BankCardAdapter;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理类，展示卡列表，添加卡
 *
 */
public class BankCardManagement extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys under which openAddBankCard passes legalName and registName.
	 */
	public static String legalNameExtra = "legalName";
	public static String registNameExtra = "registName";


	private Button addBankButton;
	private ListView bankCardList;
	private BankCardAdapter bankCardAdapter;
	/**
	 * parseBankCards appends to this list, so onActivityResult empties it before reloading to
	 * avoid duplicate entries.
	 */
	private ArrayList<BankCardBean> bankCards = new ArrayList<>();
	private ImageView emptyIcon;


	private String userCode;
	private String userTicket;

	// 法人账户名
	private String legalName;

	// 注册人账户名
	private String registName;
	private NetworkRequest request;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_bankcard);
		initActionBar();
		// The reply arrives through the listeners that loadBankCards passes to the request.
		loadBankCards();
	}


	/**
	 * 从JSONObject 对象当中获取一个字段，如果不存在该字段，返回默认值；解析异常时返回null
	 */
	private String optString(JSONObject jsonObject, String item,
			String defaultValue) {
		// A missing key gives defaultValue, so optString(obj, "logGid", null) is null when the key
		// is absent. A JSONException from getString gives null whatever the default.
		String defaultString = defaultValue;
		try {
			if (jsonObject.has(item)) {
				defaultString = jsonObject.getString(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			defaultString = null;
		}
		return defaultString;
	}

	private void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon(null);
		ab.setTitle(R.string.userinfo_bank_card_manager);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * 供银行卡列表请求的回调调用，解析返回的卡列表
	 */
	static void onBankCardsLoaded(BankCardManagement management, JSONArray banks) {
		management.parseBankCards(banks);
	}

	/**
	 * 没有卡时显示无卡图标，否则显示卡列表
	 */
	void determineEmptyState(JSONArray banks) {
		// banks must be non-null. An empty array shows only the icon and parses nothing.
		if (banks.length() == 0) {
			emptyIcon.setVisibility(View.VISIBLE);
			bankCardList.setVisibility(View.GONE);
		} else {
			emptyIcon.setVisibility(View.GONE);
			bankCardList.setVisibility(View.VISIBLE);
			onBankCardsLoaded(this, banks);
		}
	}

	/**
	 * 请求获取解析 银行卡列表的响应
	 */
	private void parseBankCards(JSONArray banks) {
		// Each entry is read inside its own try, so one bad entry is logged and skipped while the
		// others are still added.
		for (int i = 0; i < banks.length(); i++) {
			try {
				JSONObject jsonObject = banks.getJSONObject(i);
				BankCardBean cardBean = new BankCardBean();
				cardBean.setAccountNumber(optString(jsonObject, "银行卡号", null));
				cardBean.setCardId(optString(jsonObject, "logGid", null));
				cardBean.setBankName(optString(jsonObject, "银行卡开户行名称", null));
				cardBean.setBankCode(optString(jsonObject, "银行卡类型", null));
				cardBean.setDefaultFlag(optString(jsonObject, "优先级", null));
				cardBean.setCardType(optString(jsonObject, "对公账号标识", null));
				cardBean.setAccountName(optString(jsonObject, "持卡人姓名", null));
				bankCards.add(cardBean);
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.logMessage("JSON解析异常！");
			}
		}

		AppUtils.logMessage("lists size = " + bankCards.size());
		showBankCards();
	}





	private void openAddBankCard(boolean isAdd) {
		// 打开添加银行卡页面，并传递法人和注册人名字
		Intent in = new Intent(this, AddBankCardActivity.class);
		in.putExtra(legalNameExtra, legalName);
		in.putExtra(registNameExtra, registName);
		// The key is the user code followed by "add_bank_from", e.g. "U1add_bank_from";
		// BankcardAddSuccesActivity reads the same key to choose its button label.
		SecurePrefs.putString(this, userCode + "add_bank_from", "from_management");
        startActivityForResult(in, 100);
        // With isAdd false this screen closes right after starting the add screen, so no result
        // comes back to it.
        if (!isAdd)
			finish();
	}

	private void showBankCards() {
		if (bankCards == null) {
			bankCards = new ArrayList<BankCardBean>();
		}

		// A fresh adapter is built on every load, wrapping the same bankCards list.
		bankCardAdapter = new BankCardAdapter(this, bankCards);
		bankCardList.setAdapter(bankCardAdapter);
		bankCardList.setOnItemClickListener(this);
		bankCardAdapter.notifyDataSetChanged();
	}

	private void loadBankCards() {
		if (!NetworkRequest.isNetworkAvailable(getActivity())) {
			showToast("网络不通畅，请检测您的网络设置");
			return;
		}

		DialogUtils.showProgressDialog(this, "加载中"); // 开始网络连接
		request = NetworkRequest.create(getActivity(), getClass().getName());
		String msgBody = RequestBuilder.buildCardListRequest(userCode, userTicket);
		request.setUrl(AppConfig.serverUrl);
		// 30000 ms, that is 30 seconds.
		request.setTimeout(30000);

		// 调用
		this.request.send(this, msgBody, "merchantGetAccountNameService",
        new BankCardListResponseListener(this), new BankCardListErrorListener(
						this));
	}




	@Override
	public void loadData() {
		// Each value is "" when nothing is stored.
		userCode = SecurePrefs.getString(getActivity(),
				getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(),
				getString(R.string.user_ticket), "");
	}

	@Override
	public void fillStaticUIData() {
		bankCardList = (ListView) findViewById(R.id.list_bankcard);
		addBankButton = (Button) findViewById(R.id.add_bank_account);
		emptyIcon = (ImageView) findViewById(R.id.iv_no_bankcard_icon);
		addBankButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logMessage("onActivityResult 调用");
		// The add screen and SetBankCardActivity both use request code 100, so RESULT_OK from
		// either one reloads the list.
		if (requestCode == 100) {
			// 关闭子页面时，需要把当前的卡列表清空，重新请求
			if (resultCode == RESULT_OK) {

				bankCards.clear();
				loadBankCards();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_account:
			openAddBankCard(true);
			break;

		default:
			break;
		}
	}

	// 进入银行卡详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        Intent intent = new Intent();
        // 判断数据是否为空，不空则进入详情页面
        if (bankCards != null) {
            // which is the tapped row's position; the bean is passed to the detail screen as the
            // "bankbean" extra.
            intent.putExtra("bankbean", bankCards.get(which));
            intent.setClass(this, SetBankCardActivity.class);
            startActivityForResult(intent, 100);
        }

    }


	/*************************** 生命周期 **************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
}
