/*
 * Plain pair of a name and an id, both kept as strings.
 */
package com.zennelio.miya.bean;

/**
 * 七类点心 神秘礼物
 */
public class TypeInfo {
    public String name;
    public String id;
}
