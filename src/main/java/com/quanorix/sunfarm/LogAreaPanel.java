/*
 * A panel holding a read-only, line-wrapping text area inside a scroll pane; callers write log
 * text to it through getLogArea.
 */
package com.quanorix.sunfarm;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * 日志面板
 */
public class LogAreaPanel extends JPanel {

    /** Creates new form LogAreaPanel */
    public LogAreaPanel() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        logArea = new JTextArea();

        setName("Form"); // NOI18N

        // With no horizontal scroll bar and line wrap on at 580, long lines wrap instead of
        // widening the view.
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Text colours come from this class's resource map, so they are changed there and not in
        // code.
        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(LogAreaPanel.class);
        logArea.setBackground(resourceMap.getColor("logArea.background")); // NOI18N
        logArea.setColumns(20);
        // The user cannot type into the area; its text changes only through code that uses
        // getLogArea.
        logArea.setEditable(false);
        logArea.setForeground(resourceMap.getColor("logArea.foreground")); // NOI18N
        logArea.setLineWrap(true);
        logArea.setRows(5);
        logArea.setName("logArea"); // NOI18N
        jScrollPane1.setViewportView(logArea);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane fills the whole panel and starts at 532 by 300, growing without limit in
        // both directions.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Returns the live text area, so callers set or append its text directly.
     */
    public JTextArea getLogArea() {
        return logArea;
    }
    private JScrollPane jScrollPane1;
    private JTextArea logArea;
}
