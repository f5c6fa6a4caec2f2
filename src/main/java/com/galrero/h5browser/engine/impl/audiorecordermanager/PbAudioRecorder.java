/*
 * Records mono 16-bit PCM from the microphone into a WAV file under a PbRecorder directory, using
 * one shared instance. Create builds the AudioRecord, attaches whichever of the noise, echo and
 * gain effects the device offers, opens a new uniquely named file and writes a 44-byte header.
 * start then spawns a thread that copies microphone buffers into that file until stop clears the
 * recording flag. stop patches the header's sizes and sample rate once the data is written, and
 * close releases the recorder and effects. pause and resume only toggle a flag that the copy loop
 * checks.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class PbAudioRecorder {

    /**
     * Worker that copies audio into outputStream; start sets it and stop clears it after joining
     * it.
     */
    private taskThread recordThread = null;
    private final String recordDir;

    /**
     * Byte size of each read, twice the platform minimum; it also sizes the copy thread's buffer.
     */
    private int bufferSize;
    /**
     * Loop condition for the copy thread; start sets it and stop clears it before joining.
     */
    private boolean recording;
    private boolean paused;

    /**
     * Path of the file opened by the latest Create; cancelRecord deletes it and getLastRecordPath
     * returns it.
     */
    private String filePath; // 录音文件路径
    private final RandomAccessFile headerFile = null; // wav文件头
    private AudioRecord audioRecord = null;
    /**
     * Shared by Create, which opens it and writes the header, the copy thread, which appends
     * samples, and stop, which closes it.
     */
    private BufferedOutputStream outputStream;

    // 声学回声消除，主要消除设备自身回声
    private AcousticEchoCanceler echoCanceler = null;
    // 降噪
    private NoiseSuppressor noiseSuppressor = null;
    // 自动增益，将麦克风声音放大
    private AutomaticGainControl gainControl = null;

    /**
     * Session the effects are bound to; it is 0 until Create reads it and again after close.
     */
    private int audioSessionId = 0;

    private static volatile PbAudioRecorder instance;

    /**
     * Double-checked locking; instance is volatile, so another thread never sees a partly built
     * object.
     */
    public static PbAudioRecorder getInstance() {
        if (instance == null) {
            synchronized (PbAudioRecorder.class) {
                if (instance == null) {
                    instance = new PbAudioRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Uses external storage when it is mounted, otherwise the app's private files directory, then
     * creates the folder and empties it, so files left by an earlier process are gone once the
     * first instance exists.
     */
    private PbAudioRecorder() {
        audioRecord = null;
        recording = false;
        recordThread = null;
        Context context = PbGlobalData.getInstance().getContext();
        // 获取录音位置
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PbRecorder";
        } else {
            recordDir = context.getFilesDir().getAbsolutePath() + "/PbRecorder";
        }

        File destDir = new File(recordDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        clearRecordDir();
    }

    /**
     * Returns the audio session id on success. For example, if the minimum buffer for the rate is
     * 1280 bytes, each read takes 2560 bytes.
     */
    public int Create(int inSampleRate) {
        bufferSize = AudioRecord.getMinBufferSize(inSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT); // 系统最小bufferSize
        bufferSize *= 2;
        audioRecord = new AudioRecord(AudioSource.MIC, inSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (Build.VERSION.SDK_INT >= 16) {
            audioSessionId = audioRecord.getAudioSessionId();
        }
        // Effects are attached only when a real session id was read, which needs API 16 or later;
        // otherwise recording goes on without them.
        if (audioSessionId != AudioManager.AUDIO_SESSION_ID_GENERATE && Build.VERSION.SDK_INT >= 16) {
            if (NoiseSuppressor.isAvailable()) {
                // Any effect left from an earlier Create is released first, so a second call does
                // not hold two native effects.
                if (noiseSuppressor != null) {
                    noiseSuppressor.release();
                    noiseSuppressor = null;
                }
                noiseSuppressor = NoiseSuppressor.create(audioSessionId);
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                }
            }
            if (AcousticEchoCanceler.isAvailable()) {
                if (echoCanceler != null) {
                    echoCanceler.release();
                    echoCanceler = null;
                }

                echoCanceler = AcousticEchoCanceler.create(audioSessionId);

                if (echoCanceler != null) {
                    echoCanceler.setEnabled(true);
                } else {
                    echoCanceler = null;
                }
            }
            if (AutomaticGainControl.isAvailable()) {
                if (gainControl != null) {
                    gainControl.release();
                    gainControl = null;
                }

                gainControl = AutomaticGainControl.create(audioSessionId);

                if (gainControl != null) {
                    gainControl.setEnabled(true);
                }
            }
        }

        // A new UUID name on each call means each Create writes its own file instead of
        // overwriting the previous one.
        try {
            filePath = "";
            filePath = recordDir;
            filePath += "/";
            filePath += createFileName();

            outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            // The header is written now with a default rate of 44100; stop later corrects the rate
            // and the sizes.
            PbAudioRecorder.writeDefaultWavHeader(outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            close();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return -1;
        }

        // Returns the session id, or 0 when it could not be read; -1 (above) when the output file
        // can't be opened, with the recorder released so that start returns -1 too.
        return audioSessionId;
    }

    /**
     * Needs a successful Create first; returns -1 when no recorder exists, else 0 once the thread
     * has been started.
     */
    public int start() {
        if (audioRecord == null) {
            return -1;
        }

        recording = true;
        recordThread = new taskThread();
        recordThread.start();

        return 0;
    }

    /**
     * Does nothing unless a recording is running.
     */
    private void stop() {
        if (recording && recordThread != null) {
            recording = false;
            try {
                // Waits up to five seconds so the thread's last write lands before the header is
                // patched; clearing the flag is what ends its loop.
                recordThread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            RandomAccessFile accessFile = null;
            recordThread = null;

            if (audioRecord != null) {
                // The recorder is stopped only after waiting for the copy thread.
                audioRecord.stop();
            }
            try {
                // 更新wav文件头中的数据长度和文件长度
                outputStream.flush();
                accessFile = new RandomAccessFile(filePath, "rw");
                File f = new File(filePath);
                updateWavHeader(accessFile, f);
                // Sample rate at offset 24 and byte rate (mono 16-bit) at offset 28.
                int rate = audioRecord.getSampleRate();
                // For Create(16000) this writes 16000 and 32000, replacing the 44100 and 88200
                // from the default header.
                accessFile.seek(24);
                accessFile.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(rate).putInt(rate * 2).array());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The buffered stream is flushed before the header is patched through a separate
                // handle; both are closed here.
                PbH5Utils.closeStream(new Closeable[]{accessFile, outputStream});
            }
        }

        if (headerFile != null) {
            File f = new File(filePath);
            updateWavHeader(headerFile, f);
        }
    }

    /**
     * Returns 0 in every case and can run when nothing was created, since each release is behind a
     * null check.
     */
    public int close() {
        stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
            // Reset so that GetAudioSessionId reports 0 once the recorder is gone.
            audioSessionId = 0;
        }
        if (echoCanceler != null) {
            // Each effect is disabled, released and nulled, so the next Create starts without it.
            echoCanceler.setEnabled(false);
            echoCanceler.release();
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(false);
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
        if (gainControl != null) {
            gainControl.setEnabled(false);
            gainControl.release();
            gainControl = null;
        }

        return 0;
    }

    /**
     * Stops and releases everything, then deletes the current file: 0 when deleted, -1 when
     * deletion fails or no file was ever created, -2 when a path is set but the file does not
     * exist.
     */
    public int cancelRecord() {
        close();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            int code = -2;
            if (file.exists()) {
                code = file.delete() ? 0 : -1;
            }
            return code;
        }

        return -1;
    }

    /**
     * Still returns the path after the file is deleted; returns an empty string before any Create.
     */
    public String getLastRecordPath()
    {
        if (!TextUtils.isEmpty(filePath))
        {
            return filePath;
        }

        return "";
    }

    public int GetAudioSessionId() {
        return audioSessionId;
    }

    /**
     * Deletes any given path; returns false when the file is missing or deletion fails.
     */
    public boolean removeRecord(String path) {
        boolean ret = false;
        File file = new File(path);
        if (file.exists()) {
            ret = file.delete();
        }
        return ret;
    }

    /**
     * The copy loop skips reading while this is set, so no audio is written between pause and
     * resume.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Runs the read-write loop for one recording, using recording, paused, audioRecord, bufferSize
     * and outputStream from the enclosing instance.
     */
    private class taskThread extends Thread {
        public taskThread() {
        }

        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Thread.currentThread().setName("AudioSourceMicr");

            try {
                audioRecord.startRecording();
                // The class lock means only one copy loop runs at a time, even if two threads were
                // started.
                synchronized (PbAudioRecorder.class) // 同步，确保只有一个实例在录音
                {
                    byte bytes[] = new byte[bufferSize];

                    while (recording && !Thread.currentThread().isInterrupted()) {
                        if (paused) {
                            continue;
                        }
                        try {
                            int read = 0;
                            // read blocks until data arrives; only the returned count is written,
                            // so a short read adds no stale bytes.
                            read = audioRecord.read(bytes, 0, bytes.length);

                            outputStream.write(bytes,0,read);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PbH5Utils.closeStream(new Closeable[]{outputStream});
            }
        }
    }

    /**
     * Random UUID names keep files from colliding in the shared directory.
     */
    private String createFileName() {
        String fileName = UUID.randomUUID() + ".wav";
        return fileName;
    }

    private void attenuate(byte[] input, int offset, int length) {
        for (int i = 0; i < length; i++)
            input[i + offset] >>= 2;
    }

    /**
     * Builds the 44-byte header as a char array and writes it as bytes; the size fields stay zero
     * for updateWavHeader to fill.
     */
    private static void writeWavHeader(OutputStream out, short channelMask, short encoding) throws IOException {
        char[] fileDescription = new char[]{0x52, 0x49, 0x46, 0x46, // ChunkID
                // "RIFF"
                0, 0, 0, 0, // ChunkSize
                0x57, 0x41, 0x56, 0x45, // Format "WAVE"

                0x66, 0x6D, 0x74, 0x20, // Subchunk1ID "fmt "
                16, 0x00, 0x00, 0x00, // Subchunk1Size
                0x01, 0x00, // AudioFormat, PCM
                0, 0, // NumChannels
                0, 0, 0x00, 0x00, // Sample Rate
                0, 0, 0x00, 0x00, // ByteRate
                0, 0, // BlockAlign
                0, 0, // Bits per sample

                0x64, 0x61, 0x74, 0x61, // Subchunk2ID "data"
                0, 0, 0, 0 // Subchunk2Size
        };

        // The wav header fields are written in little-endian order.
        ByteBuffer bb = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort(channelMask)
                .putInt(44100) // sample rate
                .putInt(44100 * channelMask * (encoding / 8)) // byte rate
                .putShort((short) (channelMask * (encoding / 8))).putShort(encoding);

        // The 14 bytes hold channels, rate, byte rate, block align and bits per sample; for mono
        // 16-bit they are 1, 44100, 88200, 2 and 16.
        byte[] descBytes = bb.array();

        // Copies them into offsets 22 to 35, between the fixed PCM format tag and the data marker.
        for (int i = 22; i < 36; ++i)
            fileDescription[i] = (char) descBytes[i - 22];

        // Write part of the header information.
        byte[] byteFileDescription = new byte[fileDescription.length];
        for (int i = 0; i < fileDescription.length; i++) {
            // Casting back to byte keeps the low 8 bits, so bytes copied from the buffer, negative
            // ones included, come out unchanged.
            byteFileDescription[i] = (byte) fileDescription[i];
        }
        out.write(byteFileDescription);
        out.flush();

    }

    // Default is PCM16BIT and MONO
    private static void writeDefaultWavHeader(OutputStream out) throws IOException {
        // Both values are fixed, so the switches always yield 1 channel and 16 bits.
        int channelMask = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int c;
        switch (channelMask) {
            case AudioFormat.CHANNEL_IN_MONO:
                c = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                c = 2;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable channel mask");
        }
        int e;
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                e = 16;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                e = 8;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable encoding");
        }

        // Write wav header
        PbAudioRecorder.writeWavHeader(out, (short) c, (short) e);
    }

    /**
     * Both sizes come from the file length on disk, so the stream must be flushed first. For
     * example, a file of 88,244 bytes gets 88,236 at offset 4 and 88,200 at offset 40.
     */
    private static void updateWavHeader(RandomAccessFile file, File f) {
        // RIFF chunk size (file length - 8) and data chunk size (file length - 44)
        byte updatedFileDescription[] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (f.length() - 8))
                .putInt((int) (f.length() - 44)).array();

        try {
            file.seek(4);
            file.write(updatedFileDescription, 0, 4);

            file.seek(40);
            file.write(updatedFileDescription, 4, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each entry directly inside recordDir, and returns early when the directory is
     * missing.
     */
    private void clearRecordDir() {
        File destDir = new File(recordDir);
        if (!destDir.exists()) {
            return;
        }
        String[] recordList = destDir.list();
        for (String name : recordList) {
            File oldFile = new File(recordDir, name);
            oldFile.delete();
        }

    }
}
