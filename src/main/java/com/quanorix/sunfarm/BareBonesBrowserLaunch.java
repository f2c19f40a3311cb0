package com.quanorix.sunfarm;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

/**
 * 用桌面的浏览器打开网址, 打不开时显示错误对话框
 */
public class BareBonesBrowserLaunch {

    public static void openURL(String url) {
        try {
            // Uses the desktop browser when BROWSE is supported. Otherwise it runs xdg-open,
            // blocks until it exits, and treats a non-zero exit as failure.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                Process p = new ProcessBuilder("xdg-open", url).start();
                if (p.waitFor() != 0) {
                    throw new Exception("xdg-open " + p.exitValue());
                }
            }
        } catch (Exception e) {
            // Every failure, including a malformed URI, ends here and is shown with the URL and
            // the exception message.
            JOptionPane.showMessageDialog(null, Application.getInstance(SunFarmUIApp.class).getContext()
                    .getResourceMap(SunFarmUIView.class).getString("browser.fail.text") + "\n" + url + "\n" + e.getMessage());
        }
    }
}
