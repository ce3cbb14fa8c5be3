/*
 * Builds the standard 44-byte PCM WAV header, writing every multi-byte field little-endian. It can
 * also prepend the header to raw PCM data to form a complete file in memory.
 */
package jaldalix.optional.screenrecord;

public class WavHeaderWriter {

    public static byte[] wrapWithHeader(byte[] pcmData, int channels, int sampleRate, int bitDepth) {
        // For 1000 bytes of PCM the result is 1044 bytes: header first, data after.
        byte[] wavFile = new byte[44 + pcmData.length];
        byte[] wavHeader = createWavHeader(pcmData.length, channels, sampleRate, bitDepth);
        System.arraycopy(wavHeader, 0, wavFile, 0, wavHeader.length);
        System.arraycopy(pcmData, 0, wavFile, wavHeader.length, pcmData.length);
        return wavFile;
    }

    public static byte[] createWavHeader(int dataSize, int channels, int sampleRate, int bitDepth) {
        byte[] wavHeader = new byte[44];

        // RIFF header
        wavHeader[0] = 'R';
        wavHeader[1] = 'I';
        wavHeader[2] = 'F';
        wavHeader[3] = 'F';
        // Counts everything after these first 8 bytes: 36 header bytes plus the data. For 1000
        // data bytes this is 1036 (0x40C), stored as 0C 04 00 00.
        long chunkSize = dataSize + 36;
        wavHeader[4] = (byte) (chunkSize & 0xFF);
        wavHeader[5] = (byte) ((chunkSize >> 8) & 0xFF);
        wavHeader[6] = (byte) ((chunkSize >> 16) & 0xFF);
        wavHeader[7] = (byte) ((chunkSize >> 24) & 0xFF);

        // WAVE header
        wavHeader[8] = 'W';
        wavHeader[9] = 'A';
        wavHeader[10] = 'V';
        wavHeader[11] = 'E';

        // fmt subchunk
        wavHeader[12] = 'f';
        wavHeader[13] = 'm';
        wavHeader[14] = 't';
        wavHeader[15] = ' ';

        // 16 for PCM. This is the size of the rest of the fmt subchunk
        wavHeader[16] = 16;
        wavHeader[17] = 0;
        wavHeader[18] = 0;
        wavHeader[19] = 0;

        // AudioFormat, PCM = 1
        wavHeader[20] = 1;
        wavHeader[21] = 0;

        // Number of channels (1 for mono, 2 for stereo)
        wavHeader[22] = (byte) channels;
        wavHeader[23] = 0;

        // Sample rate (in Hz)
        wavHeader[24] = (byte) (sampleRate & 0xFF);
        wavHeader[25] = (byte) ((sampleRate >> 8) & 0xFF);
        wavHeader[26] = (byte) ((sampleRate >> 16) & 0xFF);
        wavHeader[27] = (byte) ((sampleRate >> 24) & 0xFF);

        // Byte rate (SampleRate * Channels * BitsPerSample / 8)
        long byteRate = sampleRate * channels * bitDepth / 8;
        wavHeader[28] = (byte) (byteRate & 0xFF);
        wavHeader[29] = (byte) ((byteRate >> 8) & 0xFF);
        wavHeader[30] = (byte) ((byteRate >> 16) & 0xFF);
        wavHeader[31] = (byte) ((byteRate >> 24) & 0xFF);

        // Block align (Channels * BitsPerSample / 8)
        wavHeader[32] = (byte) (channels * bitDepth / 8);
        wavHeader[33] = 0;

        // Bits per sample
        wavHeader[34] = (byte) bitDepth;
        wavHeader[35] = 0;

        // data subchunk
        wavHeader[36] = 'd';
        wavHeader[37] = 'a';
        wavHeader[38] = 't';
        wavHeader[39] = 'a';

        // Data size (in bytes)
        wavHeader[40] = (byte) (dataSize & 0xFF);
        wavHeader[41] = (byte) ((dataSize >> 8) & 0xFF);
        wavHeader[42] = (byte) ((dataSize >> 16) & 0xFF);
        wavHeader[43] = (byte) ((dataSize >> 24) & 0xFF);

        return wavHeader;
    }
}
