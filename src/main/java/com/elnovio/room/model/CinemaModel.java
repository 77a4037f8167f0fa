/*
 * Room record whose content is parsed on demand into a MovieModel, with some movies rejected as
 * expired or unplayable so that getMovie returns null for them.
 */
package com.elnovio.room.model;

import app.util.FileUtils;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.table.VideoPtpModel;

import app.util.StringUtils;

/**
 * CinemaModel of {Class ChatRoomModel}
 */
public class CinemaModel extends ChatRoomModel
{
	public static String DLAN_TAG = "dlna";
	public static final String CINEMA_LOCAL_VIDEO_TAG = "local_video";
	public static final String QCLOUD_COS_DOMAIN = "myqcloud.com";

	private MovieModel movie;

	/**
	 * A movie is cached only if it passes the checks. A rejected one leaves the field null, so
	 * each later call parses content again and reruns them. Exceptions are swallowed, leaving
	 * movie as it stood when thrown.
	 */
	public MovieModel getMovie()
	{
		if (movie == null && StringUtils.isNotEmpty(getContent()))
		{
			try
			{
				setMovie(JSON.parseObject(getContent(), MovieModel.class));

				if (movie != null && StringUtils.isNotEmpty(movie.getR_id())) {
					if (movie.getR_id().equals(DLAN_TAG) && movie.getTime() > 0) {
						long timeMinus = System.currentTimeMillis() - movie.getTime();
						// 30 * 60 * 1000 = 1,800,000 ms, so a dlna entry whose time, read as epoch
						// milliseconds, is over 30 minutes old is dropped.
						if (timeMinus > 30 * 60 * 1000) {
							movie = null;
						}
					} else if (movie.getR_id().equals(CINEMA_LOCAL_VIDEO_TAG)) {
						// For local videos pushWallDes carries a message id. The movie is kept
						// only if that message's stored slice file exists, and its url then
						// becomes that local path.
						String messageId = movie.getPushWallDes();
						if (StringUtils.isNotEmpty(messageId)) {
							VideoPtpModel p2pModel = ImDbOpera.getInstance().getOneVideoPtpModel(messageId);
							if (p2pModel != null && FileUtils.isFileExists(p2pModel.getSlice_path())) {
								movie.setUrl(p2pModel.getSlice_path());
							} else {
								movie = null;
							}
						} else {
							movie = null;
						}
					} else if (StringUtils.isNotEmpty(movie.getUrl()) && movie.getUrl().contains(QCLOUD_COS_DOMAIN)) {
						if (movie.getTime() > 0) {
							long timeMinus = System.currentTimeMillis() - movie.getTime();
							if (timeMinus > 30 * 60 * 1000) {
								movie = null;
							}
						}
					}
				}
			}catch (Exception e)
			{
			}
		}
		return movie;
	}

	public void setMovie(MovieModel movie)
	{
		this.movie = movie;
	}
}
