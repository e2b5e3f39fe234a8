/*
 * Serializable record with the same field names as MiyaEvent, but time, top, state and isHot are
 * strings and it is not comparable.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class NotifyBean implements Serializable {

    public int id;
    public String title;
    public String desc;
    public String type;
    public String url;
    public String content;
    public String pic;
    public String time;
    public String top;
    public String state;
    public String activityTime;
    public String pic1;
    public String isHot;
}
