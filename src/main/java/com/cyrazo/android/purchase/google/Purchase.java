package com.cyrazo.android.purchase.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase as read from the purchase's original JSON, the form the app records as a
 * subscription event.
 */
public class Purchase
{
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase( String jsonPurchaseInfo ) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject( jsonPurchaseInfo );
        mOrderId = o.optString( "orderId" );
        mPackageName = o.optString( "packageName" );
        mSku = o.optString( "productId" );
        mPurchaseTime = o.optLong( "purchaseTime" );
        mPurchaseState = o.optInt( "purchaseState" );
        mDeveloperPayload = o.optString( "developerPayload" );
        mToken = o.optString( "token", o.optString( "purchaseToken" ) );
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getSku()
    {
        return mSku;
    }

    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
