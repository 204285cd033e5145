/*
 * Callback set that the authentication socket client uses for connect, disconnect, error and reply
 * events.
 */
package com.torratia.fleethxt.socket;

public interface IAuthMessage {
	public void AuthConnect();
    public void AuthDisConnect();
    public void AuthError(Exception ex);
    public void AuthReceive(String msg);
}
