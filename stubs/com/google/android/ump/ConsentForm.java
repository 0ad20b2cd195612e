// Stand-in for the User Messaging Platform consent SDK (no consent requirement here): a consent form.
package com.google.android.ump;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
