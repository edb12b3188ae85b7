package com.beltevik.sdk.share.exception;

/**
 * Exception thrown in case of an invalid Uri
 */

public class UriNotFoundException extends FyuseShareException {
}
