package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

/**
 * 说话意愿度识别sdk的资源类
 */
public final class R {
    private R() { }

    /**
     * 声浪view的属性资源类
     */
    public static final class attr {

        /**
         * wvCenterLineColor 的资源 ID
         */
        public static int wvCenterLineColor
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvCenterLineColor;

        /**
         * wvCenterLineWidth 的资源 ID
         */
        public static int wvCenterLineWidth
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvCenterLineWidth;

        /**
         * wvLineColor 的资源 ID
         */
        public static int wvLineColor
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvLineColor;

        /**
         * wvLineSpace 的资源 ID
         */
        public static int wvLineSpace
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvLineSpace;

        /**
         * wvLineWidth 的资源 ID
         */
        public static int wvLineWidth
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvLineWidth;

        /**
         * wvType 的资源 ID
         */
        public static int wvType
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.attr.wvType;

        private attr() {
        }
    }

    /**
     * color 资源类
     */
    public static final class color {

        /**
         * wbcf_will_audio_bg_center 的资源 ID
         */
        public static int wbcf_will_audio_bg_center
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_audio_bg_center;

        /**
         * wbcf_will_audio_bg_end 的资源 ID
         */
        public static int wbcf_will_audio_bg_end
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_audio_bg_end;

        /**
         * wbcf_will_count_down_bg 的资源 ID
         */
        public static int wbcf_will_count_down_bg
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_count_down_bg;

        /**
         * wbcf_will_express_bg 的资源 ID
         */
        public static int wbcf_will_express_bg
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_express_bg;

        /**
         * wbcf_will_express_text 的资源 ID
         */
        public static int wbcf_will_express_text
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_express_text;

        /**
         * wbcf_will_express_text_changed 的资源 ID
         */
        public static int wbcf_will_express_text_changed
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_express_text_changed;

        /**
         * wbcf_will_tip_text 的资源 ID
         */
        public static int wbcf_will_tip_text
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_tip_text;

        /**
         * wbcf_will_transparent 的资源 ID
         */
        public static int wbcf_will_transparent
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_transparent;

        /**
         * wbcf_will_voice_line 的资源 ID
         */
        public static int wbcf_will_voice_line
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.color.wbcf_will_voice_line;

        private color() {
        }
    }

    /**
     * drawable 资源类
     */
    public static final class drawable {

        /**
         * wbcf_will_audio_bg 的资源 ID
         */
        public static int wbcf_will_audio_bg
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.drawable.wbcf_will_audio_bg;

        /**
         * wbcf_will_count_down_bg 的资源 ID
         */
        public static int wbcf_will_count_down_bg
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.drawable.wbcf_will_count_down_bg;

        /**
         * wbcf_will_play_ani 的资源 ID
         */
        public static int wbcf_will_play_ani
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.drawable.wbcf_will_play_ani;

        /**
         * wbcf_will_text_bg 的资源 ID
         */
        public static int wbcf_will_text_bg
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.drawable.wbcf_will_text_bg;

        private drawable() {
        }
    }

    /**
     * id 资源类
     */
    public static final class id {

        /**
         * centerLine 的资源 ID
         */
        public static int centerLine
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.centerLine;

        /**
         * single 的资源 ID
         */
        public static int single
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.single;

        /**
         * wbcf_will_audio_rl 的资源 ID
         */
        public static int wbcf_will_audio_rl
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_audio_rl;

        /**
         * wbcf_will_count_down_rl 的资源 ID
         */
        public static int wbcf_will_count_down_rl
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_count_down_rl;

        /**
         * wbcf_will_count_down_tv 的资源 ID
         */
        public static int wbcf_will_count_down_tv
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_count_down_tv;

        /**
         * wbcf_will_detect_wv 的资源 ID
         */
        public static int wbcf_will_detect_wv
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_detect_wv;

        /**
         * wbcf_will_express_text_rl 的资源 ID
         */
        public static int wbcf_will_express_text_rl
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_express_text_rl;

        /**
         * wbcf_will_express_tv 的资源 ID
         */
        public static int wbcf_will_express_tv
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_express_tv;

        /**
         * wbcf_will_playing_ani 的资源 ID
         */
        public static int wbcf_will_playing_ani
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_playing_ani;

        /**
         * wbcf_will_playing_text 的资源 ID
         */
        public static int wbcf_will_playing_text
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_playing_text;

        /**
         * wbcf_will_text_ani_container 的资源 ID
         */
        public static int wbcf_will_text_ani_container
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.id.wbcf_will_text_ani_container;

        private id() {
        }
    }

    /**
     * layout 资源类
     */
    public static final class layout {

        /**
         * wbcf_fragment_face_intention 的资源 ID
         */
        public static int wbcf_fragment_face_intention
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.layout.wbcf_fragment_face_intention;

        private layout() {
        }
    }

    /**
     * mipmap 资源类
     */
    public static final class mipmap {

        /**
         * wbcf_will_play1 的资源 ID
         */
        public static int wbcf_will_play1
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.mipmap.wbcf_will_play1;

        /**
         * wbcf_will_play2 的资源 ID
         */
        public static int wbcf_will_play2
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.mipmap.wbcf_will_play2;

        /**
         * wbcf_will_play3 的资源 ID
         */
        public static int wbcf_will_play3
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.mipmap.wbcf_will_play3;

        /**
         * wbcf_will_protocol 的资源 ID
         */
        public static int wbcf_will_protocol
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.mipmap.wbcf_will_protocol;

        private mipmap() {
        }
    }

    /**
     * 声浪view的属性资源类, 用于传递属性
     */
    public static final class styleable {
        /**
         * 声浪view的所有属性
         */
        public static int[] WaveView
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView;

        /**
         * WaveView wvType属性资源 ID
         */
        public static int WaveView_wvType
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvType;

        /**
         * WaveView wvCenterLineColor属性资源 ID
         */
        public static int WaveView_wvCenterLineColor
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvCenterLineColor;

        /**
         * WaveView wvCenterLineWidth属性资源 ID
         */
        public static int WaveView_wvCenterLineWidth
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvCenterLineWidth;

        /**
         * WaveView wvLineColor属性资源 ID
         */
        public static int WaveView_wvLineColor
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvLineColor;

        /**
         * WaveView wvLineWidth属性资源 ID
         */
        public static int WaveView_wvLineWidth
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvLineWidth;

        /**
         * WaveView wvLineSpace属性资源 ID
         */
        public static int WaveView_wvLineSpace
                = com.tencent.cloud.huiyansdkface.facelivesdk.R.styleable.WaveView_wvLineSpace;

        private styleable() {
        }
    }
}
