package com.prilalix.index;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards grid taps to handleGridItem by position. The row id is not used.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {

    final IndexFragment outer;

    GridItemClickListener(IndexFragment indexFragment) {
        outer = indexFragment;
    }

    public void onItemClick(AdapterView adapterview, View view, int position,
                            long id) {
        outer.handleGridItem(position);
    }
}
