// Stand-in for the AutoLayout library, which no registry serves: its configuration, plain.
package com.zhy.autolayout.config;

/**
 * useDeviceSize returns the one shared instance and changes no setting.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public AutoLayoutConifg useDeviceSize() {
        return this;
    }
}
