/*
 * Stand-in for the UPYUN SDK's UpYunException (com.upyun.normal.api.utils.UpYunException): the checked
 * exception of a refused or failed upload.
 */
package com.upyun.normal.api.utils;

public class UpYunException extends Exception {

    public UpYunException(String message) {
        super(message);
    }
}
