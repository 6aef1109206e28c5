/*
 * Binds or unbinds a POS device for the merchant, taking its mode from the "bind_flag" intent
 * extra, either "bind_pos" or "unbind_pos". onCreate reads the flag, sets the action bar title and
 * switches between the bind and unbind layouts. Bind mode takes a code typed in or filled by a
 * scan from ScanQRActivity, and unbind mode uses the device number passed as "device_no". The
 * submit button validates the code and sends a request with the matching action flag, with replies
 * handled by DeviceBindResponseListener and DeviceBindErrorListener. When pendingResult is
 * non-empty, back and home return RESULT_OK to the caller.
 */
package com.prilalix.index.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

/**
 * 绑定注销设备页面
 */
public class DeviceBindActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read once in onCreate. Any other non-null value leaves the title empty and no layout
     * switched, and submitCode then finds an empty code and shows the toast instead of sending.
     */
    private String bindFlag; //bind_pos / unbind_pos
    private String userCode = "";
    private String userTicket = "";
    private TextView phoneView;
    private Button getCodeButton;
    private TextView codeTypeView;
    TextView codeView;
    RelativeLayout codeLayout;
    private TextView demoView;
    private EditText codeInput;
    private ImageView scanButton;
    private LinearLayout unbindLayout;
    private LinearLayout bindLayout;
    private TextView deviceNoView;
    /**
     * Package-visible and not assigned in this class; a non-empty value makes back and home finish
     * with RESULT_OK.
     */
    String pendingResult;
    private NetworkRequest request;

    private void setupActionBar() {
        String title = "";
        if("bind_pos".equals(bindFlag)){
            title = getString(R.string.tv_bind_pos);
        }else if("unbind_pos".equals(bindFlag)){
            title = getString(R.string.tv_unbind_pos);
        }
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(null);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * This needs the views found in fillStaticUIData.
     */
    private void refreshViewsForFlag(String flag){
        String phone = SecurePrefs.getString(getActivity(),getString(R.string.phone_no),"");
        phoneView.setText(phone);
        if("bind_pos".equals(flag)){
            codeTypeView.setText(getString(R.string.tv_activation_code));
            getCodeButton.setText(getString(R.string.btn_activation_code));
            demoView.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
        }else if("unbind_pos".equals(flag)){
            codeTypeView.setText(getString(R.string.tv_inactivation_code));
            getCodeButton.setText(getString(R.string.btn_inactivation_code));
            demoView.setVisibility(View.INVISIBLE);
            bindLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
            Intent intent = getIntent();
            String deviceNo = intent.getStringExtra("device_no");
            deviceNoView.setText(deviceNo);
        }
    }
    @Override
    public void fillStaticUIData() {
        phoneView = (TextView)findViewById(R.id.tv_phone_no);
        codeTypeView = (TextView)findViewById(R.id.tv_code_type);
        codeView = (TextView)findViewById(R.id.tv_code);
        demoView = (TextView)findViewById(R.id.tv_show_demo);
        demoView.setOnClickListener(this);
        codeInput = (EditText)findViewById(R.id.et_input_code);
        codeLayout = (RelativeLayout)findViewById(R.id.rl_code);
        // The code row starts hidden, and nothing in this class shows it again.
        codeLayout.setVisibility(View.INVISIBLE);
        getCodeButton = (Button)findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        scanButton = (ImageView)findViewById(R.id.ig_scan_qr);
        scanButton.setOnClickListener(this);
        bindLayout = (LinearLayout)findViewById(R.id.ll_bind_device);
        unbindLayout = (LinearLayout)findViewById(R.id.ll_unbind_device);
        deviceNoView = (TextView)findViewById(R.id.tv_device_no);
    }

    @Override
    public void loadData() {
        // Clears the shared AppConfig.deviceBindings each time data loads, so the transaction
        // filter fetches the bound devices again.
        AppConfig.deviceBindings = null;
        userCode = SecurePrefs.getString(getActivity(),
                getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(getActivity(),
                getString(R.string.user_ticket), "");


    }

    @Override
    public void onBackPressed() {
        // With a pending result the screen finishes itself so the caller gets RESULT_OK; otherwise
        // the default back handling runs.
        if(!TextUtils.isEmpty(pendingResult)){
            setResult(RESULT_OK);
            finish();
        }else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_show_demo:
                showDemoDialog();
                break;
            case R.id.ig_scan_qr:
                // Request code 110 ties the scan to the case 110 branch in onActivityResult.
                startActivityForResult(new Intent(this,ScanQRActivity.class),110);
                break;
            case R.id.btn_get_code:
                submitCode();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
        data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 110:
                // Only a RESULT_OK return is read; its "result" extra then replaces whatever code
                // was typed.
                if (resultCode == RESULT_OK) {

                    String scanResult = data.getStringExtra("result");
                    codeInput.setText(scanResult);
                }
                break;

        }
    }

    Dialog demoDialog;
    private void showDemoDialog(){
        // Created once and reused; each showing inflates a fresh layout so the cancel listener is
        // attached to the view now on screen.
        if(demoDialog==null){
            demoDialog = new Dialog(getActivity(),R.style.framework_Dialog_Fullscreen);
        }

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_image_guide, null);
        ImageView cancelButton = (ImageView)v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new DeviceBindCancelClickListener(this));
        demoDialog.setContentView(v);
        demoDialog.show();
        // Sizing is applied after show(); on a 1080 x 1920 display the dialog becomes 1080 wide
        // and (int)(1920 * 0.65) = 1248 tall.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = demoDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = (int)(display.getHeight()*0.65);
        demoDialog.getWindow().setAttributes(lp);
    }

    private void submitCode(){

        String code = "";
        String actionFlag ="";
        // Bind sends the typed or scanned code, unbind sends the device number taken from the
        // intent, each with its own action flag.
        if(bindFlag.equals("bind_pos")){
            actionFlag = "激活";
            code = codeInput.getText().toString();
        }else if(bindFlag.equals("unbind_pos")){
            actionFlag ="注销";
            code = deviceNoView.getText().toString();
        }

        if(isValidDeviceNo(code)){
            bindOrUnbindDevice(code,actionFlag);
        }

    }


    private boolean isValidDeviceNo(String deviceNo){
        boolean result = true;
        // Null or empty is rejected with a toast; any non-empty string passes, with no format
        // check.
        if(TextUtils.isEmpty(deviceNo) || (deviceNo.length()<1)){
            showToast("输入正确的设备号");
            result = false;
        }
        return result;
    }
    private void bindOrUnbindDevice(String deviceNo,String actionFlag){

        // The network check comes before the progress dialog, so no dialog opens when offline.
        if(!NetworkRequest.isNetworkAvailable(getActivity())){
            showToast("网络不通畅，请检测您的网络设置");
            return;
        }
        DialogUtils.showProgressDialog(DeviceBindActivity.this, "加载中");
        request = NetworkRequest.create(getActivity(),getClass().getName());
        // The device number and action flag go into the request together with the stored user code
        // and ticket.
        String req = RequestBuilder.buildActivationCodeRequest(userCode,userTicket,deviceNo,actionFlag);
        request.setUrl(AppConfig.serverUrl);
        request.setTimeout(30000);
        request.send(this,req,"merchantDeviceListService",new DeviceBindResponseListener(this),new DeviceBindErrorListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind);

        Intent intent = getIntent();
        bindFlag = intent.getStringExtra("bind_flag");
        setupActionBar();
        refreshViewsForFlag(bindFlag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // With a pending result, RESULT_OK is set before finishing; either way the screen
            // closes and the event counts as handled.
            if(!TextUtils.isEmpty(pendingResult)){
                setResult(RESULT_OK);
                finish();
            }
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
