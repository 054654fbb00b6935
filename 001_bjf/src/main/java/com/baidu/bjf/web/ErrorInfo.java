package com.baidu.bjf.web;

/**
 * An error shown to the caller: its code and message.
 */
public class ErrorInfo {

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
