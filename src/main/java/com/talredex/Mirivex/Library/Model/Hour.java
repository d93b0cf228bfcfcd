/*
 * Library hours block: a title plus an ordered list of Line entries, each holding a days text and
 * a times text, built up one at a time by addLine.
 */
package com.talredex.Mirivex.Library.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of library hours: a title and its lines of days and times.
 */
public class Hour {

	private String title;
	/**
	 * Starts empty so addLine can append at once; getLines returns this same list, so changes
	 * through it reach the Hour.
	 */
	private List<Line> lines = new ArrayList<Line>();

	public static class Line {
		private String days;
		private String times;

		public String getDays() {
			return days;
		}

		public void setDays(String days) {
			this.days = days;
		}

		public String getTimes() {
			return times;
		}

		public void setTimes(String times) {
			this.times = times;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addLine(Line line) {
		lines.add(line);
	}

	public List<Line> getLines() {
		return lines;
	}
}
