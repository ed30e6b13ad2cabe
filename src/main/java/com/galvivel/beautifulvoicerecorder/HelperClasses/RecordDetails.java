/*
 * Holds one recording's display strings: title, preformatted duration and date. Only the title has
 * a setter.
 */
package com.galvivel.beautifulvoicerecorder.HelperClasses;

public class RecordDetails {

	private String title, duration, date;

	public RecordDetails(String title, String duration, String date) {
		this.title = title;
		this.duration = duration;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public String getDate() {
		return date;
	}
}
