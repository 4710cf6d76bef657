/*
 * Serves as the base for consent screens. onCreate creates the action-bar manager, locks phones to
 * portrait, then calls the subclass's setupViews() before setupData(), so setupViews must set a
 * layout containing the confirm button. setupData wires that button to the abstract
 * confirmConsent(). Back presses are swallowed, and the helpers build a paragraph with an inline
 * privacy link and look up the current user's consent record.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.data.model.EmailData;
import com.cyrazo.data.model.GDPRConsent;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;

public abstract class DialogConsentActivity extends AppCompatActivity {
    protected ActionBarManager mActionBarManager = null;


    public enum FLOW_TYPE {
        ALL_PAGES,
        DATA_CONSENT, // GDPR
        ADS_CONSENT
    }
    /**
     * Does not call super, so the back key cannot close a consent screen.
     */
    @Override
    public void onBackPressed() {
        // back is ignored on consent screens
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBarManager = new ActionBarManager(this);

        // parseBoolean yields true only for "true" in any case; any other resource value counts as
        // a phone and fixes portrait orientation.
        if (!Boolean.parseBoolean(getString(R.string.is_tablet))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupViews();
        setupData();
    }
    /**
     * Builds the given paragraph, a space, the tappable privacy title (without underline) and the
     * consent page text. It needs dialog_paragraph_text in the layout set by setupViews.
     */
    public void setPrivacyLink(int paragraphString1) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getApplicationContext().getString(paragraphString1)+" ");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CoziWebView.showWebView(DialogConsentActivity.this, "https://www.organizer.example/privacy-policy",getResources().getString(R.string.header_privacy));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        SpannableString privacyLink = new SpannableString(getString(R.string.header_privacy)+" ");
        privacyLink.setSpan(clickableSpan, 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(privacyLink);

        ssb.append(getString(R.string.dialog_consent_page));

        TextView dialogParagraphText = findViewById(R.id.dialog_paragraph_text);
        dialogParagraphText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogParagraphText.setText(ssb);
    }

    public abstract void setupViews();

    /**
     * Overridable. confirmConsent receives the application context, not this activity.
     */
    public void setupData() {
        Button confirmConsentButton =findViewById(R.id.confirm_consent_button);

        confirmConsentButton.setBackground(ClientConfigurationProvider.getInstance(this).
                getTitlebarColoredButtonDrawable());
        confirmConsentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmConsent(getApplicationContext());
            }
        });
    }

    public abstract void confirmConsent(Context context);

    /**
     * Returns the consent email record for the signed-in user's name, or null when the server gave
     * no consent data.
     */
    public EmailData findUsersConsent(Activity activity, GDPRConsent consentFromServer) {
        if(consentFromServer != null) {
            return consentFromServer.getEmailData(getUserEmail(activity));
        }
        return null;
    }

    public String getUserEmail(Context context) {
        return ActivityUtils.ACCOUNT_FACADE.getUserName(context);
    }
}
