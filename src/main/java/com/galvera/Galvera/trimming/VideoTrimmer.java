/*
 * Crops one track type of a session into another with mp4parser, running trim on the AsyncTask
 * background thread and reporting through TrimCallback on the UI thread. trim reads the source
 * file into a Movie, detaches its tracks and turns the time range into a start and end sample
 * index per track by adding up sample durations. It then adds cropped copies back, builds a
 * container and writes it to the destination path. Microphone sources are cut at the requested
 * times, while other sources first have both times snapped to the nearest sync samples of the
 * first track that has any. Any failure is stored in error and trim returns null; onPostExecute
 * uses error to pick onTrimFailed or onTrimFinished.
 */
package com.galvera.Galvera.trimming;

import android.os.AsyncTask;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * AsyncTask that trims video and audio files.
 * The trimming is done on the background thread.
 */
public class VideoTrimmer extends AsyncTask {
    /**
     * Set to true in the static block, so the single-track check in the audio branch is skipped.
     */
    private static final boolean assertionsDisabled;
    private TrimCallback callback;
    private MediaTrackType destination;
    /**
     * Set by trim when it fails and read by onPostExecute to choose which callback to call.
     */
    private Exception error;
    /**
     * In seconds; the video branch overwrites this with the snapped sync time.
     */
    private double endTime;
    private EverySession session;
    /**
     * In seconds; the video branch overwrites this with the snapped sync time, the same way it
     * does for endTime.
     */
    private double startTime;
    private MediaTrackType source;

    static {
        assertionsDisabled = true;
    }

    public VideoTrimmer(EverySession session, MediaTrackType source, MediaTrackType destination, double startTime, double endTime, TrimCallback callback) {
        this.session = session;
        this.source = source;
        this.destination = destination;
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Returns duration of track in seconds
     */
    private static double trackDuration(Track track) {
        // Durations are in timescale units; for example 90 samples of 1000 each at timescale 30000
        // sum to 90000 and give 3.0 seconds.
        long[] durations = track.getSampleDurations();
        long duration = 0;
        for (long aDuration : durations) {
            duration += aDuration;
        }
        return (double) duration / (double) track.getTrackMetaData().getTimescale();
    }

    /**
     * Returns nearest keyframe time for given time
     */
    private static double findSyncTime(Track track, double time) {
        double prevDuration = 0;
        // Zero, negative and NaN times all snap to the start of the track.
        if (!(time > 0)) {
            return 0;
        }

        double duration = 0;
        long currentIndex = 0;
        // One slot per sync sample, filled with the time at which that sample starts.
        double[] syncDurations = new double[track.getSyncSamples().length];
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long sampleDuration = track.getSampleDurations()[i];
            long[] syncSamples = track.getSyncSamples();
            // Sample numbers in sync sample lists start at 1, so the counter is raised before the
            // lookup; binarySearch needs that list in ascending order.
            currentIndex += 1;
            if (Arrays.binarySearch(syncSamples, currentIndex) >= 0) {
                syncDurations[Arrays.binarySearch(track.getSyncSamples(), currentIndex)] = duration;
            }
            // The start time is recorded before this sample's duration is added, so each slot
            // holds when that sync sample begins.
            duration += (double) sampleDuration / (double) track.getTrackMetaData().getTimescale();
        }

        for (double d : syncDurations) {
            if (d > time) { // first sync time after the requested time
                double leftDistance = d - time;
                // With sync times 0, 2 and 4 and time 2.7, the first later one is 4 at distance
                // 1.3 and the previous is 2 at distance 0.7, so 2 is returned; a tie also returns
                // the previous time.
                double rightDistance = Math.abs(prevDuration - time);
                // choose whichever neighbouring sync time is closer
                if (leftDistance < rightDistance) {
                    return d;
                }
                return prevDuration;
            }
            prevDuration = d;
        }
        // A time past the last sync sample snaps to that last sync time.
        return syncDurations[syncDurations.length - 1];
    }

