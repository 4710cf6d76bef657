/*
 * Shows the data-consent dialog. On confirm, it reads the stored GDPR consent, adds an entry for
 * the user's email with service data collection enabled, saves the consent back through
 * GDPRConsentProvider and closes.
 */
package com.cyrazo.android.activity;

import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.android.data.GDPRConsentProvider;
import com.cyrazo.data.model.EmailData;
import com.cyrazo.data.model.GDPRConsent;
import com.cyrazo.android.util.ActionBarManager;

public class DialogDataConsentActivity extends DialogConsentActivity {
    @Override
    public void setupViews() {
        setContentView(R.layout.dialog_consent_data);
        mActionBarManager.setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        String title = getResources().getString(R.string.dialog_consent_data_title_bar);
        mActionBarManager.setActionBarTitle(title, false);

        setPrivacyLink(R.string.dialog_consent_privacy_policy_link);
    }

    @Override
    public void confirmConsent(Context context) {
        GDPRConsent consent = GDPRConsentProvider.getInstance(this).getStatus();
        EmailData data = new EmailData();
        data.setServiceDataCollection(true);
        // addUser attaches this entry under the email from getUserEmail, and the updated object is
        // written back below.
        consent.addUser(getUserEmail(context), data);
        consent.getJSONString();
        GDPRConsentProvider.getInstance(this).updateGdprConsent(consent);
        finish();
    }
}
