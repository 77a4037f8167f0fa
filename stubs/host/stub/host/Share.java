// Stand-in: another app sharing files through the system's share sheet. `share <type> <path> [path...]` sends
// ACTION_SEND (one file) or ACTION_SEND_MULTIPLE (several) with the type and each file's media store Uri as
// EXTRA_STREAM, read permission granted, to this app's screen whose intent filter takes it.
package stub.host;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class Share {

    private Share() {
    }

    static Intent intent(String type, String[] paths) {
        ArrayList<Uri> streams = new ArrayList<>();
        for (String p : paths) {
            File f = new File(p).getAbsoluteFile();
            if (!f.isFile()) throw new IllegalArgumentException("no file " + f);
            streams.add(MediaStoreProvider.uriOf(f));
        }
        Intent send = new Intent(streams.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (streams.size() == 1) send.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        else send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        if (takers.isEmpty()) throw new IllegalStateException("no screen of the app takes " + send);
        return send.setClassName(takers.get(0).activityInfo.packageName, takers.get(0).activityInfo.name);
    }
}
