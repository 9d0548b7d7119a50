// Stand-in for the update library's app utilities (obfuscated name as the app calls it; not served).
package f8;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class a_2 {
    /** The intent that installs the APK file. */
    public static Intent e(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        return intent;
    }
}
