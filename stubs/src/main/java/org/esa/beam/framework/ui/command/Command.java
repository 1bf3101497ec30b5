package org.esa.beam.framework.ui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * Stand-in for the host's command: an action with texts, a parent menu and an enabled state,
 * shown as menu items and tool-bar buttons that share one Swing action.
 */
public abstract class Command {

    private String commandID;
    private String parent;
    private String helpId;
    private String popupText;
    private String longDescription;
    private boolean toggle;
    private boolean visible = true;
    private final java.util.List<javax.swing.JComponent> components = new java.util.ArrayList<javax.swing.JComponent>();
    private final Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Toggle buttons and check box items have already flipped the selected state.
            Object source = e != null ? e.getSource() : null;
            if (toggle && !(source instanceof JToggleButton || source instanceof JCheckBoxMenuItem)) {
                setSelected(!isSelected());
            }
            Command.this.actionPerformed(new CommandEvent());
        }
    };

    /** The id; the class name when none was set. */
    public String getCommandID() {
        return commandID != null ? commandID : getClass().getName();
    }

    public void setCommandID(String commandID) {
        this.commandID = commandID;
    }

    /** The id of the menu this command's item goes into, or null. */
    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getHelpId() {
        return helpId;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public String getText() {
        return (String) action.getValue(Action.NAME);
    }

    public void setText(String text) {
        action.putValue(Action.NAME, text);
    }

    /** The tool tip; defaults to the text. */
    public String getShortDescription() {
        String descr = (String) action.getValue(Action.SHORT_DESCRIPTION);
        return descr != null ? descr : getText();
    }

    public void setShortDescription(String shortDescription) {
        action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    /** Defaults to the short description. */
    public String getLongDescription() {
        return longDescription != null ? longDescription : getShortDescription();
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
        action.putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    /** The text of the command in pop-up menus; defaults to the text. */
    public String getPopupText() {
        return popupText != null ? popupText : getText();
    }

    public void setPopupText(String popupText) {
        this.popupText = popupText;
    }

    /** The icon of the command's tool-bar button. */
    public void setLargeIcon(Icon icon) {
        action.putValue(Action.LARGE_ICON_KEY, icon);
    }

    public boolean isEnabled() {
        return action.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    /** Shows or hides the command's menu items and buttons. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        for (javax.swing.JComponent component : components) {
            component.setVisible(visible);
        }
    }

    private <T extends javax.swing.JComponent> T shown(T component) {
        component.setVisible(visible);
        components.add(component);
        return component;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
        // An action with a selected state is kept in step by its toggle buttons.
        setSelected(isSelected());
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY));
    }

    public void setSelected(boolean selected) {
        action.putValue(Action.SELECTED_KEY, selected);
    }

    public Action getAction() {
        return action;
    }

    /**
     * Called when the user triggers the command; does nothing unless overridden.
     */
    public void actionPerformed(CommandEvent event) {
    }

    /**
     * Lets the command update its state, e.g. its enabled state, from the application's state.
     */
    public void updateState(CommandEvent event) {
    }

    /**
     * Updates the state with an event of this command.
     */
    public void updateState() {
        updateState(new CommandEvent());
    }

    public AbstractButton createToolBarButton() {
        AbstractButton button = toggle ? new JToggleButton(action) : new JButton(action);
        button.setFocusable(false);
        return shown(button);
    }

    /** A button for a tool view's tool bar: the tool bar button. */
    public AbstractButton createToolViewButton() {
        return createToolBarButton();
    }

    public JMenuItem createMenuItem() {
        return shown(toggle ? new JCheckBoxMenuItem(action) : new JMenuItem(action));
    }
}
