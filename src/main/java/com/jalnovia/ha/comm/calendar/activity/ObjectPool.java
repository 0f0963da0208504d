/*
 * Holds one static AlarmHelper reference that any code can read or replace.
 */
package com.jalnovia.ha.comm.calendar.activity;

public class ObjectPool {

    // 闹钟设置类
    public static AlarmHelper mAlarmHelper;

}
