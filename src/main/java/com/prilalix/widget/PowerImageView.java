/*
 * Shows an animated image as a Movie inside an ImageView. The constructor reads a resource id from
 * the styled attributes through reflection and decodes it. When decoding succeeds, the view is
 * sized to the image and either plays in a loop (auto_play) or shows the first frame with a
 * centred play button until clicked. onDraw picks the frame from elapsed uptime and invalidates
 * itself to keep animating. Without a Movie the view draws like a normal ImageView.
 */
package com.prilalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.prilalix.shanghuban.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class PowerImageView extends ImageView implements View.OnClickListener {
  private TypedArray styledAttrs;

  private Movie movie;
  private long startTime;
  private boolean autoPlay;
  private boolean playRequested;

  private int movieResId;
  private int movieWidth, movieHeight;
  private Bitmap playButton;

  public PowerImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
    // Zero means no resource id could be read, and the view then stays a plain ImageView.
    movieResId = resolveResourceId(styledAttrs, context, attrs);
    // 如果movieResId等于0则保持原样
    if (0 == movieResId) {
      // 不处理
      styledAttrs.recycle();
    } else {
      // 获取资源流
      InputStream is = getResources().openRawResource(movieResId);
      // 对gif文件解码得到Movie对象
      movie = Movie.decodeStream(is);
      if (null == movie) {
        // 不处理，有可能存在非法格式的资源
        styledAttrs.recycle();
      } else {

        // auto_play defaults to false, so without it the first frame and play button are shown.
        autoPlay = styledAttrs.getBoolean(R.styleable.PowerImageView_auto_play, false);
        if (styledAttrs != null) {
          // 不要忘记回收
          styledAttrs.recycle();
        }
        // 读取图片的尺寸
        Bitmap zoombitmap = BitmapFactory.decodeStream(is);
        // These dimensions become the measured size in onMeasure and the reference for centring
        // the play button.
        movieWidth = zoombitmap.getWidth();
        movieHeight = zoombitmap.getHeight();
        zoombitmap.recycle();
        if (!autoPlay) {
          // 开始播放的按钮
          playButton = BitmapFactory.decodeResource(getResources(), R.drawable.start_play);
          // Only the non-autoplay view listens for clicks, because a click is what starts
          // playback.
          this.setOnClickListener(this);
        }
      }
      try {
        is.close();
      } catch (IOException e) {
      }
    }
  }

  // 通过反射读取TypedArray中的资源ID，失败时返回0
  private int resolveResourceId(TypedArray typedArray, Context c, AttributeSet attrs) {
    // Stays 0 when the field lookup, access or read throws.
    int resid = 0;
    try {
      // The resource ID is stored in an un-exported field in TypedArray
      Field resourceField = TypedArray.class.getDeclaredField("mValue");
      resourceField.setAccessible(true);
      TypedValue resourceRef = (TypedValue) resourceField.get(typedArray);
      resid = resourceRef.resourceId;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return resid;
  }

  /**
   * 播放一帧
   *
   * @param canvas
   * @return true:一次播放完毕 false：未播放完毕
   */
  private boolean drawFrame(Canvas canvas) {
    long curTime = SystemClock.uptimeMillis();
    // 初始化了开始时间
    if (startTime == 0) {
      startTime = curTime;
    }

    // 总时长
    int totalTime = movie.duration();
    if (totalTime == 0) {
      totalTime = 1000; // 默认一秒
    }

    // Position within one loop; e.g. a duration of 800 ms and 2000 ms elapsed give 2000 % 800 =
    // 400.
    int relTime = (int) ((curTime - startTime) % totalTime);
    movie.setTime(relTime);
    movie.draw(canvas, 0, 0);

    boolean finish = false;
    // After a full duration, startTime is reset so the next frame restarts the clock, and the
    // caller learns that one pass finished.
    if (curTime - startTime >= totalTime) {
      startTime = 0;
      finish = true;
    }
    return finish;
  }

  @Override
  public void onClick(View v) {
    // Only clicks reported with this view's own id start playback.
    if (v.getId() == getId()) {
      playRequested = true;
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (movie == null) {
      super.onDraw(canvas);
    } else if (autoPlay) {
      drawFrame(canvas);
      // Invalidating after every frame requests the next draw, so autoplay never stops.
      invalidate();
    } else if (playRequested) {
      boolean isPlayFinish = drawFrame(canvas);
      if (isPlayFinish) {
        // Click-started playback runs a single pass, then returns to the first frame with the play
        // button.
        playRequested = false;
      }
      invalidate();
    } else {
      // 未点击时显示第一帧和播放按钮
      movie.setTime(0);
      movie.draw(canvas, 0, 0);
      // 播放按钮居中
      int xPosition = (movieWidth - playButton.getWidth()) / 2;
      int yPosition = (movieHeight - playButton.getHeight()) / 2;
      canvas.drawBitmap(playButton, xPosition, yPosition, null);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (movie != null) {
      // Replaces the measured size with the image's pixel size, whatever the parent's specs ask
      // for.
      setMeasuredDimension(movieWidth, movieHeight);
    }
  }
}
