package org.esa.beam.visat;

/**
 * Stand-in for the host's plug-in base class: a plug-in is started with the application and told
 * when the look and feel changes. The host here starts no plug-ins of its own.
 */
public abstract class AbstractVisatPlugIn {

    /** Called when the application starts the plug-in. */
    public abstract void start(VisatApp visatApp);

    /** Called after the look and feel has changed. */
    public abstract void updateComponentTreeUI();
}
