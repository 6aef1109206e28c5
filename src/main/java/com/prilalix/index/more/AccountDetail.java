/*
 * Shows the merchant's stored store and licence details and lets the user start an update of the
 * store name. onCreate sets the layout and action bar, then binds the views and fills them from
 * SecurePrefs values whose keys are the current userCode followed by a field name. loadData reads
 * the user code and ticket and queries the receipt state from the server; replies go to
 * ReceiptStateListener and AccountDetailErrorListener, which receive this activity. The store-name
 * row and the update button both open SelectTakePictures, and a return with result code 400 runs
 * the query again.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

/**
 * 账户信息
 */
public class AccountDetail extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ActionBar actionBar;
    /**
     * Empty until loadData reads it; it prefixes every SecurePrefs key in fillStoreInfo and is
     * sent with each receipt-state query.
     */
    private String userCode = "";
    private String userTicket = "";
    private TextView yyzzNameView;
    private TextView frNameView;
    private TextView registerAddressView;
    private TextView jyAddressView;
    RelativeLayout containerXpName;
    TextView xpNameView;
    Button updateXpButton ;
    String auditResult = "";
    /**
     * 标题栏
     */
    private void setupActionBar() {

        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.tv_more_sub_account_detail);
        actionBar.setIcon(null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ationbar_bg));
    }

    private void bindViews(){

        // The row and the button share one click handler in onClick, which opens the same screen
        // for both.
        containerXpName = (RelativeLayout)findViewById(R.id.rl_listitem_xp_name);
        containerXpName.setOnClickListener(this);
        updateXpButton = (Button)findViewById(R.id.btn_update_xp);
        updateXpButton.setOnClickListener(this);
        xpNameView = (TextView)findViewById(R.id.tv_xp_name);
        yyzzNameView =(TextView)findViewById(R.id.tv_yyzz_name);
        frNameView =(TextView)findViewById(R.id.tv_fr_name);
        registerAddressView =(TextView)findViewById(R.id.tv_register_address);
        jyAddressView =(TextView)findViewById(R.id.tv_jy_address);
        // Runs right after the views are found, since fillStoreInfo writes into them.
        fillStoreInfo();
    }

    private void fillStoreInfo(){

        // Each key is userCode plus a field name, so with a user code of "U1" this reads
        // "U1storeName"; a missing value comes back as the empty-string default and shows as
        // blank.
        String shortStorename = SecurePrefs.getString(getActivity(),userCode+"storeName","");
        String businessName = SecurePrefs.getString(getActivity(),userCode+"businessName","");
        String legalPerson = SecurePrefs.getString(getActivity(),userCode+"legalPerson","");
        String registeAddress = SecurePrefs.getString(getActivity(),userCode+"registeAddress","");
        String storeSite = SecurePrefs.getString(getActivity(),userCode+"storeSite","");

        xpNameView.setText(shortStorename);
        yyzzNameView.setText(businessName);
        frNameView.setText(legalPerson);
        registerAddressView.setText(registeAddress);
        jyAddressView.setText(storeSite);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        setupActionBar();
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // The up arrow closes the screen and returns true so the event counts as handled.
        case android.R.id.home:

            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }


    private void queryReceiptState(){
        // Builds the request from the current userCode and userTicket, so both must already be
        // loaded; the reply goes to ReceiptStateListener and failures to
        // AccountDetailErrorListener.
        DialogUtils.showProgressDialog(AccountDetail.this, "加载中");
        NetworkRequest request = NetworkRequest.create(getActivity(),getClass().getName());
        String req = RequestBuilder.buildReceiptsStateQueryRequest(this,userCode,userTicket);
        request.setUrl(AppConfig.serverUrl);
        AppUtils.logMessage("merchantModifyReceiptsStateQueryService req："+req);
        request.setTimeout(30000);
        // The service name and code travel with the request body, together with userCode.
        request.send(req,"merchantModifyReceiptsStateQueryService","10000010008",userCode,new ReceiptStateListener(this),new AccountDetailErrorListener(this));
    }

    @Override
    public void fillStaticUIData() {

    }

    @Override
    public void loadData() {
        // Both credentials are read before queryReceiptState, which places them in the request.
        userCode = SecurePrefs.getString(getActivity(),
                getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(getActivity(),
                getString(R.string.user_ticket), "");
        queryReceiptState();

    }

    @Override
    public void onClick(View v) {


        // Checked before the view id, so without a network neither the row nor the button opens
        // the next screen.
        if(!NetworkRequest.isNetworkAvailable(this)){
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }
        switch (v.getId()){
            case R.id.rl_listitem_xp_name:
            case R.id.btn_update_xp:
                // Starts with request code 400, but onActivityResult tests the result code against
                // 400, so only a child screen that finishes with result code 400 triggers a new
                // query.
                startActivityForResult(new Intent(this,SelectTakePictures.class), 400);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
        data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 400){
            queryReceiptState();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
