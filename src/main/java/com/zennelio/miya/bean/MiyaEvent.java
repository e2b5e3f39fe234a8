/*
 * Serializable record of one event's text, media, time and flags, sortable by its time field.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class MiyaEvent implements Serializable,Comparable<MiyaEvent> {
    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public String desc;
    public String type;
    public String url;
    public String content;
    public String pic;
    public long time;
    public boolean top;
    public int state;
    public String activityTime;
    public String pic1;
    public boolean isHot;

    @Override
    public int compareTo(MiyaEvent another) {
        // Sorts by time, ascending. For example, time 5000 against 2000 gives 3000, so this event
        // sorts after the other.
        return (int) (this.time - another.time);
    }
}
