package com.dranovio.attendee;

/**
 * A map shown as a file (PDF or web page) rather than drawn: its display name and target URL.
 */
public class StaticMap {

	private String target;
	private String name;

	public StaticMap(String target, String name) {
		this.target = target;
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public String getName() {
		return name;
	}
}
