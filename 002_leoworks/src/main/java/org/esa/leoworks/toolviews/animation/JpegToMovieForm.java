/*
 * Provides a modal Swing dialog where the user assembles an ordered list of JPEG images, views
 * them one at a time or as a timed slide show, plays an existing movie, and encodes the list into
 * a .mov file through JpegImagesToMovie. Two structures hold the sequence: fileList keeps the
 * display keys in playback order, and mapSelectedFiles resolves each key to its File, so preview
 * and save both walk fileList and look up files in the map. A Swing Timer calls this class's
 * actionPerformed to step frameNumber and redraw the preview. The frames-per-second slider sets
 * both the timer delay and the rate passed to the encoder. The preview panel is meant to show one
 * view at a time, so removePreviousPlayer runs before each new view is added.
 */
package org.esa.leoworks.toolviews.animation;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.progress.DialogProgressMonitor;
import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import javax.media.MediaLocator;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;

/**
 * Animation dialog: builds a frame sequence from JPEG images,
 * previews it and saves it as a movie file.
 */
public class JpegToMovieForm extends JDialog implements ActionListener, ChangeListener {

    /**
     * Keys for System properties that remember the last folders used. They are read as defaults
     * for the file dialogs and rewritten after each choice, so the memory lasts only for the
     * running JVM.
     */
    public static String ANIMATION_LAST_FOLDER = "ANIMATION_LAST_FOLDER";
    public static String SOURCE_MOVIE_LAST_FOLDER = "SOURCE_MOVIE_LAST_FOLDER";
    public static String MOVIE_LAST_FOLDER = "MOVIE_LAST_FOLDER";
    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Display keys in sequence order. Row order here is the frame order for the preview, the
     * keyboard stepping and the saved movie.
     */
    private DefaultListModel fileList;
    private MediaPlayer mp;
    private File[] selectedFiles;
    /**
     * Maps each display key in fileList to its image file. The add and remove handlers change both
     * structures together so every listed key has an entry.
     */
    private HashMap<String, File> mapSelectedFiles = new HashMap<String, File>();
    private File file = null;
    private File outfile = null;
    private String outPath;
    private String outName;
    private JPanel playerPanel;
    /**
     * Current slider value, used to set the timer delay and passed to the encoder as the movie
     * frame rate.
     */
    private int fps;
    private DisplayJAI dj;
    private JScrollPane sp;
    // sequence info
    private int h;
    private int w;
    private String tmpFileName = SystemUtils.getApplicationDataDir() + File.separator + "animtmp.mov";
    private int imIndex;
    private int delay;
    private Timer timer;
    private boolean frozen = false;
    /**
     * Index of the frame shown by the timed preview. It is kept between runs and reset to 0 only
     * when it falls outside the current list.
     */
    private int frameNumber = 0;
    /**
     * Frame count captured when playback starts, used by actionPerformed to wrap back to the first
     * frame.
     */
    private int NUM_FRAMES = 0;
    private ImageIcon[] images;
    private JLabel picture;
    private JList flist;


    /**
     * Creates the modal animation dialog.
     */
    public JpegToMovieForm() {
        // Application modal, so the rest of the application waits while the dialog is open.
        super(VisatApp.getApp().getMainFrame(), "", Dialog.ModalityType.APPLICATION_MODAL);
        initialize();
    }


