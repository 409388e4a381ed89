/*
 * A plain mutable holder in which each private field has one getter and one setter. Nothing
 * checks, converts or links the values, so a negative time, a zero size or a NaN float is stored
 * as given and reaches the reader unchanged. An instance that was never set up gives null for the
 * four strings, false for the three flags and zero for every number.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

/**
 * What the will step needs from the flow: the resource, the thresholds and the preview geometry.
 */
public class WillParam {
    /**
     * willType, question, answer and audio are kept as opaque strings; nothing here compares
     * willType to any value or decodes audio.
     */
    private String willType;
    private String question;
    private String answer;
    private String audio;
    /**
     * These flags default to false, so a caller that skips a setter leaves that flag off.
     */
    private boolean passVolCheck;
    private boolean recordWillVideo;
    private boolean screenshot;
    /**
     * No setter clamps the float thresholds or screenshotTime to any range.
     */
    private float playVolThreshold;
    private float lowestPlayVolThre;
    private float screenshotTime;
    /**
     * muteThreshold is the one double among the thresholds, so assigning it to a float elsewhere
     * needs an explicit cast.
     */
    private double muteThreshold;
    /**
     * These three long durations are stored as bare numbers, with their unit fixed by whoever
     * fills and reads them.
     */
    private long muteTimeout;
    private long muteWaitTime;
    private long playModeWaitTime;
    /**
     * The camera frame width, height and rotation are plain ints; camRotate keeps whatever code
     * the caller passes.
     */
    private int camWidth;
    private int camHeight;
    private int camRotate;
    /**
     * The preview picture size is stored separately from the camera frame size above, so the two
     * can differ.
     */
    private int previewPicWidth;
    private int previewPicHeight;
    /**
     * left, top, borderTop and scale are stored as floats, with no unit or bound checked.
     */
    private float left;
    private float top;
    private float borderTop;
    private float scale;

    public String getWillType() { return willType; }
    public void setWillType(String willType) { this.willType = willType; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }

    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }

    public boolean isPassVolCheck() { return passVolCheck; }
    public void setPassVolCheck(boolean passVolCheck) { this.passVolCheck = passVolCheck; }

    public boolean isRecordWillVideo() { return recordWillVideo; }
    public void setRecordWillVideo(boolean recordWillVideo) { this.recordWillVideo = recordWillVideo; }

    public boolean isScreenshot() { return screenshot; }
    public void setScreenshot(boolean screenshot) { this.screenshot = screenshot; }

    public float getPlayVolThreshold() { return playVolThreshold; }
    public void setPlayVolThreshold(float playVolThreshold) { this.playVolThreshold = playVolThreshold; }

    public float getLowestPlayVolThre() { return lowestPlayVolThre; }
    public void setLowestPlayVolThre(float lowestPlayVolThre) { this.lowestPlayVolThre = lowestPlayVolThre; }

    public float getScreenshotTime() { return screenshotTime; }
    public void setScreenshotTime(float screenshotTime) { this.screenshotTime = screenshotTime; }

    public double getMuteThreshold() { return muteThreshold; }
    public void setMuteThreshold(double muteThreshold) { this.muteThreshold = muteThreshold; }

    public long getMuteTimeout() { return muteTimeout; }
    public void setMuteTimeout(long muteTimeout) { this.muteTimeout = muteTimeout; }

    public long getMuteWaitTime() { return muteWaitTime; }
    public void setMuteWaitTime(long muteWaitTime) { this.muteWaitTime = muteWaitTime; }

    public long getPlayModeWaitTime() { return playModeWaitTime; }
    public void setPlayModeWaitTime(long playModeWaitTime) { this.playModeWaitTime = playModeWaitTime; }

    public int getCamWidth() { return camWidth; }
    public void setCamWidth(int camWidth) { this.camWidth = camWidth; }

    public int getCamHeight() { return camHeight; }
    public void setCamHeight(int camHeight) { this.camHeight = camHeight; }

    public int getCamRotate() { return camRotate; }
    public void setCamRotate(int camRotate) { this.camRotate = camRotate; }

    public int getPreviewPicWidth() { return previewPicWidth; }
    public void setPreviewPicWidth(int previewPicWidth) { this.previewPicWidth = previewPicWidth; }

    public int getPreviewPicHeight() { return previewPicHeight; }
    public void setPreviewPicHeight(int previewPicHeight) { this.previewPicHeight = previewPicHeight; }

    public float getLeft() { return left; }
    public void setLeft(float left) { this.left = left; }

    public float getTop() { return top; }
    public void setTop(float top) { this.top = top; }

    public float getBorderTop() { return borderTop; }
    public void setBorderTop(float borderTop) { this.borderTop = borderTop; }

    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
}
