package com.tordevio.sdk.push;

import android.content.Intent;

/**
 * A push message as it arrived: the intent with the message's fields as string extras, the kind
 * of message in "type".
 */
public class Message {
    protected Intent mIntent;

    public Message(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getType() {
        return mIntent.getStringExtra("type");
    }

    @Override
    public String toString() {
        return "<Message type=" + getType() + " extras=" + mIntent.getExtras() + ">";
    }
}
