package shared.res.attrs.styleable;

import com.prilalix.shanghuban.R;

/**
 * The styleable attribute arrays the custom widgets pass to obtainStyledAttributes, taken from the
 * generated R so they follow res/values/attrs.xml.
 */
public final class AttrStyleables {

	/** Index 0: auto_play (boolean). */
	public static final int[] PowerImageView = R.styleable.PowerImageView;

	/**
	 * Indexes 0..6: rb_color, rb_strokeWidth, rb_radius, rb_duration, rb_rippleAmount, rb_scale,
	 * rb_type.
	 */
	public static final int[] RippleBackground = R.styleable.RippleBackground;

	private AttrStyleables() {
	}
}
