package jp.co.cyberagent.android.gpuimage.video;

/**
 * Stands in for the GPU renderer's video recorder callback (GPUImage 1.x as modified by this app):
 * told when a recording has stopped.
 */
public interface RecordDone {
    void recordingDone();
}
