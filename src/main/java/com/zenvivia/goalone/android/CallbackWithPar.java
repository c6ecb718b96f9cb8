package com.zenvivia.goalone.android;

/**
 * A one-shot handler that carries the error text and code of the outcome it reports.
 */
public abstract class CallbackWithPar implements Runnable {
    public String err;
    public String code;
}
