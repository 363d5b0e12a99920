package com.tordevio.sdk.util.res;

/**
 * Posted when a {@link ResourceManager#load} call ends with at least one resource not fetched.
 */
public class ResourceLoadFailedEvent {
}
