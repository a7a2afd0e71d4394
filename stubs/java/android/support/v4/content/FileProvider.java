// Stand-in for the support library's FileProvider (served only as an Android archive): the content URI
// under which the app's provider shares a file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * This gives the absolute path and never throws; the support library maps configured roots and
     * throws outside them.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
