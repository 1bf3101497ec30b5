package org.esa.beam.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import com.bc.ceres.core.ProgressMonitor;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.action.DefaultDockableBarHolder;

import org.esa.beam.BeamUiActivator;
import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandManager;
import org.esa.beam.util.PropertyMap;
import org.esa.beam.util.SystemUtils;

/**
 * Stand-in for the host's basic application: the main frame with its menu bar, tool bars, main
 * pane and status bar, the commands from the registry, the preferences and the standard dialogs.
 */
public class BasicApp {

    private final ApplicationDescriptor applicationDescriptor;
    private final CommandManager commandManager = new CommandManager();
    private final PropertyMap preferences = new PropertyMap();
    private final Logger logger;
    private final JLabel statusBar = new JLabel(" ");
    private MainFrame mainFrame;

    public BasicApp(ApplicationDescriptor applicationDescriptor) {
        this.applicationDescriptor = applicationDescriptor;
        logger = Logger.getLogger(applicationDescriptor.getSymbolicName());
    }

    public ApplicationDescriptor getApplicationDescriptor() {
        return applicationDescriptor;
    }

    public String getAppName() {
        return applicationDescriptor.getDisplayName();
    }

    /** The main frame: a frame holding dockable tool bars. */
    public static class MainFrame extends DefaultDockableBarHolder {

        public MainFrame(String title) {
            super(title);
        }
    }

    public MainFrame getMainFrame() {
        return mainFrame;
    }

