/*
 * Schedule payload: a map from a string key to each day's schedule, read and replaced through its
 * getter and setter.
 */
package com.yunos.tv.edu.bundle.detail.model;

import java.util.HashMap;

public class KGScheduleData {
	private HashMap<String, KGScheduleDay> result;

	public HashMap<String, KGScheduleDay> getResult() {
		return result;
	}

	public void setResult(HashMap<String, KGScheduleDay> result) {
		this.result = result;
	}
}
