package com.quanorix.sunfarm;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * 在线更新对话框的内容: 每次显示时运行一次UpdateAction, 并显示它报告的每一步
 */
public class UpdatePanel extends JPanel implements UpdateListener {
    private final JTextArea stepArea = new JTextArea(12, 48);

    private final ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext()
            .getResourceMap(UpdatePanel.class);

    /**
     * Byte total at the last progress line. 0 means no line has been shown in this run.
     */
    private long shownBytes = 0;

    public UpdatePanel() {
        super(new BorderLayout());
        setName("updatePanel");
        stepArea.setName("stepArea");
        stepArea.setEditable(false);
        stepArea.setLineWrap(true);
        add(new JScrollPane(stepArea), BorderLayout.CENTER);
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Fires on every change to showing, so each reopening of the dialog starts another
                // update.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    startUpdate();
                }
            }
        });
    }

    protected void startUpdate() {
        stepArea.setText("");
        // Reset so that the first progress report of the new run is shown.
        shownBytes = 0;
        show("update.start.text");
        Thread t = new Thread(new UpdateAction(this), "update");
        // Daemon, so an unfinished update does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private void show(String key, Object... args) {
        // Formatted on the calling thread. Only the append runs on the Swing thread.
        final String line = resourceMap.getString(key, args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                stepArea.append(line + "\n");
            }
        });
    }

    public void loadUpdateInfoError(UpdateAction action, Exception ex) {
        // A null message is shown as "null".
        show("update.loadError.text", String.valueOf(ex.getMessage()));
    }

    public void updateInfoLoaded(UpdateAction action, UpdateInfo info) {
        show("update.infoLoaded.text", info.getVersion(), info.getText());
    }

    public void doNotNeedUpdate(UpdateAction action) {
        show("update.noNeed.text");
    }

    public void startResourceDownload(UpdateAction action) {
        show("update.download.text", action.getUpdateInfo().getUrl());
    }

    public void resourceDownloading(UpdateAction action, long totalReaded) {
        // one line for each further 10 KB
        if (totalReaded - shownBytes >= 10240 || shownBytes == 0) {
            shownBytes = totalReaded;
            show("update.downloading.text", totalReaded);
        }
    }

    public void resourceDownloadedFail(UpdateAction action) {
        show("update.downloadFail.text");
    }

    public void resourceDownloaded(UpdateAction action) {
        show("update.downloaded.text");
    }

    public void unpackResource(UpdateAction action) {
        show("update.unpack.text");
    }

    public void mergeResoursing(UpdateAction action) {
        show("update.merge.text");
    }

    public void cleanResoursing(UpdateAction action) {
        show("update.clean.text");
    }

    public void updateOK(UpdateAction action) {
        show("update.ok.text", action.getUpdateInfo().getVersion());
    }
}
