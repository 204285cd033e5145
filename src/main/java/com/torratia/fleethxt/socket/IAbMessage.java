/*
 * Callback set that the broadcast socket client uses for connect, disconnect, error and
 * received-message events.
 */
package com.torratia.fleethxt.socket;

public interface IAbMessage {
	public void AbConnect();
    public void AbDisConnect();
    public void AbError(Exception ex);
    public void AbReceive(String msg);
}
