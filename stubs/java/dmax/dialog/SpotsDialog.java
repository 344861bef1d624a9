// Stand-in for dmax SpotsDialog (its library is not served): a plain AlertDialog showing the message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Unlike the library's SpotsDialog, this class is not an AlertDialog itself; only its Builder
 * works.
 */
public class SpotsDialog {

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
