// Stand-in for the User Messaging Platform consent SDK (no consent requirement here): a device where consent is not required.
package com.google.android.ump;

import android.app.Activity;

class DeviceConsentInformation implements ConsentInformation {
    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean consentFormAvailable;

    @Override
    public int getConsentStatus() {
        return consentStatus;
    }

    @Override
    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    /** Answers through success: afterwards consent is not required and no form is available. */
    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // Always NOT_REQUIRED here, without any request, while the real SDK asks its server and
        // can report REQUIRED.
        consentStatus = ConsentStatus.NOT_REQUIRED;
        consentFormAvailable = false;
        success.onConsentInfoUpdateSuccess();
    }
}
