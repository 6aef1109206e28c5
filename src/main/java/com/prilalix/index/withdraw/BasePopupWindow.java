package com.prilalix.index.withdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.sobot.library.R;

/**
 * Abstract base class for popup windows.
 * Extends PopupWindow with a common initialization pattern.
 * Provides standard setup for popup window behavior and styling.
 */
public abstract class BasePopupWindow extends
        PopupWindow {

    /** Content view of the popup window */
    protected View contentView;

    /**
     * Default constructor.
     */
    public BasePopupWindow() {
    }

    /**
     * Constructor with context and attributes.
     *
     * @param context the context
     * @param attrs attribute set
     */
    public BasePopupWindow(Context context, AttributeSet attrs) {
        // This constructor and the next neither assign contentView nor run the init hooks.
        super(context, attrs);
    }

    /**
     * Constructor with context, attributes, and style.
     *
     * @param context the context
     * @param attrs attribute set
     * @param defStyleAttr default style attribute resource
     */
    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor with content view and dimensions.
     * Sets up common popup window behavior and styling.
     *
     * @param contentView view to display in popup
     * @param width window width
     * @param height window height
     */
    public BasePopupWindow(View contentView, int width, int height) {
        // Passing true makes the window focusable, so it receives key events such as back.
        super(contentView, width, height, true);
        // Must be assigned before the hooks below run, because findView reads it.
        this.contentView = contentView;
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        // These hooks run inside the base constructor, before any subclass constructor body or
        // field initializer. Subclass fields are still unset here. The order is fixed: views, then
        // data, then listeners.
        initViews();
        initData();
        initListeners();
    }

    /**
     * Finds a view by ID in the content view.
     *
     * @param id resource ID of the view
     * @return the found view, or null if not found
     */
    public View findView(int id) {
        // Works only after the (View, int, int) constructor. With the other constructors
        // contentView is null and this throws NullPointerException.
        return contentView.findViewById(id);
    }

    /**
     * Initializes views in the popup.
     * Must be implemented by subclasses.
     */
    public abstract void initViews();

    /**
     * Initializes data for the popup.
     * Must be implemented by subclasses.
     */
    public abstract void initData();

    /**
     * Sets up event listeners for the popup.
     * Must be implemented by subclasses.
     */
    public abstract void initListeners();
}
