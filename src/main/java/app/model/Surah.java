/*
 * Describes one surah as QariDatabase's surahs table stores it. Its surahId is that table's
 * primary key. It also holds an ayah count and names in nameEng, nameArabic and nameTrans, plus an
 * audio link string and an int fontFiles. All fields are plain mutable values; getSurahs returns
 * them sorted by surahId.
 */
package app.model;

public class Surah {

	private int surahId;
	private int ayahCount;
	private String nameEng;
	private String nameArabic;
	private String nameTrans;
	private String audioLink;
	private int fontFiles;

	public int getSurahId() {
		return surahId;
	}

	public void setSurahId(int surahId) {
		this.surahId = surahId;
	}

	public int getAyahCount() {
		return ayahCount;
	}

	public void setAyahCount(int ayahCount) {
		this.ayahCount = ayahCount;
	}

	public String getNameEng() {
		return nameEng;
	}

	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}

	public String getNameArabic() {
		return nameArabic;
	}

	public void setNameArabic(String nameArabic) {
		this.nameArabic = nameArabic;
	}

	public String getNameTrans() {
		return nameTrans;
	}

	public void setNameTrans(String nameTrans) {
		this.nameTrans = nameTrans;
	}

	public String getAudioLink() {
		return audioLink;
	}

	public void setAudioLink(String audioLink) {
		this.audioLink = audioLink;
	}

	public int getFontFiles() {
		return fontFiles;
	}

	public void setFontFiles(int fontFiles) {
		this.fontFiles = fontFiles;
	}
}
