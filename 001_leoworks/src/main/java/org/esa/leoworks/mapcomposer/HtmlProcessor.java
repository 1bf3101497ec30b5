package org.esa.leoworks.mapcomposer;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Map document: an editable HTML text pane in which images, such as a map made from a view, can
 * be placed and text can be written around them. It is the content pane of its internal frame.
 */
public class HtmlProcessor extends JPanel {

    private final JTextPane editor = new JTextPane();
    private final HTMLEditorKit kit = new HTMLEditorKit();
    private PageFormat mapPageFormat;

    public HtmlProcessor(JInternalFrame frame) {
        super(new BorderLayout());
        editor.setEditorKit(kit);
        add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    /** Starts an empty document. */
    public void newDocument() {
        editor.setDocument(kit.createDefaultDocument());
    }

    /**
     * Inserts the image file at the caret. The image is read at once, so the document shows the
     * file as it is now even when it is later overwritten.
     */
    public void insertImage2(String path) {
        try {
            File file = new File(path);
            BufferedImage image = ImageIO.read(file);
            URL url = file.toURI().toURL();
            HTMLDocument document = (HTMLDocument) editor.getDocument();
            Hashtable<URL, BufferedImage> cache = new Hashtable<URL, BufferedImage>();
            cache.put(url, image);
            document.putProperty("imageCache", cache);
            kit.insertHTML(document, editor.getCaretPosition(), "<img src=\"" + url + "\" width=\"" + image.getWidth()
                    + "\" height=\"" + image.getHeight() + "\">", 0, 0, HTML.Tag.IMG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The page format chosen for the document. */
    public void setMapPageFormat(PageFormat pageFormat) {
        mapPageFormat = pageFormat;
    }

    public JTextPane getEditor() {
        return editor;
    }
}
