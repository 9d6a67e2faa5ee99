/*
 * Holds static display values for the whole process: each setter overwrites its int, which is 0
 * until set, and getNoPopPackages returns the one list itself, not a copy, so every caller adds to
 * and reads the same instance.
 */
package com.alvato.viewtool;

import java.util.ArrayList;
import java.util.List;

/** the ad server's display settings */
public final class MycpManager {
    private static int totalCount;
    private static int intTime;
    private static int jumpType;
    private static int scrollNum;
    private static int popType;
    private static final List<String> noPopPackages = new ArrayList<String>();

    public static void setTotalCount(int count) {
        totalCount = count;
    }

    public static void setIntTime(int time) {
        intTime = time;
    }

    public static void setJumpType(int type) {
        jumpType = type;
    }

    public static void setScrollNum(int num) {
        scrollNum = num;
    }

    public static void setPopType(int type) {
        popType = type;
    }

    public static List<String> getNoPopPackages() {
        return noPopPackages;
    }
}
