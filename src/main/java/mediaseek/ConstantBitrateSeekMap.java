/*
 * Maps playback time to byte offsets for a stream split into equal blocks of header.blockSize
 * bytes after firstFramePosition. The constructor counts whole blocks from the input length and
 * converts that count to a duration. getSeekPoints runs the same conversion backwards to pick the
 * block at or before a target time. When that block starts before the target, it adds the next
 * block as a second candidate.
 */
package mediaseek;

import extractor.SeekMap;
import extractor.SeekPoint;

import util.Util;

final class ConstantBitrateSeekMap implements SeekMap {
    private final long durationUs;
    private final long firstFramePosition;
    private final AudioHeader header;
    private final int bitrate;
    private final long totalFrames;
    public ConstantBitrateSeekMap(AudioHeader header, int bitrate, long firstFramePosition, long inputLength) {
        this.header = header;
        this.bitrate = bitrate;
        this.firstFramePosition = firstFramePosition;
        // Integer division drops a trailing partial block, so 1000 bytes after the first frame
        // with 418-byte blocks gives 2 frames.
        this.totalFrames = (inputLength - firstFramePosition) / header.blockSize;
        durationUs = framesToTimeUs(totalFrames);
    }
    /**
     * A block index maps to time as index × bitrate × 1,000,000 / sampleRate. With bitrate 1152
     * and 44100 Hz, block 10 starts near 261224 µs.
     */
    private long framesToTimeUs(long timeUs) {
        return Util.scaleLargeTimestamp(timeUs * bitrate, 1000000L, header.sampleRate);
    }
    @Override
    public long getDurationUs() {
        return durationUs;
    }
    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        // The inverse of framesToTimeUs, rounded down: 300000 µs gives 300000 × 44100 / 1152000000
        // = 11.48, so block 11, which starts near 287347 µs.
        long frameIndex = (timeUs * header.sampleRate) / ((long) bitrate * 1000000L);
        // Clamping sends times past the end to the last block and negative times to block 0.
        frameIndex = Util.constrainValue(frameIndex, 0L, totalFrames - 1);
        long seekPosition = firstFramePosition + frameIndex * header.blockSize;
        long seekTimeUs = framesToTimeUs(frameIndex);
        SeekPoint seekPoint = new SeekPoint(seekTimeUs, seekPosition);
        // Block 11 starts before 300000 µs and is not the last block, so block 12, near 313469 µs,
        // is offered too. An exact hit or the last block yields a single point.
        if (seekTimeUs < timeUs && frameIndex != totalFrames - 1) {
            long secondFrameIndex = frameIndex + 1;
            long secondSeekPosition = firstFramePosition + secondFrameIndex * header.blockSize;
            long secondSeekTimeUs = framesToTimeUs(secondFrameIndex);
            SeekPoint secondSeekPoint = new SeekPoint(secondSeekTimeUs, secondSeekPosition);
            return new SeekMap.SeekPoints(seekPoint, secondSeekPoint);
        }
        return new SeekMap.SeekPoints(seekPoint);
    }
    @Override
    public boolean isSeekable() {
        // Any time converts to an offset by arithmetic alone, so no index of positions is needed.
        return true;
    }
}
