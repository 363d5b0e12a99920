package com.tordevio.sdk.messaging.forms.type;

/**
 * Thrown when a field's type code names no field type this build can create.
 */
public class InvalidFieldTypeCodeException extends Exception {
  public InvalidFieldTypeCodeException(Throwable cause) {
    super(cause);
  }
}
