/*
 * Displays a list item's text rendered from Markdown, struck through when the item is completed,
 * with link spans made tappable.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.ListItem;

import in.uncod.android.bypass.Bypass;

public class CoziListTextView extends AppCompatTextView {

    private SpannableString mViewText = null;
    private String mEditText = null;

    public CoziListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemText(ListItem item, String editText) {
        mEditText = item.getText();

        Bypass bypass = new Bypass(getContext());

        // A non-null editText is rendered instead of the item's stored text, while mEditText still
        // holds the stored text.
        if (editText != null) {
            mViewText = new SpannableString(bypass.markdownToSpannable(editText));
        } else {
            mViewText = new SpannableString(bypass.markdownToSpannable(item.getText()));
        }

        if (item.isCompleted()) {
            // The strikethrough spans the whole rendered text. Completed headers keep their color;
            // other completed items get the high-contrast color.
            mViewText.setSpan(new StrikethroughSpan(), 0, mViewText.length(), 0);
            if (!item.isHeader())
                ClientConfigurationProvider.getInstance(getContext()).applyHighContrastColor(this);
        }
        else{
            // Incomplete items are reset to dark gray, replacing any color applied while this view
            // showed a completed item.
            this.setTextColor(getResources().getColor(R.color.cozi_dark_gray_text_v2));

        }
        setText(mViewText);

        // LinkMovementMethod is installed only when not already present, so link spans respond to
        // taps.
        if (!(this.getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
