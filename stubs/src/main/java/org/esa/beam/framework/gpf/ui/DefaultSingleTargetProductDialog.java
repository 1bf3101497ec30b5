package org.esa.beam.framework.gpf.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.ModalDialog;

/**
 * Stand-in for the framework's target-product dialog of an operator: one chooser per source
 * product, one field per parameter (a band list for band-name parameters) and the target name.
 * OK runs the operator in the background and adds its target product to the application.
 */
public class DefaultSingleTargetProductDialog {

    private final String operatorName;
    private final AppContext appContext;
    private final String title;
    private final String helpId;
    private final OperatorSpi operatorSpi;

    public DefaultSingleTargetProductDialog(String operatorName, AppContext appContext, String title, String helpId) {
        this.operatorName = operatorName;
        this.appContext = appContext;
        this.title = title;
        this.helpId = helpId;
        this.operatorSpi = GPF.getOperatorSpi(operatorName);
    }

    /**
     * Shows the dialog and, on OK, starts the operator.
     *
     * @return the id of the button that closed the dialog
     */
    public int show() {
        if (operatorSpi == null) {
            appContext.handleError("No operator named '" + operatorName + "' is registered.", null);
            return ModalDialog.ID_CANCEL;
        }
        Product[] products = appContext.getProductManager().getProducts();
        if (products.length == 0) {
            appContext.handleError("The operator needs an open product.", null);
            return ModalDialog.ID_CANCEL;
        }
        final List<Field> sourceFields = new ArrayList<Field>();
        final List<Field> parameterFields = new ArrayList<Field>();
        for (Class<?> c = operatorSpi.getOperatorClass(); c != Operator.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(SourceProduct.class)) {
                    sourceFields.add(field);
                } else if (field.isAnnotationPresent(Parameter.class)) {
                    parameterFields.add(field);
                }
            }
        }
        JPanel form = new JPanel(new GridBagLayout());
        List<JComboBox<String>> sourceBoxes = new ArrayList<JComboBox<String>>();
        for (Field field : sourceFields) {
            JComboBox<String> box = new JComboBox<String>();
            for (Product product : products) {
                box.addItem(product.getName());
            }
            if (appContext.getSelectedProduct() != null) {
                box.setSelectedItem(appContext.getSelectedProduct().getName());
            }
            addRow(form, "Source product '" + sourceId(field) + "':", box);
            sourceBoxes.add(box);
        }
        final Product firstSource = sourceBoxes.isEmpty() ? null
                : appContext.getProductManager().getProduct((String) sourceBoxes.get(0).getSelectedItem());
        final List<DefaultListModel<String>> bandLists = new ArrayList<DefaultListModel<String>>();
        List<JComponent> parameterEditors = new ArrayList<JComponent>();
        for (Field field : parameterFields) {
            Parameter parameter = field.getAnnotation(Parameter.class);
            JComponent editor;
            if (field.getType() == String[].class && parameter.rasterDataNodeType() != RasterDataNode.class) {
                DefaultListModel<String> names = new DefaultListModel<String>();
                fillBandNames(names, firstSource);
                bandLists.add(names);
                editor = new JList<String>(names);
            } else {
                editor = new JTextField(parameter.defaultValue(), 10);
            }
            addRow(form, (parameter.label().isEmpty() ? field.getName() : parameter.label()) + ":",
                    editor instanceof JList ? new JScrollPane(editor) : editor);
            parameterEditors.add(editor);
        }
        if (!sourceBoxes.isEmpty()) {
            final JComboBox<String> firstBox = sourceBoxes.get(0);
            firstBox.addActionListener(e -> {
                for (DefaultListModel<String> names : bandLists) {
                    fillBandNames(names, appContext.getProductManager().getProduct((String) firstBox.getSelectedItem()));
                }
            });
        }
        JTextField targetName = new JTextField(
                (firstSource != null ? firstSource.getName() + "_" : "") + operatorSpi.getOperatorAlias(), 20);
        addRow(form, "Target product name:", targetName);

        // The stub asks only for the target name and shows a modal dialog. The framework's dialog
        // is modeless and also lets the user save the target product to a file in a chosen format.
        ModalDialog dialog = new ModalDialog(appContext.getApplicationWindow(), title, form,
                ModalDialog.ID_OK | ModalDialog.ID_CANCEL | ModalDialog.ID_HELP, helpId);
        int status = dialog.show();
        if (status != ModalDialog.ID_OK) {
            return status;
        }
        final Operator operator = operatorSpi.createOperator();
        for (int i = 0; i < sourceFields.size(); i++) {
            operator.setSourceProduct(sourceId(sourceFields.get(i)),
                    appContext.getProductManager().getProduct((String) sourceBoxes.get(i).getSelectedItem()));
        }
        for (int i = 0; i < parameterFields.size(); i++) {
            JComponent editor = parameterEditors.get(i);
            Object value = editor instanceof JList
                    ? ((JList<?>) editor).getSelectedValuesList().toArray(new String[0])
                    : ((JTextField) editor).getText();
            operator.setParameter(parameterFields.get(i).getName(), value);
        }
        final String name = targetName.getText();
        new ProgressMonitorSwingWorker<Product, Object>(appContext.getApplicationWindow(), title) {
            @Override
            protected Product doInBackground(ProgressMonitor pm) {
                return operator.getTargetProduct(pm);
            }

            @Override
            protected void done() {
                try {
                    Product target = get();
                    target.setName(name);
                    // The target product is always added to the open products and is never written
                    // to a file, unlike the framework, which can also save it.
                    appContext.getProductManager().addProduct(target);
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    appContext.handleError(title + " failed: " + cause.getMessage(), cause);
                }
            }
        }.execute();
        return status;
    }

    private static void addRow(JPanel form, String label, JComponent editor) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        form.add(new JLabel(label), constraints);
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        form.add(editor, constraints);
    }

    private static void fillBandNames(DefaultListModel<String> names, Product product) {
        names.clear();
        for (Band band : product != null ? product.getBands() : new Band[0]) {
            names.addElement(band.getName());
        }
    }

    private static String sourceId(Field field) {
        String alias = field.getAnnotation(SourceProduct.class).alias();
        return alias.isEmpty() ? field.getName() : alias;
    }
}
