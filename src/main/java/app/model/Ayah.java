/*
 * Carries one ayah as QariDatabase stores it: its number within the surah, plus six strings for
 * the Arabic text, translit, audio, translation, transAudio and fontInfo, all null until set. It
 * has no surah number; that comes from the query.
 */
package app.model;

public class Ayah {

	/**
	 * The sort key QariDatabase uses when it reads a surah's ayahs.
	 */
	private int ayahNo;
	private String arabic;
	private String translit;
	private String audio;
	private String translation;
	private String transAudio;
	private String fontInfo;

	public int getAyahNo() {
		return ayahNo;
	}

	public void setAyahNo(int ayahNo) {
		this.ayahNo = ayahNo;
	}

	public String getArabic() {
		return arabic;
	}

	public void setArabic(String arabic) {
		this.arabic = arabic;
	}

	public String getTranslit() {
		return translit;
	}

	public void setTranslit(String translit) {
		this.translit = translit;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getTransAudio() {
		return transAudio;
	}

	public void setTransAudio(String transAudio) {
		this.transAudio = transAudio;
	}

	public String getFontInfo() {
		return fontInfo;
	}

	public void setFontInfo(String fontInfo) {
		this.fontInfo = fontInfo;
	}
}
