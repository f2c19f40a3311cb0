package com.quanorix.sunfarm;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.Layout;

/**
 * 把日志写到账号的日志面板: 文本框属于设置它的线程以及这个线程启动的线程(如FarmMonitor),
 * 每个文本框只保留最新的若干行(StringFIFO), 在Swing线程中更新。
 */
public class TextAreaAppender extends AppenderBase<ILoggingEvent> {
    /**
     * Inheritable, so a thread started after setTextArea (such as a FarmMonitor) writes to the
     * same panel. Threads that never see an area log nothing here.
     */
    private static final InheritableThreadLocal<JTextArea> TEXT_AREA = new InheritableThreadLocal<JTextArea>();

    /**
     * Both maps are guarded by the BUFFERS lock. Weak keys let an area and its buffer be collected
     * once the panel drops it.
     */
    private static final Map<JTextArea, StringFIFO> BUFFERS = new WeakHashMap<JTextArea, StringFIFO>();

    /** areas whose update is already queued on the Swing thread */
    private static final Set<JTextArea> PENDING = Collections.newSetFromMap(new WeakHashMap<JTextArea, Boolean>());

    private static final int MAX_LINES = 500;

    private Layout<ILoggingEvent> layout;

    /** the log area of the current thread and of the threads it starts from now on */
    public static void setTextArea(JTextArea area) {
        TEXT_AREA.set(area);
    }

    @Override
    protected void append(ILoggingEvent event) {
        final JTextArea area = TEXT_AREA.get();
        if (null == area) {
            return;
        }
        synchronized (BUFFERS) {
            StringFIFO fifo = BUFFERS.get(area);
            if (null == fifo) {
                fifo = new StringFIFO(MAX_LINES);
                // Seeded with the text already in the area, so the first event does not wipe
                // earlier output.
                fifo.addText(area.getText());
                BUFFERS.put(area, fifo);
            }
            fifo.addLine(null == layout ? event.getFormattedMessage() : layout.doLayout(event));
            // At most one update is queued per area, so a burst of events costs one setText.
            if (!PENDING.add(area)) {
                return; // the queued update shows this line too
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String text;
                synchronized (BUFFERS) {
                    // Removed before the text is read, so a line added after this read queues a
                    // fresh update.
                    PENDING.remove(area);
                    text = BUFFERS.get(area).text();
                }
                area.setText(text);
                // Keeps the newest line in view.
                area.setCaretPosition(area.getDocument().getLength());
            }
        });
    }

    public void setLayout(Layout<ILoggingEvent> layout) {
        this.layout = layout;
    }
}
