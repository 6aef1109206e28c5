/*
 * Shows one bank card received as the "bankbean" intent extra and lets the user make it the
 * default or delete it. loadData reads the user code and ticket from SecurePrefs. fillStaticUIData
 * binds the views and displays the card. Both actions go through submitBankCardOperation: manage
 * type "2" for set-default, and "1" for delete after a confirmation dialog. On success
 * SetDefaultResponseListener calls onOperationSucceeded, which returns RESULT_OK and closes the
 * screen.
 */
package com.prilalix.index.more.bankcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 银行账号管理
 * 
 */
public class SetBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by a new request on each submitBankCardOperation call.
     */
    private NetworkRequest      mRequest;
    /**
     * Read in loadData with an empty default and sent with every management request.
     */
    private String              userCode, userTicket;
    private TextView            tvAccountState, tvAccountNo, tvAccountName, tvBankName;
    private Button              btnSetDefaultAccount, btnDeleteAccount;
    /**
     * Package-visible so DeleteBankCardAction can read the card id. Set from the intent extra in
     * fillStaticUIData.
     */
    BankCardBean                bankbean;

    /**
     * Besides picking the label, this sets the set-default button's state, so the button must
     * already be bound. Flag "0" gives the default label and an unclickable button. Any other
     * value, null included, gives the not-default label and enables the button.
     */
    @SuppressLint("NewApi")
    private CharSequence getDefaultStatusText(String default_flag) {
        CharSequence text = null;
        if ("0".equals(default_flag)) {
            disableDefaultButton();
            text = getString(R.string.bank_default_account);
        } else {
            enableDefaultButton();
            text = getString(R.string.bank_no_default_account);
        }
        return text;
    }

    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(null);
        actionBar.setTitle(R.string.userinfo_bank_card_manager);
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * The status text call also enables or disables the set-default button.
     */
    private void showBankCard(BankCardBean bankbean) {
        String accountNO = bankbean.getAccountNumber();
        int length = accountNO.length();
        if (length > 4) {
            accountNO = accountNO.substring(length - 4, length);
        }

        tvAccountState.setText(getDefaultStatusText(bankbean.getDefaultFlag()));
        tvAccountNo.setText(bankbean.getAccountNumber());
        tvAccountName.setText(bankbean.getAccountName());
        tvBankName.setText(bankbean.getBankName());
    }

    /**
     * Sends one card management request: manageType "2" from the set-default button or "1" from
     * the delete confirmation, with the card id as accountId. Without a network it only shows a
     * toast. Otherwise it opens a progress dialog, which SetDefaultResponseListener or
     * SetDefaultErrorListener closes.
     */
    final void submitBankCardOperation(final String manageType, final String accountId) {
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }
        DialogUtils.showProgressDialog(this, "加载中");
        mRequest = NetworkRequest.create(getActivity(), getClass().getName());
        String requestData = RequestBuilder.buildBankCardManagementRequest(userCode, userTicket,
                manageType, accountId);
        mRequest.setUrl(AppConfig.serverUrl);
        mRequest.setTimeout(30000);
        mRequest.send(this, requestData, "merchantBankCardManagementService",
                new SetDefaultResponseListener(this), new SetDefaultErrorListener(this));
    }

    /**
     * Runs after a "0000" reply to either operation. It hands RESULT_OK back to the starting
     * activity and closes this screen.
     */
    final void onOperationSucceeded() {
        AppUtils.logMessage("send result intent");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        SetBankCardActivity.this.finish();
    }

    /**
     * Clickability and background change together so the button looks the way it behaves.
     */
    private void enableDefaultButton() {
        btnSetDefaultAccount.setClickable(true);
        Drawable setDefaultAccountBg = this.getResources().getDrawable(
                R.drawable.button_blue_selector);
        btnSetDefaultAccount.setBackgroundDrawable(setDefaultAccountBg);
    }

    private void disableDefaultButton() {
        btnSetDefaultAccount.setClickable(false);
        Drawable setDefaultAccountBg = getResources().getDrawable(R.drawable.btn_blue_no_enable);
        btnSetDefaultAccount.setBackgroundDrawable(setDefaultAccountBg);
    }

    /**
     * DeleteBankCardAction submits the delete only on its success callback; its failure callback
     * does nothing.
     */
    private void showDeleteConfirm() {
        DialogUtils.showAlertDialog(this, "提示", "确认删除此银行卡吗？", "确定", "取消",
                new DeleteBankCardAction(this), true);
    }

    /**
     * A missing bean shows a data-error toast instead of sending a request.
     */
    private void onSetDefaultClick() {
        if (bankbean != null) {
            submitBankCardOperation("2", bankbean.getCardId());
        } else {
            showToast("数据异常");
        }
    }

    // ===========================================================
    // BaseActivity
    // ===========================================================
    @Override
    public void fillStaticUIData() {
        Intent intent = this.getIntent();

        // UI
        btnSetDefaultAccount = (Button) findViewById(R.id.btn_set_default_account);
        btnDeleteAccount = (Button) findViewById(R.id.btn_delete_account);
        btnSetDefaultAccount.setOnClickListener(this);
        btnDeleteAccount.setOnClickListener(this);

        tvAccountState = (TextView) findViewById(R.id.tv_account_state);
        tvAccountNo = (TextView) findViewById(R.id.tv_account_no);
        tvAccountName = (TextView) findViewById(R.id.tv_account_name);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        // The buttons are bound above before this call, because showBankCard changes the
        // set-default button's state.
        bankbean = (BankCardBean) intent.getSerializableExtra("bankbean");
        showBankCard(bankbean);
    }

    @Override
    public void loadData() {
        userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_set_default_account:
            onSetDefaultClick();
            break;
        case R.id.btn_delete_account:
            showDeleteConfirm();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_bankcard);
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow only finishes, with no result set, so the caller does not get RESULT_OK.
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
        // Pairs with MobclickAgent.onResume so the tracker sees the start and end of each visit.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
