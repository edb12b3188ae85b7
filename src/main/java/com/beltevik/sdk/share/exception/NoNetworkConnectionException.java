package com.beltevik.sdk.share.exception;

/**
 * Thrown when there is no network connection
 */
public class NoNetworkConnectionException extends FyuseShareException {
}
