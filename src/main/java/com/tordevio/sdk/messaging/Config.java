package com.tordevio.sdk.messaging;

import java.util.Arrays;
import java.util.List;

/**
 * What this build of the messaging SDK understands of the server's definitions: the field types
 * versions a form version may require and the action versions a screen may require.
 */
public class Config {
  public static final List<String> SUPPORTED_FORM_VERSIONS = Arrays.asList("1", "2", "3");
  public static final List<String> SUPPORTED_ACTION_VERSIONS = Arrays.asList("1", "2");
}
