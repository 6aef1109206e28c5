package com.prilalix.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.index.more.AccountDetail;
import com.prilalix.index.more.AnnouncementListActivity;
import com.prilalix.index.more.DeviceListActivity;
import com.prilalix.index.more.SettingAccountAndSecurity;
import com.prilalix.index.more.TaskCenterList;
import com.prilalix.index.more.bankcard.BankCardManagement;
import com.prilalix.index.userinfo.share.WeChatShare;
import com.prilalix.index.userinfo.ui.SettingsAbout;
import com.prilalix.shanghuban.R;

/**
 * "更多" tab: one row for each of the merchant's screens, plus share and logout.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    private static final int[] ROW_IDS = {R.id.rl_more_account_detail, R.id.rl_more_bank_card,
            R.id.rl_more_device, R.id.rl_more_announcement, R.id.rl_more_task,
            R.id.rl_more_setting, R.id.rl_more_share, R.id.rl_more_about, R.id.btn_more_logout};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        for (int id : ROW_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getActivity(), screen));
    }

    /**
     * 分享到微信好友：标题、内容和链接来自 setting_share_*
     */
    private void share() {
        final WeChatShare weChatShare = WeChatShare.getInstance(getActivity());
        weChatShare.registerWithWeChat();
        final String url = getString(R.string.setting_share_url);
        final String title = getString(R.string.setting_share_title);
        final String content = getString(R.string.setting_share_content);
        // WeChatShare fetches the thumbnail on the calling thread
        new Thread() {
            @Override
            public void run() {
                weChatShare.shareToSession(url, title, content, AppConfig.SERVER + "/files/share_thumb.png");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_more_account_detail:
                open(AccountDetail.class);
                break;
            case R.id.rl_more_bank_card:
                open(BankCardManagement.class);
                break;
            case R.id.rl_more_device:
                open(DeviceListActivity.class);
                break;
            case R.id.rl_more_announcement:
                open(AnnouncementListActivity.class);
                break;
            case R.id.rl_more_task:
                open(TaskCenterList.class);
                break;
            case R.id.rl_more_setting:
                open(SettingAccountAndSecurity.class);
                break;
            case R.id.rl_more_share:
                share();
                break;
            case R.id.rl_more_about:
                open(SettingsAbout.class);
                break;
            case R.id.btn_more_logout:
                // 清空登录信息，关闭所有页面并回到登录页
                AppUtils.logout(getActivity());
                break;
            default:
                break;
        }
    }
}
