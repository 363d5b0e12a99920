package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.messaging.forms.Tx;

/**
 * Posted when a transaction composed on the device has been stored for the next sync.
 */
public class NewTransactionSavedEvent {
  protected Tx mTransaction;

  public NewTransactionSavedEvent(Tx transaction) {
    mTransaction = transaction;
  }

  public Tx getTransaction() {
    return mTransaction;
  }
}
