/*
 * A single listener serves every registered component and keeps the state of one drag at a time in
 * its fields: the edge flags, the screen point of the press and the bounds at the press. A press
 * on an edge records that state. Each drag event computes new bounds from the start bounds plus
 * the total offset of the mouse since the press. A release clears the state. Mouse moves only
 * update the cursor.
 */
package org.esa.leoworks.newmapcomposer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user resize registered components by dragging their borders: a press within the drag
 * insets of an edge or corner moves that edge or corner. The cursor shows the edge under the
 * mouse. A component keeps at least the size of its drag insets.
 */
public class ComponentResizer extends MouseAdapter {

    /**
     * Smallest width or height, in pixels, that a drag leaves.
     */
    private static final int MIN_SIZE = 10;

    /**
     * A 5-pixel border strip on each side. getDragInsets hands out this same object, so a caller's
     * changes to it change the hit test here.
     */
    private final Insets dragInsets = new Insets(5, 5, 5, 5);
    /**
     * findEdges sets these on moves and presses. AWT sends drag events, not move events, while a
     * button is held, so a drag uses the flags from its press.
     */
    private boolean left, top, right, bottom;
    private Point pressed;
    private Rectangle startBounds;

    public void registerComponent(Component... components) {
        for (Component component : components) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
    }

    public Insets getDragInsets() {
        return dragInsets;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Component source = e.getComponent();
        findEdges(e);
        int cursor = Cursor.DEFAULT_CURSOR;
        // Top and bottom are checked first so that corners get diagonal cursors.
        if (top) {
            cursor = left ? Cursor.NW_RESIZE_CURSOR : right ? Cursor.NE_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR;
        } else if (bottom) {
            cursor = left ? Cursor.SW_RESIZE_CURSOR : right ? Cursor.SE_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR;
        } else if (left) {
            cursor = Cursor.W_RESIZE_CURSOR;
        } else if (right) {
            cursor = Cursor.E_RESIZE_CURSOR;
        }
        source.setCursor(Cursor.getPredefinedCursor(cursor));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // During a drag the resize cursor stays even when the mouse leaves the component.
        if (pressed == null) {
            e.getComponent().setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        findEdges(e);
        // A press in the interior leaves pressed null, so mouseDragged ignores that drag.
        if (left || top || right || bottom) {
            pressed = e.getLocationOnScreen();
            startBounds = e.getComponent().getBounds();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressed == null) {
            return;
        }
        Point now = e.getLocationOnScreen();
        // Offsets are taken from the press, not from the previous event, so rounding does not add
        // up over the drag.
        int dx = now.x - pressed.x;
        int dy = now.y - pressed.y;
        Rectangle b = new Rectangle(startBounds);
        if (left) {
            // The right side stays fixed. Example: width 50 and the left edge dragged 60 to the
            // right gives dx = 40, x + 40 and width 10.
            dx = Math.min(dx, b.width - MIN_SIZE);
            b.x += dx;
            b.width -= dx;
        } else if (right) {
            b.width = Math.max(MIN_SIZE, b.width + dx);
        }
        if (top) {
            dy = Math.min(dy, b.height - MIN_SIZE);
            b.y += dy;
            b.height -= dy;
        } else if (bottom) {
            b.height = Math.max(MIN_SIZE, b.height + dy);
        }
        e.getComponent().setBounds(b);
        // validate lays out the component's children for the new size.
        e.getComponent().validate();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressed = null;
    }

    /**
     * A point can lie on two edges at a corner. Each edge counts when the point is within its
     * inset of that side.
     */
    private void findEdges(MouseEvent e) {
        Component source = e.getComponent();
        left = e.getX() < dragInsets.left;
        top = e.getY() < dragInsets.top;
        right = e.getX() >= source.getWidth() - dragInsets.right;
        bottom = e.getY() >= source.getHeight() - dragInsets.bottom;
    }
}
