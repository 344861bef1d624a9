package app.network;

import android.content.Context;

import com.JaldaTix.AlQuranUrdu.R;

/**
 * Server addresses by number; 3, 4 and 6 are folder bases that callers extend with file names.
 */
public class ApiUrl {

	public static String getUrl(Context context, int n) {
		String base = context.getString(R.string.api_base_url);
		switch (n) {
			case 0:
				return base + "surahs";
			case 1:
				return base + "ayahs";
			case 3:
				return base + "audio/";
			case 4:
				return base + "translation/";
			case 5:
				return base + "qaris";
			case 6:
				return base + "fonts/";
			default:
				return base;
		}
	}
}
