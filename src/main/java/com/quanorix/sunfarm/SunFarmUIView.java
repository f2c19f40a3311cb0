/*
 * Builds the main window of a Swing Application Framework program that runs several accounts, each
 * described by a config file picked in a combo box, and shows one log tab per account. The
 * constructor builds the form, loads conf/ui.conf into uiProps and wires a TaskMonitor to the
 * status bar. A start marks the config's runningMap entry, then a StartFarmRunnable thread calls
 * ConsoleStrap.main by reflection and resets the entry in its finally block. changeStartBTStatus
 * turns an entry into the start button's label and enabled state. The handlers share configPath,
 * webSite and account as the current selection, and tab titles of the form "account,webSite" link
 * tabs to combo entries.
 */
package com.quanorix.sunfarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 *
 * 自动种田程序的用户界面
 *
 */
public class SunFarmUIView extends FrameView {

    /**
     * Order matters here: initComponents creates the labels and progress bar that the timers and
     * the task listener below use, and loadUIProperties fills uiProps before any button handler
     * can read it.
     */
    public SunFarmUIView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // Load ui properties
        loadUIProperties();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // One-shot timer (setRepeats(false) below) that blanks the status message messageTimeout
        // milliseconds after it was shown; the "message" branch further down calls restart(), so
        // each new message gets the full timeout again.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills each of the 15 slots of busyIcons from the keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14].
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        // Each tick shows the next frame, wrapping modulo the array length, so after frame 14 the
        // index goes back to 0.
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps the foreground task's property changes onto the status bar: "started" shows the
        // animation and an indeterminate bar, "done" restores the idle icon and hides the bar,
        // "message" sets the text, and "progress" switches the bar to determinate mode with the
        // given value.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // The animation is reset to frame 0 only when it is not already running, so a
                    // second "started" while busy does not make the icon jump.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    // A null message clears the label; in both cases the clear timer starts over.
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * Bound by its method name to the about menu item through the action map in initComponents.
     * The dialog is built on first use and reused on every later call.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = SunFarmUIApp.getApplication().getMainFrame();
            aboutBox = new SunFarmUIAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        SunFarmUIApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds the form's components, sets their texts from the resource map by component name,
        // attaches the listeners that forward to the handler methods below, and lays them out with
        // GroupLayout.
        mainPanel = new javax.swing.JPanel();
        friendFruitListLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        logAreaTabPane = new javax.swing.JTabbedPane();
        controlPanel = new javax.swing.JPanel();
        startAllBT = new javax.swing.JButton();
        configFileList = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        cleanBT = new javax.swing.JButton();
        settingBT = new javax.swing.JButton();
        startBT = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        updateMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        // Texts are looked up as "<componentName>.text" in the resource map of this view class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);
        friendFruitListLabel.setText(resourceMap.getString("friendFruitListLabel.text")); // NOI18N
        friendFruitListLabel.setName("friendFruitListLabel"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        // Clicking this label opens the link written in its own text; see jLabel1MouseClicked.
        jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }
        });

        // Tabs sit at the bottom and scroll, because findLogArea adds one tab per account that has
        // been started.
        logAreaTabPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        logAreaTabPane.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);
        logAreaTabPane.setName("logTabPane"); // NOI18N
        logAreaTabPane.setOpaque(true);
        // Switching tabs selects the matching config in the combo box; see
        // logAreaTabPaneStateChanged.
        logAreaTabPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                logAreaTabPaneStateChanged(evt);
            }
        });

        controlPanel.setName("controlPanel"); // NOI18N

        startAllBT.setText(resourceMap.getString("startAllBT.text")); // NOI18N
        startAllBT.setName("startAllBT"); // NOI18N
        startAllBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startAllBTActionPerformed(evt);
            }
        });

        // The handlers treat item 0 of this model as something other than a config: they skip
        // index 0 when reacting to a selection and start their loops over the model at 1.
        configFileList.setModel(new ConfigFileListModel());
        configFileList.setName("configFileList"); // NOI18N
        // Each selection change updates the current config fields and the start button.
        configFileList.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                configFileListItemStateChanged(evt);
            }
        });

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        cleanBT.setText(resourceMap.getString("cleanBT.text")); // NOI18N
        cleanBT.setToolTipText(resourceMap.getString("cleanBT.toolTipText")); // NOI18N
        cleanBT.setName("cleanBT"); // NOI18N
        cleanBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cleanBTActionPerformed(evt);
            }
        });

        settingBT.setText(resourceMap.getString("settingBT.text")); // NOI18N
        settingBT.setName("settingBT"); // NOI18N
        settingBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingBTActionPerformed(evt);
            }
        });

        startBT.setText(resourceMap.getString("startBT.text")); // NOI18N
        startBT.setName("startBT"); // NOI18N
        startBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startBTActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout controlPanelLayout = new javax.swing.GroupLayout(controlPanel);
        controlPanel.setLayout(controlPanelLayout);
        controlPanelLayout.setHorizontalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, controlPanelLayout.createSequentialGroup()
                .addGap(134, 134, 134)
                .addComponent(startAllBT)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(configFileList, 0, 172, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cleanBT, javax.swing.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(settingBT, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startBT, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .addContainerGap())
        );
        controlPanelLayout.setVerticalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(startBT)
                    .addComponent(settingBT)
                    .addComponent(cleanBT)
                    .addComponent(configFileList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(startAllBT))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(controlPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
                        .addGap(56, 56, 56)
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 299, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(156, 156, 156)
                        .addComponent(friendFruitListLabel))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(logAreaTabPane, javax.swing.GroupLayout.DEFAULT_SIZE, 665, Short.MAX_VALUE)))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(friendFruitListLabel)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logAreaTabPane, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(controlPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // The action map binds methods marked @Action on this view by name; "quit" is resolved by
        // the application framework rather than by a method in this class.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getActionMap(SunFarmUIView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        updateMenuItem.setText(resourceMap.getString("updateMenuItem.text")); // NOI18N
        updateMenuItem.setName("updateMenuItem"); // NOI18N
        // Opens the update dialog; see updateMenuItemActionPerformed.
        updateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(updateMenuItem);

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 515, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // Hands the panels to FrameView, which places them in the main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

    /**
     * Shows the settings panel in a modal dialog for the current configPath and reads the chosen
     * config back once the dialog closes. When the current config is running (status[1]), the
     * panel's components are disabled so it cannot be edited.
     */
    private void settingBTActionPerformed(java.awt.event.ActionEvent evt) {
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);

        SunFarmSettingPanel panel = new SunFarmSettingPanel();
        panel.setConfigPath(configPath);
        JFrame mainFrame = SunFarmUIApp.getApplication().getMainFrame();
        JDialog settingDialog = new JDialog(mainFrame, resourceMap.getString("game.setting.text"), true);
        settingDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        settingDialog.setContentPane(panel);
        panel.setParentDialog(settingDialog);
        if (runningMap.containsKey(configPath) && runningMap.get(configPath)[1]) {
            panel.disabledComponents();
        }
        settingDialog.pack();
        settingDialog.setLocationRelativeTo(null);

        // setVisible(true) on a modal dialog blocks until the dialog is closed, so the values read
        // below are the panel's final ones.
        settingDialog.setVisible(true);

        // Fetch the config file data
        configPath = panel.getConfigPath();
        webSite = panel.getWebSite();
        account = panel.getAccount();

        // Only a config with a path, a non-blank site and a non-blank account is put into the
        // combo box as the selection, which in turn runs configFileListItemStateChanged.
        if (null != configPath && webSite != null && webSite.trim().length() > 0
                && null != account && account.trim().length() > 0) {
            configFileList.getModel().setSelectedItem(
                    new ConfigFileListModel.ConfigFileObject(new File(configPath), webSite, account));
        }
    }

    /**
     * Start and stop share one button. Which action to take is decided by comparing the button's
     * current text with the startBT.text and stopBT.text resources, which is the text
     * changeStartBTStatus sets.
     */
    private void startBTActionPerformed(java.awt.event.ActionEvent evt) {
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);

        if (evt.getActionCommand().equals(resourceMap.getString("startBT.text"))) {
            // Without a complete config there is nothing to start, so the settings dialog is
            // opened in its place.
            if (null != configPath && webSite != null && webSite.trim().length() > 0
                    && null != account && account.trim().length() > 0) {
                // A start from this button has no delay, unlike the staggered starts of
                // startAllBTActionPerformed.
                startSunFarm(0);
            } else {
                // At first we should show the setting panel
                settingBTActionPerformed(evt);
            }
        } else if (evt.getActionCommand().equals(resourceMap.getString("stopBT.text"))) {
            // Disables the button while the stop request is pending. It is enabled again when the
            // run's finally block resets the entry to {true,false}, or at once with the error when
            // the reflective call fails.
            Boolean[] status = runningMap.get(configPath);
            status[0] = false;
            status[1] = true;
            this.changeStartBTStatus(configPath);
            try {
                // The class is looked up by name at run time; invoke with a null target needs a
                // public static stop(String), and the running config is passed to it as the key.
                Class clazz = Class.forName(CONFIG_PARSER_CLASS);
                Method stopMethod = clazz.getMethod("stop", String.class);
                stopMethod.invoke(null, configPath);
            } catch (Exception ex) {
                // Turns the button back on while leaving status[1] true, so it still reads as a
                // stop button for a retry.
                status[0] = true;
                this.changeStartBTStatus(configPath);
                JOptionPane.showMessageDialog(SunFarmUIApp.getApplication().getMainFrame(), ex.toString(),
                        resourceMap.getString("error.text"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens the address given in the label's href attribute. For a text containing <a
     * href='page'>, the part after "href=" up to the next ">" is 'page'; once quotes and spaces
     * are removed, page is opened. If there is no href= or no closing ">", nothing happens.
     */
    private void jLabel1MouseClicked(java.awt.event.MouseEvent evt) {
        String s = ((JLabel) evt.getSource()).getText();
        int hrefPos = s.indexOf("href=");
        if (hrefPos < 0) {
            return;
        }
        int endPos = s.indexOf(">", hrefPos);
        if (endPos < 0) {
            return;
        }
        s = s.substring(hrefPos + 5, endPos);
        // The regex removes every single quote, double quote and space, not just those at the
        // ends.
        s = s.replaceAll("'|\"| ", "");
        BareBonesBrowserLaunch.openURL(s);
    }

    /**
     * After a yes in the confirm dialog, deletes files from ./conf, resets the UI properties and
     * reports when it is done. Only files directly in ./conf are considered; sub-directories and
     * their contents are left alone.
     */
    private void cleanBTActionPerformed(java.awt.event.ActionEvent evt) {
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);

        // Show a confirm dialog
        int choice = JOptionPane.showConfirmDialog(SunFarmUIApp.getApplication().getMainFrame(),
                resourceMap.getString("clean.confirm.text"), resourceMap.getString("warnning.text"),
                JOptionPane.YES_NO_OPTION);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }

        // The button stays disabled until the final message dialog has been dismissed.
        cleanBT.setEnabled(false);

        // Clean the configs
        File f = new File("./conf");
        if (f.exists()) {
            File[] files = f.listFiles(new FileFilter() {

                // File names are compared in lower case. Examples: a-friends.ini is deleted, a.ini
                // and b.PAC are kept, and ui.conf or any other file is deleted. Directories are
                // never selected.
                public boolean accept(File pathname) {
                    if (pathname.isFile()) {
                        String name = pathname.getName().toLowerCase();
                        if (name.endsWith("-friends.ini")) {
                            return true;
                        } else if (name.endsWith(".ini") || name.endsWith(".pac")) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            });
            // listFiles gives null if the directory cannot be read, which this check covers; a
            // failed delete is ignored.
            if (null != files && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }

        // reset ui properties
        uiProps.clear();
        saveUIProperties();

        // Show a message dialog
        JOptionPane.showMessageDialog(SunFarmUIApp.getApplication().getMainFrame(),
                resourceMap.getString("cleanok.text"));
        cleanBT.setEnabled(true);
    }

    /**
     * Makes the selected item the current config. The handler reads the combo's current selection
     * and not the event, so the deselect and select events of one change both give the same
     * result.
     */
    private void configFileListItemStateChanged(java.awt.event.ItemEvent evt) {
        Object o = configFileList.getSelectedItem();
        // Index 0 or an empty selection clears configPath but keeps webSite and account.
        // runningMap.get(null) then finds no entry, so changeStartBTStatus shows an enabled start
        // button.
        if (null != o && configFileList.getSelectedIndex() != 0) {
            ConfigFileListModel.ConfigFileObject cfo = (ConfigFileListModel.ConfigFileObject) o;
            configPath = cfo.getConfigFile().getAbsolutePath();
            webSite = cfo.getWebSite();
            account = cfo.getAccount();
            // The {enabled, not running} entry is created here the first time a config is
            // selected. startSunFarm and StartFarmRunnable read this entry and assume it exists.
            if (!runningMap.containsKey(configPath)) {
                runningMap.put(configPath, new Boolean[]{true, false});
            }

            // 只是进行日志面板的显示，并不去检查是否已经在运行，假设存在该日志面板，应该已经正在日志打印
            String key = account + "," + webSite;
            for (int i = 0; i < logAreaTabPane.getTabCount(); i++) {
                if (logAreaTabPane.getTitleAt(i).equals(key)) {
                    logAreaTabPane.setSelectedIndex(i);
                }
            }

            // Refreshes the button for the newly selected config, which may be idle, starting or
            // running.
            this.changeStartBTStatus(configPath);

        } else {
            configPath = null;
            this.changeStartBTStatus(null);
        }
    }

    /**
     * Selects the combo entry whose account and site match the title of the selected tab.
     */
    private void logAreaTabPaneStateChanged(javax.swing.event.ChangeEvent evt) {
        // The start-all loop selects each config in turn, which selects its tab; without this
        // guard, the tab change would select a combo entry in the middle of that loop.
        if (!tabToListEnable) {
            return; // 屏蔽掉所有的页面切换事件
        }
        JTabbedPane pane = (JTabbedPane) evt.getSource();
        int sel = pane.getSelectedIndex();
        if (sel < 0) {
            return;
        }

        String key = pane.getTitleAt(sel);
        // The title is split at its last comma: "alice,site1" gives account "alice" and site
        // "site1", and "a,b,site1" gives account "a,b".
        int k = key.lastIndexOf(',');
        String acc = key.substring(0, k);
        String site = key.substring(k + 1);
        k = -1;
        ComboBoxModel model = configFileList.getModel();
        // Starts at 1 to skip item 0. If no config matches, k stays -1 and the combo box is left
        // as it is.
        for (int i = 1; i < model.getSize(); i++) {
            ConfigFileListModel.ConfigFileObject obj = (ConfigFileListModel.ConfigFileObject) model.getElementAt(i);
            if (obj.getAccount().equals(acc) && obj.getWebSite().equals(site)) {
                k = i;
                break;
            }
        }
        if (k >= 0) {
            configFileList.setSelectedIndex(k);
        }
    }

    /**
     * Starts every config that is not already running, each one sepSeconds later than the one
     * before. The delay is taken from uiProps, or asked for and saved when missing or below 1.
     */
    private void startAllBTActionPerformed(java.awt.event.ActionEvent evt) {
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);
        // Fewer than two items means there is no config besides item 0, so a message is shown and
        // nothing is started.
        if (this.configFileList.getItemCount() < 2) {
            JOptionPane.showMessageDialog(SunFarmUIApp.getApplication().getMainFrame(),
                    resourceMap.getString("nosetting.text"));
            return;
        }

        if (uiProps.containsKey("startAll.sleepSeconds")) {
            try {
                this.sepSeconds = Integer.parseInt(uiProps.getProperty("startAll.sleepSeconds"));
            } catch (NumberFormatException ex) {
                // An unparsable saved value is treated like a missing one, so the delay is asked
                // for below.
                this.sepSeconds = -1;
            }
        } else {
            sepSeconds = -1;
            uiProps.clear();
        }
        if (this.sepSeconds < 1) {
            // Proposes 60 seconds. Cancel or blank input ends the action without starting
            // anything.
            String sep = JOptionPane.showInputDialog(SunFarmUIApp.getApplication().getMainFrame(),
                    resourceMap.getString("startAll.sep.text"), "60");
            if (null == sep || sep.trim().length() == 0) {
                return;
            }
            try {
                sepSeconds = Integer.parseInt(sep);
                if (sepSeconds < 1) {
                    JOptionPane.showMessageDialog(SunFarmUIApp.getApplication().getMainFrame(),
                            resourceMap.getString("startAll.warn.text"), resourceMap.getString("error.text"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(SunFarmUIApp.getApplication().getMainFrame(),
                        resourceMap.getString("startAll.mustint.text"), resourceMap.getString("error.text"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The raw input is stored only after it parsed as an integer of at least 1, so the
            // next start-all reuses it without asking.
            uiProps.setProperty("startAll.sleepSeconds", sep);
            saveUIProperties();
        }

        // 先停止用户操作
        tabToListEnable = false;
        // Disables every control in the panel, including the start button. Only the combo box and
        // settings button are turned back on after the loop; the start button then follows
        // changeStartBTStatus, and start-all and clean stay disabled.
        for (int i = 0; i < this.controlPanel.getComponentCount(); i++) {
            controlPanel.getComponent(i).setEnabled(false);
        }
        int sleepSeconds = 0;
        ComboBoxModel model = configFileList.getModel();
        // Visits every config from index 1. Example: sepSeconds 60 and three idle configs give
        // delays of 0, 60 and 120 seconds; a config that is already running is skipped and does
        // not add to the delay.
        for (int i = 1; i < model.getSize(); i++) {
            ConfigFileListModel.ConfigFileObject obj = (ConfigFileListModel.ConfigFileObject) model.getElementAt(i);
            configPath = obj.getConfigFile().getAbsolutePath();
            webSite = obj.getWebSite();
            account = obj.getAccount();

            if (!runningMap.containsKey(configPath) || !runningMap.get(configPath)[1]) {
                // Selecting the item runs configFileListItemStateChanged, which creates the
                // runningMap entry that startSunFarm reads.
                model.setSelectedItem(obj);
                // 每个配置依次延后启动
                startSunFarm(sleepSeconds);
                sleepSeconds += this.sepSeconds;
            }
        }

        this.configFileList.setEnabled(true);
        this.settingBT.setEnabled(true);

        // 收尾工作
        tabToListEnable = true;
    }

    /**
     * The update dialog is built on first use and then reused. HIDE_ON_CLOSE keeps it alive after
     * closing so the next call can show it again; it is modal.
     */
    private void updateMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (null != updateDialog) {
            updateDialog.setVisible(true);
            return;
        }

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);
        updateDialog = new JDialog(SunFarmUIApp.getApplication().getMainFrame(), resourceMap.getString("game.update.text"), true);
        updateDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        UpdatePanel panel = new UpdatePanel();
        updateDialog.setContentPane(panel);
        updateDialog.pack();
        updateDialog.setLocationRelativeTo(null);
        // Show at a dialog
        updateDialog.setVisible(true);
    }

    /**
     * Sets the start button from the entry for configPath. The label depends only on the running
     * flag (stop while running, start otherwise), and enabled is taken from the other flag. A
     * missing entry or a null path gives an enabled start button.
     */
    protected void changeStartBTStatus(final String configPath) {
        // run threads call this too; the button changes on the Swing thread only
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    changeStartBTStatus(configPath);
                }
            });
            return;
        }
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);

        Boolean[] status = runningMap.get(configPath);
        boolean enabled = true;
        boolean running = false;
        if (null != status) {
            enabled = status[0].booleanValue(); // status[0]：按钮是否可用；status[1]：是否正在运行
            running = status[1].booleanValue();
        }
        if (enabled) {
            if (running) {
                startBT.setText(resourceMap.getString("stopBT.text"));
            } else {
                startBT.setText(resourceMap.getString("startBT.text"));
            }
        } else {
            if (running) {
                startBT.setText(resourceMap.getString("stopBT.text"));
            } else {
                startBT.setText(resourceMap.getString("startBT.text"));
            }
        }
        startBT.setEnabled(enabled);
    }

    /**
     * Starts a run for the current config if site and account are not blank and the config is not
     * already marked running. The entry is set to {disabled, running} before the thread starts, so
     * the button cannot be pressed again while the start delay counts down.
     */
    protected void startSunFarm(int sleepSeconds) {
        if (null != configPath && webSite != null && webSite.trim().length() > 0
                && null != account && account.trim().length() > 0) {

            if (runningMap.containsKey(this.configPath) && runningMap.get(configPath)[1]) {
                // Already running, double check action
                return;
            }
            // 设置为开始
            cleanBT.setEnabled(false);
            // Relies on configFileListItemStateChanged having already created this entry when the
            // config was selected.
            Boolean[] status = runningMap.get(configPath);
            status[0] = false;
            status[1] = true;
            this.changeStartBTStatus(configPath);//改变了starBT的状态

            WangwangUICodeReader.register();

            // The runnable takes the current values now, so later selection changes or the
            // start-all loop moving on do not affect this run.
            Thread t = new Thread(new StartFarmRunnable(webSite, account, configPath, sleepSeconds));
            t.start();
        }
    }

    /**
     * Body of one run on its own thread: after the optional delay it marks the entry {enabled,
     * running}, calls ConsoleStrap.main with the site and config path, and resets the entry to
     * {enabled, not running} once main returns or fails.
     */
    class StartFarmRunnable implements Runnable {

        String rWebSite;
        String rAccount;
        String rConfigPath;
        /**
         * Delay before the start, in seconds; 0 or less starts at once.
         */
        long sleepSeconds = 0;

        public StartFarmRunnable(String rWebSite, String rAccount, String rConfigPath) {
            this(rWebSite, rAccount, rConfigPath, 0);
        }

        public StartFarmRunnable(String rWebSite, String rAccount, String rConfigPath, long sleepSeconds) {
            this.rWebSite = rWebSite;
            this.rAccount = rAccount;
            this.rConfigPath = rConfigPath;
            this.sleepSeconds = sleepSeconds;
        }

        public void run() {
            // Gets or creates the log tab for this account, which is then passed to
            // TextAreaAppender.
            JTextArea area = findLogArea(rWebSite, rAccount);
            TextAreaAppender.setTextArea(area);

            org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.quanorix.sunfarm.SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);

            try {
                if (sleepSeconds > 0) {
                    // The number of seconds comes first, followed by the resource text, e.g. 60
                    // followed by later.start.info.text.
                    area.append(sleepSeconds + resourceMap.getString("later.start.info.text"));
                    try {
                        // Seconds are turned into milliseconds as a long: 60 gives 60000. An
                        // interrupt ends the wait early, and the start goes ahead anyway.
                        Thread.sleep(sleepSeconds * 1000);
                    } catch (InterruptedException ex) {
                    }
                }

                // 设置为正在运行中
                Boolean[] status = runningMap.get(rConfigPath);
                // Turning the button back on while running shows it as a stop button for this
                // config.
                status[0] = true;
                status[1] = true;
                changeStartBTStatus(rConfigPath);

                // 通过反射调用启动类
                Class consoleClass = Class.forName(SUNFARM_STRAP);
                Method mainMethod = consoleClass.getMethod("main", String[].class);
                // The cast to Object makes the String array one argument, so it becomes main's
                // args {site, config path} and is not spread as varargs. invoke returns only when
                // main returns.
                mainMethod.invoke(null, (Object) new String[]{rWebSite, rConfigPath});
            } catch (Exception ex) {
                // A failure replaces the whole log text with the failure message.
                area.setText(resourceMap.getString("start.fail.text") + ":\r\n" + ex.getMessage());
            } finally {
                // 运行结束，恢复为未运行状态
                Boolean[] status = runningMap.get(rConfigPath);
                status[0] = true;
                status[1] = false;
                changeStartBTStatus(rConfigPath);
            }
        }
    }

    /**
     * Finds the tab titled "account,webSite" or, if there is none, adds a new LogAreaPanel at the
     * end and selects it. The tab count taken before the add is the new tab's index: with 2 tabs,
     * the new one is at index 2.
     */
    private JTextArea findLogArea(String rWebSite, String rAccount) {
        LogAreaPanel panel = null;
        String key = rAccount + "," + rWebSite;
        for (int i = 0; i < logAreaTabPane.getTabCount(); i++) {
            // No break, so if titles repeat, the last match wins; tabs are only added here and
            // only when no match exists.
            if (logAreaTabPane.getTitleAt(i).equals(key)) {
                panel = (LogAreaPanel) logAreaTabPane.getComponentAt(i);
            }
        }
        if (null == panel) {
            int count = logAreaTabPane.getTabCount();
            panel = new LogAreaPanel();
            logAreaTabPane.add(key, panel);
            logAreaTabPane.setSelectedIndex(count);
        }
        return panel.getLogArea();
    }

    // Variables declaration
    private javax.swing.JButton cleanBT;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JLabel friendFruitListLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTabbedPane logAreaTabPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JButton settingBT;
    private javax.swing.JButton startAllBT;
    private javax.swing.JButton startBT;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JComboBox configFileList;
    private javax.swing.JMenuItem updateMenuItem;
    // End of variables declaration
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Animation frames; the constructor fills all 15 slots from the resource map.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    private JDialog aboutBox;
    /**
     * The selected config path, web site and account act as the current config for the start,
     * stop and settings actions; the start-all loop overwrites them, leaving them on the last
     * config it visits.
     */
    private String configPath;
    private String webSite;
    private String account;
    /**
     * Set to false during the start-all loop so that tab changes do not change the combo
     * selection.
     */
    private boolean tabToListEnable = true; // 页面和列表相互影响的控制
    /**
     * Delay between staggered starts, in seconds; startAllBTActionPerformed overwrites it from
     * uiProps or from the user's input before using it.
     */
    private int sepSeconds = 5;
    /**
     * Both classes are loaded by name through reflection, so they are resolved only when a start
     * or stop runs.
     */
    private static final String SUNFARM_STRAP = "com.quanorix.sunfarm.ConsoleStrap";
    private static final String CONFIG_PARSER_CLASS = "com.quanorix.xiaonei.sunfarm.ConfigParser";
    /**
     * Per config path, a two-element array {button enabled, running}: {true,false} idle,
     * {false,true} starting or stopping, {true,true} running. The map is synchronized because run
     * threads read and write it as well as the Swing thread.
     */
    private Map<String, Boolean[]> runningMap = Collections.synchronizedMap(new HashMap<String, Boolean[]>());
    private JDialog updateDialog = null;
    /**
     * Contents of conf/ui.conf; the only key this class uses is startAll.sleepSeconds.
     */
    private Properties uiProps = new Properties();

    /**
     * Loads conf/ui.conf as UTF-8 if the file exists. Errors are ignored, leaving whatever was
     * read before the failure, and the reader is closed in every case.
     */
    protected void loadUIProperties() {
        File f = new File("conf", "ui.conf");
        if (f.exists()) {
            Reader in = null;
            try {
                in = new InputStreamReader(new FileInputStream(f), "UTF-8");
                uiProps.load(in);
            } catch (Exception e) {
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }

    /**
     * Writes uiProps to conf/ui.conf as UTF-8 with the header "UI Configuration", replacing the
     * file. Errors are ignored, e.g. when the conf directory is missing and the file cannot be
     * opened.
     */
    protected void saveUIProperties() {
        File f = new File("conf", "ui.conf");
        PrintWriter out = null;
        try {
            out = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(f), "UTF-8"));
            uiProps.store(out, "UI Configuration");
        } catch (Exception ee) {
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }
}
