/*
 * Runs each get or post as one AsyncTask, with ServiceHandler doing the blocking work on the
 * worker thread. onPreExecute runs inside execute, so showProgress and cancelable are read during
 * the get or post call and must be set before it. When the flag is on, a ProgressDialog is built
 * from the stored context, so that context must be able to host a dialog. Afterwards the dialog is
 * dismissed and the result goes to the callback.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * get and post start the request at once; the answer goes, on the main thread, to the callback
 * set at the time it arrives, so callers may set it right after the call.
 */
public class NetworkClient {

	public interface FetchCallback {
		void onSuccess(String response);

		void onError(String error);
	}

	private Context context;
	private FetchCallback callback;
	private boolean showProgress = true;
	private boolean cancelable = true;

	public NetworkClient(Context context) {
		this.context = context;
	}

	public void setCallback(FetchCallback callback) {
		this.callback = callback;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void get(String url) {
		new RequestTask(url, ServiceHandler.GET, null).execute();
	}

	public void post(String url, List<NameValuePair> params) {
		new RequestTask(url, ServiceHandler.POST, params).execute();
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {

		private String url;
		private int method;
		private List<NameValuePair> params;
		private ProgressDialog progressDialog;

		RequestTask(String url, int method, List<NameValuePair> params) {
			this.url = url;
			this.method = method;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			if (showProgress) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(cancelable);
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Each request gets a fresh ServiceHandler; its blocking call runs here, off the main
			// thread.
			return new ServiceHandler(context).makeServiceCall(url, method, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// isShowing skips a dialog that is already gone, e.g. one the user cancelled with back
			// while cancelable was true.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// ServiceHandler returns null on any failure or non-2xx status. That case and an empty
			// body both reach onError with one fixed message.
			if (result == null || result.length() == 0) {
				callback.onError("No response from server");
			} else {
				callback.onSuccess(result);
			}
		}
	}
}
