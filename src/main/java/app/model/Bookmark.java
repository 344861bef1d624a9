/*
 * Marks one ayah with surah and ayah numbers and the surah's English and Arabic names. It can also
 * hold the full Ayah and Surah objects. Every field has its own setter and nothing keeps the
 * numbers and the objects in step, so a caller that sets both must keep them matching.
 */
package app.model;

public class Bookmark {

	private int surahId;
	private int ayahId;
	private String surahNameEng;
	private String surahNameArabic;
	private Ayah ayah;
	private Surah surah;

	public int getSurahId() {
		return surahId;
	}

	public void setSurahId(int surahId) {
		this.surahId = surahId;
	}

	public int getAyahId() {
		return ayahId;
	}

	public void setAyahId(int ayahId) {
		this.ayahId = ayahId;
	}

	public String getSurahNameEng() {
		return surahNameEng;
	}

	public void setSurahNameEng(String surahNameEng) {
		this.surahNameEng = surahNameEng;
	}

	public String getSurahNameArabic() {
		return surahNameArabic;
	}

	public void setSurahNameArabic(String surahNameArabic) {
		this.surahNameArabic = surahNameArabic;
	}

	public Ayah getAyah() {
		return ayah;
	}

	public void setAyah(Ayah ayah) {
		this.ayah = ayah;
	}

	public Surah getSurah() {
		return surah;
	}

	public void setSurah(Surah surah) {
		this.surah = surah;
	}
}
