package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * A message of the passenger's inbox; its content is HTML. Two messages are equal when their ids
 * are. toString gives the text the inbox search filters on.
 */
public class Inbox implements Serializable {

    public String _id;
    public String title;
    public String content;
    public String createdDate;
    public boolean read;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Inbox && _id != null && _id.equals(((Inbox) o)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
