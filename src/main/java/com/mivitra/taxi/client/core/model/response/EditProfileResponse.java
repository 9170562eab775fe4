/*
 * Pairs a UserInfo with an integer return code for a profile edit.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.user.UserInfo;

import java.io.Serializable;

public class EditProfileResponse implements Serializable {

    public UserInfo response;
    public int returnCode;

    public UserInfo getResponse() {
        return response;
    }

    public int getReturnCode() {
        return returnCode;
    }

}
