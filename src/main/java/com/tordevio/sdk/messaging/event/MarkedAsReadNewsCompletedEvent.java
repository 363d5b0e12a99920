package com.tordevio.sdk.messaging.event;

/**
 * Posted when news items were marked as read, with the unread news count left.
 */
public class MarkedAsReadNewsCompletedEvent {
  protected int mUnreadCount;

  public MarkedAsReadNewsCompletedEvent(int unreadCount) {
    mUnreadCount = unreadCount;
  }
}
