/*
 * Default English texts for the will step, one public mutable field each, so a caller can replace
 * any of them on an instance. They cover the microphone permission prompts and the playing,
 * answering and listening states.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config;

/**
 * Texts of the will step.
 */
public class WbWillUiTips {
    public String kyc_will_audio_open = "Please allow the microphone";
    public String kyc_will_audio_tip = "The microphone records your answer";
    public String kyc_will_audio_setup = "Allow the microphone in the app's permission settings";
    public String kyc_will_play_text_in_frame = "Keep your face in the frame";
    public String kyc_will_listen_and_confirm = "Listen and read along";
    public String kyc_will_playing = "Playing";
    public String kyc_will_answer_question = "Please answer aloud";
    public String kyc_will_detecting = "Listening";
    public String kyc_will_detect_finished = "Done";
}
