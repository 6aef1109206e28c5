/*
 * Binds trade records to rows showing a type icon, device type, time, amount in yuan and trade
 * state. Each row also has an expedited settlement button whose tag holds the record's logGid;
 * ExpediteClickListener reads that tag plus the package-private context and expediteHandler fields
 * to call openSettlement. The state color is set first from the expedited flag and then overridden
 * by setStatusColor for known states, so the order of those two steps matters.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.data.AddressBean;
import com.prilalix.index.TradeRecordFragment;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter {

	private List<AddressBean> records;
	/**
	 * Package-private so ExpediteClickListener can pass it to openSettlement.
	 */
	Context context;
	// 设置字体颜色
	private int colorSuccess = 0xFF019E12;
	private int colorOther = 0xFF717171;

	/**
	 * A fragment instance made by the adapter itself; ExpediteClickListener calls openSettlement
	 * on it with the tapped row's logGid.
	 */
	TradeRecordFragment expediteHandler = new TradeRecordFragment();

	public TransactionRecordAdapter(Context context, List<AddressBean> records) {
		this.context = context;
		if (records != null) {
			this.records = records;
		} else {
			this.records = new ArrayList<AddressBean>();
		}
	}

	/**
	 * Exact match on the device type text; any other value, null included, gets the
	 * icon_transaction_ahter fallback.
	 */
	private void setTypeIcon(String deviceName, ImageView image) {
		if ("微信支付".equals(deviceName)) {
			image.setImageResource(R.drawable.icon_transaction_weixin);
		} else if ("京东支付".equals(deviceName)) {
			image.setImageResource(R.drawable.icon_transaction_jd);
		} else if ("支付宝支付".equals(deviceName)) {
			image.setImageResource(R.drawable.icon_transaction_ali);
		} else if ("提现到银行卡".equals(deviceName)) {
			image.setImageResource(R.drawable.icon_transaction_item);
		} else {
			image.setImageResource(R.drawable.icon_transaction_ahter);
		}
	}

	/**
	 * Known states get a resource color; any other state keeps the color getView set from the
	 * expedited flag.
	 */
	private void setStatusColor(String paymentStatus, TextView text) {
		if ("结算成功".equals(paymentStatus) || "预授权完成支付成功".equals(paymentStatus)) {
			text.setTextColor(context.getResources().getColor(R.color.tv_green2));
		} else if ("未支付".equals(paymentStatus)) {
			text.setTextColor(context.getResources().getColor(R.color.tv_orange2));
		} else if ("支付成功".equals(paymentStatus) || "预授权支付成功".equals(paymentStatus)) {
			text.setTextColor(context.getResources().getColor(R.color.tv_blue2));
		} else if ("撤销成功".equals(paymentStatus) || "支付失败".equals(paymentStatus)
				|| "预授权支付失败".equals(paymentStatus)) {
			text.setTextColor(context.getResources().getColor(R.color.tv_grey2));
		}

	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transaction_record_view, parent, false);
		}

		AddressBean record = records.get(position);

		TextView txtNumber = ViewFinder.findViewCached(convertView, R.id.tv_device_name); // 设备类型
		txtNumber.setText(record.getDeviceType());

		TextView txtTime = ViewFinder.findViewCached(convertView, R.id.tv_transaction_time); // 交易时间
		txtTime.setText(record.getTradeTime());

		TextView txtAmount = ViewFinder.findViewCached(convertView, R.id.tv_transaction_money); // 交易金额
		// The amount text is shown as stored, with "元" appended and no formatting.
		txtAmount.setText(record.getTradeMoney() + "元");

		TextView txtStatus = ViewFinder.findViewCached(convertView, R.id.tv_transaction_type); // 交易类型
		txtStatus.setText(record.getTradeState());
		
		String is_expedited = record.getExpeditedFlag();
		ImageButton tv_expedited_settlement = ViewFinder.findViewCached(convertView, R.id.tv_expedited_settlement);
		// 图标
		ImageView image = ViewFinder.findViewCached(convertView, R.id.iv_item);

		setTypeIcon(record.getDeviceType(), image);
		// Tag is never null, because ExpediteClickListener calls toString on it; a null logGid
		// becomes "".
		tv_expedited_settlement.setTag(record.getLogGid()!=null?record.getLogGid():"");
		// A new listener is set on every bind, replacing the one left from the row's previous
		// record; the tag above tells it which record was tapped.
		tv_expedited_settlement.setOnClickListener(new ExpediteClickListener(this));
		// Flag "0" hides the button and colors the state colorSuccess; any other value, null
		// included, shows the button with colorOther.
		if ("0".equals(is_expedited)) {
			txtStatus.setTextColor(colorSuccess);
			tv_expedited_settlement.setVisibility(View.GONE);
		} else {
			txtStatus.setTextColor(colorOther);
			tv_expedited_settlement.setVisibility(View.VISIBLE);
		}

		// Runs after the flag colors so a known state wins: flag "0" with state "支付成功" ends up
		// tv_blue2, not colorSuccess.
		setStatusColor(record.getTradeState(), txtStatus);
		return convertView;
	}

}
