package com.quanorix.sunfarm;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

/**
 * 关于对话框, 文字来自资源文件
 */
public class SunFarmUIAboutBox extends JDialog {

    public SunFarmUIAboutBox(JFrame parent) {
        super(parent, true);
        setName("aboutBox");
        JPanel labels = new JPanel(new GridLayout(0, 2, 8, 4));
        labels.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // Two columns filled row by row, so each caption name is followed by its value name.
        for (String name : new String[] { "appTitleLabel", "appDescLabel", "versionLabel", "appVersionLabel", "vendorLabel",
                "appVendorLabel", "homepageLabel", "appHomepageLabel" }) {
            JLabel label = new JLabel();
            label.setName(name);
            labels.add(label);
        }
        JButton closeButton = new JButton();
        closeButton.setName("closeButton");
        closeButton.setAction(Application.getInstance(SunFarmUIApp.class).getContext().getActionMap(SunFarmUIAboutBox.class, this)
                .get("closeAboutBox"));
        JPanel buttons = new JPanel();
        buttons.add(closeButton);
        getContentPane().add(labels, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(closeButton);
        // Fills each named component from the resource map by its name, so the label names above
        // must match the resource keys. It runs before pack so the sizes include the injected
        // text.
        Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIAboutBox.class).injectComponents(this);
        pack();
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }
}
