/*
 * Holds a province's code and name together with its City list.
 */
package com.lanravio.models;

import java.util.ArrayList;
import java.util.List;

/** A province with its cities, from the bundled province list. */
public class Province {
	private String code;
	private String name;
	/**
	 * Starts empty so getCities returns null only after setCities(null); setCities keeps the given
	 * list itself, not a copy.
	 */
	private List<City> cities = new ArrayList<City>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
