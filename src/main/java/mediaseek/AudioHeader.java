package mediaseek;

/**
 * The fixed layout of a constant-bitrate audio stream: bytes per block and samples per second.
 */
final class AudioHeader {
    final int blockSize;
    final int sampleRate;

    AudioHeader(int blockSize, int sampleRate) {
        this.blockSize = blockSize;
        this.sampleRate = sampleRate;
    }
}
