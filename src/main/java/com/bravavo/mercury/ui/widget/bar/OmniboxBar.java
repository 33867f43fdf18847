/*
 * A search/address bar view made of an input field, a search-engine icon, a clear icon and an
 * action button whose label follows the typed text. It reports edits and submissions only as
 * EventBus events. Each edit posts a text-changed event, and submitting posts either a search
 * event or a reset event, depending on whether the text differs from the value last given to
 * setOriginalText. Both constructors call initViews, which every other method relies on. Callers
 * drive theming and the expand and collapse animations, passing flags and a Bundle with the target
 * width and text position.
 */
package com.bravavo.mercury.ui.widget.bar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.image.loader.BitmapLoader;
import com.bravavo.mercury.R;
import com.bravavo.mercury.events.OmniboxSearchEvent;
import com.bravavo.mercury.events.OmniboxTextChangedEvent;
import com.bravavo.mercury.events.ResetOmniboxEvent;
import com.bravavo.mercury.events.SearchIconClickEvent;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.theme.ThemeResources;
import com.bravavo.mercury.model.searchengine.SearchEngineItem;
import com.bravavo.mercury.model.searchengine.SearchEngineManager;
import com.bravavo.mercury.model.searchengine.SearchEngineUtils;
import com.bravavo.mercury.ui.widget.SearchIconDrawable;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.DensityUtils;
import com.bravavo.mercury.utils.HardwareAnimatorListener;
import com.bravavo.mercury.utils.KeyboardUtils;
import com.bravavo.mercury.utils.TextPositionUtils;

import de.greenrobot.event.EventBus;

public class OmniboxBar extends FrameLayout implements View.OnClickListener {

    private View omniboxContainer;
    private EditText inputField;
    private ImageView searchIconView;
    private ImageView clearIconView;
    private TextView actionButton;

    /**
     * Last value passed to setOriginalText, or null when that value was a special URL; submitting
     * text equal to it resets instead of searching.
     */
    private String originalUrl;

    public OmniboxBar(Context context) {
        super(context);
        initViews();
    }

