package com.mivitra.taxi.client.core.model.book;

/**
 * One chat message of a booking. Status: 0 failed, 1 sent, 2 sending. Two messages are equal when
 * their ids are, so a status update finds the row it belongs to.
 */
public class Message {

    public String id;
    public boolean isSender;
    public String message;
    public String time;
    public int status;
    public String bookId;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
