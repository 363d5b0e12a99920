package com.tordevio.sdk.push.event;

import com.tordevio.sdk.push.Message;

/**
 * Posted for each push message accepted by GCMIntentService.
 */
public class MessageArrivedEvent {
    protected Message mMessage;

    public MessageArrivedEvent(Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }
}
