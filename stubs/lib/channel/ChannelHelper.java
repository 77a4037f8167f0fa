// Small replacement for a store-channel reader: the manifest meta-data "CHANNEL", else the default.
package channel;

import android.content.Context;

import metadata.MetaDataReader;

public final class ChannelHelper {
    private ChannelHelper() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = MetaDataReader.getString(context, "CHANNEL");
        return channel.isEmpty() ? defaultChannel : channel;
    }
}
