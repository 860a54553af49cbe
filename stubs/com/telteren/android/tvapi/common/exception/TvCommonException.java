package com.telteren.android.tvapi.common.exception;

/**
 * Stand-in for the MStar TV SDK's checked error of its TV calls (package renamed com.telteren).
 */
public class TvCommonException extends Exception {
    public TvCommonException(String message) {
        super(message);
    }
}
