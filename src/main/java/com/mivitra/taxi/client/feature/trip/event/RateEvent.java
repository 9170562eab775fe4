package com.mivitra.taxi.client.feature.trip.event;

/**
 * Posted when receipts waiting for a rating were stored.
 */
public class RateEvent {
}
