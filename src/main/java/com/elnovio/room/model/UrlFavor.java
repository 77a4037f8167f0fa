/*
 * Holds UrlFavorModel entries in a list created on first add. Removing with no list does nothing;
 * otherwise the first element equal to the argument is dropped.
 */
package com.elnovio.room.model;

import java.util.ArrayList;

public class UrlFavor {
	private ArrayList<UrlFavorModel> models;

	public ArrayList<UrlFavorModel> getModels() {
		return models;
	}

	public void setModels(ArrayList<UrlFavorModel> models) {
		this.models = models;
	}

	public void addOneModel(UrlFavorModel urlFavorModel)
	{
		if (models == null)
		{
			models = new ArrayList<>();
		}
		models.add(urlFavorModel);
	}

	public void delOneModel(UrlFavorModel urlFavorModel)
	{
		if (models != null)
			models.remove(urlFavorModel);
	}

	/**
	 * Constructor de classe
	 */
	public UrlFavor()
	{
		super();
	}
}
