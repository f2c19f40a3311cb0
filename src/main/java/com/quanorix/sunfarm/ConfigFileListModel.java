/*
 * A combo box model listing account configuration files found in ./conf. init scans that directory
 * for .ini files that do not end in -friends.ini and keeps those whose properties give a non-blank
 * website and email. A placeholder entry with no file goes first and is also the initial
 * selection. Selecting an item finds an equal entry in the list, appending it when there is none,
 * and notifies listeners. Entries display as the account plus a website label taken from
 * WEBSITE_ZHCNMAP, which is built once from a resource string of key-label pairs.
 */
package com.quanorix.sunfarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class ConfigFileListModel extends AbstractListModel implements ComboBoxModel
{

    public ConfigFileListModel()
    {
        init();
    }
    /**
     * Entry 0 is the placeholder added by init; file entries follow it.
     */
    private List<ConfigFileObject> configFiles;
    private Object selectedObject;

    public void init()
    {
        configFiles = new ArrayList<ConfigFileObject>();
        // The path is relative to the process working directory.
        File f = new File("./conf");
        File[] files = f.listFiles(new FilenameFilter()
        {

            public boolean accept(File dir, String name)
            {
                // For example "a.ini" is accepted and "a-friends.ini" is rejected.
                if (!name.endsWith("-friends.ini") && name.endsWith(".ini"))
                {
                    return true;
                }
                return false;
            }
        });

        // The placeholder is added before scanning, so the list has at least one entry even when
        // listFiles returns null because the directory is absent or unreadable.
        configFiles.add(new ConfigFileObject());
        if (null != files)
        {
            for (int i = 0; i < files.length; i++)
            {
                ConfigFileObject obj = makeConfigFileObject(files[i]);
                if (null != obj)
                {
                    configFiles.add(obj);
                }
            }
        }
        selectedObject = configFiles.get(0);
    }

    /**
     * Returns null for a missing or unreadable file or one lacking a non-blank website or email;
     * init leaves such files out of the list.
     */
    protected ConfigFileObject makeConfigFileObject(File configFile)
    {
        if (configFile.exists())
        {
            Properties p = new Properties();
            InputStreamReader in = null;
            try
            {
                in = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
                p.load(in);
                String webSite = p.getProperty("website");
                String account = p.getProperty("email");
                // A value that is only spaces, such as website=" ", fails the trim check just as a
                // missing key does.
                if (null != webSite && webSite.trim().length() > 0 && null != account && account.trim().length() > 0)
                {
                    return new ConfigFileObject(configFile, webSite, account);
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                // The finally block runs on the success return too, so the properties are cleared
                // and the reader closed on every path.
                p.clear();
                if (null != in)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }

        return null;
    }

    public int getSize()
    {
        return this.configFiles.size();
    }

    public Object getElementAt(int index)
    {
        return this.configFiles.get(index);
    }

    public void setSelectedItem(Object anItem)
    {
        // A null item, or one equal to the current selection, changes nothing and fires no event.
        if (null != anItem && !selectedObject.equals(anItem))
        {
            int index = -1;
            ConfigFileObject item = (ConfigFileObject) anItem;
            // File entries are searched from index 1, which skips the placeholder; any file-less
            // item maps straight to the placeholder at index 0.
            if (item.getConfigFile() != null)
            {
                for (int i = 1; i < this.configFiles.size(); i++)
                {
                    ConfigFileObject cfo = this.configFiles.get(i);
                    if (cfo.equals(item))
                    {
                        index = i;
                        break;
                    }
                }
            }
            else
            {
                index = 0;
            }
            // An item not found in the list is appended and selected. The selection is always the
            // instance stored in the list, not necessarily the argument.
            if (index == -1)
            {
                this.configFiles.add(item);
                index = this.configFiles.size() - 1;
            }
            this.selectedObject = this.configFiles.get(index);
            // Indexes -1, -1 tell a JComboBox that the selection, not the list contents, changed.
            this.fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem()
    {
        return this.selectedObject;
    }

    /**
     * One combo entry: a config file with its website and account. The package-private no-arg
     * constructor makes the placeholder, with a null file and empty strings.
     */
    public static class ConfigFileObject implements Serializable
    {

        ConfigFileObject()
        {
        }

        public ConfigFileObject(File configFile, String webSite, String account)
        {
            this.configFile = configFile;
            this.webSite = webSite;
            this.account = account;
        }
        private File configFile;
        private String webSite = "";
        private String account = "";

        @Override
        public String toString()
        {
            if (null == this.getConfigFile())
            {
                return Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class).getString("please.select.text");
            }
            // An account "u" whose website key maps to the label "L" displays as "u,L".
            return this.getAccount() + "," + WEBSITE_ZHCNMAP.get(this.getWebSite());
        }

        @Override
        public boolean equals(Object obj)
        {
            if (null == obj)
            {
                return false;
            }
            ConfigFileObject other = (ConfigFileObject) obj;
            if (null != other.configFile && null != this.configFile)
            {
                // Two file entries are equal when the absolute path (with "." and ".." parts
                // resolved, so ./conf/a.ini equals conf/a.ini), account and website all match.
                // Two entries without files are compared by account and website only.
                if (other.configFile.getAbsoluteFile().toPath().normalize().equals(this.configFile.getAbsoluteFile().toPath().normalize()) && other.account.equals(this.account) && other.webSite.equals(this.webSite))
                {
                    return true;
                }
            }
            else
            if (null == other.configFile && null == this.configFile)
            {
                if (other.account.equals(this.account) && other.webSite.equals(this.webSite))
                {
                    return true;
                }
            }
            // An entry with a file never equals one without a file.
            return false;
        }
        /**
         * @return the configFile
         */
        public File getConfigFile()
        {
            return configFile;
        }

        /**
         * @return the webSite
         */
        public String getWebSite()
        {
            return webSite;
        }

        /**
         * @return the account
         */
        public String getAccount()
        {
            return account;
        }
    }
    /**
     * Maps a website key read from a config file to the label shown in the combo box.
     */
    public static Map<String, String> WEBSITE_ZHCNMAP;
    static
    {
        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(SunFarmUIView.class);
        String s = resourceMap.getString("ConfigFileListModel.websites");
        String[] websites = s.split(",");
        WEBSITE_ZHCNMAP = new HashMap<String, String>();
        for (int i = 0; i < websites.length; i++)
        {
            // Each pair is split at its first '-', so "ab-cd-e" stores key "ab" with label "cd-e".
            int index = websites[i].indexOf('-');
            WEBSITE_ZHCNMAP.put(websites[i].substring(0, index), websites[i].substring(index + 1));
        }
    }
}
