package com.galvera.Galvera.trimming;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;

/**
 * An MP4 file read with isoparser; its container is the movie box.
 */
public class Mp4MovieReader extends IsoFile {
    public Mp4MovieReader(DataSource dataSource) throws IOException {
        super(dataSource);
    }

    public MovieBox getContainer() {
        return getMovieBox();
    }
}
