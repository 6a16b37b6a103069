/*
 * Keeps the opened zips in the order they were added, starting with the one given to the
 * constructor; each addFile call opens one more.
 */
package sdk.http.core.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The expansion (obb) files of the package, each opened as a zip; a later file may patch an
 * earlier one.
 */
public class ObbFileSet {
    public final List<ZipFile> zipFiles = new ArrayList<ZipFile>();

    public ObbFileSet(String path) throws IOException {
        addFile(path);
    }

    public void addFile(String path) throws IOException {
        // Opening fails with an IOException if the path is missing or is not a zip, and in that
        // case nothing is added.
        zipFiles.add(new ZipFile(path));
    }
}
