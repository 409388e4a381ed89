/*
 * Callback interface that receives a float progress value to show.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.widget.progress;

public interface ProgressListener {
    void setProgress(float progress);
}
