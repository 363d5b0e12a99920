package com.tordevio.sdk.messaging.event;

/**
 * Posted when conversations were marked as read, with the unread count left.
 */
public class MarkedAsReadCompletedEvent {
  protected int mUnreadCount;

  public MarkedAsReadCompletedEvent(int unreadCount) {
    mUnreadCount = unreadCount;
  }
}
