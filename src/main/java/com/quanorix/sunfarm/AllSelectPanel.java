/*
 * A panel that shows a checkbox table backed by an AllSelectTableModel, with OK and Cancel
 * buttons, and is meant to sit inside a dialog passed to setParentDialog. Both buttons dispose
 * that dialog when one is set. OK first copies the checked keys out of the model into settedValues
 * and clears the cancel flag; Cancel changes neither. After the dialog closes, callers read
 * isCancel and then getSettedValues. Button labels come from the application resource map for this
 * class.
 */
package com.quanorix.sunfarm;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class AllSelectPanel extends JPanel
{

    /** Creates new form AllSelectPanel */
    public AllSelectPanel()
    {
        // With no arguments the model has zero rows and settedValues stays null.
        allSelectTableModel = new AllSelectTableModel();
        initComponents();
    }

    public AllSelectPanel(Object[][] allValues , String[] settedValues)
    {
        this.settedValues = settedValues;
        // The model checks the rows whose key matches an entry here. The same array is kept so
        // that a cancelled dialog hands back the caller's original selection unchanged.
        allSelectTableModel = new AllSelectTableModel(allValues , settedValues);
        initComponents();
    }
    private AllSelectTableModel allSelectTableModel;
    private String[] settedValues;
    /**
     * Disposed by both buttons; while it is null the buttons only update this panel's state.
     */
    private JDialog parentDialog;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {

        jScrollPane1 = new JScrollPane();
        // This is the same model object that is set again at 69, so the table and the OK handler
        // read one shared set of rows.
        jTable1 = new JTable(allSelectTableModel)
        {

            // the tooltip of a row shows the text of its third column
            @Override
            public String getToolTipText(MouseEvent e)
            {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                TableModel model = getModel();
                // The tooltip is the model value in column 2 of the hovered row, cast to String;
                // for rows built by SelectObjectsLoader that is the text after the key.
                return (String)model.getValueAt( rowIndex , 2);
            }
                
        };
        okBT = new JButton();
        cancelBT = new JButton();

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTable1.setModel(allSelectTableModel);
        jTable1.setName("jTable1"); // NOI18N
        // Fixed column order keeps the checkbox column first on screen, matching the model's only
        // editable column 0.
        jTable1.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jTable1);

        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(AllSelectPanel.class);
        okBT.setText(resourceMap.getString("okBT.text")); // NOI18N
        okBT.setName("okBT"); // NOI18N
        okBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okBTActionPerformed(evt);
            }
        });

        cancelBT.setText(resourceMap.getString("cancelBT.text")); // NOI18N
        cancelBT.setName("cancelBT"); // NOI18N
        cancelBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBTActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cancelBT)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okBT)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okBT)
                    .addComponent(cancelBT))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void okBTActionPerformed(ActionEvent evt)
    {
        // The model returns null when no row is checked, so confirming with nothing selected makes
        // getSettedValues return null.
        settedValues = allSelectTableModel.getSettedValues();
        if(null != parentDialog)
        {
            parentDialog.dispose();
        }
        // Cancel stays true unless OK is pressed, so closing the dialog from its frame counts as
        // cancelling.
        this.cancel = false;
    }

    private void cancelBTActionPerformed(ActionEvent evt)
    {
        // Cancel only closes the dialog; settedValues keeps the value passed to the constructor.
        if(null != parentDialog)
        {
            parentDialog.dispose();
        }
    }

    public void setParentDialog(JDialog parentDialog)
    {
        this.parentDialog = parentDialog;
    }

    /**
     * Returns the constructor's array until OK is pressed, then the model's checked keys, which
     * may be null.
     */
    public String[] getSettedValues()
    {
        return settedValues;
    }

    public boolean isCancel()
    {
        return cancel;
    }
    /**
     * Starts true so every exit path other than OK reports a cancel.
     */
    private boolean cancel = true;
    private JButton cancelBT;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JButton okBT;
}
