package com.quanorix.sunfarm;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * 农场助手的图形界面程序, 主窗口为SunFarmUIView
 */
public class SunFarmUIApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new SunFarmUIView(this));
    }

    /**
     * Returns the instance created by launch, so it is only usable after main has run.
     */
    public static SunFarmUIApp getApplication() {
        return Application.getInstance(SunFarmUIApp.class);
    }

    public static void main(String[] args) {
        launch(SunFarmUIApp.class, args);
    }
}
