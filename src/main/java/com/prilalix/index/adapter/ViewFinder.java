/*
 * Finds a child view by id and caches it in a SparseArray kept as the parent's tag, so later
 * lookups on a recycled row skip findViewById. The parent's tag must be unset or such an array;
 * any other tag makes the cast throw ClassCastException.
 */
package com.prilalix.index.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View parent, int id){			
		SparseArray<View> cached = (SparseArray<View>) parent.getTag(); 
		  
		if (cached == null) {  
			cached = new SparseArray<View>(); 
			parent.setTag(cached);  
		}  
		  
		View child = cached.get(id);  
		// A null result from findViewById is stored, but reads back as null, so the search repeats
		// on the next call.
		if (child == null) {  
			child = parent.findViewById(id);  
			cached.put(id, child);  
		}  
		return (T) child;  
	}
}
