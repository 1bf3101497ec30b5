/*
 * Builds its registry once, on first use, from the module.xml files found under modules on the
 * class path. Directories are read in sorted part order, and jar entries in the jar's own order.
 * Each command element becomes a Command and each toolView element a descriptor; a toolView that
 * has a parent attribute also adds a command that shows it. Duplicate ids are kept, and
 * getToolViewDescriptor returns the first one registered.
 */
package org.esa.beam;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bc.ceres.swing.figure.Interactor;

import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.layer.LayerSourceDescriptor;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.DefaultOperatorAction;

/**
 * Stand-in for the host's module activator: reads every module.xml on the class path (each part's
 * lies in modules/<part>/) and holds
 * the commands and tool views they register.
 */
public class BeamUiActivator {

    /** A tool view registered by a module.xml: its id, class and title. */
    public static class ToolViewDescriptor {

        private final String id;
        private final String className;
        private final String title;

        public ToolViewDescriptor(String id, String className, String title) {
            this.id = id;
            this.className = className;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public String getTitle() {
            return title;
        }
    }

    private static BeamUiActivator instance;

    private final List<Command> commands = new ArrayList<Command>();
    private final List<ToolViewDescriptor> toolViews = new ArrayList<ToolViewDescriptor>();

    /** The registry, read from the class path on first use. */
    public static synchronized BeamUiActivator getInstance() {
        if (instance == null) {
            instance = new BeamUiActivator();
            instance.readModules();
        }
        return instance;
    }

    public Command[] getCommands() {
        return commands.toArray(new Command[commands.size()]);
    }

    /** The sources new layers can be made from; this stand-in has none. */
    public LayerSourceDescriptor[] getLayerSources() {
        return new LayerSourceDescriptor[0];
    }

    /** The tool view registered under id, or null. */
    public ToolViewDescriptor getToolViewDescriptor(String id) {
        for (ToolViewDescriptor descriptor : toolViews) {
            if (descriptor.getId().equals(id)) {
                return descriptor;
            }
        }
        return null;
    }

    private void readModules() {
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("modules");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith("modules/") && entry.getName().endsWith("/module.xml")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                readModule(in);
                            }
                        }
                    }
                } else {
                    File[] parts = new File(root.toURI()).listFiles();
                    Arrays.sort(parts);
                    for (File part : parts) {
                        File module = new File(part, "module.xml");
                        if (module.isFile()) {
                            try (InputStream in = new FileInputStream(module)) {
                                readModule(in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Module registry not readable", e);
        }
    }

    private void readModule(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        NodeList commandElements = root.getElementsByTagName("command");
        for (int i = 0; i < commandElements.getLength(); i++) {
            commands.add(createCommand((Element) commandElements.item(i)));
        }
        NodeList toolViewElements = root.getElementsByTagName("toolView");
        for (int i = 0; i < toolViewElements.getLength(); i++) {
            Element e = (Element) toolViewElements.item(i);
            toolViews.add(new ToolViewDescriptor(e.getAttribute("id"), e.getAttribute("class"), e.getAttribute("title")));
            if (e.hasAttribute("parent")) {
                commands.add(createShowToolViewCommand(e.getAttribute("id"), e.getAttribute("text"), e.getAttribute("parent")));
            }
        }
    }

    /** A command "ID.show" with the text in the parent menu that shows the tool view. */
    private static Command createShowToolViewCommand(final String id, String text, String parent) {
        Command command = new ExecCommand() {
            @Override
            public void actionPerformed(CommandEvent event) {
                VisatApp.getApp().getPage().showToolView(id);
            }
        };
        command.setCommandID(id + ".show");
        command.setText(text);
        command.setParent(parent);
        return command;
    }

    private static Command createCommand(Element e) throws Exception {
        Command command;
        if (e.hasAttribute("class")) {
            command = (Command) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
        } else {
            command = new ToolCommand();
        }
        if (e.hasAttribute("interactor")) {
            ((ToolCommand) command).setInteractor(
                    (Interactor) Class.forName(e.getAttribute("interactor")).getDeclaredConstructor().newInstance());
        }
        if (e.hasAttribute("operator")) {
            ((DefaultOperatorAction) command).setOperatorName(e.getAttribute("operator"));
        }
        command.setCommandID(e.getAttribute("id"));
        command.setText(e.getAttribute("text"));
        if (e.hasAttribute("shortDescr")) {
            command.setShortDescription(e.getAttribute("shortDescr"));
        }
        if (e.hasAttribute("parent")) {
            command.setParent(e.getAttribute("parent"));
        }
        if (e.hasAttribute("helpId")) {
            command.setHelpId(e.getAttribute("helpId"));
        }
        if (e.hasAttribute("toggle")) {
            command.setToggle(Boolean.parseBoolean(e.getAttribute("toggle")));
        }
        return command;
    }
}
