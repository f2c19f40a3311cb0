/*
 * Builds the row arrays used by AllSelectTableModel from per-account text files under ./conf. The
 * type string picks one of three loaders: seeds and animals read the same seed reference file,
 * seeds taking the lines before the animal header and animals the lines after it, while friends
 * reads a separate key=value file. Each loader returns rows of {FALSE, key, description}, or null
 * when the file is missing or an I/O error occurs; getSelectObjects also returns null for an
 * unknown type. The header and marker texts that lines are compared with come from the
 * SunFarmSettingPanel resource map.
 */
package com.quanorix.sunfarm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SelectObjectsLoader
{

    public SelectObjectsLoader(String account, String type, String website)
    {
        this.account = account;
        this.type = type;
        this.webSite = website;
    }
    private String account;
    private String type;
    private String webSite;
    /**
     * getSelectObjects matches the type against these three entries by position, ignoring case.
     */
    public static final String[] TYPES =
    {
        "seeds", "animals","friends"
    };

    public Object[][] getSelectObjects()
    {
        if (TYPES[0].equalsIgnoreCase(type))
        {
            // For website "w" and account "u" this reads ./conf/w_seed_reference_u.txt; the
            // animals branch reads the same file.
            return loadSeeds(new File("./conf/" + webSite + "_seed_reference_" + this.account + ".txt"));
        }
        else if (TYPES[1].equalsIgnoreCase(type))
        {
            return loadAnimals(new File("./conf/" + webSite + "_seed_reference_" + this.account + ".txt"));
        }
        else if (TYPES[2].equalsIgnoreCase(type))
        {
            // For website "w" and account "u" this reads ./conf/w_u_friends.txt.
            return loadFriends(new File("./conf/" + webSite + "_" + this.account + "_friends.txt"));
        }
        return null;
    }

    protected Object[][] loadSeeds(File seedsFile)
    {
        if (!seedsFile.exists())
        {
            return null;
        }
        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(SunFarmSettingPanel.class);
        String animalRefText = resourceMap.getString("animal.ref.text");
        String plantRefText = resourceMap.getString("plant.ref.text");
        String flowerRefText = resourceMap.getString("flower.ref.text");
        String donotText = resourceMap.getString("donot.text");
        String fmoneyText = resourceMap.getString("fmoney.text");
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(seedsFile), "UTF-8"));
            List<Object[]> list = new LinkedList<Object[]>();
            String tmp = null;
            // Reading stops at the first line exactly equal to the animal header, so seeds covers
            // only the lines above it; plant and flower header lines are skipped.
            while (null != (tmp = in.readLine()) && !animalRefText.equals(tmp))
            {
                if (plantRefText.equals(tmp) || flowerRefText.equals(tmp))
                {
                    continue;
                }
                if (tmp.trim().length() == 0)
                {
                    continue;
                }
                // A line is dropped when the marker text appears after its first character; a line
                // that starts with the marker is kept.
                if (tmp.indexOf(donotText) > 0)
                {
                    continue;
                }
                if(tmp.indexOf(fmoneyText)>0)
                    continue;
                Object[] row = new Object[3];
                row[0] = Boolean.FALSE;
                // The line is split at its first '(', so "Name(info)" gives key "Name" and
                // description "(info)" with the parenthesis kept.
                int index = tmp.indexOf('(');
                row[1] = tmp.substring(0, index);
                row[2] = tmp.substring(index);
                list.add(row);
            }
            // The linked list is copied into an array in file order, the shape AllSelectTableModel
            // expects.
            Object[][] ret = new Object[list.size()][];
            int i = 0;
            for (Object[] row : list)
            {
                ret[i++] = row;
            }
            list.clear();
            return ret;
        }
        catch (IOException ex)
        {
        }
        finally
        {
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

        // Reached only after an IOException, since the try block returns on success.
        return null;
    }

    protected Object[][] loadAnimals(File seedsFile)
    {
        if (!seedsFile.exists())
        {
            return null;
        }
        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(SunFarmSettingPanel.class);
        String animalRefText = resourceMap.getString("animal.ref.text");
        String donotText = resourceMap.getString("donot.text");
        String fmoneyText = resourceMap.getString("fmoney.text");
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(seedsFile), "UTF-8"));
            List<Object[]> list = new LinkedList<Object[]>();
            String tmp = null;
            // Lines are ignored until the animal header has been seen.
            boolean start = false;
            while (null != (tmp = in.readLine()))
            {
                // The header line itself is skipped; every later line up to the end of the file is
                // a candidate.
                if (animalRefText.equals(tmp))
                {
                    start = true;
                    continue;
                }
                if (!start)
                {
                    continue;
                }
                if (tmp.trim().length() == 0)
                {
                    continue;
                }
                if (tmp.indexOf(donotText) > 0)
                {
                    continue;
                }
                // The same marker rules as the seed list apply, so one marker text filters both
                // lists.
                if(tmp.indexOf(fmoneyText)>0)
                    continue;
                Object[] row = new Object[3];
                row[0] = Boolean.FALSE;
                int index = tmp.indexOf('(');
                row[1] = tmp.substring(0, index);
                row[2] = tmp.substring(index);
                list.add(row);
            }
            Object[][] ret = new Object[list.size()][];
            int i = 0;
            for (Object[] row : list)
            {
                ret[i++] = row;
            }
            list.clear();
            return ret;
        }
        catch (IOException ex)
        {
        }
        finally
        {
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

        return null;
    }

    protected Object[][] loadFriends(File friendsFile)
    {
        // A missing friends file gives null, which AllSelectTableModel shows as an empty table.
        if (!friendsFile.exists())
        {
            return null;
        }
        
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(friendsFile), "UTF-8"));
            List<Object[]> list = new LinkedList<Object[]>();
            String tmp = null;
            
            while (null != (tmp = in.readLine()))
            {
                if (tmp.trim().length() == 0)
                {
                    continue;
                }
                
                Object[] row = new Object[3];
                row[0] = Boolean.FALSE;
                // The line is split at its first '=', so "id=name" gives key "id" and description
                // "name" with the '=' removed; any later '=' stays in the description.
                int index = tmp.indexOf('=');
                row[1] = tmp.substring(0, index);
                row[2] = tmp.substring(index+1);
                list.add(row);
            }
            Object[][] ret = new Object[list.size()][];
            int i = 0;
            for (Object[] row : list)
            {
                ret[i++] = row;
            }
            list.clear();
            // Blank lines are the only ones skipped; every other line becomes a row.
            return ret;
        }
        catch (IOException ex)
        {
        }
        finally
        {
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

        return null;
    }
}
