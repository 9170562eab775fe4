/*
 * Holds a sign-in reply: an integer return code, a current revision string and an optional message
 * set afterwards.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class SignInResponse implements Serializable {

    /**
     * Stays -1 when the no-argument constructor is used, so an unset reply reads as -1 rather than
     * 0.
     */
    public int returnCode = -1;
    public String currentRev;
    public String msg;

    public SignInResponse(int code, String currentRev) {
        this.returnCode = code;
        this.currentRev = currentRev;
    }

    public SignInResponse(int code) {
        this.returnCode = code;
    }

    public SignInResponse(){

    }

    public String getCurrentRev() {
        return currentRev;
    }
    public String getMsg() {
        return msg;
    }
    public int getReturnCode() {
        return returnCode;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
