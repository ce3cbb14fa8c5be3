/*
 * Collects PCM audio in memory and writes it once as a WAV file. The constructor creates an empty
 * file, named from the current time, in an Android-Wav folder under the app's external DCIM files
 * directory. writeBytes and writeFloats append to an in-memory buffer, and finish prepends a
 * header and writes everything to that file. finish runs by itself once the buffer passes 10 MiB,
 * and writes are ignored after it succeeds.
 */
package jaldalix.optional.screenrecord;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WaveAudioWriter {
    private static final String TAG = "WaveAudioWriter";
    private final int defaultSampleRate = 48000;  // 采样率
    /**
     * The header always declares 2 channels at 16 bits, so written bytes must already be in that
     * layout.
     */
    private final short channels = 2;       // 声道数，固定为2
    private final short bitsPerSample = 16; // 采样深度为16位
    private final int reserved = -4608;
    private final short frameSize = 4;      // 帧大小为4
    private final long MAX_SIZE = (long) 10 * 1024 * 1024;

    private RandomAccessFile outputFile;
    private boolean mFinished = false;
    /**
     * Read only in finish, so setSampleRate must be called before finish to affect the header.
     */
    private int sampleRate = defaultSampleRate;
    private short[] samples;
    private byte[] sampleBytes;

    private ByteArrayOutputStream pcmBuffer;

    public WaveAudioWriter() {
        try {
            File dir = new File(GRecorderSdk.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "Android-Wav");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File wavFile = new File(dir, System.currentTimeMillis() + "subprocess.wav");
            if (!wavFile.exists()) {
                wavFile.createNewFile();
            }

            // If any step here throws, outputFile and pcmBuffer stay null, and writeBytes and
            // finish return without doing anything.
            outputFile = new RandomAccessFile(wavFile, "rw");
            pcmBuffer = new ByteArrayOutputStream();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }


    public void writeBytes(byte[] bytes) {
        if(mFinished) return;
        if(pcmBuffer == null) return;

        pcmBuffer.write(bytes, 0, bytes.length);
        Log.d(TAG, "write:" + bytes.length + ",size:" + pcmBuffer.size());
        // Checked after appending, so the chunk that crosses 10485760 bytes is kept and the file
        // can exceed the limit by up to one chunk.
        if(pcmBuffer.size() > MAX_SIZE) {
            Log.d(TAG, "reach max size.");
            finish();
        }
    }

    public void finish() {
        Log.d(TAG, "finish");
        if(outputFile == null) return;
        try {
            // The whole buffer is copied out and written to the file in one call, starting at its
            // beginning.
            byte[] wavData = WavHeaderWriter.wrapWithHeader(pcmBuffer.toByteArray(), channels, sampleRate, bitsPerSample);
            pcmBuffer.close();

            outputFile.write(wavData);
            outputFile.close();

            // Set only when writing and closing succeed. After an IOException the file is closed
            // but mFinished stays false.
            mFinished = true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                outputFile.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
    }

    private byte[] shortsToBytes(short[] shorts, int size) {
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug("UnitySoundRecorder", "shortArr2byteArr");
        }
        if (sampleBytes == null || sampleBytes.length != size * 2) {
            sampleBytes = new byte[size * 2];
        }
        ByteBuffer.wrap(sampleBytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(shorts);
        return sampleBytes;
    }


    /**
     * Scales by 32767, so 0.5 becomes 16383. Buffers are reused while the length stays the same.
     */
    public byte[] toPcmBytes(float[] floatSamples) {
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug("UnitySoundRecorder", "getBytePCM");
        }
        if (samples == null || samples.length != floatSamples.length) {
            samples = new short[floatSamples.length];
        }
        short[] pcmSamples = samples;
        for (int i = 0; i < floatSamples.length; i++) {
            pcmSamples[i] = (short) (floatSamples[i] * Short.MAX_VALUE);
        }
        return shortsToBytes(pcmSamples, pcmSamples.length);
    }

    public void writeFloats(float[] floatSamples) {
        byte[] bytes = toPcmBytes(floatSamples);
        // The reused conversion buffer can be overwritten by the next call, because writeBytes
        // first copies its contents into pcmBuffer.
        writeBytes(bytes);
    }
}
