/*
 * Converts float audio samples to 16-bit PCM bytes through one process-wide instance that keeps
 * its short and byte arrays between calls. Each conversion fills the shared samples array, then
 * packs it into sampleBytes in the platform's native byte order. The array returned by one call is
 * therefore overwritten by the next call to any conversion method. release drops the buffers, and
 * the next call allocates them again.
 */
package jaldalix.optional.screenrecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioTools {
  public static final String TAG = "AudioTools";
  private static final AudioTools INSTANCE = AudioTools.Holder.INSTANCE;

  private short[] samples;
  private byte[] sampleBytes;
  private static class Holder {
    public static final AudioTools INSTANCE = new AudioTools();
  }

  private AudioTools() {
  }

  public static AudioTools getInstance() {
    return INSTANCE;
  }

  public void release() {
    samples = null;
    sampleBytes = null;
    shortBuffer = null;
  }

  public byte[] toPcmBytes(float[] floatSamples, int size) {
    if (ByteRecLogger.enable()) {
      ByteRecLogger.debug("UnitySoundRecorder", "getBytePCM");
    }

    // Reallocated whenever size differs from the last call, so 1024 followed by 512 allocates
    // twice. floatSamples must hold at least size values.
    if (this.samples == null || this.samples.length != size) {
      this.samples = new short[size];
    }

    short[] pcmSamples = this.samples;
    for (int i = 0; i < size; i++) {
      // Scales by 32767 and truncates toward zero, so 0.5 gives 16383.
      pcmSamples[i] = (short) (floatSamples[i] * Short.MAX_VALUE);
    }

    return shortsToBytes(pcmSamples, pcmSamples.length);
  }

  public byte[] toPcmBytesInterleaved(float[] floatSamples, int size, int channelCount) {
    if (ByteRecLogger.enable()) {
      ByteRecLogger.debug("UnitySoundRecorder", "getBytePCMFromWwise");
    }

    if (this.samples == null || this.samples.length != size * channelCount) {
      this.samples = new short[size * channelCount];
    }

    short[] pcmSamples = this.samples;
    // size counts frames per channel. Input is read interleaved and written grouped by channel:
    // with size 2 and 2 channels, L0 R0 L1 R1 becomes L0 L1 R0 R1.
    for (int i = 0; i < size; ++i) {
      int offset = i * channelCount;
      for (int j = 0; j < channelCount; ++j) {
        // planar 16bit
        pcmSamples[j * size + i] = floatToShort(floatSamples[offset + j]);
      }
    }

    return shortsToBytes(pcmSamples, pcmSamples.length);
  }

  private byte[] shortsToBytes(short[] shorts, int size) {
    if (this.sampleBytes == null || this.sampleBytes.length != size * 2) {
      this.sampleBytes = new byte[size * 2];
      // toPcm16Bytes's cached view wraps the old array.
      this.shortBuffer = null;
    }

    byte[] bytes = this.sampleBytes;
    ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(shorts);
    return bytes;
  }

  private ShortBuffer shortBuffer = null;

  public byte[] toPcm16Bytes(float[] floatArray, int sampleCount) {
    if (ByteRecLogger.enable()) ByteRecLogger.debug("UnitySoundRecorder", "getBytePCM16");
    short[] samples = this.samples;
    // Grows only when too small, so after a larger call the array stays longer than sampleCount
    // and only its first sampleCount entries are refreshed.
    if (samples == null || samples.length < floatArray.length) {
      samples = new short[floatArray.length];
      this.samples = samples;
    }
    for (int i = 0; i < sampleCount; i++) {
      samples[i] = floatToShort(floatArray[i]);
    }

    ShortBuffer shortBuffer = this.shortBuffer;
    byte[] sampleBytes = this.sampleBytes;
    if (sampleBytes == null || sampleBytes.length < sampleCount * 2) {
      sampleBytes = new byte[sampleCount * 2];
      this.sampleBytes = sampleBytes;
      shortBuffer = null;
    }
    // The cached view is rebuilt whenever sampleBytes was replaced, here or in shortsToBytes, so
    // it always points at the current array.
    if (shortBuffer == null) {
      shortBuffer = ByteBuffer.wrap(sampleBytes).order(ByteOrder.nativeOrder()).asShortBuffer();
      this.shortBuffer = shortBuffer;
    }
    shortBuffer.clear();
    shortBuffer.position(0);
    shortBuffer.put(samples, 0, sampleCount);

    // May be longer than sampleCount * 2 bytes; only that prefix holds this call's data.
    return sampleBytes;
  }

  /**
   * Scales a float sample to 16-bit and clamps it to the short range.
   */
  public static short floatToShort(float v) {
    return (short) Math.max(Math.min(v * (Short.MAX_VALUE + 1), Short.MAX_VALUE), Short.MIN_VALUE);
  }
}
