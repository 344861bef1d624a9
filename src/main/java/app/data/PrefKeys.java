/*
 * Holds the preference names and keys for settings and ayahs as ordered arrays that
 * PreferenceStore reads by position.
 */
package app.data;

public class PrefKeys {

    /**
     * Position matters: index 0 is the preference file name and indices 1 to 15 are keys.
     * PreferenceStore reads and writes them by index, so reordering this array remaps every
     * setting.
     */
    public static String[] getSettingsKeys() {
        return new String[]{
                "appsetting_pref",
                "trans_audio_key",
                "trans_fontsize_key",
                "trans_fontcolor_key",
                "translit_fontsize_key",
                "translit_fontcolor_key",
                "arabic_fontsize_key",
                "arabic_fontcolor_key",
                "trans_fontcolorname",
                "translit_fontcolorname",
                "arabic_fontcolorname",
                "arabic_fontsytle_key",
                "arabic_fontstyle_name_key",
                "arabic_reverse_key",
                "translation_check",
                "translitration_check"
        };
    }

    /**
     * Index 0 is appended to a caller prefix to form the file name, indices 1 to 7 are per-ayah
     * key stems suffixed with the list index, and index 8 holds the list size.
     */
    public static String[] getAyahKeys() {
        return new String[]{
                "ayath_pref",
                "ayath_id_key",
                "ayath_arabic_key",
                "ayath_translatration_key",
                "ayath_arabic_audio_key",
                "ayath_translation_key",
                "ayath_trans_audio_key",
                "ayath_fontfile_key",
                "ayath_list_size_key"
        };
    }
}