    public OmniboxBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both gradient stops are fillColor, so the result is a flat fill with a 1-pixel stroke and a
     * corner radius of 2dp converted to pixels.
     */
    private GradientDrawable createStrokeBackground(int fillColor, int strokeColor) {
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                fillColor, fillColor
        });
        background.setStroke(1, strokeColor);
        background.setCornerRadius(DensityUtils.dpToPx(getContext(), 2.0F));

        return background;
    }

    /**
     * The same value drives alpha and both scales, so at 0 the icons and button are invisible and
     * shrunk to nothing, and at 1 they are fully restored.
     */
    @TargetApi(11)
    private void setContentAlpha(float alpha) {
        searchIconView.setAlpha(alpha);
        searchIconView.setScaleX(alpha);
        searchIconView.setScaleY(alpha);
        
        clearIconView.setAlpha(alpha);
        clearIconView.setScaleX(alpha);
        clearIconView.setScaleY(alpha);
        
        actionButton.setAlpha(alpha);
        actionButton.setScaleX(alpha);
        actionButton.setScaleY(alpha);
    }
    
    private void updateActionText(CharSequence text) {
        // An empty field hides the clear icon and shows the stop label; a non-empty one shows the
        // clear icon and chooses between the go and search labels.
        if (TextUtils.isEmpty(text)) {
            clearIconView.setVisibility(View.GONE);
            actionButton.setText(R.string.task_stop);
        } else {
            clearIconView.setVisibility(View.VISIBLE);
            // The whole text must match WEB_URL: "example.com" gets the go label, while "weather
            // today" gets the search label because the space breaks the match.
            actionButton.setText(Patterns.WEB_URL.matcher(text).matches() ? R.string.location_go : R.string.search_go);
        }
    }
    
    // Empty or unchanged input resets the omnibox instead of searching
    private void postSearchEvent(String content) {
        // When originalUrl is null, equals is false, so only empty content resets.
        boolean canReset = TextUtils.isEmpty(content) || content.equals(originalUrl);
        EventBus.getDefault().post(canReset ? new ResetOmniboxEvent() : new OmniboxSearchEvent(content));
    }
    
    @TargetApi(11)
    public ValueAnimator.AnimatorUpdateListener createExpandAnimator(final Bundle bundle) {
        // A pivot of 0 anchors scaling at the left edge, so the container shrinks or grows toward
        // the right.
        omniboxContainer.setPivotX(0);
        // Ratio of the recorded width to the current one, e.g. 300 / 600 gives 0.5; the container
        // must already be laid out, since a width of 0 would make this infinite.
        final float scale = (float) bundle.getInt("animate_omnibox_width") / omniboxContainer.getWidth();
        // Offset from the field's current text position (the first value of the pair from
        // TextPositionUtils) to the recorded text x, used to slide the text from there back to its
        // own place.
        final int textX = bundle.getInt("animate_text_x") - TextPositionUtils.getPosition(inputField).first;
        return new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator must produce Float values for this cast, with 0 meaning the
                // collapsed look and 1 the full look.
                float alpha = (Float) animation.getAnimatedValue();
                setContentAlpha(alpha);
                // With scale 0.5, alpha 0 gives 0.5 and alpha 1 gives 1.0, while the text
                // translation falls from textX to 0.
                omniboxContainer.setScaleX(scale + (1 - scale) * alpha);
                inputField.setTranslationX((1 - alpha) * textX);
            }
        };
    }

    protected void initViews() {
        // Attaches the layout directly to this view, so the children below are found with this
        // view's findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.omnibox_bar, this, true);
        omniboxContainer = findViewById(R.id.omnibox_container);
        inputField = (EditText) findViewById(R.id.input);
        inputField.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Also fires for setText calls from setOriginalText, appendText and the clear
                // icon, so the label and the posted event always track the field's content.
                updateActionText(text);
                EventBus.getDefault().post(new OmniboxTextChangedEvent(text));
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits, whatever the action id or key event, and returning
                // true consumes it.
                postSearchEvent(v.getText().toString());
                return true;
            }
        });
        
        searchIconView = (ImageView) findViewById(R.id.search_icon);
        searchIconView.setOnClickListener(this);
        // The icon shows the engine selected at construction; setSearchIcon is the way to change
        // it later.
        setSearchIcon(SearchEngineManager.getInstance(getContext()).getSelectedEngine());
        
        clearIconView = (ImageView) findViewById(R.id.clear_icon);
        clearIconView.setOnClickListener(this);
        
        actionButton = (TextView) findViewById(R.id.action);
        actionButton.setOnClickListener(this);
        // The initial label is based on AppUtils.getDefaultText(), not on the field's current
        // text.
        updateActionText(AppUtils.getDefaultText());
    }
    
    public void appendText(String text) {
        String result = inputField.getText().toString() + text;
        inputField.setText(result);
        // Puts the caret after the appended text.
        inputField.setSelection(result.length());
    }

    public void applyTheme(boolean isOutSide) {
        // Set first so the container outline matches the private-mode setting before the
        // flag-specific colors below.
        applyAreaBackground(AppSettings2.getInstance().isPrivateMode(), isOutSide);
        if (isOutSide) {
            setBackgroundColor(getResources().getColor(R.color.omnibox_bg_outside_color));
            actionButton.setTextColor(getResources().getColorStateList(R.color.ic_location_textcolor_outside_selector));
            inputField.setHintTextColor(getResources().getColor(R.color.location_hint_color_outside));
            inputField.setTextColor(getResources().getColor(R.color.location_text_color_outside));
            clearIconView.setImageResource(R.drawable.ic_control_clear_white);

        } else {
            setBackgroundColor(getResources().getColor(R.color.omnibox_bg_color));
            actionButton.setTextColor(getResources().getColorStateList(R.color.ic_location_textcolor_selector));
            inputField.setHintTextColor(getResources().getColor(R.color.location_hint_color));
            inputField.setTextColor(getResources().getColor(R.color.location_text_color));
            clearIconView.setImageResource(R.drawable.ic_control_clear);
        }
        // The theme block runs last so its colors override the outside and inside defaults;
        // setTextColor with a single color replaces the action button's color selector.
        ThemeResources resources = ThemeManager.getInstance().getCurrentTheme();
        if (!ThemeManager.getInstance().isDefaultTheme() && /* check theme */resources != null) {
            setBackgroundColor(resources.getColor(R.color.omnibox_bg_color, "bg_omniboxbar_default"));
            int color = resources.getColor(R.color.location_text_color, "omnibox_text_color");
            actionButton.setTextColor(color);
            inputField.setTextColor(color);
            inputField.setHintTextColor(resources.getColor(R.color.location_hint_color, "omnibox_hint_color"));
            clearIconView.setImageDrawable(resources.getDrawable(R.drawable.ic_control_clear, "ic_control_clear", "ic_control_clear.png"));
        }
    }

    public void setFocusWithDelay(final boolean hasFocus, long delay) {
        // Focus changes at once, while the keyboard is shown or hidden only after the delay has
        // passed.
        if (hasFocus) {
            inputField.requestFocus();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(getContext(), inputField);
                }
            }, delay);
        } else {
            inputField.clearFocus();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideSoftInput(getContext(), inputField);
                }
            }, delay);
        }
    }

    public void applyAreaBackground(boolean isPrivate, boolean isOutSide) {
        int normalFillColor = getResources().getColor(R.color.area_noraml_color);
        int normalStrokeColor = getResources().getColor(R.color.area_noraml_outside_color);
        int privateFillColor = getResources().getColor(R.color.area_private_color);
        int privateStrokeColor = getResources().getColor(R.color.area_private_outside_color);
        // The hollow variants replace the defaults only when not outside.
        if (!isOutSide) {
            normalFillColor = getResources().getColor(R.color.area_noraml_color_hollow);
            normalStrokeColor = getResources().getColor(R.color.area_noraml_outside_color_hollow);
            privateFillColor = getResources().getColor(R.color.area_private_color_hollow);
            privateStrokeColor = getResources().getColor(R.color.area_private_outside_color_hollow);
        }
        ThemeResources resources = ThemeManager.getInstance().getCurrentTheme();
        // A loaded theme always supplies the hollow-keyed colors, whatever isOutSide is.
        if (!ThemeManager.getInstance().isDefaultTheme() && /* check theme */resources != null) {
            normalFillColor = resources.getColor(R.color.area_noraml_color_hollow, "bg_omniboxbar_area_noraml_default");
            normalStrokeColor = resources.getColor(R.color.area_noraml_outside_color_hollow, "bg_omniboxbar_area_outside_noraml_default");
            privateFillColor = resources.getColor(R.color.area_private_color_hollow, "bg_omniboxbar_area_private_default");
            privateStrokeColor = resources.getColor(R.color.area_private_outside_color_hollow, "bg_omniboxbar_area_outside_private_default");
        }
        // isPrivate picks the fill and stroke pair, e.g. private mode uses privateFillColor with
        // privateStrokeColor.
        if (!isPrivate) {
            omniboxContainer.setBackgroundDrawable(createStrokeBackground(normalFillColor, normalStrokeColor));
        } else {
            omniboxContainer.setBackgroundDrawable(createStrokeBackground(privateFillColor, privateStrokeColor));
        }
    }

    @TargetApi(11)
    public ValueAnimator.AnimatorUpdateListener createCollapseAnimator(final Bundle bundle) {
        omniboxContainer.setPivotX(0);
        final float scale = (float) bundle.getInt("animate_omnibox_width") / omniboxContainer.getWidth();
        final int textX = bundle.getInt("animate_text_x") - TextPositionUtils.getPosition(inputField).first;
        return new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setContentAlpha(alpha);
                // Algebraically equal to the expand formula (scale + alpha - scale*alpha), so
                // alpha 1 gives full width and alpha 0 gives scale; the direction depends on the
                // range the caller's animator runs through.
                omniboxContainer.setScaleX(1 + (scale - 1) * (1 - alpha));
                inputField.setTranslationX((1 - alpha) * textX);
            }
        };
    }

    @TargetApi(11)
    public Animator.AnimatorListener getAnimateInListener() {
        return new AnimatorListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // Zero delay still posts the keyboard request, so it runs on a later message after
                // the animation ends.
                setFocusWithDelay(true, 0);
            }
        };
    }

    public Animator.AnimatorListener getHardwareAnimatorListener() {
        return new HardwareAnimatorListener(omniboxContainer, inputField, searchIconView, clearIconView, actionButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action:
            // Submits the same way as the keyboard action.
            postSearchEvent(inputField.getText().toString());
            break;
        case R.id.search_icon:
            EventBus.getDefault().post(new SearchIconClickEvent());
            break;
        case R.id.clear_icon:
            // Goes through the text watcher, which hides the clear icon, shows the stop label and
            // posts a text-changed event.
            inputField.setText("");
            break;
        default:
            break;
        }
    }

    public void setOriginalText(String text) {
        // Special URLs are never shown: the field is emptied and originalUrl becomes null, so
        // submitting that empty field posts a reset.
        if (CustomWebView.isSpecialUrl(text)) {
            text = null;
        }
        originalUrl = text;
        inputField.setText(text);
        // With null text the caret goes to position 0, matching the empty field.
        inputField.setSelection(text == null ? 0 : text.length());
    }
    
    public void setSearchIcon(SearchEngineItem item) {
        // Loads the engine's icon bitmap from the path SearchEngineUtils gives and wraps it for
        // display.
        searchIconView.setImageDrawable(new SearchIconDrawable(getResources(), BitmapLoader.loadBitmap(getContext(), SearchEngineUtils.getIconPath(getContext(), item))));
    }
}
