/*
 * When run, reports a failure with ConnectionStatus code 4 to the listener that
 * ListMenu.getListener returns for its owner.
 */
package app.lifecycle;

import app.connection.ConnectionStatus;

final class ConnectionFailRunnable implements Runnable {
    final ListMenu owner;

    ConnectionFailRunnable(ListMenu listMenu) {
        this.owner = listMenu;
    }

    @Override
    public final void run() {
        ListMenu.getListener(owner).onConnectionFailed(new ConnectionStatus(4));
    }
}
