/*
 * Callbacks for a running command: fractions done, then success or failure.
 */
package zenvitec.videobackgroundchnager.ffmpegvideodata;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
