// Stand-in for the User Messaging Platform SDK: consent info updates at once and no form is needed.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
