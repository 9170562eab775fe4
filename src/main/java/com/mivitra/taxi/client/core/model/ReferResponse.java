/*
 * Holds the referral text for sharing: an outer object wraps a SocialMedia value whose message
 * body and subject can be read or replaced through its getters and setters.
 */
package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

public class ReferResponse implements Serializable {

    public SocialMedia socialMedia;

    public SocialMedia getSocialMedia() {
        return socialMedia;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing ReferResponse; the outer
     * class has no setter, only the public field.
     */
    public class SocialMedia implements Serializable {

        public String sendReferFriends;
        public String sendReferFriendsSubject;

        public String getSendReferFriends() {
            return sendReferFriends;
        }

        public String getSendReferFriendsSubject() {
            return sendReferFriendsSubject;
        }

        public void setSendReferFriends(String sendReferFriends) {
            this.sendReferFriends = sendReferFriends;
        }

        public void setSendReferFriendsSubject(String sendReferFriendsSubject) {
            this.sendReferFriendsSubject = sendReferFriendsSubject;
        }
    }
}
