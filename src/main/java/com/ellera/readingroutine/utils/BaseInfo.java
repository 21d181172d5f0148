/*
 * Holds the task fields shared by every task and writes them to a Parcel. The Parcel constructor
 * reads in exactly the order writeToParcel writes: two ints, four strings, then type. A new field
 * therefore has to go into both methods at the same position, or every later field comes back
 * shifted.
 */
package com.ellera.readingroutine.utils;

import android.os.Parcel;

/**
 * The fields that every task shares.
 */
public class BaseInfo {
    public int taskId;
    public int userTaskId;
    public String title;
    public String icon;
    public String money;
    public String desc;
    public int type;

    public BaseInfo() {
    }

    protected BaseInfo(Parcel in) {
        taskId = in.readInt();
        userTaskId = in.readInt();
        title = in.readString();
        icon = in.readString();
        money = in.readString();
        desc = in.readString();
        type = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeInt(userTaskId);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(money);
        dest.writeString(desc);
        dest.writeInt(type);
    }
}
