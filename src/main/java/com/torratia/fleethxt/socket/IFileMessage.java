/*
 * Callback set for connect, disconnect, error and received-text events of a file channel.
 */
package com.torratia.fleethxt.socket;

public interface IFileMessage {
	public void FileConnect();
    public void FileDisConnect();
    public void FileError(Exception ex);
    public void FileReceive(String msg);
}
