package com.huawei.camera2.ability;

/**
 * Command codes 0 to 23 are distinct ints, each used once. sendCommand and sendCommandWithArgs
 * take one of them as cmd.
 */
public interface HwExtendCommandInterface {
    public static final int CMD_AF_TRIGGER = 10;

    public static final int CMD_BIND_CORE_BIG = 0;
    public static final int CMD_BIND_CORE_RELEASE = 1;
    public static final int CMD_CANCEL_DOWN_CAPTURE_WITH_TIME = 8;
    public static final int CMD_CANCEL_PRE_CAPTURE = 9;
    public static final int CMD_CONFIRM_DOWN_CAPTURE_WITH_DOWN_TIME = 6;
    public static final int CMD_CONFIRM_DOWN_CAPTURE_WITH_UP_TIME = 7;
    public static final int CMD_DISABLE_SAVE_RESTORE = 23;
    public static final int CMD_LCD_ENHANCE_CIRCLE_CAPTURE = 16;
    public static final int CMD_LCD_ENHANCE_FULL_CAPTURE = 17;
    public static final int CMD_LCD_LIGHT_OFF = 13;
    public static final int CMD_LCD_LIGHT_ON = 12;
    public static final int CMD_LCD_NORMAL_CAPTURE = 15;
    public static final int CMD_LCD_NORMAL_PREVIEW = 14;
    public static final int CMD_LOCK_AF = 11;
    public static final int CMD_LOCK_AF_WITH_TIME = 20;
    public static final int CMD_MOTORIZED_POPUP_MODE = 21;
    public static final int CMD_PRE_AE_REGION = 18;
    public static final int CMD_PRE_AF_REGION = 19;
    public static final int CMD_PRE_CAPTURE_START = 4;
    public static final int CMD_PRE_LAUNCH = 3;
    public static final int CMD_SEND_CAPTURE_REQUEST_DONE = 5;
    public static final int CMD_START_CAPTURE = 2;
    /**
     * These are state values, not command codes. Their values 1 and 2 equal CMD_BIND_CORE_RELEASE
     * and CMD_START_CAPTURE, so the number alone cannot tell them apart.
     */
    public static final int PRE_REGION_STATE_CANCEL = 2;
    public static final int PRE_REGION_STATE_DOWN = 1;
    /**
     * Has no CMD_ prefix but shares the 0 to 23 command numbering.
     */
    public static final int SAVE_RELAUNCH_PARAMS = 22;

    /**
     * Sends a command.
     *
     * @param cmd The command code to execute (one of the CMD_* constants)
     */
    void sendCommand(int cmd);

    /**
     * Sends a command with additional arguments.
     *
     * @param cmd The command code to execute (one of the CMD_* constants)
     * @param args Array of arguments specific to the command
     */
    void sendCommandWithArgs(int cmd, Object[] args);
}
