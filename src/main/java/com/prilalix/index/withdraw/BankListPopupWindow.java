/*
 * Bottom sheet that lists bank cards for selection, inflated full screen from
 * comm_bottom_popwindow. initViews finds the list container and close button, and initData wires
 * the close button, so initViews must run first. fillBankList builds one row per BankCardInfo and
 * appends it to listLayout, each row carrying its list index. Row clicks, Back and the close
 * button report through the BankSelectListener the caller sets, as onBankSelected(position) or
 * onBankListDismissed(true).
 */
package com.prilalix.index.withdraw;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.shanghuban.R;

import java.util.List;

/**
 * 选择银行下拉列表 弹出框
 */

public class BankListPopupWindow extends BasePopupWindow implements
		View.OnClickListener {

	private ImageView closeButton;
	private LinearLayout listLayout;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * context is kept because createItemView needs it to get a LayoutInflater for each row.
	 */
	public BankListPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.comm_bottom_popwindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initViews() {
		listLayout = (LinearLayout) findView(R.id.ll_list_select);
		closeButton = (ImageView) findView(R.id.ig_btn_close);
	}

	@Override
	public void initData() {
		closeButton.setOnClickListener(this);
	}

	/**
	 * Anchors the popup to the bottom of the window that holds view, with no offset.
	 */
	public void showAt(View view) {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public interface BankSelectListener {
		public abstract void onBankSelected(int position);

		public abstract void onBankListDismissed(boolean close);

	}

	/**
	 * Package-visible so BankItemClickListener and BankListKeyListener can call it; it stays null
	 * until setSelectListener is called.
	 */
	BankSelectListener selectListener;

	public void setSelectListener(BankSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Null or empty data adds nothing; rows are appended without clearing listLayout, so a second
	 * call adds its rows after the first set.
	 */
	public void fillBankList(List<BankCardInfo> data) {
		if ((null == data) || (data.size() == 0))
			return;
		for (int i = 0; i < data.size(); i++) {
			View view = createItemView(i, data.get(i));
			listLayout.addView(view);
		}
	}

	/**
	 * Inflates bank_list_select_item and fills it either as an add-card entry or as a card with
	 * icon, name, last four digits and arrow; position is the index in the list given to
	 * fillBankList.
	 */
	private View createItemView(int position, BankCardInfo data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.bank_list_select_item, null);
		BankItemHolder holder = new BankItemHolder();
		holder.icon = (ImageView) view.findViewById(R.id.item_bank_icon);
		holder.nameView = (TextView) view.findViewById(R.id.item_bank_name);
		holder.cardEndView = (TextView) view
				.findViewById(R.id.item_bank_card_end_no);
		holder.arrowView = (ImageView) view
				.findViewById(R.id.item_withdraw_arrow);
		holder.addIconView = (ImageView) view
				.findViewById(R.id.ig_add_bank_icon);
		holder.addNameView = (TextView) view.findViewById(R.id.item_name_add);
		holder.bankItemLayout = (RelativeLayout) view
				.findViewById(R.id.rl_bank_item);
		holder.addItemLayout = (RelativeLayout) view
				.findViewById(R.id.rl_add_item);

		// Example: accountType equal to AppConfig.ADD_ACCOUNT_TYPE hides the card layout and shows
		// only the add layout, skipping name and number.
		if (!TextUtils.isEmpty(data.getAccountType())
				&& AppConfig.ADD_ACCOUNT_TYPE.equals(data.getAccountType())) {
			holder.bankItemLayout.setVisibility(View.GONE);
			holder.addItemLayout.setVisibility(View.VISIBLE);
		} else {

			holder.bankItemLayout.setVisibility(View.VISIBLE);
			holder.addItemLayout.setVisibility(View.GONE);

			setBankIcon(holder.icon, data.getBankName());
			holder.nameView.setText(data.getBankName());

			String cardNum = data.getCardNumber();

			String numEnd = "";
			// Only numbers longer than four characters give a tail: "12345678" yields "5678",
			// while "1234" or an empty number leaves numEnd empty and the text is just 尾号.
			if (!TextUtils.isEmpty(cardNum) && (cardNum.length() > 4)) {
				numEnd = cardNum.substring(cardNum.length() - 4,
						cardNum.length());
			}
			holder.cardEndView.setText("尾号" + numEnd);

			updateArrow(holder.arrowView, data);

		}
		// Both listeners are attached to every row, add-card rows included, so those also report
		// their position on click.
		view.setOnClickListener(new BankItemClickListener(this, position));
		view.setOnKeyListener(new BankListKeyListener(this));

		return view;
	}

	/**
	 * defaultFlag "0" shows the arrow; any other value, or null, makes it INVISIBLE, which keeps
	 * its space in the layout.
	 */
	private void updateArrow(ImageView view, BankCardInfo data) {
		if ("0".equals(data.getDefaultFlag())) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Holds the lookups for one row only while it is built; it is not stored or reused.
	 */
	private class BankItemHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView cardEndView;
		public ImageView arrowView;
		public ImageView addIconView;
		public TextView addNameView;
		public RelativeLayout bankItemLayout;
		public RelativeLayout addItemLayout;
	}

	/**
	 * Picks the icon by substring: the first test the name contains wins, so a longer name must be
	 * checked before a shorter one it contains; an empty or unmatched name gets default_bank.
	 */
	private void setBankIcon(ImageView view, String bankName) {

		if (TextUtils.isEmpty(bankName)) {
			view.setBackgroundResource(R.drawable.default_bank);
		} else if (bankName.contains("招商银行")) {
			view.setBackgroundResource(R.drawable.zhaoshang_bank);
		} else if (bankName.contains("中国工商银行")) {
			view.setBackgroundResource(R.drawable.gongshang_bank);
		} else if (bankName.contains("华夏银行")) {
			view.setBackgroundResource(R.drawable.huaxia_bank);
		} else if (bankName.contains("中国建设银行")) {
			view.setBackgroundResource(R.drawable.jianshe_bank);
		} else if (bankName.contains("交通银行")) {
			view.setBackgroundResource(R.drawable.jiaotong_bank);
		} else if (bankName.contains("民生银行")) {
			view.setBackgroundResource(R.drawable.mingsheng_bank);
		} else if (bankName.contains("中国农业银行")) {
			view.setBackgroundResource(R.drawable.nongye_bank);
		} else if (bankName.contains("上海浦东发展银行")) {
			view.setBackgroundResource(R.drawable.pudong_bank);
		} else if (bankName.contains("深圳发展银行")) {
			view.setBackgroundResource(R.drawable.shenzhenfazhan_bank);
		} else if (bankName.contains("兴业银行")) {
			view.setBackgroundResource(R.drawable.xingye_bank);
		} else if (bankName.contains("中国银行")) {
			view.setBackgroundResource(R.drawable.zhongguo_bank);
		} else if (bankName.contains("中信银行")) {
			view.setBackgroundResource(R.drawable.zhongxin_bank);
		} else {
			view.setBackgroundResource(R.drawable.default_bank);
		}

	}

	/**
	 * Only the close button is handled; it dismisses the popup and then reports
	 * onBankListDismissed(true).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ig_btn_close:
			dismiss();
			selectListener.onBankListDismissed(true);
			break;
		}
	}

}
