/*
 * Groups integer and byte constants into nested holder classes, each naming one set of option or
 * key codes; they hold no state or behaviour, so callers only read these fields and compare or
 * combine them.
 */
package com.obtatec.cloudpos.data;

public class SystemConstant {




    /**
     * Menu entry identifiers are plain codes rather than bit flags: BLUETOOTH at 5 shares bits
     * with WIFI at 4 and LOCATION at 1, though LOCATION_AND_AIRPORT at 3 does equal LOCATION |
     * AIRPORT.
     */
    public static class SystemConfigurationMenu {

        public static final int LOCATION = 1;

        public static final int AIRPORT = 2;

        public static final int LOCATION_AND_AIRPORT = 3;

        public static final int WIFI = 4;

        public static final int BLUETOOTH = 5;

        public static final int SETTINGS = 6;

        public static final int MOBILE_DATA = 7;

        public static final int HOTSPOT = 8;

        public static final int CAST = 9;

        public static final int FLASHLIGHT = 10;

        public static final int NIGHT_LIGHT = 11;

        public static final int DO_NOT_DISTURB = 12;

        public static final int DATA_SAVER = 13;

        public static final int MEDIA_VOLUME_BAR = 14;

        public static final int NOTIFICATIONS = 19;

        public static final int SETTINGS_NOTIFICATIONS = 20;

        public static final int SILENT = 21;

        public static final int MANAGE = 22;
    }


    public static class NavigationButton {
        public static final int BACK_BUTTON = 4;
        public static final int HOME_BUTTON = 3;
        public static final int MENU_BUTTON = 82;
    }

    /**
     * Modes are numbered consecutively from 0 to 4.
     */
    public static class DayDreamMode {
        public static final int DOCK = 0;
        public static final int SLEEP = 1;
        public static final int WHILE_CHARGING = 2;
        public static final int NEVER = 3;
        public static final int ALWAYS = 4;
    }

    /**
     * Lock types are numbered consecutively from 0, with NONE as 0.
     */
    public static class ScreenLockType {
        public static final int NONE = 0;
        public static final int SWIPE = 1;
        public static final int PATTERN = 2;
        public static final int PIN = 3;
        public static final int PASSWORD = 4;
    }

    /**
     * These are declared as byte, so every value must stay within -128 to 127.
     */
    public static class TetheringOption {
        public static final byte TETHER = 1;
        public static final byte USB = 2;
        public static final byte WIFI = 3;
        public static final byte SET_WIFI = 4;
        public static final byte BLUETOOTH = 5;
    }

    /**
     * Each source is a single distinct bit, so several can be OR-ed into one mask and tested with
     * a bitwise AND.
     */
    public static class WakeUpSrcKey {
        public static final int SYSTEM_WAKEUP_KEY_DIGIT = 0x04; //Digit wake-up
        public static final int SYSTEM_WAKEUP_MSR = 0x02; //MSR Wake-up
        public static final int SYSTEM_WAKEUP_IC = 0x01; //IC card wake-up

        public static final int SYSTEM_WAKEUP_KEY_ENTER = 1024; //Enter wake-up
        public static final int SYSTEM_WAKEUP_KEY_CLEAR = 512; //Clear wake-up
        public static final int SYSTEM_WAKEUP_KEY_CANCEL = 256; //Cancel wake-up
        public static final int SYSTEM_WAKEUP_KEY_DOWN = 128; //Down wake-up
        public static final int SYSTEM_WAKEUP_KEY_UP = 64; //Up wake-up

        /**
         * Combines every key source except MSR and IC: 64 + 128 + 256 + 512 + 1024 + 4 = 1988.
         */
        public static final int SYSTEM_WAKEUP_KEY_ALL_KEY = (SYSTEM_WAKEUP_KEY_UP | SYSTEM_WAKEUP_KEY_DOWN |
                SYSTEM_WAKEUP_KEY_CANCEL | SYSTEM_WAKEUP_KEY_CLEAR | SYSTEM_WAKEUP_KEY_ENTER | SYSTEM_WAKEUP_KEY_DIGIT);
    }

}
