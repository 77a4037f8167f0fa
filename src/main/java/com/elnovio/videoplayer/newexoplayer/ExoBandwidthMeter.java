package com.elnovio.videoplayer.newexoplayer;

import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Listener handed to the data sources so their transfers can be measured.
 */
public class ExoBandwidthMeter implements TransferListener {
}
