package com.briterel.aa.entry;

/**
 * A sub-account of the user's organisation as POST /app/subAccount/updateMechanSubAccount returns it
 * after an edit; ModifyEmployeeInfoActivity posts it on the event bus.
 */
public class StaffDetail {
    public String id;
    public String name;
    public String mobile;
    public String status;
}
