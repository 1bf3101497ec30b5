/*
 * doIt steps a JMF Processor through configure, realize and start, in that order. After each step
 * it blocks in waitFor until a listener callback sets the matching flag. The callbacks arrive on
 * JMF threads and share those flags with doIt under this object's monitor. The inner data source
 * supplies one file's bytes per frame, and a DataSink writes the processor's output to outML. A
 * ControllerErrorEvent or DataSinkErrorEvent makes the waiting call throw an IOException. The
 * flags are only ever set, never cleared, so each instance serves one movie.
 */
package org.esa.leoworks.toolviews.animation;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.media.Buffer;
import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

import com.bc.ceres.core.ProgressMonitor;

/**
 * Writes JPEG files of one size, one frame each, into a QuickTime movie: a JMF Processor reads
 * the files through a pull data source and a DataSink writes its output to the movie file.
 */
public class JpegImagesToMovie implements ControllerListener, DataSinkListener {

    /**
     * Written by the listener callbacks and read in waitFor, always while holding this object's
     * lock.
     */
    private boolean configured;
    private boolean realized;
    private boolean mediaEnded;
    private boolean streamEnded;
    /**
     * Message of the latest reported error. Once set, every later wait throws.
     */
    private String failure;

    /**
     * Writes the movie.
     *
     * @param width      frame width of every image
     * @param height     frame height of every image
     * @param frameRate  frames per second
     * @param inputFiles the paths of the JPEG files, in frame order
     * @param outML      where the movie goes
     * @param pm         told of each frame read
     * @throws Exception when JMF can't build or write the movie
     */
    public void doIt(int width, int height, int frameRate, Vector inputFiles, MediaLocator outML, ProgressMonitor pm)
            throws Exception {
        // One unit of work per file, reported by the data source as each frame is read.
        pm.beginTask("Creating movie..", inputFiles.size());
        // JPEG frames of the given size with no maximum data length, held in byte arrays, at
        // frameRate frames per second.
        VideoFormat format = new VideoFormat(VideoFormat.JPEG, new Dimension(width, height),
                Format.NOT_SPECIFIED, Format.byteArray, (float) frameRate);
        Processor processor = Manager.createProcessor(new JpegDataSource(format, inputFiles, pm));
        processor.addControllerListener(this);
        DataSink sink = null;
        try {
            // configure returns at once. The ConfigureCompleteEvent arrives later through
            // controllerUpdate.
            processor.configure();
            waitFor(() -> configured);
            // The output type is set in the Configured state, before realize.
            processor.setContentDescriptor(new ContentDescriptor(FileTypeDescriptor.QUICKTIME));
            // The data source has one stream, so there is one track.
            TrackControl track = processor.getTrackControls()[0];
            Format[] formats = track.getSupportedFormats();
            if (formats == null || formats.length == 0) {
                throw new IOException("JMF can't write " + track.getFormat() + " into a QuickTime movie");
            }
            // The first format the track offers for QuickTime output is used.
            track.setFormat(formats[0]);
            processor.realize();
            waitFor(() -> realized);
            // The processor's data output is taken only after realize.
            sink = Manager.createDataSink(processor.getDataOutput(), outML);
            sink.addDataSinkListener(this);
            sink.open();
            // The sink is opened and started before the processor begins to pull frames.
            sink.start();
            processor.start();
            // EndOfMediaEvent follows the empty end-of-media buffer that read gives after the last
            // file.
            waitFor(() -> mediaEnded);
            // the sink finishes the movie file once the processor is closed
            processor.close();
            waitFor(() -> streamEnded);
        } finally {
            // Also runs after a failure, so the processor and any sink are closed on every path.
            processor.close();
            if (sink != null) {
                sink.close();
            }
        }
    }

    /** Waits for the listeners to report the state, or a failure. */
    private synchronized void waitFor(BooleanSupplier state) throws IOException, InterruptedException {
        // The loop re-checks after each wake, because notifyAll fires for every event. wait
        // releases the monitor, so the callbacks can enter.
        while (failure == null && !state.getAsBoolean()) {
            wait();
        }
        if (failure != null) {
            // A failure wins even when the awaited state was also reached.
            throw new IOException(failure);
        }
    }

    public synchronized void controllerUpdate(ControllerEvent event) {
        if (event instanceof ConfigureCompleteEvent) {
            configured = true;
        } else if (event instanceof RealizeCompleteEvent) {
            realized = true;
        } else if (event instanceof EndOfMediaEvent) {
            mediaEnded = true;
        } else if (event instanceof ControllerErrorEvent) {
            failure = ((ControllerErrorEvent) event).getMessage();
        }
        // Wakes waitFor for any event, including ones that change no flag.
        notifyAll();
    }

    public synchronized void dataSinkUpdate(DataSinkEvent event) {
        if (event instanceof EndOfStreamEvent) {
            streamEnded = true;
        } else if (event instanceof DataSinkErrorEvent) {
            // The event's string form is used as the message.
            failure = "Writing the movie failed: " + event;
        }
        notifyAll();
    }

    /**
     * The JPEG files as one video stream: each read gives the next file's bytes as a frame.
     */
    private static class JpegDataSource extends PullBufferDataSource implements PullBufferStream {

        private final VideoFormat format;
        private final Vector files;
        private final ProgressMonitor pm;
        /**
         * Index of the next file to hand out. It also drives endOfStream and the timestamps.
         */
        private int next;

        JpegDataSource(VideoFormat format, Vector files, ProgressMonitor pm) {
            this.format = format;
            this.files = files;
            this.pm = pm;
        }

        public void read(Buffer buffer) throws IOException {
            // After the last file an empty buffer marked end of media ends the stream. An empty
            // list ends it at once.
            if (next == files.size()) {
                buffer.setEOM(true);
                buffer.setOffset(0);
                buffer.setLength(0);
                return;
            }
            // Each element's toString() is used as the path, and the whole file becomes one frame.
            byte[] data = Files.readAllBytes(new File(files.get(next).toString()).toPath());
            buffer.setData(data);
            buffer.setOffset(0);
            buffer.setLength(data.length);
            buffer.setFormat(format);
            buffer.setSequenceNumber(next);
            // Timestamp in nanoseconds: at 10 fps, frame 3 gets 300,000,000.
            buffer.setTimeStamp((long) (next * 1e9 / format.getFrameRate()));
            // Every frame is marked as a key frame.
            buffer.setFlags(buffer.getFlags() | Buffer.FLAG_KEY_FRAME);
            next++;
            pm.worked(1);
        }

        public boolean willReadBlock() {
            // Reads are done synchronously from disk, so they never report blocking.
            return false;
        }

        public Format getFormat() {
            return format;
        }

        public boolean endOfStream() {
            // True once every file has been handed out.
            return next == files.size();
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        /**
         * The source is its own single stream.
         */
        public PullBufferStream[] getStreams() {
            return new PullBufferStream[]{this};
        }

        public String getContentType() {
            return ContentDescriptor.RAW;
        }

        /**
         * Nothing is opened ahead of time, because read opens each file itself.
         */
        public void connect() {
        }

        public void disconnect() {
        }

        public void start() {
        }

        public void stop() {
        }

        public Time getDuration() {
            return DataSource.DURATION_UNKNOWN;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
