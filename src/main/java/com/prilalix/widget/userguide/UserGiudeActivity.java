/*
 * Shows a three-slide introduction in a ViewPager and closes with RESULT_OK when the button on the
 * last slide is tapped. onCreate inflates one page layout per drawable and sets each drawable as
 * the background of that page's image view. It makes only the last page's button visible and hands
 * the pages to GuidePagerAdapter. The back key is swallowed, so the button is how the guide is
 * closed, and analytics session calls bracket pause and resume.
 */
package com.prilalix.widget.userguide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserGiudeActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> pageList;
	private LayoutInflater inflater;
	private View[] pages;
	private GuidePagerAdapter pagerAdapter;
	
	ImageView[] imageViews;
	@Override
	public void onClick(View v) {
	
		// Only R.id.btn is handled, and this listener is attached only to that button on the last
		// page.
		switch(v.getId()){
		case R.id.btn:
			setResult(Activity.RESULT_OK,null);
			finish();
			break;
		
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_usergiude);
		
		int[] pageImgs = {R.drawable.guide_slide_1,R.drawable.guide_slide_2,R.drawable.guide_slide_3};
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		inflater = getLayoutInflater();
		
		// Both arrays are sized from pageImgs, so adding a drawable to that list adds a page
		// without any other change.
		pages=new View[pageImgs.length];
		imageViews=new ImageView[pageImgs.length];

		for (int i = 0; i < pageImgs.length; i++) {
			pages[i]=inflater.inflate(R.layout.framework_usergiude_view_page, null);
		}
		
		for (int i = 0; i < pageImgs.length; i++) {
			imageViews[i]=(ImageView)pages[i].findViewById(R.id.paged_view_item);
			imageViews[i].setBackgroundResource(pageImgs[i]);
		}
		
		// pageImgs.length - 1 is the last page, index 2 with three slides. The button is looked up
		// inside that page's own inflated layout, so only this copy is made visible.
		Button btn = (Button)pages[pageImgs.length - 1].findViewById(R.id.btn);
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
		
		pagerAdapter = new GuidePagerAdapter();
		pageList = new ArrayList<View>();
		for (int i = 0; i < pages.length; i++) {
			pageList.add(pages[i]);
		}
		pagerAdapter.setPages(pageList);
		viewPager.setAdapter(pagerAdapter);
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so back cannot leave the guide. Every other key
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)// 如果是返回键
        {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

   

    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
