package com.prilalix.index.adapter;

import android.view.View;

/**
 * Forwards a click to the adapter's expediteHandler, passing the button's tag.
 */
class ExpediteClickListener implements View.OnClickListener{

	final TransactionRecordAdapter owner;

	ExpediteClickListener(TransactionRecordAdapter adapter) {
		owner = adapter;
	}

	@Override
	public void onClick(View v) {
		// Tag is the logGid string set in TransactionRecordAdapter, never null there.
		owner.expediteHandler.openSettlement(v.getTag().toString(), owner.context);
	}
	
}
