/*
 * Collects a new personal or company bank card, asks the user to confirm it in a dialog, and sends
 * it to the server. After a successful add it opens a success screen and passes that screen's
 * RESULT_OK back to its own caller. fillStaticUIData looks up the views, reads the stored user
 * code and ticket, requests the account holder names and starts on the personal tab. From then on
 * accountType ("person" or "company") decides which inputs submit() reads. Each path checks the
 * card number, then shows a dialog whose action object gets this activity and the card details.
 * addAccount and addCardWithDetails both end in submitAddCard, which keeps addedBankName and
 * addedAccountName for showAddSuccess.
 */
package com.prilalix.index.more.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 添加银行卡页面<p/>
 * 添加个人、企业都必须进行二次验证。
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private Button okButton; // 确定按钮
    /**
     * Package-visible flags read only by updateSubmitState, which enables the button only when
     * both are true; no code in this class assigns them.
     */
    boolean cardNumberValid = false;
    boolean bankNameValid = false;
    private LinearLayout personalArea, companyArea;

    private LinearLayout nameTabLayout;

    private LinearLayout personalLayout;
    private LinearLayout companyLayout;
    private LinearLayout personalCompanyTab;
    private TextView personalTab, companyTab;
    private TextView legalNameTab, registNameTab;
    private EditText companyNameInput, companyCardInput, companyCardNameInput;
    private EditText personalBankInput;

    private ImageView legalNameIcon;
    private ImageView registNameIcon;
    private LinearLayout legalNameLayout;
    private LinearLayout registNameLayout;

    private String cardNumber;

    /** The card being added, for the success screen; its number is cardNumber. */
    private String addedBankName, addedAccountName;

    private String userCode;
    private String userTicket;
    private NetworkRequest request;

    LinearLayout mainLayout;

    /**
     * Each watcher is built with this activity and attached in fillStaticUIData: the first to the
     * personal card input, the second to the company bank name input, the third to the company
     * card input.
     */
    private TextWatcher personalBankWatcher = new PersonTypeWatcher(this);
    private TextWatcher companyCardNameWatcher = new CompanyLegalWatcher(this);
    private TextWatcher companyCardWatcher = new CompanyRegistWatcher(this);

    /**
     * accountType holds "person" or "company" and picks the branch in submit(). accountName is the
     * holder name shown in the personal confirm dialog; updateLegalNameDisplay, showLegalName and
     * showRegistName set it.
     */
    String accountType, legalName, registName, accountName;


    private TextView line1, companyNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        initActionBar();
    }


    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setIcon(null);
        ab.setTitle(R.string.userinfo_add_bank);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
        // Starts as a personal card, so submit() has a value even before selectPersonalTab sets
        // the same value again in fillStaticUIData.
        accountType = "person";
    }

    /**
     * 添加文本变化监听器
     */
    private void watchInput(EditText et) {
        // Each call adds a further BankCardNumberWatcher to the field, alongside any watcher
        // already attached to it.
        et.addTextChangedListener(new BankCardNumberWatcher(this, et));
    }

    /**
     * 点击确定按钮时，检查输入的银行卡卡号
     */
    private void checkCardNumber(String cardNumber) {
        // 不得小于8个字符
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 8) {
            showToast("您输入的银行卡卡号不正确，请重新输入");
        } else {
            confirmCardNumber();
        }
    }

    /**
     * 更新法人与注册人名字的显示
     */
    final void updateLegalNameDisplay(String legalName, String registName) {
        // Four cases. If both names are empty, an error toast shows and accountName takes the
        // empty registName. If one is empty, the tab row hides and the other name is used. If both
        // are set and differ, both tabs show with the legal name selected. If they are equal, the
        // tabs hide and that name is used.
        if (TextUtils.isEmpty(legalName) || TextUtils.isEmpty(registName)) {

            if (TextUtils.isEmpty(legalName) && TextUtils.isEmpty(registName)) {
                showToast("数据异常");
            }

            // 如果二个返回的账户名字，有一个是空的，说明也不需要显示按钮和文字提示
            nameTabLayout.setVisibility(View.GONE);
            line1.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(legalName)) {
                // 法人不为空
                accountName = legalName;
            } else {
                // 法人为空
                accountName = registName;
            }
        } else {
            // 如果名字是一样的，就不需要显示按钮与文本了。
            if (!legalName.equals(registName)) {
                // showLegalName copies the legalName field, not this parameter, into accountName,
                // so the field's value decides the selected name.
                nameTabLayout.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                legalNameTab.setText("法人：" + legalName);
                registNameTab.setText("注册人：" + registName);
                showLegalName();
            } else {
                // 名字竟然一样，也不需要显示文本和按钮
                line1.setVisibility(View.INVISIBLE);
                nameTabLayout.setVisibility(View.GONE);
                accountName = legalName;
            }
        }
    }

    /**
     * 校验企业账户的输入，通过后弹出确认框
     */
    private void validateAccount(final String accountName, final String cardNumber, final String accountBankName) {

        // 不得小于8个字符
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 8) {
            showToast("您输入的银行卡卡号不正确，请重新输入");
            return;
        }

        // 判断账户名不能为空
        if (TextUtils.isEmpty(accountName)) {
            showToast("您输入账户名");
            return;
        }

        // 判断开户行不能为空
        if (TextUtils.isEmpty(accountBankName)) {
            showToast("您输入开户行");
            return;
        }

        checkBankName(accountName, cardNumber, accountBankName);
    }

    /**
     * Personal cards fill the first two arguments and company cards the last three, as addAccount
     * and addCardWithDetails show; the unused ones are "".
     */
    private void submitAddCard(String accountName, String accountNumber,
                               String companyAccountName, String companyAccountNumber, String companyBankName) {

        // The network check runs before the progress dialog opens, so no dialog is left showing
        // when offline.
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }

        DialogUtils.showProgressDialog(this, "加载中"); // 开始网络连接

        // A personal card fills accountName and a company card the last three values; the others are "".
        addedAccountName = accountName + companyAccountName;
        // For a personal card this is "", so showAddSuccess then depends on the bank name in the
        // server reply.
        addedBankName = companyBankName;

        // A new request replaces whatever the request field held and is tagged with this class
        // name.
        request = NetworkRequest.create(getActivity(), getClass().getName());

        String data = RequestBuilder.buildAddCardRequest(userCode, userTicket, accountName, accountNumber,
                companyAccountName, companyAccountNumber, companyBankName);

        request.setUrl(AppConfig.serverUrl);
        // 30000 ms, that is 30 seconds.
        request.setTimeout(30000);

        // 调用
        request.send(this, data, "merchantAddCardService", new AddBankCardResponseListener(this),
                new AddCardVolleyErrorListener(this));
    }


    /**
     * 去除掉空格的卡号
     */
    final String trimCardNumber(String cardNumber) {
        // Null or empty input returns null, which both length checks treat as invalid. Otherwise
        // outer whitespace and every inner space are dropped: "6222 0200 1234" becomes
        // "622202001234".
        if (TextUtils.isEmpty(cardNumber))
            return null;
        return cardNumber.trim().replace(" ", "");
    }

    /**
     * This makes both layouts visible; fillStaticUIData calls selectPersonalTab straight after,
     * which hides the company layout again.
     */
    private void showPersonalLayout() {
        personalCompanyTab.setVisibility(View.VISIBLE);
        accountType = "person";
        personalLayout.setVisibility(View.VISIBLE);
        companyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Package-visible entry for a personal card; the three company values are sent as empty
     * strings.
     */
    final void addAccount(String accountName, String cardNumber) {
        submitAddCard(accountName, cardNumber, "", "", "");
    }

    private void checkBankName(final String accountName, final String cardNumber, String accountBankName) {
        // A one-character bank name passes validateAccount but stops here.
        if (TextUtils.isEmpty(accountBankName) || accountBankName.length() < 2) {
            showToast("请填写开户行全称");
            return;
        }

        showConfirmDialog(accountName, cardNumber, accountBankName);

    }

    private void submit() {
        // Any accountType other than these two values makes the button do nothing.
        if (accountType.equals("person")) {
            // The field keeps the trimmed number so that showAddSuccess can pass it on as bank_no.
            cardNumber = getPersonalCardNumber();
            checkCardNumber(cardNumber);
        } else if (accountType.equals("company")) {
            cardNumber = getCompanyCardNumber();
            String accountBankName = companyCardNameInput.getText().toString();
            String accountName = companyNameInput.getText().toString();
            validateAccount(accountName, cardNumber, accountBankName);
        }

    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog(final String accountName, final String cardNumber, String accountBankName) {
        // The account line shows the company card text as typed, spaces included, while the
        // cardNumber argument is the trimmed copy.
        String message = "账户：" + accountName + "\n\n账号："
                + companyCardInput.getText().toString() + "\n\n开户行："
                + accountBankName;
        DialogUtils.showAlertDialog(AddBankCardActivity.this, "提示", message,
                "确定", "取消", new AddBankCardRequestAction(this, accountName, cardNumber, accountBankName), true);
    }

    /**
     * 法人
     */
    private void showLegalName() {
        // 显示对勾标志
        legalNameIcon.setVisibility(View.VISIBLE);
        legalNameTab.setTextColor(getResources().getColor(R.color.tv_green));

        registNameIcon.setVisibility(View.INVISIBLE);
        registNameTab.setTextColor(getResources().getColor(R.color.black));

        accountName = legalName;
    }

    /**
     * Package-visible entry for a company card. The personal values are sent as empty strings, so
     * addedAccountName becomes the company account name.
     */
    final void addCardWithDetails(String companyAccountName, String companyAccountNumber, String companyBankName) {
        submitAddCard("", "", companyAccountName, companyAccountNumber, companyBankName);
    }

    /**
     * 注册人
     */
    private void showRegistName() {
        // 显示对勾标志
        legalNameIcon.setVisibility(View.INVISIBLE);
        legalNameTab.setTextColor(getResources().getColor(R.color.black));
        registNameIcon.setVisibility(View.VISIBLE);
        registNameTab.setTextColor(getResources().getColor(R.color.tv_green));
        // The personal confirm dialog shows whichever name this leaves in accountName.
        accountName = registName;
    }


    private String getPersonalCardNumber() {
        // Empty input yields null, which checkCardNumber rejects with its invalid-number toast.
        if (TextUtils.isEmpty(personalBankInput.getText().toString())) {
            return null;
        } else {
            String cardNumber = personalBankInput.getText().toString();
            return trimCardNumber(cardNumber);
        }
    }

    private String getCompanyCardNumber() {
        if (TextUtils.isEmpty(companyCardInput.getText().toString())) {
            return null;
        } else {
            String cardNumber = companyCardInput.getText().toString();
            return trimCardNumber(cardNumber);
        }
    }

    /**
     * 二次验证
     */
    private void confirmCardNumber() {
        // The dialog and AddBankCardSubmitAction get the card text as typed, while the cardNumber
        // field holds the trimmed copy.
        String cardId = personalBankInput.getText().toString();
        String message = "卡号：" + cardId + "\n\n户名：" + accountName;
        DialogUtils.showAlertDialog(AddBankCardActivity.this, "提示", message,
                "确定", "取消", new AddBankCardSubmitAction(this, cardId), true);
    }

    /////////////// UI 布局每个点击事件 ///////////////////////

    /**
     * 选择个人卡的选项卡
     */
    private void selectPersonalTab() {
        personalTab.setTextColor(getResources().getColor(R.color.white));
        companyTab.setTextColor(getResources().getColor(R.color.tv_gray));
        personalLayout.setVisibility(View.VISIBLE);
        companyLayout.setVisibility(View.GONE);
        companyNotice.setVisibility(View.GONE);
        accountType = "person";
    }

    private void selectCompanyTab() {
        personalTab.setTextColor(getResources().getColor(R.color.tv_gray));
        companyTab.setTextColor(getResources().getColor(R.color.white));
        companyLayout.setVisibility(View.VISIBLE);
        personalLayout.setVisibility(View.GONE);
        companyNotice.setVisibility(View.VISIBLE);
        accountType = "company";
        // Re-checks the button against the company fields, because they may still hold text from
        // an earlier visit to this tab.
        checkCompanyInput();
    }

    private void checkCompanyInput() {
        String cardNumber = companyCardInput.getText().toString();
        String name = companyCardNameInput.getText().toString();
        // Only emptiness is checked here; the length rules run on submit.
        if (cardNumber.length() == 0 || name.length() == 0) {
            disableSubmit();
        } else {
            enableSubmit();
        }
    }

    /**
     * 添加成功，打开成功页面；它返回 RESULT_OK 后由 onActivityResult 结束本页面
     */
    final void showAddSuccess(String replyBankName) {
        // bank_name falls back to the submitted addedBankName when the reply has none; bank_acc
        // and bank_no come from values stored when the card was submitted.
        Intent in = new Intent(this, BankcardAddSuccesActivity.class);
        in.putExtra("bank_name", TextUtils.isEmpty(replyBankName) ? addedBankName : replyBankName);
        in.putExtra("bank_acc", addedAccountName);
        in.putExtra("bank_no", cardNumber);
        // Request code 100 is matched in onActivityResult, where RESULT_OK closes this screen as
        // well.
        startActivityForResult(in, 100);
    }

    final void finishWithResult() {
        AppUtils.logMessage("send result intent");
        // BankCardManagement starts this screen with request code 100 and, on RESULT_OK, clears
        // and reloads its card list.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * 更新提交按钮的状态
     */
    final void updateSubmitState() {
        if (cardNumberValid && bankNameValid) {
            enableSubmit();
        } else {
            disableSubmit();
        }
    }

    /**
     * 启用提交按钮
     */
    final void enableSubmit() {
        okButton.setEnabled(true);
        okButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_blue_selector));
    }

    /**
     * 禁用提交按钮
     */
    final void disableSubmit() {
        okButton.setEnabled(false);
        okButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_blue_no_enable));
    }

    /**
     * 获取绑定账户的法人或注册人名字
     */
    private void fetchAccountName() {
        if (!NetworkRequest.isNetworkAvailable(getActivity())) {
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }

        DialogUtils.showProgressDialog(this, "加载中"); // 开始网络连接
        request = NetworkRequest.create(getActivity(), getClass().getName());
        // userCode and userTicket must already be read, which fillStaticUIData does before calling
        // this method.
        String data = RequestBuilder.buildAccountNameRequest(getActivity(), userCode, userTicket);
        request.setUrl(AppConfig.serverUrl);
        request.setTimeout(30000);

        // 调用
        request.send(this, data, "merchantGetAccountNameService", new CompanyInfoResponseListener(this),
                new AddCardNetErrorListener(this));
    }


    @Override
    public void loadData() {
    }

    @Override
    public void fillStaticUIData() {
        personalArea = (LinearLayout) findViewById(R.id.ll_personal_area);
        companyArea = (LinearLayout) findViewById(R.id.ll_company_area);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        personalCompanyTab = (LinearLayout) findViewById(R.id.ll_personal_company_tab);
        companyLayout.setVisibility(View.GONE);
        personalLayout = (LinearLayout) findViewById(R.id.ll_personal);
        okButton = (Button) findViewById(R.id.btn_ok_next);
        personalTab = (TextView) findViewById(R.id.tab_tv_personal);
        companyTab = (TextView) findViewById(R.id.tab_tv_company);
        personalArea.setOnClickListener(this);
        companyArea.setOnClickListener(this);
        okButton.setOnClickListener(this);
        personalBankInput = (EditText) findViewById(R.id.et_personal_bank);
        companyCardNameInput = (EditText) findViewById(R.id.et_company_card_name);
        companyCardInput = (EditText) findViewById(R.id.et_company_card);
        companyNameInput = (EditText) findViewById(R.id.et_company_name);

        personalBankInput.addTextChangedListener(personalBankWatcher);
        companyCardInput.addTextChangedListener(companyCardWatcher);
        companyCardNameInput.addTextChangedListener(companyCardNameWatcher);
        nameTabLayout = (LinearLayout) findViewById(R.id.ll_name_tab);
        registNameLayout = (LinearLayout) findViewById(R.id.ll_regist_name);
        legalNameLayout = (LinearLayout) findViewById(R.id.ll_legal_name);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        registNameLayout.setOnClickListener(this);
        legalNameLayout.setOnClickListener(this);
        legalNameTab = (TextView) findViewById(R.id.tab_tv_legal_name);
        registNameTab = (TextView) findViewById(R.id.tab_tv_regist_name);
        legalNameIcon = (ImageView) findViewById(R.id.tab_igv_legal_name);
        registNameIcon = (ImageView) findViewById(R.id.tab_igv_regist_name);
        companyNotice = (TextView) findViewById(R.id.tv_company_notice3);

        line1 = (TextView) findViewById(R.id.tv_line1);


        watchInput(personalBankInput);
        watchInput(companyCardInput);

        // An unset code or ticket comes back as "". Both are read before fetchAccountName below,
        // which puts them in its request.
        userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code),
                "");

        userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");

        // 没有获取网络数据之前，先隐藏内容
        mainLayout.setVisibility(View.INVISIBLE);

        // The reply is handled by the listeners passed in fetchAccountName, while the tabs below
        // are set up straight away.
        fetchAccountName();

        // 直接展示个人类型
        showPersonalLayout();

        // 默认，显示个人类型页面
        selectPersonalTab();

        // The button starts disabled; checkCompanyInput or updateSubmitState can enable it later.
        disableSubmit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal_area:
                // 选卡用户账户类型
                selectPersonalTab();
                break;
            case R.id.ll_company_area:
                // 选卡用户账户类型
                selectCompanyTab();
                break;
            case R.id.ll_legal_name:
                showLegalName();
                break;
            case R.id.ll_regist_name:
                showRegistName();
                break;
            case R.id.btn_ok_next:
                submit();
                break;
        }
    }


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

    /*************************** 生命周期 **************************************/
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the success screen's code 100 with RESULT_OK is handled; a cancelled success screen
        // leaves this one open.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }
}
