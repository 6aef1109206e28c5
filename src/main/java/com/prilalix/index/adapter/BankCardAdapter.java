/*
 * Lists bank cards, each row showing a bank icon matched on the bank name, the name, the card's
 * last four characters, a public-account label and a default badge. getView stores the row's card
 * in currentCard before calling setBankIcon and setDefaultBadge, which read that field instead of
 * taking the card as a parameter. A row's views are found once and kept in a holder set as the
 * row's tag, so recycled rows skip findViewById.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.index.more.bankcard.BankCardBean;
import com.prilalix.shanghuban.R;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {

	/**
	 * The caller's list object itself, read by getCount, getBankCard and getView on every call.
	 */
	private List<BankCardBean> cards;
	/**
	 * The card being bound, set at the start of each getView; setBankIcon and setDefaultBadge read
	 * it, so they are only valid after that assignment.
	 */
	private BankCardBean currentCard;
	private Context context;

	public BankCardAdapter(Context context, List<BankCardBean> cards) {
		this.cards = cards;
		this.context = context;
	}

	/**
	 * Substring match on the bank name, first match wins, so a name with extra text around a
	 * listed bank still matches; no match gives default_bank, and a null bank name throws
	 * NullPointerException.
	 */
	private void setBankIcon(ImageView icon) {
		if (currentCard.getBankName().contains("招商银行")) {
			icon.setBackgroundResource(R.drawable.zhaoshang_bank);
		} else if (currentCard.getBankName().contains("中国工商银行")) {
			icon.setBackgroundResource(R.drawable.gongshang_bank);
		} else if (currentCard.getBankName().contains("华夏银行")) {
			icon.setBackgroundResource(R.drawable.huaxia_bank);
		} else if (currentCard.getBankName().contains("中国建设银行")) {
			icon.setBackgroundResource(R.drawable.jianshe_bank);
		} else if (currentCard.getBankName().contains("交通银行")) {
			icon.setBackgroundResource(R.drawable.jiaotong_bank);
		} else if (currentCard.getBankName().contains("民生银行")) {
			icon.setBackgroundResource(R.drawable.mingsheng_bank);
		} else if (currentCard.getBankName().contains("中国农业银行")) {
			icon.setBackgroundResource(R.drawable.nongye_bank);
		} else if (currentCard.getBankName().contains("上海浦东发展银行")) {
			icon.setBackgroundResource(R.drawable.pudong_bank);
		} else if (currentCard.getBankName().contains("深圳发展银行")) {
			icon.setBackgroundResource(R.drawable.shenzhenfazhan_bank);
		} else if (currentCard.getBankName().contains("兴业银行")) {
			icon.setBackgroundResource(R.drawable.xingye_bank);
		} else if (currentCard.getBankName().contains("中国银行")) {
			icon.setBackgroundResource(R.drawable.zhongguo_bank);
		} else if (currentCard.getBankName().contains("中信银行")) {
			icon.setBackgroundResource(R.drawable.zhongxin_bank);
		} else {
			icon.setBackgroundResource(R.drawable.default_bank);
		}

	}

	private void setDefaultBadge(TextView defaultBadge) {
		// Default flag "0" shows the badge; any other value, null included, makes it INVISIBLE,
		// which keeps its space in the row.
		if ("0".equals(currentCard.getDefaultFlag())) {
			defaultBadge.setVisibility(View.VISIBLE);
		} else {
			defaultBadge.setVisibility(View.INVISIBLE);
		}
	}

	public BankCardBean getBankCard(int position) {
		return cards.get(position);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return getBankCard(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankViewHolder viewholder;
		// Must come before the helper calls below, which read currentCard.
		currentCard = cards.get(position);
		// First use of a row inflates it and stores a new holder in its tag; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			viewholder = new BankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_list_item, null);
			viewholder.icon = (ImageView) convertView.findViewById(R.id.item_bank_icon);
			viewholder.bankName = (TextView) convertView.findViewById(R.id.item_bank_name);
			viewholder.cardEndNo = (TextView) convertView.findViewById(R.id.item_bank_card_end_no);
			viewholder.paymentTime = (TextView) convertView.findViewById(R.id.item_payment_time);
			viewholder.defaultBadge = (TextView) convertView.findViewById(R.id.item_user_default_bank);
			viewholder.autoBadge = (TextView) convertView.findViewById(R.id.item_user_auto_bank);
			convertView.setTag(viewholder);
		} else {
			viewholder = (BankViewHolder) convertView.getTag();
		}
		setBankIcon(viewholder.icon);
		viewholder.bankName.setText(currentCard.getBankName());
		String cardNo = currentCard.getAccountNumber();
		int cardNoLength = cardNo.length();
		// Keeps the last four characters: "6222021234567890" gives "7890"; a number of four or
		// fewer characters is shown whole.
		if (cardNoLength > 4) {
			cardNo = cardNo.substring(cardNoLength - 4, cardNoLength);
		}
		viewholder.cardEndNo.setText("尾号" + cardNo);
		// Card type "1" labels the row as a public account; the else clears the label so a
		// recycled row does not keep the previous card's label.
		if("1".equals(currentCard.getCardType())){
			viewholder.paymentTime.setText("公户");
		}else{
			viewholder.paymentTime.setText("");
		}
		setDefaultBadge(viewholder.defaultBadge);
		return convertView;
	}

	private class BankViewHolder {
		public ImageView icon;
		public TextView bankName;
		public TextView cardEndNo;
		public TextView paymentTime;
		public TextView defaultBadge;
		public TextView autoBadge;
	}
}
