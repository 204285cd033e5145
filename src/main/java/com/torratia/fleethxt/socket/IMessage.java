/*
 * Generic callback set for socket connect, disconnect, error and received-text events.
 */
package com.torratia.fleethxt.socket;

public interface IMessage {
	public void Connect();
    public void DisConnect();
    public void Error(Exception ex);
    public void Receive(String msg);
}
