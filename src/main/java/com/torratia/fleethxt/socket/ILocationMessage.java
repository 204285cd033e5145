/*
 * Callback set for connect, disconnect, error and received-text events of a location channel.
 */
package com.torratia.fleethxt.socket;

public interface ILocationMessage {
	public void LocationConnect();
    public void LocationDisConnect();
    public void LocationError(Exception ex);
    public void LocationReceive(String msg);
}
