package capture;

/**
 * A camera frame source (the base of PreviewSource).
 */
public interface CaptureSource {
}