    public PropertyMap getPreferences() {
        return preferences;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The preferences file, in the folder named after the application in the user's home. */
    protected File getPreferencesFile() {
        return new File(System.getProperty("user.home"),
                "." + applicationDescriptor.getSymbolicName() + File.separator + "preferences.properties");
    }

    /**
     * Loads the preferences and the registered commands, builds and shows the main frame.
     */
    public void startUp(ProgressMonitor pm) throws Exception {
        preferences.load(getPreferencesFile());
        for (Command command : BeamUiActivator.getInstance().getCommands()) {
            commandManager.addCommand(command);
        }
        mainFrame = new MainFrame(getAppName());
        mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                shutDown();
            }
        });
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        JPanel content = new JPanel(new BorderLayout());
        content.add(createMainPane(), BorderLayout.CENTER);
        content.add(statusBar, BorderLayout.SOUTH);
        mainFrame.getContentPane().add(content, BorderLayout.CENTER);
        mainFrame.setJMenuBar(createMainMenuBar());
        insertCommandMenuItems();
        mainFrame.getDockableBarManager().addDockableBar(createMainToolBar());
        initClientUI(pm);
        mainFrame.setSize(new Dimension(1200, 800));
        mainFrame.setVisible(true);
    }

    /** The component in the middle of the main frame. */
    protected JComponent createMainPane() {
        return new JPanel();
    }

    protected void initClientUI(ProgressMonitor pm) {
    }

    public CommandBar createMainMenuBar() {
        return new CommandMenuBar("Main Menu");
    }

    protected CommandBar createMainToolBar() {
        return createToolBar("mainToolBar", "Standard");
    }

    /**
     * Puts every command that names a parent menu into that menu.
     */
    protected void insertCommandMenuItems() {
        for (Command command : commandManager.getCommands()) {
            JMenu menu = command.getParent() != null ? findMenu(command.getParent()) : null;
            if (menu != null) {
                menu.add(command.createMenuItem());
            }
        }
    }

    public JMenu createJMenu(String menuId, String text, char mnemonic) {
        JMenu menu = new JMenu(text);
        menu.setName(menuId);
        menu.setMnemonic(mnemonic);
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                updateState();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** The main menu with the given id, or null. */
    public JMenu findMenu(String menuId) {
        JMenuBar menuBar = mainFrame.getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null && menuId.equals(menu.getName())) {
                return menu;
            }
        }
        return null;
    }

    public CommandBar createToolBar(String toolBarId, String title) {
        CommandBar toolBar = new CommandBar(toolBarId);
        toolBar.setTitle(title);
        toolBar.setToolTipText(title);
        return toolBar;
    }

    /**
     * Adds a button for each command id; ids of commands that are not registered are skipped.
     */
    public void addCommandsToToolBar(CommandBar toolBar, String[] commandIds) {
        for (String commandId : commandIds) {
            Command command = commandManager.getCommand(commandId);
            if (command != null) {
                toolBar.add(command.createToolBarButton());
            }
        }
    }

    public void setToolBarVisible(String toolBarId, boolean visible) {
        CommandBar toolBar = mainFrame.getDockableBarManager().getDockableBar(toolBarId);
        if (toolBar != null) {
            toolBar.setVisible(visible);
        }
    }

    /** Lets every command update its state. */
    public void updateState() {
        commandManager.updateState();
    }

    public void setStatusBarMessage(String message) {
        statusBar.setText(message);
    }

    public void clearStatusBarMessage() {
        statusBar.setText(" ");
    }

    public void showAboutBox() {
        showInfoDialog("About", getAppName() + " " + applicationDescriptor.getVersion(), null);
    }

    /**
     * The preferences key is ignored, so the message is always shown. BEAM's BasicApp uses the key
     * to let the user choose not to see that message again.
     */
    public void showInfoDialog(String title, String message, String preferencesKey) {
        JOptionPane.showMessageDialog(mainFrame, message, getAppName() + " - " + title,
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void showInfoDialog(String message, String preferencesKey) {
        showInfoDialog("Information", message, preferencesKey);
    }

    public void showWarningDialog(String message) {
        JOptionPane.showMessageDialog(mainFrame, message, getAppName() + " - Warning", JOptionPane.WARNING_MESSAGE);
    }

    public void showWarningDialog(String title, String message) {
        JOptionPane.showMessageDialog(mainFrame, message, getAppName() + " - " + title, JOptionPane.WARNING_MESSAGE);
    }

    public void showErrorDialog(String message) {
        showErrorDialog("Error", message);
    }

    public void showErrorDialog(String title, String message) {
        JOptionPane.showMessageDialog(mainFrame, message, getAppName() + " - " + title, JOptionPane.ERROR_MESSAGE);
    }

    /** Asks a yes/no (or yes/no/cancel) question; returns JOptionPane's answer, 0 for yes. */
    public int showQuestionDialog(String title, String message, boolean allowCancel, String preferencesKey) {
        // The preferences key is ignored, so the question is always asked. BEAM's BasicApp uses
        // the key to remember the user's answer and can then skip the question.
        return JOptionPane.showConfirmDialog(mainFrame, message, getAppName() + " - " + title,
                allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Asks for a file to save to, starting at {@code fileName}: in it when it names a folder, else
     * with it chosen. Returns null when cancelled.
     */
    public File showFileSaveDialog(String title, boolean dirsOnly, FileFilter fileFilter, String defaultExtension, String fileName) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(getAppName() + " - " + title);
        chooser.setFileSelectionMode(dirsOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (fileFilter != null) {
            chooser.setFileFilter(fileFilter);
        }
        if (fileName != null) {
            File file = new File(fileName);
            if (file.isDirectory()) {
                chooser.setCurrentDirectory(file);
            } else {
                chooser.setSelectedFile(file);
            }
        }
        return chooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * As above, starting with fileName in the folder last chosen under the preferences key, which
     * then remembers the chosen file's folder; the file gets the default extension when it lacks it.
     */
    public File showFileSaveDialog(String title, boolean dirsOnly, FileFilter fileFilter, String defaultExtension,
                                   String fileName, String lastDirPropertyKey) {
        String lastDir = preferences.getPropertyString(lastDirPropertyKey, SystemUtils.getUserHomeDir().getPath());
        File file = showFileSaveDialog(title, dirsOnly, fileFilter, defaultExtension,
                new File(lastDir, fileName != null ? fileName : "").getPath());
        if (file != null && file.getParentFile() != null) {
            preferences.setPropertyString(lastDirPropertyKey, file.getParentFile().getPath());
        }
        if (file != null && defaultExtension != null && !file.getName().toLowerCase().endsWith(defaultExtension.toLowerCase())) {
            file = new File(file.getPath() + defaultExtension);
        }
        return file;
    }

    /**
     * Stores the preferences, closes the main frame and ends the program.
     */
    public void shutDown() {
        try {
            preferences.store(getPreferencesFile());
        } catch (IOException e) {
            logger.log(Level.WARNING, "Preferences not stored", e);
        }
        mainFrame.dispose();
        System.exit(0);
    }
}
