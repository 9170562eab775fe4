package com.mivitra.taxi.client.feature.inbox.event;

/**
 * Posted when the number of unread inbox messages changed.
 */
public class InboxEvent {
}
