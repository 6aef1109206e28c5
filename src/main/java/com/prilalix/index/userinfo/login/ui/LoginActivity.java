/*
 * Login screen: the user types an account and a password, which are posted to the login service,
 * and LoginResponseListener and LoginErrorListener handle the reply. updateLoginButton enables the
 * button only when both package-private flags phoneValid and pwdValid are true. A saved account is
 * shown masked, and onClick swaps the masked text back for the stored value before sending. On
 * restart, a complete set of saved session values skips login and opens IndexActivity.
 */
package com.prilalix.index.userinfo.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.ui.ClearEditText;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends android.support.v7.app.AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button loginButton;
	private ClearEditText phoneInput;
	private ClearEditText pwdInput;
	private TextView forgetPwdView;
	
	private ActionBar actionBar;
	private NetworkRequest requestQueue;
	
	/**
	 * Set by LoginResponseListener from the reply's userNumber.
	 */
	String userNumber;
	private RelativeLayout accountRow;
	private RelativeLayout passwordRow;
	
	/**
	 * One-button alert; LoginDialogNoopListener receives the button press.
	 */
	final void showConfirmAlert(String message) {
    	DialogUtils.showAlertDialog(this, "提示", message, "确定",null, 
				new LoginDialogNoopListener(this), false);
    }

	/**
	 * Starts recovery without finishing this screen, so the recovery flow returns here when it
	 * ends.
	 */
	final void goToForgetPwd() {
		Intent intent = new Intent(this, ForgetPWDGetVcodeActivity.class);
        this.startActivity(intent);
	}
    
    /**
     * Alert offering 知道了 and 找回密码; LoginDialogRetryListener receives the button presses.
     */
    final void showForgetPwdAlert(String message) {
    	DialogUtils.showAlertDialog(this, "提示", message, "知道了", "找回密码",
				new LoginDialogRetryListener(this), false);
    }
    
    /**
     * Finishes the login screen so Back from the index does not return here.
     */
    final void goToIndex() {
        Intent intent = new Intent(this, IndexActivity.class);
        this.startActivity(intent);
        this.finish();
    }

	/**
	 * Must run after setContentView because it looks views up; it wires the watchers, input
	 * filters and listeners, then fills in any saved account.
	 */
	private void initViews() {
		actionBar = this.getSupportActionBar();

		actionBar.setTitle(R.string.login_title);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

		loginButton = (Button) findViewById(R.id.btn_login);
		phoneInput = (ClearEditText) findViewById(R.id.et_phone);
		pwdInput = (ClearEditText) findViewById(R.id.et_pwd);
		accountRow = (RelativeLayout) findViewById(R.id.rl_account);
		passwordRow = (RelativeLayout) findViewById(R.id.rl_password);
        phoneInput.addTextChangedListener(phoneWatcher);
        pwdInput.addTextChangedListener(pwdWatcher);
		forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
		AppUtils.applyInputFilters(pwdInput);
		loginButton.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		phoneInput.setOnRelativeLayoutFocus(accountRow); 
		pwdInput.setOnRelativeLayoutFocus(passwordRow);
		((CompoundButton) findViewById(R.id.show_pw_toggleButton)).setOnCheckedChangeListener(this);
		fillSavedAccount();
	}


	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	@SuppressWarnings("deprecation")
	final void updateLoginButton() {
        if (phoneValid && pwdValid) {
            enableLoginButton();
        } else {
            disableLoginButton();
        }
    }
    
    private void enableLoginButton() {
    	loginButton.setEnabled(true);
    	loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
    }
    
    private void disableLoginButton() {
    	
    }
    
    boolean phoneValid = false;
    boolean pwdValid = false;
    boolean loading = false;
    private TextWatcher phoneWatcher = new PhoneTextWatcher(this);
    private TextWatcher pwdWatcher = new PasswordTextWatcher(this);

    /**
     * Shows a progress dialog, then posts the login with a 30-second timeout; the phone is also
     * handed to LoginResponseListener for use with the reply.
     */
    private void doLogin(String phone, String pwd) {

		DialogUtils.showProgressDialog(this, "加载中");
		
		requestQueue = NetworkRequest.create(this, getClass().getName());

		String requestData = RequestBuilder.buildLoginRequest(this, phone, pwd);
		requestQueue.setUrl(AppConfig.serverUrl);
		requestQueue.setTimeout(30000);
		
		requestQueue.send(
				requestData,
				"merchartloginservice",
				"10000010008",
				phone,
				new LoginResponseListener(this, phone), 
				new LoginErrorListener(this)
				);
	}

	/**
	 * Only the masked form reaches the field; the real number stays in SecurePrefs and onClick
	 * restores it.
	 */
	private void fillSavedAccount() {
		String savedAccount = SecurePrefs.getString(this, "account", "");
		if (!TextUtils.isEmpty(savedAccount)) {
			phoneInput.setText(AppUtils.maskPhoneNumber(savedAccount));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Checked shows the password as plain text, and unchecked masks it again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewId = buttonView.getId();
		if (viewId == R.id.show_pw_toggleButton) {
			if (isChecked) {
				pwdInput.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				pwdInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			
			String account = phoneInput.getText().toString().trim();
			String pwd = pwdInput.getText().toString();
			
			// The account is trimmed before the empty check, so input made only of spaces counts
			// as empty; the password is not trimmed.
			if ("".equals(account)) {
				showToast("请勿输入空的账号");
				break;
			}
			
			if ("".equals(pwd)) {
				showToast("请勿输入空的密码");
				break;
			}
			
			// the field shows a masked saved account; swap it back for the real one
			String cachedAccount = SecurePrefs.getString(this, "account", "");
			String textShow = AppUtils.maskPhoneNumber(cachedAccount);
			// Example: with 13800001111 saved, the field shows its mask. If the trimmed text is 11
			// characters and equals that mask, the stored 13800001111 is sent. Any edited text
			// fails the match and is sent as typed.
			if (account.length() == 11 && account.equals(textShow)) {
				account = SecurePrefs.getString(this, "account", "");
			}
			
			doLogin(account, pwd);
			
			break;
		case R.id.tv_forget_pwd:
			goToForgetPwd();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		
		AppUtils.logMessage("LoginActivity onCreate");

	}

	/**
	 * Up is turned off in initViews; if it arrives anyway it is consumed with no action, and other
	 * items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	/**
	 * Paired with onResume so the analytics agent records time spent on this screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * All four saved values (user code, ticket, name and phone) must be non-empty to skip login.
	 * If any one is empty, this screen stays.
	 */
	@Override
	protected void onRestart() {
		String userCode = SecurePrefs.getString(this, getString(R.string.user_code), "");
		String userTicket = SecurePrefs.getString(this, getString(R.string.user_ticket), "");
		String userName = SecurePrefs.getString(this, getString(R.string.user_name), "");
		String phone = SecurePrefs.getString(this, getString(R.string.phone_no), "");
		if ("".equals(userCode) || "".equals(userTicket) || "".equals(phone) || "".equals(userName)) {
			// not logged in yet
		} else {
			goToIndex();
		}
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
