/*
 * Mutable holder of AAC audio encoder settings, with public fields set directly and defaults of
 * 44100 Hz, one channel, the AAC-LC profile and 576000 for the bit rate. When Robust's PatchProxy
 * returns a result, toString returns that result; otherwise it lists all four values.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaCodecInfo;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class AudioEncoderConfig {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 音频采样率
     */
    public int sampleRate = 44100;
    /**
     * 音频通道数
     */
    public int channelCount = 1;
    /**
     * 音频样本文件配置
     */
    public int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    public int bitRate = 576000;

    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "702d1734f4353c09225d718798a4064c");
        return proxy != null ? (String) proxy.result : "AudioEncoderConfig{" +
                "sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", profile=" + profile +
                ", bitRate=" + bitRate +
                '}';
    }
}
