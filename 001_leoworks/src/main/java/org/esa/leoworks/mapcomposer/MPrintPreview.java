/*
 * The preview window is built later on the event dispatch thread. Pages 0, 1, … of the printable
 * are rendered into white images of the full paper size until print returns something other than
 * PAGE_EXISTS. The images are stacked as labels in a scroll pane. The Print button prints the same
 * printable with the same page format after the system print dialog, and Close disposes the
 * window.
 */
package org.esa.leoworks.mapcomposer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Print preview window: every page of a printable drawn on white paper of the page format's size,
 * one below the other, with a button that prints them.
 */
public class MPrintPreview extends JFrame {

    public MPrintPreview(final Printable printable, final PageFormat pageFormat) {
        super("Print Preview");
        // The constructor returns before any page is rendered. Rendering and showing happen on the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JPanel pages = new JPanel();
                pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
                pages.setBackground(Color.gray);
                try {
                    // The loop ends only when the printable reports a missing page, so its page
                    // count must be finite.
                    for (int i = 0; ; i++) {
                        // The image covers the whole paper, margins included, at one pixel per
                        // point, with fractions cut off. The printable moves to the imageable
                        // origin itself.
                        BufferedImage page = new BufferedImage((int) pageFormat.getWidth(), (int) pageFormat.getHeight(),
                                BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = page.createGraphics();
                        g.setColor(Color.white);
                        g.fillRect(0, 0, page.getWidth(), page.getHeight());
                        // The page past the last one is also drawn into a fresh image, which is
                        // then thrown away.
                        int result = printable.print(g, pageFormat, i);
                        g.dispose();
                        if (result != Printable.PAGE_EXISTS) {
                            break;
                        }
                        JLabel label = new JLabel(new ImageIcon(page));
                        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                        label.setAlignmentX(CENTER_ALIGNMENT);
                        pages.add(label);
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
                JButton print = new JButton("Print...");
                print.addActionListener(e -> {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintable(printable, pageFormat);
                    // printDialog returns false when the user cancels, and then nothing is
                    // printed.
                    if (job.printDialog()) {
                        try {
                            job.print();
                        } catch (PrinterException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                JButton close = new JButton("Close");
                close.addActionListener(e -> dispose());
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
                buttons.add(print);
                buttons.add(close);
                getContentPane().add(buttons, BorderLayout.NORTH);
                getContentPane().add(new JScrollPane(pages), BorderLayout.CENTER);
                // The window is always 700 × 800 and centred on the screen, whatever the page
                // size.
                setSize(700, 800);
                setLocationRelativeTo(null);
                setVisible(true);
            }
        });
    }
}