    /**
     * Builds the dialog's components and wires up their listeners.
     */
    private void initialize() {

        final int FPS_MIN = 0;
        final int FPS_MAX = 30;
        final int FPS_INIT = 10;

        setSize(820, 470);
        setResizable(true);
        setTitle("Animation");

        // At 100 ms per tick the timer gives 10 frames per second, matching FPS_INIT. The first
        // tick comes after 7 × 100 = 700 ms, and coalescing merges ticks that queue up while a
        // frame is still loading.
        delay = 100; //milliseconds
        // The dialog itself is the timer's listener, so each tick runs actionPerformed below.
        timer = new Timer(delay, JpegToMovieForm.this);
        timer.setInitialDelay(delay * 7);
        timer.setCoalesce(true);
        picture = new JLabel();

        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel inPanel = new JPanel();
        inPanel.setLayout(new BoxLayout(inPanel, BoxLayout.PAGE_AXIS));
        inPanel.setPreferredSize(new Dimension(400, 400));
        inPanel.setBorder(BorderFactory.createTitledBorder("Input"));
        fileList = new DefaultListModel();
        flist = new JList(fileList);
        flist.setVisibleRowCount(15);
        flist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        flist.setFocusable(true);
        final JScrollPane listScrollPane = new JScrollPane(flist);
        listScrollPane.setBorder(BorderFactory.createTitledBorder("frame sequence"));
        inPanel.add(listScrollPane);
        // Ranges from 0 to 30 fps, starting at 10. Its changes are handled in stateChanged, which
        // ignores intermediate values while the knob is being dragged.
        final JSlider framesPerSecond = new JSlider(JSlider.HORIZONTAL, FPS_MIN, FPS_MAX, FPS_INIT);
        fps = FPS_INIT;
        framesPerSecond.addChangeListener(this);
        framesPerSecond.setMajorTickSpacing(5);
        framesPerSecond.setMinorTickSpacing(1);
        framesPerSecond.setPaintTicks(true);
        framesPerSecond.setPaintLabels(true);
        framesPerSecond.setBorder(BorderFactory.createTitledBorder("frames per second"));
        inPanel.add(framesPerSecond);
        playerPanel = new JPanel();
        playerPanel.setBorder(BorderFactory.createTitledBorder("Preview"));
        playerPanel.setLayout(new BoxLayout(playerPanel, BoxLayout.PAGE_AXIS));
        playerPanel.setPreferredSize(new Dimension(400, 400));

        final JPanel btnPanel = new JPanel(new FlowLayout());

        final JButton addButton = new JButton();
        addButton.setToolTipText("Add images");
        addButton.setIcon(UIUtils.loadImageIcon("icons/Plus24.gif"));
        btnPanel.add(addButton);
        final JButton remButton = new JButton();
        remButton.setToolTipText("Remove selected image");
        remButton.setIcon(UIUtils.loadImageIcon("icons/Minus24.gif"));
        btnPanel.add(remButton);
        final JButton upButton = new JButton();
        upButton.setToolTipText("Move selected image UP");
        upButton.setIcon(UIUtils.loadImageIcon("icons/Up24.gif"));
        btnPanel.add(upButton);
        final JButton downButton = new JButton();
        downButton.setToolTipText("Move selected image DOWN");
        downButton.setIcon(UIUtils.loadImageIcon("icons/Down24.gif"));
        btnPanel.add(downButton);
        final JButton previewImageButton = new JButton();
        previewImageButton.setToolTipText("Preview selected image");
        previewImageButton.setIcon(UIUtils.loadImageIcon("icons/ZoomTo24.gif"));
        btnPanel.add(previewImageButton);
        final JButton previewButton = new JButton();
        previewButton.setToolTipText("Start animation");
        previewButton.setIcon(UIUtils.loadImageIcon("icons/History24.gif"));
        btnPanel.add(previewButton);
        final JButton stopButton = new JButton();
        stopButton.setToolTipText("Stop animation");
        stopButton.setIcon(UIUtils.loadImageIcon("icons/SelPause24.png"));
        stopButton.setSelectedIcon(UIUtils.loadImageIcon("icons/Pause24.png"));
        btnPanel.add(stopButton);
        final JButton playExistingButton = new JButton("");
        playExistingButton.setToolTipText("Open existing movie file");
        playExistingButton.setIcon(UIUtils.loadImageIcon("icons/Open24.gif"));
        btnPanel.add(playExistingButton);
        final JButton saveButton = new JButton();
        saveButton.setToolTipText("Save current animation in a movie file");
        saveButton.setIcon(UIUtils.loadImageIcon("icons/Save24.gif"));
        btnPanel.add(saveButton);
        final JButton closeButton = new JButton();
        closeButton.setToolTipText("Exit Animation");
        closeButton.setIcon(UIUtils.loadImageIcon("icons/Shutdown24.png"));
        btnPanel.add(closeButton);
        final AbstractButton helpButton = createToolButton("icons/Help24.gif");
        helpButton.setToolTipText("Get help on producing animations");
        helpButton.setName("helpButton");
        btnPanel.add(helpButton);

        // Puts the list and slider on the left and the preview on the right. The divider starts
        // 200 pixels from the left edge.
        JSplitPane upPanels = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, inPanel, playerPanel);
        upPanels.setOneTouchExpandable(true);
        upPanels.setDividerLocation(200);

