package com.bytedance.grecorder.adapter.unity;

public class StartRecordParams {
    public int sampleRate = 48000;// 采样率
    public int channels = 2; // 音频通道
    public int enableAudio = 0; // 开启音频
    public int screenWidth; //屏幕象素宽
    public int screenHeight; // 屏幕高
    public int resolution; // 分辨率
    public int colorSpace; // 色彩空间

    /**
     * Package-private. The defaults apply when JSON omits a key.
     */
    StartRecordParams() {}
}
