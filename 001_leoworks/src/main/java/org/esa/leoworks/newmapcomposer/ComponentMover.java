package org.esa.leoworks.newmapcomposer;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Lets the user drag registered components to a new place in their parent. A press inside the
 * drag insets, the border strip that ComponentResizer uses, starts no move. With a destination
 * class, the drag moves the registered component's ancestor of that class instead.
 */
public class ComponentMover extends MouseAdapter {

    private final Class<?> destinationClass;
    private Insets dragInsets = new Insets(0, 0, 0, 0);
    private Component destination;
    private Point pressed;
    private Point startLocation;

    public ComponentMover() {
        this(null);
    }

    public ComponentMover(Class<?> destinationClass, Component... components) {
        this.destinationClass = destinationClass;
        registerComponent(components);
    }

    public void registerComponent(Component... components) {
        for (Component component : components) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
    }

    public void setDragInsets(Insets dragInsets) {
        this.dragInsets = dragInsets;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Component source = e.getComponent();
        source.requestFocusInWindow();
        if (e.getX() < dragInsets.left || e.getY() < dragInsets.top
                || e.getX() >= source.getWidth() - dragInsets.right
                || e.getY() >= source.getHeight() - dragInsets.bottom) {
            return;
        }
        destination = destinationClass == null ? source : SwingUtilities.getAncestorOfClass(destinationClass, source);
        if (destination != null) {
            pressed = e.getLocationOnScreen();
            startLocation = destination.getLocation();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (destination != null) {
            Point now = e.getLocationOnScreen();
            destination.setLocation(startLocation.x + now.x - pressed.x, startLocation.y + now.y - pressed.y);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        destination = null;
    }
}
