package com.mivitra.taxi.client.core.service.event;

/**
 * State of the socket connection posted by the service: "disconnect", "reconnecting", "reconnect",
 * "duplicatedAccount", the kick-out action with its code, or the server message with its text.
 */
public class SocketEvent {

    public String status;
    public String msg;
    public int code;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public SocketEvent(String status, int code) {
        this.status = status;
        this.code = code;
    }
}
