/*
 * Captures a ListMenu and a ClientResponse so that ListMenu.handleResponse(owner, task) runs
 * later, whenever this runnable is executed.
 */
package app.lifecycle;

import app.response.ClientResponse;

final class ConnectionRetryRunnable implements Runnable {

    final ClientResponse task;
    final ListMenu owner;

    ConnectionRetryRunnable(ListMenu list, ClientResponse session) {
        this.owner = list;
        this.task = session;
    }

    @Override
    public final void run() {
        ListMenu.handleResponse(owner, task);
    }
}
