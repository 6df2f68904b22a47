/*
 * Holds a weather report read from JSON: status, report text, temperature, wind and icon, all kept
 * as the strings the server sends except the integer status.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
	private int status;
	private String icon;
	private String report;
	private String temperature;
	private String wind;

	private final String STATUS = "status";
	private final String ICON = "icon";
	private final String REPORT = "report";
	private final String TEMPERATURE = "temperature";
	private final String WIND = "wind";

	public Weather() {
	}

	public Weather(JSONObject jsonObject) {
		fromJsom(jsonObject);
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	public void fromJsom(JSONObject json) {
		// Without a "status" key nothing is read and all fields stay null or 0.
		if (json != null && json.has(STATUS)) {
			try {
				// Keys are read in this order, so a missing temperature leaves status and report
				// set but temperature, wind and icon null.
				setStatus(json.getInt(STATUS));
				setReport(json.getString(REPORT));
				setTemperature(json.getString(TEMPERATURE));
				setWind(json.getString(WIND));
				setIcon(json.getString(ICON));

			} catch (JSONException e) {
				// The exception is only printed; the caller sees a partly filled object.
				e.printStackTrace();
			}
		}

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

}
