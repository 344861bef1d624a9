/*
 * Holds the reader's display preferences in plain mutable fields with no checks or defaults beyond
 * Java's: false, null and 0 until a setter runs. Arabic text, transliteration and translation each
 * have a font size and a colour. Each colour is kept twice, as a value and as a separate name. The
 * Arabic text also has a font style with its own name. Four flags cover translation audio,
 * arabicReverse, translationCheck and translitrationCheck.
 */
package app.model;

public class AppSettings {

	/**
	 * This is the only boolean read through a get-prefixed accessor; the other three use is.
	 */
	private boolean transAudioEnabled;
	/**
	 * The style and its name are independent fields: no setter derives one from the other, so
	 * callers set both.
	 */
	private String arabicFontStyle;
	private String arabicFontStyleName;
	/**
	 * Sizes are plain ints with no enforced range; each stays 0 until set.
	 */
	private int arabicFontSize;
	/**
	 * A colour is kept as a string; nothing here parses or validates it.
	 */
	private String arabicFontColor;
	/**
	 * The name for the colour above; changing one does not change the other.
	 */
	private String arabicFontColorName;
	private int translitFontSize;
	private String translitFontColor;
	private String translitFontColorName;
	private int transFontSize;
	private String transFontColor;
	private String transFontColorName;
	private boolean arabicReverse;
	private boolean translationCheck;
	private boolean translitrationCheck;

	public boolean getTransAudioEnabled() {
		return transAudioEnabled;
	}

	public void setTransAudioEnabled(boolean transAudioEnabled) {
		this.transAudioEnabled = transAudioEnabled;
	}

	public String getArabicFontStyle() {
		return arabicFontStyle;
	}

	public void setArabicFontStyle(String arabicFontStyle) {
		this.arabicFontStyle = arabicFontStyle;
	}

	public String getArabicFontStyleName() {
		return arabicFontStyleName;
	}

	public void setArabicFontStyleName(String arabicFontStyleName) {
		this.arabicFontStyleName = arabicFontStyleName;
	}

	public int getArabicFontSize() {
		return arabicFontSize;
	}

	public void setArabicFontSize(int arabicFontSize) {
		this.arabicFontSize = arabicFontSize;
	}

	public String getArabicFontColor() {
		return arabicFontColor;
	}

	public void setArabicFontColor(String arabicFontColor) {
		this.arabicFontColor = arabicFontColor;
	}

	public String getArabicFontColorName() {
		return arabicFontColorName;
	}

	public void setArabicFontColorName(String arabicFontColorName) {
		this.arabicFontColorName = arabicFontColorName;
	}

	public int getTranslitFontSize() {
		return translitFontSize;
	}

	public void setTranslitFontSize(int translitFontSize) {
		this.translitFontSize = translitFontSize;
	}

	public String getTranslitFontColor() {
		return translitFontColor;
	}

	public void setTranslitFontColor(String translitFontColor) {
		this.translitFontColor = translitFontColor;
	}

	public String getTranslitFontColorName() {
		return translitFontColorName;
	}

	public void setTranslitFontColorName(String translitFontColorName) {
		this.translitFontColorName = translitFontColorName;
	}

	public int getTransFontSize() {
		return transFontSize;
	}

	public void setTransFontSize(int transFontSize) {
		this.transFontSize = transFontSize;
	}

	public String getTransFontColor() {
		return transFontColor;
	}

	public void setTransFontColor(String transFontColor) {
		this.transFontColor = transFontColor;
	}

	public String getTransFontColorName() {
		return transFontColorName;
	}

	public void setTransFontColorName(String transFontColorName) {
		this.transFontColorName = transFontColorName;
	}

	public boolean isArabicReverse() {
		return arabicReverse;
	}

	public void setArabicReverse(boolean arabicReverse) {
		this.arabicReverse = arabicReverse;
	}

	public boolean isTranslationCheck() {
		return translationCheck;
	}

	public void setTranslationCheck(boolean translationCheck) {
		this.translationCheck = translationCheck;
	}

	public boolean isTranslitrationCheck() {
		return translitrationCheck;
	}

	public void setTranslitrationCheck(boolean translitrationCheck) {
		this.translitrationCheck = translitrationCheck;
	}
}
