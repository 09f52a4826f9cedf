/*
 * Pairs a name with an Activity class for its GroupActivityImpl owner; both the name and the class
 * stay mutable.
 */
package com.evrivo.reg.oald;

final class GroupTabEntry {
    final GroupActivityImpl activity;
    String name;
    Class activityClass;
    
    public GroupTabEntry(GroupActivityImpl activity, String name, Class activityClass) {
        this.activity = activity;
        this.name = name;
        this.activityClass = activityClass;
    }
}
