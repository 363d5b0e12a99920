package com.tordevio.sdk.messaging.event;

/**
 * Event object emitted when the unread count has been determined
 */
@SuppressWarnings("checkstyle:visibilitymodifier")
public class UnreadCountLoadedEvent {
  /**
   * Starts null and is replaced by whatever the constructor receives, null included.
   */
  protected Integer mCount = null;

  /**
   * The count is stored exactly as given; a null count stays null.
   */
  public UnreadCountLoadedEvent(Integer count) {
    mCount = count;
  }

  public Integer getCount() {
    return mCount;
  }
}