    /**
     * Reads the file at the given path into a movie; a file it cannot read throws an IOException
     */
    private static Movie readMovie(String videoPath) throws IOException {
        try {
            FileDataSourceImpl dataSource = new FileDataSourceImpl(new File(videoPath));
            IsoFile isoFile = new IsoFile(dataSource);
            // The list stays empty, so each track is built with an empty array of extra IsoFiles.
            LinkedList linkedList = new LinkedList();
            Movie movie = new Movie();
            Iterator iterator = isoFile.getMovieBox().getBoxes(TrackBox.class).iterator();
            while (iterator.hasNext()) {
                movie.addTrack(new Mp4TrackImpl(videoPath, (TrackBox) iterator.next(), (IsoFile[]) linkedList.toArray(new IsoFile[linkedList
                    .size()])));
            }
            // Copies the source's display matrix so the built movie keeps the same transformation.
            movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());
            return movie;
        } catch (NullPointerException error) {
            // Missing boxes in an unreadable file show up as a NullPointerException, which is
            // rethrown as an IOException so trim handles it like other read failures.
            throw new IOException("Reading the movie failed", error);
        }
    }

    private static Track findSyncTrack(List<Track> videoTracks) {
        for (Track videoTrack : videoTracks) {
            // Picks the first track with at least one sync sample, which is used as the keyframe
            // reference.
            if (videoTrack.getSyncSamples() != null && videoTrack.getSyncSamples().length > 0) {
                return videoTrack;
            }
        }
        return null;

    }

    /**
     * Trims the source into the destination file and returns the destination path, or null on failure.
     * <p/>
     * This runs on the background thread so it must not touch any Views or other UI classes
     */
    private String trim() {
        // Stays null unless the container is written, so every failure path returns null.
        String path = null;
        try {
            String inputVideoPath;
            ArrayList<String> paths;
            // Only the first path stored for the source type is trimmed.
            if (source != null && (paths = session.getPaths(source)).size() > 0) {
                inputVideoPath = paths.get(0);
            } else {
                inputVideoPath = null;
            }

            if (inputVideoPath == null) {
                // The cause passed here is the error field, which is still null during a fresh
                // run.
                throw new Exception("Source filename is null", error);
            }

            // Equal start and end times are rejected as well as reversed ones.
            if (startTime >= endTime) {
                throw new Exception("End time must be greater than the start time");
            }

            if (startTime < 0) {
                throw new Exception("Start time cannot be negative");
            }
            new StringBuilder("Trimming range is from ").append(startTime).append(" to ").append(endTime)
                .append(" with total duration of ").append(endTime - startTime).append(" seconds");
            DefaultMp4Builder builder;
            Container out = null;
            Movie currentMovie;
            if (source == MediaTrackType.MICROPHONE || source == MediaTrackType.MICROPHONE_TRIMMED) {
                // Reads the same first source path that was checked above.
                currentMovie = readMovie(session.getPaths(source).get(0));
                List<Track> tracks = currentMovie.getTracks();
                if (!assertionsDisabled && tracks.size() != 1) {
                    throw new AssertionError();
                }
                Track currentTrack = currentMovie.getTracks().get(0);
                // Detaches the original track so that only its cropped copy ends up in the output.
                currentMovie.setTracks(new LinkedList<Track>());
                double currentTime = 0;
                long startSample = -1;
                long endSample = -1;
                long currentSample = 0;
                double lastTime = 0;
                // With 0.5-second samples, startTime 1.2 and endTime 2.0, sample starts are 0,
                // 0.5, 1.0, 1.5, 2.0 and 2.5, giving startSample 2 (at 1.0) and endSample 4 (at
                // 2.0).
                for (int j = 0; j < currentTrack.getSampleDurations().length; j++) {
                    long delta = currentTrack.getSampleDurations()[j];
                    // Skips the first sample, where currentTime equals lastTime at 0; the
                    // last sample starting at or before a bound is chosen.
                    if (currentTime > lastTime) {
                        if (currentTime <= startTime) {
                            startSample = currentSample;
                        }
                        if (currentTime <= endTime) {
                            endSample = currentSample;
                        }
                    }
                    lastTime = currentTime;
                    currentTime += ((double) delta) / ((double) currentTrack.getTrackMetaData().getTimescale());
                    currentSample += 1;
                }
                // Stays -1 when startTime falls before the second sample's start, so cropping
                // begins at the first sample.
                if (startSample < 0) {
                    startSample = 0;
                }
                // Stays -1 only when endTime falls before the second sample's start; the crop then
                // runs to the sample count, the end of the track.
                if (endSample < 0) {
                    endSample = currentSample;
                }
                // The cropped track is wrapped in an AppendTrack on its own, with nothing appended
                // to it.
                currentMovie.addTrack(new AppendTrack(new CroppedTrack(currentTrack, startSample, endSample)));
                builder = new DefaultMp4Builder();
                try {
                    out = builder.build(currentMovie);
                } catch (Exception e) {
                    throw new Exception("Building the trimmed audio failed", e);
                }



            } else {
                currentMovie = readMovie(inputVideoPath);

                // detach all tracks; cropped copies of them are added back below
                List<Track> tracks = currentMovie.getTracks();
                // Detaches every track; cropped copies of each are added back in the loop below.
                currentMovie.setTracks(new LinkedList<Track>());

                // search for a sync track
                Track syncTrack = findSyncTrack(tracks);
                if (syncTrack == null) {
                    throw new Exception("No track with sync samples was found");
                }
                new StringBuilder("Sync track was found with total length of ").append(
                    trackDuration(syncTrack)).append(" seconds");

                // update trimming range to match nearest key frames in sync track
                startTime = findSyncTime(syncTrack, startTime);
                endTime = findSyncTime(syncTrack, endTime);

                // in case the range gets too short after finding closest sync times
                if (startTime >= endTime) {
                    // For example, 2.7 to 3.2 with sync times 0, 2 and 4 both snap to 2 and are
                    // rejected here.
                    throw new Exception("Trimming range was too short");
                }

                new StringBuilder("Sync sample converted trimming range is from ").append(
                    startTime).append(" to ").append(endTime).append(" with total duration of ").append(
                    endTime - startTime).append(" seconds");

                // Each track, audio included, maps the shared snapped times through its own sample
                // durations and timescale, so all cropped tracks cover the same span.
                for (Track track : tracks) {
                    long currentSample = 0;
                    double currentTime = 0;
                    double lastTime = 0;
                    long startSample = -1;
                    long endSample = -1;

                    for (int i = 0; i < track.getSampleDurations().length; i++) {
                        long delta = track.getSampleDurations()[i];

                        if (currentTime > lastTime) {
                            if (currentTime <= startTime) {
                                startSample = currentSample;
                            }
                            if (currentTime <= endTime) {
                                endSample = currentSample;
                            }
                        }

                        lastTime = currentTime;
                        currentTime += (double) delta
                            / track.getTrackMetaData().getTimescale();
                        currentSample++;
                    }

                    if (startSample < 0) {
                        startSample = 0;
                    }

                    if (endSample < 0) {
                        endSample = currentSample;
                    }

                    currentMovie.addTrack(
                        new AppendTrack(new CroppedTrack(track, startSample, endSample)));
                }

                // build the output container from the cropped tracks
                builder = new DefaultMp4Builder();
                out = builder.build(currentMovie);
            }

            FileOutputStream fos = null;
            FileChannel fc = null;
            String outputVideoPath = null;
            try {
                if (destination != null) {
                    // An existing destination path is reused and its file overwritten; otherwise
                    // the session is asked for a path for the destination type.
                    ArrayList<String> outPaths = session.getPaths(destination);
                    if (outPaths.size() > 0) {
                        outputVideoPath = outPaths.get(0);
                    } else {
                        outputVideoPath = session.getPath(destination);
                        new StringBuilder("trimmed identifier updated: ").append(
                            destination.toString());
                    }
                }
                if (outputVideoPath != null) {
                    fos = new FileOutputStream(outputVideoPath);
                    fc = fos.getChannel();
                    out.writeContainer(fc);
                    path = outputVideoPath;
                } else {
                    // A null destination type leaves no output path, so the trim fails here.
                    throw new Exception("Destination filename is null", error);
                }
            } catch (Exception error) {
                // The broken output is deleted and its path dropped from the session.
                if (outputVideoPath != null) {
                    session.removeTrack(destination);
                }
                throw new Exception("Saving trimmed video to a file failed", error);
            } finally {
                if (fc != null) {
                    // The channel is closed before its stream, and any exception from closing goes
                    // to the outer catch and is reported as a failure.
                    fc.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception error) {
            // Keeps the exception for onPostExecute and returns null as the result.
            this.error = error;
            error.printStackTrace();
            return null;
        }
        return path;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute parameters are ignored; all inputs come from the constructor.
        return trim();
    }

    @Override
    protected void onPostExecute(Object result) {
        String path = (String) result;
        // Failure is decided by the error field rather than by a null result.
        if (this.error != null) {
            if (callback != null) {
                callback.onTrimFailed();
            }
        } else if (callback != null) {

            // Passes the destination type and the path of the written file.
            callback.onTrimFinished(this.destination, path);
        }
    }
}
