/*
 * Forwards a tap on a home grid cell to the owning IndexFragment, passing only the cell's
 * position; the view and row id are ignored.
 */
package com.prilalix.index;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {

    final IndexFragment fragment;

    GridItemClickListener(IndexFragment indexFragment) {
        fragment = indexFragment;
    }

    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        fragment.handleGridItem(position);
    }
}
