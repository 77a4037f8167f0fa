/*
 * Holds a nested, ordered map read from JSON: outer keys lead to inner keys, which lead to lists
 * of names. LinkedHashMap keeps the parsed order at both levels.
 */
package com.elnovio.interact.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Countries {
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> countries; // 全球城市 大洲 国家
	
	public LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> getCountries() {
		return countries;
	}
	
	public void setCountries(LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> countries) {
		this.countries = countries;
	}
}
