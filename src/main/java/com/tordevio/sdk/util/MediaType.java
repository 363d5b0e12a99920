package com.tordevio.sdk.util;

/**
 * The kinds of media an attachment can hold.
 */
public enum MediaType {
    VIDEO,
    IMAGE,
    PDF
}
