/*
 * View click listener built with the TakePictures screen it belongs to, which it keeps in a final
 * field.
 */
package com.prilalix.index.more;

import android.view.View;

class PicturesClickListener implements View.OnClickListener{
	final TakePictures takePictures;
	
	PicturesClickListener(TakePictures takePictures){
		this.takePictures = takePictures;
	}

	@Override
	public void onClick(View v) {
	}
	
}
