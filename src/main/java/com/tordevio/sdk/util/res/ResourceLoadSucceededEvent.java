package com.tordevio.sdk.util.res;

/**
 * Posted when every resource of a {@link ResourceManager#load} call is in the cache.
 */
public class ResourceLoadSucceededEvent {
}
