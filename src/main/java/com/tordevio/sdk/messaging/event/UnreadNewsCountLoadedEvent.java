package com.tordevio.sdk.messaging.event;

/**
 * Event object emitted when the unread news count has been determined
 */
@SuppressWarnings("checkstyle:visibilitymodifier")
public class UnreadNewsCountLoadedEvent {
  /**
   * Starts null and is replaced by whatever the constructor receives, null included.
   */
  protected Integer mCount = null;

  /**
   * The count is stored exactly as given; a null count stays null.
   */
  public UnreadNewsCountLoadedEvent(Integer count) {
    mCount = count;
  }

  public Integer getCount() {
    return mCount;
  }
}
