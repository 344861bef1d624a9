/*
 * Holds three strings, currentDate, penQobj and pen, which ReadingStateStore loads from and saves
 * to shared preferences; each has a plain getter and setter.
 */
package app.prefs;

public class ReadingState {
	
	private  String currentDate;
	private  String penQobj;
	
	

	private String pen;

	
	public String getCurrentDate() {
		return currentDate;
	}
	public String getPenQobj() {
		return penQobj;
	}

	
	public String getPen() {
		return pen;
	}
	
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	public void setPenQobj(String autoStart) {
		this.penQobj = autoStart;
	}

	public void setPen(String pen) {
		this.pen = pen;
	}
	
	
}
