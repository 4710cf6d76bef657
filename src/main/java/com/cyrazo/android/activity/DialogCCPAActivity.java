/*
 * Shows a consent dialog screen whose third paragraph holds two tappable links to privacy pages.
 * setupViews overrides the parent consent activity's hook: it inflates the layout, sets a
 * title-only action bar and then calls setCCPALinks to fill that paragraph. Each link opens its
 * page through CoziWebView.showWebView, and confirming consent just closes the screen.
 */
package com.cyrazo.android.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.EdgeToEdgeUtilsKt;

public class DialogCCPAActivity extends DialogConsentActivity {

    @Override
    public void setupViews() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_ccpa, null);
        // Insets are applied to the inflated root before it becomes the content view.
        EdgeToEdgeUtilsKt.setInsets(layout);

        setContentView(layout);
        mActionBarManager.setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);

        final String TITLE = getResources().getString(R.string.dialog_ccpa_title_bar);
        mActionBarManager.setActionBarTitle(TITLE, false);
        // Must come after setContentView, because setCCPALinks looks up the paragraph view in the
        // current layout.
        setCCPALinks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation.
        EdgeToEdgeUtilsKt.setStatusBarColor(this);
    }

    @Override
    public void confirmConsent(Context context) {
        // Only closes the screen; the Context argument is not used.
        finish();
    }

    public void setCCPALinks() {
        // Builds: first text, space, privacy policy link, second text, space, app privacy link,
        // period. No space follows either link, so spacing after a link must come from the next
        // string resource.
        SpannableStringBuilder SS = new SpannableStringBuilder();
        // Build the paragraph with the privacy links

        ClickableSpan clickableSpan_privacy_policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String title = getResources().getString(R.string.header_privacy);
                CoziWebView.showWebView(DialogCCPAActivity.this, CoziWebView.PRIVACY_POLICY_URL, title);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link styling from the superclass and only turns the underline off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        SpannableString privacyPolicy = new SpannableString(getString(R.string.dialog_ccpa_privacy_policy));
        // The span covers the whole link text. Each piece is appended separately, so neighbouring
        // text never joins the clickable range.
        privacyPolicy.setSpan(clickableSpan_privacy_policy, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan_app_privacy_policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The same string serves as both the page title and the visible link text.
                String title = getResources().getString(R.string.dialog_ccpa_app_privacy);
                CoziWebView.showWebView(DialogCCPAActivity.this, CoziWebView.APP_PRIVACY_URL, title);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        SpannableString appPrivacyPolicy = new SpannableString(getString(R.string.dialog_ccpa_app_privacy));
        appPrivacyPolicy.setSpan(clickableSpan_app_privacy_policy, 0, appPrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SS.append(getApplicationContext().getString(R.string.dialog_ccpa_third_paragraph_a) + " ");
        SS.append(privacyPolicy);
        SS.append(getApplicationContext().getString(R.string.dialog_ccpa_third_paragraph_b) + " ");
        SS.append(appPrivacyPolicy);
        SS.append(".");

        TextView textView_paragraph3 = findViewById(R.id.dialog_ccpa_paragraph3);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        textView_paragraph3.setMovementMethod(LinkMovementMethod.getInstance());
        textView_paragraph3.setText(SS);
    }
}
