/*
 * Runnable that, each time it runs, sends event code 10 through the app-wide AppManager instance.
 */
package com.elnovio.room.cinema;

import manager.AppManager;

class PlayerTickTask implements Runnable {
	private final CinemaPrivateActivity.VisitorAdapter adapter;
	
	PlayerTickTask(CinemaPrivateActivity.VisitorAdapter visitorAdapter) {
		this.adapter = visitorAdapter;
	}
	
	@Override
	public void run() {
		AppManager.getInstance().sendEvent(10);
	}
}
