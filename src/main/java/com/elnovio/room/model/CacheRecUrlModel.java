/*
 * Holds a list of RecommendUrl entries; it starts empty, so getUrls returns null only after
 * setUrls(null).
 */
package com.elnovio.room.model;

import java.util.ArrayList;
import java.util.List;

public class CacheRecUrlModel {

	private List<RecommendUrl> urls = new ArrayList<>();

	public List<RecommendUrl> getUrls() {
		return urls;
	}

	public void setUrls(List<RecommendUrl> urls) {
		this.urls = urls;
	}

	/**
	 * Constructor de classe
	 */
	public CacheRecUrlModel() {
		super();
	}
}
