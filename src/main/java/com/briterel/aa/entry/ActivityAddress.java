/*
 * Plain holder for one address tied to an activity: its own id, the activity's id, and provice,
 * city and street text. Getters and setters pass values straight through with no checks; unset
 * strings stay null and unset ids stay 0.
 */
package com.briterel.aa.entry;

/**
 * 活动地址
 */
public class ActivityAddress {
    private long activityId;
    private String address;
    private String city;
    private long id;
    private String provice;
    public long getActivityId() {
        return activityId;
    }
    public String getAddress() {
        return address;
    }
    public String getCity() {
        return city;
    }
    public long getId() {
        return id;
    }
    public String getProvice() {
        return provice;
    }
    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setProvice(String provice) {
        this.provice = provice;
    }
}
