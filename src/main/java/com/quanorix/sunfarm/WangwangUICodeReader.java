package com.quanorix.sunfarm;

import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import com.quanorix.wangwang.WangwangCodeReader;

/**
 * 在对话框中显示旺旺的验证码图片, 由用户输入验证码
 */
public class WangwangUICodeReader implements WangwangCodeReader {

    /** makes WangWangLogin read the check code through this class */
    public static void register() {
        // WangWangLogin.readCheckCode loads this class by name and calls its no-argument
        // constructor.
        System.setProperty("wangwang.code.reader", WangwangUICodeReader.class.getName());
    }

    public String readCode(final String codeFileName) {
        final String[] code = new String[1];
        Runnable ask = new Runnable() {
            public void run() {
                ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext()
                        .getResourceMap(WangwangUICodeReader.class);
                JLabel image = new JLabel();
                try {
                    // If the image cannot be read, its path is shown instead.
                    image.setIcon(new ImageIcon(Files.readAllBytes(new File(codeFileName).toPath())));
                } catch (Exception e) {
                    image.setText(codeFileName);
                }
                code[0] = JOptionPane.showInputDialog(SunFarmUIApp.getApplication().getMainFrame(), new Object[] {
                        resourceMap.getString("code.message.text"), image }, resourceMap.getString("code.title.text"),
                        JOptionPane.QUESTION_MESSAGE);
            }
        };
        try {
            // invokeAndWait throws on the Swing thread, so the dialog runs directly there.
            if (SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                SwingUtilities.invokeAndWait(ask);
            }
        } catch (Exception e) {
            // An interruption or dialog error yields an empty code.
            return "";
        }
        // A cancelled dialog gives null, returned as an empty code.
        return null == code[0] ? "" : code[0].trim();
    }
}
