/*
 * Callback set for connect, disconnect, error and received-text events of an image channel.
 */
package com.torratia.fleethxt.socket;

public interface IImgMessage {
	public void ImgConnect();
    public void ImgDisConnect();
    public void ImgError(Exception ex);
    public void ImgReceive(String msg);
}
