/*
 * List adapter for messages, each row showing a title and a send date, with the title color chosen
 * by the read flag. Rows are recycled, and their text views come from ViewFinder's cache in the
 * row tag.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalix.data.ContactBean;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	private ArrayList<ContactBean> messages;
	private Context context;
	
	public MessageListAdapter(Context context, ArrayList<ContactBean> messages) {
		this.context = context;
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
		
		TextView message_title = ViewFinder.findViewCached(convertView, R.id.message_title);
		// Both branches set a color, so a reused row never keeps the previous item's color.
		// Read flag "1" gets grey_light.
		if("1".equals(messages.get(position).getReadFlag())){
			message_title.setTextColor(context.getResources().getColor(R.color.grey_light));
		}else{
			// Unread or unknown flags, null included, take this branch.
			message_title.setTextColor(context.getResources().getColor(R.color.bg_color));
		}
		
		// Title and date are replaced on every bind, so a recycled row shows only the current
		// message.
		message_title.setText(messages.get(position).getTitle());
		TextView send_date = ViewFinder.findViewCached(convertView, R.id.send_date);	
		send_date.setText(messages.get(position).getDate());
		return convertView;
	}
}
