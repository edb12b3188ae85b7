/*
 * Declares no members of its own; any handler for FyuseShareException also catches it.
 */
package com.beltevik.sdk.share.exception;

public class FyuseAlreadyUploadingException extends FyuseShareException {

}
