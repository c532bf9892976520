/*
 * Holds a paged response whose page entries are the public data list of ClaimArticle. Status,
 * message, token and paging numbers sit in private fields behind getters and setters. Validation
 * and parent attachment both go to ParentHelper through the CheckableBean methods.
 */
package com.briterel.aa.entry;

import java.util.ArrayList;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class IntroductionResponse implements CheckableBean {
    /**
     * An int that defaults to 0 when never set.
     */
    private int httpCode;
    private String msg;
    private long timestamp;
    private String token;
    /**
     * The total, size, current and pages fields are stored independently; none is derived from the
     * others here.
     */
    private int total;
    private int size;
    private int current;
    private int pages;
    /**
     * A public field with no getter; it may be null if never assigned.
     */
    public ArrayList<ClaimArticle> data;


    public int getCurrent() {
        return current;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMsg() {
        return msg;
    }

    public int getPages() {
        return pages;
    }

    public int getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public boolean check() {
        // Validation is delegated wholly to ParentHelper; this class adds no rules of its own.
        return ParentHelper.isValid(this);
    }

    @Override
    public void setParent(Object parent) {
        // Passes this object and the parent straight to ParentHelper.attachParent, the same call
        // FN makes.
        ParentHelper.attachParent(this,parent);
    }
}
