/*
 * Shows a paged list of system announcements with pull-to-refresh paging and mark-as-read
 * requests. fillStaticUIData binds the list view to an adapter over the shared messages list, and
 * loadData reads the user code and ticket and sends page 1. Each refresh asks for the next page
 * until currentPage passes maxPage. Responses go to listener classes that receive this activity,
 * and parseMessages appends the parsed beans and redraws the list. Tapping an item sends a
 * mark-read request when its read flag is not "1" and opens its detail in WebViewNewActivity.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.data.ContactBean;
import com.prilalix.index.adapter.MessageListAdapter;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告信息列表
 */
public class AnnouncementListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    private ListView messageListView;
    private ImageView emptyImageView;
    private String userCode = "";
    private String userTicket = "";
    SwipeRefreshLayout refreshLayout;
    MessageListAdapter adapter;
    /**
     * Shared with the adapter created in fillStaticUIData, so adding to this list and calling
     * notifyDataSetChanged is what updates the screen.
     */
    ArrayList<ContactBean> messages = new ArrayList<ContactBean>();
    /**
     * Each send replaces this field, so it only refers to the most recent request.
     */
    private NetworkRequest request;
    /**
     * Next page to ask for; starts at 1 and is advanced right after each send, not when the reply
     * arrives.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until assigned; onRefresh requests a page only while currentPage is not above it.
     */
    int maxPage;

    private void setupActionBar(String title) {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon(null);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        setupActionBar(getString(R.string.tv_public_message));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Built in code rather than from a menu resource; its click goes to
        // AnnouncementMenuItemListener, which receives this activity.
        MenuItem markReadItem = menu.add("全部标记为已读");
        markReadItem.setTitle("全部标记为已读");
        MenuItemCompat.setShowAsAction(markReadItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        markReadItem.setOnMenuItemClickListener(new AnnouncementMenuItemListener(this));
        // Returning true makes the menu appear.
        return true;
    }

    /**
     * Appends to messages and never clears it, so each page adds to what is shown. "resultList"
     * holds the array as a JSON string; getString throws JSONException when the key is missing.
     */
    void parseMessages(JSONObject json)throws JSONException{

        String resultList = json.getString("resultList");
        // Each element must be a JSON object, since getJSONObject throws JSONException otherwise;
        // a missing field inside an object becomes an empty string through getJsonStringOrEmpty.
        JSONArray array = new JSONArray(resultList);
        JSONObject object = null;
        int len = array.length();
        for(int i=0;i<len;i++){
            object = array.getJSONObject(i);
            String title = AppUtils.getJsonStringOrEmpty(object,"messageTittle");
            String content = AppUtils.getJsonStringOrEmpty(object,"messageContent");
            String date = AppUtils.getJsonStringOrEmpty(object,"发送时间");
            String logFlag = AppUtils.getJsonStringOrEmpty(object,"阅读标识");
            String logGid = AppUtils.getJsonStringOrEmpty(object,"logGid");
            String code = AppUtils.getJsonStringOrEmpty(object,"消息接收组");
            String url = AppUtils.getJsonStringOrEmpty(object,"url");
            ContactBean bean = new ContactBean();
            bean.setTitle(title);
            bean.setContent(content);
            bean.setDate(date);
            bean.setReadFlag(logFlag);
            bean.setLogGid(logGid);
            bean.setReceiveGroup(code);
            bean.setUrl(url);
            messages.add(bean);
        }

        // Visibility follows the total list size, not this page, so an empty page after earlier
        // pages keeps the list visible.
        if(messages.size()>0){
            refreshLayout.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
        }else {
            refreshLayout.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
        // Relies on refreshLayout, emptyImageView and adapter having been set in fillStaticUIData.
        adapter.notifyDataSetChanged();

    }
    /**
     * whichItem is the tapped position, handed to AnnouncementListResponseListener so the reply
     * can be matched to that row.
     */
    final void requestMarkRead(String logGid,String group,String title,String readType,int whichItem){
        DialogUtils.showProgressDialog(AnnouncementListActivity.this, "加载中");
        request = NetworkRequest.create(getActivity(),getClass().getName());
        String req = RequestBuilder.buildMessageReadRequest(userCode,userTicket,logGid,group,title,readType);
        request.setUrl(AppConfig.serverUrl);
        request.setTimeout(30000);
        // Uses the same service name as the page request but a different request body and listener
        // pair.
        request.send(this,req,"merchantSystemMessageListService",new AnnouncementListResponseListener(this,whichItem),new AnnouncementListErrorListener(this));
    }

    private void setupRefresh(){
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright);
        refreshLayout.setDistanceToTriggerSync(180);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
    }
    private void requestMessagePage(String page){
        DialogUtils.showProgressDialog(AnnouncementListActivity.this, "加载中");
        request = NetworkRequest.create(getActivity(),getClass().getName());
        // The page number is sent as a string, such as "1" for the first page.
        String req = RequestBuilder.buildMessageListRequest(userCode,userTicket,page);
        request.setUrl(AppConfig.serverUrl);
        request.setTimeout(30000);
        request.send(this,req,"merchantSystemMessageListService",new AnnouncementResponseListener(this),new AnnouncementErrorListener(this));
    }
    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logMessage("onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logMessage("onStop()");
    }

    @Override
    public void onRefresh() {
        AppUtils.logMessage("onRefresh()");
        // Example with maxPage 3: loadData sends page 1 and sets currentPage to 2. The first
        // refresh sends page 2 and sets it to 3, the second sends page 3 and sets it to 4. The
        // next refresh finds 4 <= 3 false, shows the toast and stops the spinner.
        if(currentPage<=maxPage){

            requestMessagePage(String.valueOf(currentPage));
            currentPage = currentPage+1;
        }else {
            showToast("没有新的信息公告");
            // The spinner is stopped here because no request is sent whose reply could end it.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void fillStaticUIData() {
        // These views and the adapter must be in place before any reply reaches parseMessages,
        // which uses all of them.
        messageListView = (ListView)findViewById(R.id.message_list);
        emptyImageView = (ImageView)findViewById(R.id.iv_clear_bg);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        adapter = new MessageListAdapter(this,messages);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(this);
        setupRefresh();
    }

    @Override
    public void loadData() {

        userCode = SecurePrefs.getString(getActivity(),
                getString(R.string.user_code), "");
        userTicket = SecurePrefs.getString(getActivity(),
                getString(R.string.user_ticket), "");
        // Sends page 1 on the first load and advances currentPage to 2 before the reply arrives.
        requestMessagePage(String.valueOf(currentPage));
        currentPage = currentPage+1;
    }

    private void openDetailWebView(String logGid){
        JSONObject params = new JSONObject();
        try {
            params.put("logGid",logGid);
        }catch (Exception e){
            // On failure the stack trace is printed and the intent is still sent, with params
            // lacking logGid.
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(),WebViewNewActivity.class);
        // The detail page gets the logGid as a JSON string in the "params" extra and its address
        // in "webUrl".
        intent.putExtra("params",params.toString());
        String url = "https://merchant.example/qdbclient/merchant/doService?space=notice&serverCode=noticeDetailes";
        intent.putExtra("webUrl",url);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
        data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes messages directly, the same list the adapter shows.
        ContactBean bean = messages.get(position);
        // Any read flag other than "1", including the empty string used when the field is missing,
        // counts as unread and is sent with readType "0"; the detail opens at once without waiting
        // for the mark-read reply.
        if(!"1".equals(bean.getReadFlag())){
            requestMarkRead(bean.getLogGid(),bean.getReceiveGroup(),bean.getTitle(),"0",position);
        }
        openDetailWebView(bean.getLogGid());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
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


}
