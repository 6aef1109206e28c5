/*
 * Checks the app's custom views on their own, inflated from layouts or built from Robolectric
 * attribute sets inside a plain Activity. draw measures a view at 300 by 300 exactly, lays it out
 * at the origin and renders it into an ARGB bitmap. Native graphics mode makes that rendering
 * real, so pixels can be read back. Touches go straight to onTouchEvent or dispatchTouchEvent as
 * events built by touch, each with equal down and event times.
 */
package com.prilalix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.prilalix.shanghuban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The custom views: built from layout attributes, laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * An exact 300-pixel spec for both sides, unless a view overrides its own measuring.
	 */
	private static final int SIZE = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);

	/** Measures (300 x 300 unless the view decides), lays out and draws the view; returns the picture. */
	private static Bitmap draw(View v) {
		v.measure(SIZE, SIZE);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		// Width and height are held at 1 or more because createBitmap rejects zero sizes, which a
		// view that measures itself to nothing would produce.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(picture));
		return picture;
	}

	private static MotionEvent touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Uses a fresh uptime for each call, with meta state 0.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void gridTakesTheHeightOfAllItsRowsAndDropsDrags() {
		View root = LayoutInflater.from(activity).inflate(R.layout.photo_title_view, null);
		QdGridView grid = (QdGridView) root.findViewById(R.id.gridView_photo);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			items.add("照片" + i);
		}
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		// Only 10 pixels of height are offered exactly, yet the grid measures itself tall enough
		// for every row, so all seven items are laid out.
		grid.measure(SIZE, View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		assertEquals(7, grid.getChildCount()); // three rows of three columns, all laid out
		// This holds only if the grid ignored the exact height it was given.
		assertTrue(grid.getMeasuredHeight() >= 3 * grid.getChildAt(0).getHeight());
		activity.setContentView(root);
		draw(grid);

		// The grid accepts the down event but refuses the move, so a drag does not scroll it.
		assertTrue(grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 20)));
		assertFalse(grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200)));
	}

	@Test
	public void listShowsItsLoadingFooterAndLoadsOnceUntilHidden() {
		View root = LayoutInflater.from(activity).inflate(R.layout.fragment_trade_record, null);
		MyListView list = (MyListView) root.findViewById(R.id.lv_trade_record);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));
		// One-element arrays let the anonymous listener update the count.
		final int[] loads = {0};
		list.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loads[0]++;
			}
		});
		draw(list); // all rows and the footer are on screen
		View footer = list.findViewById(R.id.footer_rl);
		assertEquals(View.GONE, footer.getVisibility());

		// A scroll coming to rest with the footer on screen starts one load and shows the footer.
		// Another idle while the footer shows starts nothing.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		assertEquals(View.VISIBLE, footer.getVisibility());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]); // still loading

		// hideLoading ends the load. setOnLoadMore(false) then shows not_more and stops later
		// idles from loading.
		list.hideLoading();
		assertEquals(View.GONE, footer.getVisibility());
		list.setOnLoadMore(false); // the last page came
		assertEquals(View.VISIBLE, list.findViewById(R.id.not_more).getVisibility());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
	}

	@Test
	public void pagerTellsATapFromASwipeAndCanStopTakingTouches() {
		QdViewPager pager = new QdViewPager(activity, Robolectric.buildAttributeSet().build());
		FrameLayout parent = new FrameLayout(activity);
		parent.addView(pager);
		// The first draw gives the pager a size, so the touch points fall inside it.
		draw(parent);
		final int[] taps = {0};
		pager.tapListener = new QdViewPager.OnTapListener() {
			@Override
			public void onTap() {
				taps[0]++;
			}
		};
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(1, taps[0]);
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A 60-pixel move makes this a swipe, so no tap is reported.
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 100));
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 160, 100));
		assertEquals(1, taps[0]);

		pager.setScrollable(false);
		// While not scrollable, the pager declines to intercept touches and leaves them to its
		// children.
		assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}
		});
		// Attaching the content lets the pager hold its pages. The drag from 280 to 20 in 40-pixel
		// steps would move to the next page if scrolling were allowed.
		activity.setContentView(parent);
		draw(parent);
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 280, 100));
		for (int x = 240; x >= 20; x -= 40) {
			pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 100));
		}
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 100));
		assertEquals(0, pager.getCurrentItem()); // a swipe does not page while not scrollable
	}

	@Test
	public void imageViewWithoutAMovieDrawsItsPicture() {
		PowerImageView image = new PowerImageView(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.src, "@drawable/icon").build());
		Bitmap picture = draw(image);
		// A non-zero centre pixel shows the src drawable was drawn, not left transparent.
		assertNotEquals(0, picture.getPixel(150, 150));
	}

	@Test
	public void signaturePadMadeInCodeTakesAStroke() {
		// Even built with the one-argument constructor, the pad has a buffer ready, so a stroke
		// needs no layout first.
		QDWordPadView pad = new QDWordPadView(activity);
		pad.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		pad.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
		// The pixel at (55, 55) lies on the line from (10, 10) to (100, 100), so it is black only
		// if that line was drawn.
		assertEquals(Color.BLACK, pad.getBufferBitmap().getPixel(55, 55));
	}

	@Test
	public void signaturePadDrawsAStrokeIntoItsBufferAndClearWipesIt() {
		QDWordPadView pad = new QDWordPadView(activity, Robolectric.buildAttributeSet().build());
		final List<String> events = new ArrayList<String>();
		pad.setOnTouchEventListener(new QDWordPadView.OnTouchEventListener() {
			@Override
			public void onTouchEnd() {
				events.add("end");
			}

			@Override
			public void onTouchMove(float lastX, float lastY) {
				events.add("move " + lastX + "," + lastY);
			}
		});
		// The buffer starts white.
		assertEquals(Color.WHITE, pad.getBufferBitmap().getPixel(55, 55));
		assertTrue(pad.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		pad.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
		pad.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		// Down reports nothing, move reports the new point, and up reports end.
		assertEquals(Arrays.asList("move 100.0,100.0", "end"), events);
		assertEquals(Color.BLACK, pad.getBufferBitmap().getPixel(55, 55));
		// Drawing the view copies the buffer onto the canvas.
		assertEquals(Color.BLACK, draw(pad).getPixel(55, 55));

		pad.clear();
		assertEquals(Color.WHITE, pad.getBufferBitmap().getPixel(55, 55));
	}

	@Test
	public void rippleBackgroundBuildsItsRipplesFromItsAttributes() {
		RippleBackground ripple = new RippleBackground(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.rb_rippleAmount, "3")
				.addAttribute(R.attr.rb_radius, "20px")
				.addAttribute(R.attr.rb_type, "strokeRipple")
				.addAttribute(R.attr.rb_strokeWidth, "2px").build());
		draw(ripple);
		assertEquals(3, ripple.getChildCount());
		View first = ripple.getChildAt(0);
		// Radius 20 plus stroke 2 is 22, doubled to 44. A left of 128 is (300 - 44) / 2, which
		// centres it.
		assertEquals(44, first.getWidth()); // 2 x (radius + stroke), centred
		assertEquals(128, first.getLeft());
		// The ripples stay invisible until the view is on screen. After a second of looper time
		// their animation shows them and scales them above 1.
		assertEquals(View.INVISIBLE, first.getVisibility());

		activity.setContentView(ripple); // on screen the ripples show and grow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, first.getVisibility());
		assertTrue(first.getScaleX() > 1f);
	}
}
