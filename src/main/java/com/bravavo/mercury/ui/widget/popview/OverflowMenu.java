/*
 * Draws the overflow pop-up as a list of OverflowAdapter items, whose width is fixed once at
 * construction to fit the widest item. Each time MenuPanel starts showing it through
 * getInitListener, its background, divider and pressed selector are rebuilt. They come from the
 * current theme, or from day/night resources when the default theme is active or has no resources.
 * setOnItemClickListener only stores the item listener, and it reaches the ListView when
 * bindItemListener runs on each show. During the show and hide animations, the update listener
 * scales the whole view from its top-left corner.
 */
package com.bravavo.mercury.ui.widget.popview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.theme.ThemeResources;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.TextPositionUtils;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.DensityUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class OverflowMenu extends RelativeLayout implements PopMenuView {
	private ListView listView;
	private OverflowAdapter adapter;
	private OnItemClickListener itemClickListener;
	/**
	 * Pixel width of the list, equal to the widest measured item plus 20; also used as the
	 * divider's width.
	 */
	private int width;
	
	public OverflowMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverflowMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverflowMenu(Context context) {
		super(context);
		init();
	}

	@TargetApi(21)
	public OverflowMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Measures each adapter item with unconstrained specs to find the widest, then adds 20 px. For
	 * example, items measuring 180, 240 and 210 px give a width of 260. The width field starts at
	 * 0 and is set only here.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.popmenu_overflow, this, true);
		listView = (ListView) findViewById(R.id.list);
		adapter = new OverflowAdapter(getContext());
		
		//设置弹出菜单对话框的宽度
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, null);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthMeasureSpec, heightMeasureSpec);
			final int measuredWidth = item.getMeasuredWidth();
			if (measuredWidth > width) {
				width = measuredWidth;
			}
		}
		width += 20;
		listView.setAdapter(adapter);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

    /**
     * Divider and selector are applied only above API 11 (HONEYCOMB), while the background is set
     * on every level.
     */
    private void applyStyle() {
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
    		 //主题颜色及分割线
			listView.setDivider(getDividerDrawable());
			listView.setSelector(getSelectorDrawable());
		} 
		TextPositionUtils.setBackground(listView, getBackgroundDrawable());
	}
	/**
	 * Uses the theme's menu colour when a non-default theme has resources, otherwise the day or
	 * night resource colour. Flat-menu mode gets a plain colour; otherwise the background is a
	 * rounded rectangle.
	 */
	private Drawable getBackgroundDrawable() {
		int overflowMenuBackground;
		ThemeResources themeResources = ThemeManager.getInstance().getCurrentTheme();
		if (!ThemeManager.getInstance().isDefaultTheme()&&themeResources!=null) {
        	overflowMenuBackground = themeResources.getColor(R.color.bg_menu_overflow_pad_popmenu,"bg_top_popmenu_day");
        }
		else {
			overflowMenuBackground = getResources().getColor(AppUtils.isNightMode()?R.color.bg_top_popmenu_night:R.color.bg_top_popmenu_day);
         }
		// The cast requires the context to be a MainActivity.
		if(((MainActivity)getContext()).usesFlatMenu()){
			return new ColorDrawable(overflowMenuBackground);
		}
		final GradientDrawable roundedBackground = new GradientDrawable();
		roundedBackground.setColor(overflowMenuBackground);
		roundedBackground.setCornerRadius(getResources().getDimension(R.dimen.rounded_menu_padding_bottom));
		return roundedBackground;
	}
	
	/**
	 * Builds a 1 dp line as wide as the list and inset 8 dp on each side; the gradient uses one
	 * colour twice, so the line is solid.
	 */
	private Drawable getDividerDrawable() {
		ThemeResources themeResources = ThemeManager.getInstance().getCurrentTheme();
		int dividerColor;
		 if (!ThemeManager.getInstance().isDefaultTheme()&&themeResources!=null) {             
	        dividerColor = 	themeResources.getColor(R.color.color_menu_overflow_divider,"color_menu_overflow_divider_list_item");
		 }
		 else {                                                              
			dividerColor=getResources().getColor(AppUtils.isNightMode()?R.color.color_menu_overflow_divider_night:R.color.color_menu_overflow_divider);
		 }
		final GradientDrawable dividerLine = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{dividerColor, dividerColor});
		final int height = DensityUtils.dpToPx(getContext(), 1);
		final int densityPadding = DensityUtils.dpToPx(getContext(), 8);
		dividerLine.setSize(width, height);
		return new InsetDrawable(dividerLine, densityPadding, 0, densityPadding, 0);
	}
	
	/**
	 * Pressed items take the selector colour. The empty state set matches every state, so it is
	 * added last and applies only when the pressed state does not match.
	 */
	private Drawable getSelectorDrawable() {
		int selectorColor;
		int listItemBackground;
		ThemeResources themeResources = ThemeManager.getInstance().getCurrentTheme();
		if (!ThemeManager.getInstance().isDefaultTheme()&&themeResources!=null) {                   
			selectorColor = themeResources.getColor(R.color.bg_list_selector,"bg_list_selector_day");
			listItemBackground = themeResources.getColor(R.color.bg_menu_overflow_selector,"bg_menu_overflow_divider_list_item");
		}
		else {                                                                  
			selectorColor = getResources().getColor(AppUtils.isNightMode()?R.color.bg_list_selector_night:R.color.bg_list_selector);
			listItemBackground = getResources().getColor(R.color.bg_menu_overflow_selector);
		}
		final StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selectorColor));
		stateListDrawable.addState(new int[] {}, new ColorDrawable(listItemBackground));
		return stateListDrawable;
	}

	@Override
	public void bindItemListener() {
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * The pivot is set when the listener is created, before the animation starts, so the scale
	 * grows and shrinks from the top-left corner. On start the listener attaches the stored item
	 * listener and restyles for the current theme. It also collapses the adapter, undoing any
	 * expansion left from a forward click.
	 */
	@Override
	public Animator.AnimatorListener getInitListener() {
		ViewHelper.setPivotX(this, 0);
		ViewHelper.setPivotY(this, 0);

		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				bindItemListener();
				applyStyle();
				if (adapter != null) {
					adapter.setExpanded(false);
				}
			}
		};
	}

	@Override
	public ValueAnimator.AnimatorUpdateListener getUpdateListener() {
		return new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float scale = (Float) valueAnimator.getAnimatedValue();
				ViewHelper.setScaleX(OverflowMenu.this, scale);
				ViewHelper.setScaleY(OverflowMenu.this, scale);
			}
		};
	}
}