        mainPanel.add(upPanels, BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);
        add(mainPanel);
        HelpSys.enableHelpOnButton(helpButton, "LeoworksAnimation");
        HelpSys.enableHelpKey(this, "LeoworksAnimation");

        closeButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                closeTheWindow();
            }
        });

        // Shows the selected row's image at full size in a scrollable JAI display, after stopping
        // any running slide show. With no selection it does nothing.
        previewImageButton.addActionListener(new ActionListener() {


            public void actionPerformed(ActionEvent e) {

                stopAnimation();
                int index = flist.getSelectedIndex();
                if (index != -1) {
                    String key = fileList.get(index).toString();
                    File fileKey = mapSelectedFiles.get(key);
                    String filename = fileKey.getPath();
                    PlanarImage image = JAI.create("fileload", filename);
                    removePreviousPlayer();
                    dj = new DisplayJAI(image);
                    sp = new JScrollPane(dj);
                    playerPanel.add(sp);
                    playerPanel.revalidate();
                }
            }
        });

        // for UpArrow key
        flist.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "previewOnArrowUp");
        flist.getActionMap().put("previewOnArrowUp", new AbstractAction() {


            @Override
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                stopAnimation();
                int index = flist.getSelectedIndex();
                // Moving up from the first row gives -1, which skips the body, so the selection
                // stays on the first row.
                index--;
                // Focus is requested again so further arrow presses keep reaching the list after
                // the preview panel changes.
                listScrollPane.requestFocusInWindow();
                flist.requestFocusInWindow();
                if (index != -1) {
                    flist.setSelectedIndex(index);
                    flist.ensureIndexIsVisible(index);
                    String key = fileList.get(index).toString();
                    File fileKey = mapSelectedFiles.get(key);
                    String filename = fileKey.getPath();
                    PlanarImage image = JAI.create("fileload", filename);
                    removePreviousPlayer();
                    dj = new DisplayJAI(image);
                    sp = new JScrollPane(dj);
                    playerPanel.add(sp);
                    playerPanel.revalidate();
                }
            }
        });

        // for DownArrow key
        flist.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "previewOnArrowDown");
        // Down arrow counterpart of the binding above. On the last row the incremented index
        // equals fileList.size(), so nothing happens.
        flist.getActionMap().put("previewOnArrowDown", new AbstractAction() {


            @Override
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                stopAnimation();
                int index = flist.getSelectedIndex();
                index++;
                listScrollPane.requestFocusInWindow();
                flist.requestFocusInWindow();
                if (index < fileList.size()) {
                    flist.setSelectedIndex(index);
                    flist.ensureIndexIsVisible(index);
                    String key = fileList.get(index).toString();
                    File fileKey = mapSelectedFiles.get(key);
                    String filename = fileKey.getPath();
                    PlanarImage image = JAI.create("fileload", filename);
                    removePreviousPlayer();
                    dj = new DisplayJAI(image);
                    sp = new JScrollPane(dj);
                    playerPanel.add(sp);
                    playerPanel.revalidate();
                }
            }
        });


        addButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                // On cancel openJPGFiles leaves an empty array, so the loop below adds nothing.
                openJPGFiles();
                for (int j = 0; j < selectedFiles.length; j++) {

                    String key = selectedFiles[j].getName();
                    // Display names already in use get the first free suffix, so adding "a.jpg"
                    // three times lists "a.jpg", "a.jpg[1]" and "a.jpg[2]" under separate keys.
                    String baseKey = key;
                    for (int n = 1; mapSelectedFiles.get(key) != null; n++)
                        key = baseKey + "[" + n + "]";
                    mapSelectedFiles.put(key, selectedFiles[j]);

                    fileList.addElement(key);

                }
                // Refreshes the list view after the new rows are added, and the current preview is
                // then cleared.
                listScrollPane.updateUI();
                removePreviousPlayer();
            }
        });


        // Stops the slide show, clears the preview, asks for a .mov file and, if one was chosen,
        // plays it in a looping player in the preview panel.
        playExistingButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                removePreviousPlayer();
                openMOVFile();
                if (file != null) {
                    createPlayer(createMediaLocator(file.toURI().toString()));
                }
            }
        });

        remButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                int index = flist.getSelectedIndex();
                if (index != -1) {
                    // DefaultListModel.remove returns the removed element, which is the display
                    // key, so the map entry goes in the same step and the two structures stay in
                    // step. A removed suffixed key such as "a.jpg[1]" becomes free for the next
                    // add.
                    mapSelectedFiles.remove(fileList.remove(index));
                }
                removePreviousPlayer();
            }
        });

        // Swaps the selected row with the row above it and moves the selection with it. Nothing
        // moves on the first row, and with no selection the user gets a message instead.
        upButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                int index = flist.getSelectedIndex();
                if (index == -1) {
                    JOptionPane.showMessageDialog(null, "Nothing to move. Select something.");
                } else {
                    if (index > 0) {
                        String temp = (String) fileList.remove(index);
                        fileList.add(index - 1, temp);
                        flist.setSelectedIndex(index - 1);
                    }
                }
                removePreviousPlayer();
            }
        });

        // Swaps the selected row with the row below it. The bound size - 1 leaves the last row in
        // place.
        downButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                int index = flist.getSelectedIndex();
                if (index == -1) {
                    JOptionPane.showMessageDialog(null, "Nothing to move. Select something.");
                } else {
                    if (index < (fileList.size() - 1)) {
                        String temp = (String) fileList.remove(index);
                        fileList.add(index + 1, temp);
                        flist.setSelectedIndex(index + 1);
                    }
                }
                removePreviousPlayer();
            }
        });


        stopButton.addActionListener(new ActionListener() {


            public void actionPerformed(final ActionEvent e) {
                // Marking the button selected switches it to its selected icon. The preview button
                // clears that state again when playback restarts.
                stopButton.setSelected(true);
                stopAnimation();
            }
        });


        previewButton.addActionListener(new ActionListener() {


            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                stopButton.setSelected(false);
                removePreviousPlayer();

                // The frame count is taken when playback starts. frameNumber is kept between runs,
                // so a restarted preview continues from the last frame shown, or from the first
                // if that row is gone.
                NUM_FRAMES = fileList.getSize();
                if (NUM_FRAMES == 0) {
                    return;
                }
                if (frameNumber >= NUM_FRAMES) {
                    frameNumber = 0;
                }
                // Sized to the current frame count at each start.
                images = new ImageIcon[NUM_FRAMES];
                playerPanel.add(picture);
                updatePicture(frameNumber);
                startAnimation();
            }
        });


        saveButton.addActionListener(new ActionListener() {


            // Encodes the listed images, in list order, into a .mov file at the chosen path with
            // the current slider fps.
            public void actionPerformed(final ActionEvent e) {
                stopAnimation();
                if (fileList.isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Nothing to save. Add images.");
                    return;
                }
                saveMOVFile();
                // saveMOVFile leaves outPath null when the dialog is cancelled or overwrite is
                // declined.
                if (outPath == null) {
                    return;
                }
                // outPath is a URL string, and any extension is replaced with ".mov". A dot counts
                // only when it sits after the last '/' and is not the first character of the name:
                // "file:/data/clip.avi" becomes "file:/data/clip.mov", "file:/data/clip" becomes
                // "file:/data/clip.mov", and "file:/data/.x" becomes "file:/data/.x.mov".
                int mid = outPath.lastIndexOf(".");

                String s;
                String movFileName;
                if (mid > outPath.lastIndexOf('/') + 1) {
                    movFileName = outPath.substring(0, mid) + ".mov";
                } else {
                    movFileName = outPath + ".mov";
                }

                //get resolution for the first image in the sequence
                String key = fileList.get(0).toString();
                File fileKey = mapSelectedFiles.get(key);
                String ss = fileKey.getPath();
                PlanarImage image = JAI.create("fileload", ss);
                h = image.getHeight();
                w = image.getWidth();


                // Collects image paths in list order. The first frame whose width or height
                // differs from the first image stops the save with an error dialog before any
                // encoding starts.
                Vector inputFiles = new Vector();
                for (int j = 0; j < fileList.getSize(); j++) {
                    String keyj = fileList.get(j).toString();
                    File fileKeyj = mapSelectedFiles.get(keyj);
                    s = fileKeyj.getPath();
                    PlanarImage imageTemp = JAI.create("fileload", s);
                    if (h != imageTemp.getHeight() || w != imageTemp.getWidth()) {
                        VisatApp.getApp().showErrorDialog("Error Creating movie", "file " + s + " does not have the same resolution (" + w + "," + h + ") as " + ss + ". Process aborted");
                        return;
                    }
                    inputFiles.addElement(s);
                }


                JpegImagesToMovie jtm = new JpegImagesToMovie();
                // movFileName already carries a scheme with ':', so createMediaLocator uses it
                // unchanged as the locator.
                MediaLocator oml = createMediaLocator(movFileName);
                ProgressMonitor dpm = new DialogProgressMonitor(VisatApp.getApp().getMainFrame(), "Creating movie..", Dialog.ModalityType.APPLICATION_MODAL) {
                };

                // Passes width, height, fps, the ordered path list, the output locator and a
                // progress dialog to the encoder. Any exception is reported in an error dialog
                // rather than passed on.
                try {
                    jtm.doIt(w, h, fps, inputFiles, oml, dpm);
                } catch (Exception ex) {
                    VisatApp.getApp().showErrorDialog("Error Creating movie", "The movie could not be created: " + ex.getMessage());
                } finally {
                    dpm.done();
                }
                dpm.done();

            }
        });

    }

    /**
     * Resumes the timer, so frames advance on each tick from frameNumber.
     */
    public void startAnimation() {
        timer.start();
        frozen = false;
    }

    /**
     * Stops the timer. Every list-editing and preview handler calls this first, so the slide show
     * never runs while the sequence is being changed.
     */
    public void stopAnimation() {
        timer.stop();
        frozen = true;
    }

    /**
     * Timer tick: advances to the next frame, wrapping after the last one. With 3 frames the
     * sequence is 0, 1, 2, 0, 1, and so on. The list selection follows so the user sees which file
     * is showing.
     */
    public void actionPerformed(ActionEvent e) {
        if (frameNumber == NUM_FRAMES - 1) {
            frameNumber = 0;
        } else {
            ++frameNumber;
        }
        updatePicture(frameNumber);
        flist.setSelectedIndex(frameNumber);
    }

    /**
     * Loads the image for the row at frameNum through its key in mapSelectedFiles and replaces
     * whatever the preview panel showed with a scrollable display of it.
     */
    protected void updatePicture(int frameNum) {
        File f = mapSelectedFiles.get(fileList.get(frameNum));
        String filename = f.getPath();
        PlanarImage image = JAI.create("fileload", filename);
        removePreviousPlayer();
        dj = new DisplayJAI(image);
        sp = new JScrollPane(dj);
        playerPanel.add(sp);
        playerPanel.revalidate();
    }

    /**
     * Builds a MediaLocator from a URL or a file path.
     *
     * @param url url
     * @return MediaLocator
     */
    static MediaLocator createMediaLocator(String url) {
        // A string with ':' after its first character is taken as a URL as it is, for example
        // "file:/tmp/a.mov". A path starting with the file separator gets a "file:" prefix. Any
        // other string is resolved against user.dir, so "out.mov" with user.dir "/home/u" becomes
        // "file:/home/u/out.mov".
        MediaLocator ml;

        if (url.indexOf(":") > 0 &&
                ((ml = new MediaLocator(url)) != null))
            return ml;

        if (url.startsWith(File.separator)) {
            MediaLocator fileLocator;
            if ((fileLocator = new MediaLocator("file:" + url)) != null)
                return fileLocator;
        } else {
            String file = "file:" + System.getProperty("user.dir") + File.separator + url;
            MediaLocator fileLocator;
            if ((fileLocator = new MediaLocator(file)) != null) return fileLocator;
        }
        return null;
    }


    /**
     * Acts only once the slider is released. A value of 0 stops the timer. Any other value sets
     * both the tick delay and the first delay to 1000 / fps ms, with integer division, so 30 fps
     * gives 33 ms and 7 fps gives 142 ms. It then restarts the slide show from frameNumber, or
     * only stops it when the list is empty.
     */
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();
        if (!source.getValueIsAdjusting()) {
            removePreviousPlayer();
            fps = source.getValue();
            if (fps == 0) {
                timer.stop();
            } else {
                timer.start();
                delay = 1000 / fps; //milliseconds
                timer.setDelay(delay);
                timer.setInitialDelay(delay);
                removePreviousPlayer();

                NUM_FRAMES = fileList.getSize();
                if (NUM_FRAMES == 0) {
                    stopAnimation();
                    return;
                }
                if (frameNumber >= NUM_FRAMES) {
                    frameNumber = 0;
                }
                images = new ImageIcon[NUM_FRAMES];
                playerPanel.add(picture);
                updatePicture(frameNumber);
                startAnimation();
            }
        }
    }


    /**
     * creates a Player and adds it to the panel
     */
    private void createPlayer(MediaLocator ml) {
        // Wraps the locator in a JMF MediaPlayer that loops the movie, adds it to the preview
        // panel and starts playback.
        mp = new MediaPlayer();
        mp.setMediaLocator(ml);
        mp.setPlaybackLoop(true);
        // JMF's control panel calls Component.getPeer, which Java 9 removed: it can't be shown
        mp.setControlPanelVisible(false);
        playerPanel.add(mp);
        mp.start();
        playerPanel.doLayout();
    }

    /**
     * get rid of the last player or img
     */
    private void removePreviousPlayer() {
        // Clears whichever views the panel may hold: the movie player, the picture label and the
        // image scroll pane. Callers run this before adding a new view so views do not stack in
        // the BoxLayout.
        if (mp != null) {
            mp.stop();
            mp.close();
            playerPanel.remove(mp);
        }
        if (picture != null) {
            playerPanel.remove(picture);
        }
        if (dj != null) {
            playerPanel.remove(sp);
        }
    }


    /**
     * Asks for an existing MOV file to be played
     */
    private void openMOVFile() {
        // Starts in the last movie location chosen or saved, or in the user's home directory. It
        // sets file to the chosen movie, or to null on cancel, and remembers the chosen path.
        final File curentFolder = new File(System.getProperty(SOURCE_MOVIE_LAST_FOLDER, SystemUtils.getUserHomeDir().toString()));

        final JFileChooser fileChooser = new JFileChooser(curentFolder);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        SimpleFilter movFilter = new SimpleFilter("mov", "Movie files");
        fileChooser.setFileFilter(movFilter);
        final int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION) {
            file = null;
        } else {
            file = fileChooser.getSelectedFile();
        }
        if (file == null) {
            return;
        }
        System.setProperty(SOURCE_MOVIE_LAST_FOLDER, file.getPath().toString());
    }


    /**
     * Asks for a single JPG file
     */
    private void openJPGFile() {
        // Single-file JPEG chooser that leaves its choice in file and remembers its path in
        // ANIMATION_LAST_FOLDER.
        File curentFolder = SystemUtils.getUserHomeDir();
        if (System.getProperty(ANIMATION_LAST_FOLDER) != null)
            curentFolder = new File(System.getProperty(ANIMATION_LAST_FOLDER));

        final JFileChooser fileChooser = new JFileChooser(curentFolder);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        SimpleFilter movFilter = new SimpleFilter("jpg", "JPEG files");
        fileChooser.setFileFilter(movFilter);
        final int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION) {
            file = null;
        } else {
            file = fileChooser.getSelectedFile();
        }
        System.setProperty(ANIMATION_LAST_FOLDER, file.getPath().toString());

    }


    /**
     * Opens the JPG files to be viewed in sequence
     */
    private void openJPGFiles() {
        // Starts in the last remembered JPEG path, or in the application's "Animation" working
        // data directory. Multi-selection lets one dialog add several frames. On cancel the result
        // is an empty array rather than null, so callers can loop over it.
        File curentFolder = new File(System.getProperty(ANIMATION_LAST_FOLDER, SystemUtils.getApplicationWorkingDataTestDir("Animation").toString()));
        selectedFiles = null;
        JFileChooser fileChooser = new JFileChooser(curentFolder);
        SimpleFilter movFilter = new SimpleFilter("jpg", "JPEG Files");
        fileChooser.setFileFilter(movFilter);
        fileChooser.setMultiSelectionEnabled(true);
        int result = fileChooser.showOpenDialog(JpegToMovieForm.this);

        if (result == JFileChooser.CANCEL_OPTION) {
            selectedFiles = new File[0];
        } else {
            selectedFiles = fileChooser.getSelectedFiles();
        }
        // The path of the first chosen file is stored as the start location for the next add.
        if (selectedFiles.length > 0)
            System.setProperty(ANIMATION_LAST_FOLDER, selectedFiles[0].getPath().toString());
    }


    /**
     * Asks for the MOV file to save the movie to
     */
    private void saveMOVFile() {
        SimpleFilter movFilter = new SimpleFilter("mov", "Movie files");
        // The save dialog proposes "default.mov" in the last movie folder, or in the application's
        // working data directory.
        outfile = VisatApp.getApp().showFileSaveDialog("Save Movie File", false, movFilter, "default.mov", System.getProperty(MOVIE_LAST_FOLDER, SystemUtils.getApplicationWorkingDataTestDir().toString()) + "/");
        if (outfile != null) {
            System.setProperty(MOVIE_LAST_FOLDER, outfile.getParent());
        } else {
            VisatApp.getApp().showInfoDialog("Operation Aborted!", null);
            outPath = null;
            return;
        }
        // Also stored as the open-movie folder, so "Open existing movie file" starts where the
        // last movie was saved.
        System.setProperty(SOURCE_MOVIE_LAST_FOLDER, outfile.getParent());
        if (outfile.exists()) {
            int result = VisatApp.getApp().showQuestionDialog("File exists", "File exists, do you wish to overwrite?", true, null);
            // Yes deletes the old file before encoding. Any other answer clears outfile, which
            // leaves outPath null.
            if (result == JOptionPane.YES_OPTION) {
                outfile.delete();
            } else {
                outfile = null;
            }
        }

        if (outfile != null) {
            try {
                // Stored as a URL string. The save handler then works on it as text, looking for
                // '/' and '.' to build the .mov name.
                outPath = outfile.toURL().toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            outPath = null;
        }
    }


    /**
     * close this window.
     */
    private void closeTheWindow() {
        dispose();
    }


    /**
     * Builds a tool-bar style button from an icon resource path. It is used here for the help
     * button.
     */
    public static AbstractButton createToolButton(String iconPath) {
        return ToolButtonFactory.createButton(UIUtils.loadImageIcon(iconPath), false);
    }


    /**
     * Implemented to be able to filter file display for the
     * fileOpen dialog
     */
    private class SimpleFilter extends FileFilter {

        private String m_description = null;
        private String m_extension = null;

        /**
         * Construct filter with a string representing
         * a file extension.
         *
         * @param extension The Extension to filter on.
         * @param description The description of the filter
         */
        public SimpleFilter(String extension, String description) {
            super();
            m_description = description;
            // The dot is added and the text lowercased, so "jpg" matches "a.JPG" but not a name
            // such as "ajpg".
            m_extension = "." + extension.toLowerCase();
        }

        public String getDescription() {
            return m_description;
        }


        public boolean accept(File f) {
            // Returns false for a null file.
            if (f == null) {
                return false;
            }
            return f.isDirectory() || f.getName().toLowerCase().endsWith(m_extension);
        }
    }
}
