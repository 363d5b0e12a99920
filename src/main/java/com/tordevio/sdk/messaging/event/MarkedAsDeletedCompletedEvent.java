package com.tordevio.sdk.messaging.event;

/**
 * Posted when conversations were marked as deleted, with the unread count left.
 */
public class MarkedAsDeletedCompletedEvent {
  protected int mUnreadCount;

  public MarkedAsDeletedCompletedEvent(int unreadCount) {
    mUnreadCount = unreadCount;
  }
}
