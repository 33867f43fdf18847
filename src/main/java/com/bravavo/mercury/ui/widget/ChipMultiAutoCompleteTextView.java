/*
 * Turns typed email addresses into image chips. Typing a space or comma makes the text watcher
 * rebuild the field as space-separated addresses. Each address is then rendered through an
 * inflated TextView into a bitmap and laid as an ImageSpan over its characters. Deleting the space
 * after the last chip drops that whole address. The watcher detaches itself around every setText
 * it causes, and normalizeMails and refreshChips do the same, so programmatic edits never re-enter
 * it. getMails and getValidMails read the plain text back by splitting on spaces.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.utils.DensityUtils;
import com.bravavo.mercury.utils.mail.EmailValidator;

import java.util.ArrayList;

public class ChipMultiAutoCompleteTextView extends MultiAutoCompleteTextView implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private Context context;
    private String lastText = "";
    /**
     * Maximum characters shown on a chip before it is cut, chosen in init from the screen width:
     * below 320 it is 6, above 480 it is 20, otherwise 15.
     */
    private int maxChipChars = 20;

    public ChipMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ChipMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChipMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        setTokenizer(new ChipTokenizer(ChipMultiAutoCompleteTextView.this, ' '));
        // The platform treats a threshold of 0 or less as 1, so suggestions start after one
        // character.
        setThreshold(0);
        addTextChangedListener(textWatcher);
        setOnItemClickListener(this);

        int screenW = DensityUtils.getScreenWidth(getContext());
        if (screenW < 320) {
            maxChipChars = 6;
        } else if (screenW > 480) {
            maxChipChars = 20;
        } else {
            maxChipChars = 15;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Detached so the setText calls below do not fire this watcher again.
            removeTextChangedListener(this);
            final String text = s.toString();

            if (count == 0) {
                // Text deleted
                if (lastText.length() > text.length() && lastText.charAt(lastText.length() - 1) == ' ') {
                    setText(removeLastToken(text));
                    convertToChips();
                }
            } else if (count >= 1) {
                // Only the first inserted character is tested; a space or comma there turns every
                // comma into a space and rebuilds all chips.
                if (s.charAt(start) == ' ' || s.charAt(start) == ',') {
                    String convertText = getText().toString().replace(',', ' ');
                    setText(convertText);
                    convertToChips();
                }
            }
            // Recorded after any rewrite, so the next deletion compares against what the field
            // really shows.
            lastText = getText().toString();
            addTextChangedListener(this);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps every non-empty token except the last, each followed by one space. Example: "a b c"
     * gives "a b ", and a single token gives "".
     */
    private String removeLastToken(final String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final String[] tokens = text.trim().split(" ");
        if (tokens == null || tokens.length <= 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (!TextUtils.isEmpty(tokens[i]) && i != tokens.length - 1) {
                sb.append(tokens[i] + " ");
            }
        }

        return sb.toString();
    }

    /**
     * Splits on spaces and commas, drops empty pieces and joins the rest with a trailing space.
     * Example: "a,b  c" gives "a b c ". The result is also written back into the field with the
     * caret at the end. Empty input returns "" and leaves the field untouched.
     */
    private String normalizeMails(final String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final String[] tokens = text.trim().split(" |,");
        if (tokens == null || tokens.length <= 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (!TextUtils.isEmpty(tokens[i])) {
                sb.append(tokens[i] + " ");
            }
        }
        removeTextChangedListener(textWatcher);
        setText(sb.toString());
        setSelection(sb.length());
        addTextChangedListener(textWatcher);

        return sb.toString();
    }

    private void convertToChips() {
        String value = normalizeMails(getText().toString());
        // Every kept token is followed by a space, so this holds whenever at least one address
        // remains.
        if (value.contains(" ")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(value);
            String[] chips = value.trim().split(" ");
            int x = 0;
            for (String chip : chips) {
                final TextView tv = (TextView) inflater.inflate(R.layout.text_view_mail, null).findViewById(R.id.text_mail);
                String chipText = chip;
                if (chip.length() > maxChipChars) {
                    chipText = chip.substring(0, maxChipChars) + "..";
                }
                tv.setText(chipText);
                // An unspecified measure lets the chip take its natural size, and the layout call
                // gives it the non-zero width and height the bitmaps need.
                int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                tv.measure(spec, spec);
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                final Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-tv.getScrollX(), -tv.getScrollY());
                tv.draw(canvas);
                tv.setDrawingCacheEnabled(true);
                // The drawing cache is copied into a mutable bitmap because the cache is destroyed
                // on the next line.
                Bitmap viewBmp = tv.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                tv.destroyDrawingCache();
                // The span covers the full address even when the chip shows a shortened one
                ssb.setSpan(new ImageSpan(context, viewBmp), x, x + chip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                x += (chip.length() + 1);
            }
            // Callers must have the watcher detached, because this setText would otherwise trigger
            // it again.
            setText(ssb);
            setSelection(getText().length());
        }
    }

    public void refreshChips() {
        removeTextChangedListener(textWatcher);
        convertToChips();
        addTextChangedListener(textWatcher);
    }

    /**
     * Returns null for an empty field. Splitting on single spaces drops trailing empty strings,
     * but double spaces leave empty entries.
     */
    public String[] getMails() {
        final String text = getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        return text.split(" ");
    }

    /**
     * Keeps only non-empty entries that EmailValidator accepts; null for an empty field, otherwise
     * a possibly empty array.
     */
    public String[] getValidMails() {
        final String[] mails = getMails();
        if (mails == null) {
            return null;
        }

        final ArrayList<String> results = new ArrayList<String>();
        for (String mail : mails) {
            if (!TextUtils.isEmpty(mail) && EmailValidator.isValid(getContext(), mail)) {
                results.add(mail);
            }
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * Picking a suggestion rebuilds the chips so the chosen address becomes one too.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        refreshChips();
    }
}
