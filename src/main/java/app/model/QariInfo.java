/*
 * One reciter's name, link and key, all strings. QariDatabase stores them in the qaris table, with
 * the key in qari_key.
 */
package app.model;

public class QariInfo {

	private String name;
	private String link;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
