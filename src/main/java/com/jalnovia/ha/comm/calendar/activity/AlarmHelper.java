package com.jalnovia.ha.comm.calendar.activity;

/**
 * 闹钟设置类。ObjectPool 只声明了这个类型的字段，没有任何地方创建或调用它，所以这里没有成员。
 */
public class AlarmHelper {

}
