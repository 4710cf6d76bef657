/*
 * Shows the ads-consent dialog, where the user picks one of three options: personalized ads,
 * anonymized ads or the paid gold tier. Each option's text toggles its layout's highlight and the
 * shared confirm button, and the choice is tracked in currentlySelected. When the user confirms,
 * gold opens the ad-free upsell. Any other choice builds a GDPRConsent entry keyed by the user's
 * email and stores it through GDPRConsentProvider. An ad-free household closes the dialog as soon
 * as it resumes.
 */
package com.cyrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.data.GDPRConsentProvider;
import com.cyrazo.android.data.HouseholdProvider;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.EmailData;
import com.cyrazo.data.model.GDPRConsent;
import com.cyrazo.android.util.ActionBarManager;

public class DialogAdsConsentActivity extends DialogConsentActivity {
    private static final String ANONYMIZED_ADS = "anonymous";
    private static final String PERSONAL_ADS = "personal";
    private static final String COZI_GOLD = "cozi-gold";
    /**
     * Holds one of the three option constants, or empty when nothing is selected; the click
     * handlers and confirmConsent both branch on it.
     */
    private String currentlySelected = "";

    @Override
    public void setupViews() {
        setContentView(R.layout.dialog_consent_ads);
        mActionBarManager.setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        String title = getResources().getString(R.string.dialog_consent_ads_title_bar);
        mActionBarManager.setActionBarTitle(title, false);

        setPrivacyLink(R.string.dialog_consent_ads_main_paragraph);
    }

    @Override
    public void setupData() {
        // Finds the option views only after the parent's data setup, which runs after setupViews
        // has inflated dialog_consent_ads.
        super.setupData();

        TextView personalizedText = findViewById(R.id.personalized_text_region);
        TextView anonymizedCcpaText = findViewById(R.id.anonymized_ads_text_ccpa);
        TextView anonymizedGoldText = findViewById(R.id.anonymized_ads_text_gold);

        ConstraintLayout personalizedAdsLayout = findViewById(R.id.personalized_ads_layout);
        ConstraintLayout anonAdsLayout = findViewById(R.id.anonymized_ads_layout_ccpa);
        ConstraintLayout coziGoldLayout = findViewById(R.id.anonymized_ads_layout_gold);

        personalizedText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Tapping the option that is already selected clears it, which also disables the
                // confirm button.
                if (currentlySelected.equals(PERSONAL_ADS)){
                    toggleLayout(personalizedAdsLayout, false);
                    currentlySelected = "";
                }
                else{
                    // The other two layouts are reset first and the chosen one is set last, so the
                    // shared button ends up enabled; reversing the order would leave it disabled.
                    toggleLayout(coziGoldLayout, false);
                    toggleLayout(anonAdsLayout, false);
                    toggleLayout(personalizedAdsLayout, true);
                    currentlySelected = PERSONAL_ADS;
                }
            }
        });


        anonymizedCcpaText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (currentlySelected.equals(ANONYMIZED_ADS)){
                    toggleLayout(anonAdsLayout, false);
                    currentlySelected = "";
                }
                else{
                    toggleLayout(personalizedAdsLayout, false);
                    toggleLayout(coziGoldLayout, false);
                    toggleLayout(anonAdsLayout, true);
                    currentlySelected = ANONYMIZED_ADS;
                }
            }
        });

        anonymizedGoldText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (currentlySelected.equals(COZI_GOLD)){
                    toggleLayout(coziGoldLayout, false);
                    currentlySelected = "";
                }
                else{
                    toggleLayout(personalizedAdsLayout, false);
                    toggleLayout(anonAdsLayout, false);
                    toggleLayout(coziGoldLayout, true);
                    currentlySelected = COZI_GOLD;
                }
            }
        });

    }

    /**
     * Sets the layout's dashed background, gray when selected, and sets the confirm button's
     * enabled state from the same flag, so the last call in a sequence decides whether the button
     * is enabled.
     */
    private void toggleLayout(ConstraintLayout layout, boolean enableButton){
        Button button = findViewById(R.id.confirm_consent_button);
        if (enableButton){
            layout.setBackground(getResources().getDrawable(R.drawable.dashed_lines_gray));
        }
        else{
            layout.setBackground(getResources().getDrawable(R.drawable.dashed_lines));
        }
        button.setEnabled(enableButton);
    }

    @Override
    public void onResume(){
        // Checked before super.onResume so an ad-free household never keeps this dialog open, even
        // when returning from the upsell.
        if (HouseholdProvider.getInstance(this).getHousehold().isAdFree()){
            finish();
        }
        super.onResume();
    }

    @Override
    public void confirmConsent(Context context){
        // Gold does not finish the dialog; it stays open behind the upsell, and onResume closes it
        // if the purchase made the household ad-free.
        if (currentlySelected.equals(COZI_GOLD)) {
            DualUpsell.launchUpsell(this, ClientConfiguration.Feature.AdFree, "EU Consent");
        }
        else{
            if (currentlySelected.equals(ANONYMIZED_ADS)){
                Intent intent = new Intent(getApplicationContext(), DialogCCPAActivity.class);
                startActivity(intent);
                finish();
            }
            // The stored consent is read, the user's entry is added keyed by email, and the whole
            // object is written back, so entries for other emails are kept.
            GDPRConsent consent = GDPRConsentProvider.getInstance(this).getStatus();
            EmailData data = new EmailData();
            data.setAdCustomization(PERSONAL_ADS);
            data.setServiceDataCollection(true);
            consent.addUser(getUserEmail(context), data);

            GDPRConsentProvider.getInstance(this).updateGdprConsent(consent);

            finish();
        }
    }

}
