package com.tordevio.sdk.messaging.event;

/**
 * Posted when a sync created, updated or deleted entities, with the unread count after it.
 */
public class ConversationsChangedEvent {
  protected Integer mUnreadCount;

  public ConversationsChangedEvent(Integer unreadCount) {
    mUnreadCount = unreadCount;
  }
}
