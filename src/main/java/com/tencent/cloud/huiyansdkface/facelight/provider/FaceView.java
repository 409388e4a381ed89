package com.tencent.cloud.huiyansdkface.facelight.provider;

/**
 * The face page that holds a mode's fragment and shows its tips.
 */
public interface FaceView {

    void onUpdateTip(String tip);

    void onUpdateErrorTip(String tip);

    void onUpdateLongTipVisibility(int visibility);
}
