/*
 * Records microphone audio as AMR-NB through MediaRecorder into a UUID-named file, using one
 * shared instance and the same PbRecorder directory that PbAudioRecorder uses. startRecord checks
 * the microphone permission, cancels and deletes any recording still held, then prepares and
 * starts a new one. stopRecord keeps the file, while cancelRecord deletes it. recordPath holds the
 * last file's path for getLastRecord and removeRecord, and clearRecord wipes the directory.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PbRecorderManager {

    private MediaRecorder mediaRecorder;
    /**
     * Set by each startRecord, even when prepare then fails; stop and cancel do not clear it.
     */
    private String recordPath;

    private static volatile PbRecorderManager instance;

    private final Context context;

    public static PbRecorderManager getInstance() {
        if (instance == null) {
            synchronized (PbRecorderManager.class) {
                if (instance == null) {
                    instance = new PbRecorderManager();
                }
            }
        }
        return instance;
    }

    private PbRecorderManager() {
        context = PbGlobalData.getInstance().getContext();
    }

    /**
     * Returns 0 once recording has started, -2 without RECORD_AUDIO permission, and -1 when
     * prepare or start throws.
     */
    public int startRecord() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        // A recorder still held here is cancelled, so its file is deleted rather than kept.
        if (mediaRecorder != null) {
            try {
                cancelRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = null;
        }
        mediaRecorder = new MediaRecorder();
        String filename = generateFileName();

        String path;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "PbRecorder";
        }
        else {
            path = context.getFilesDir().getAbsolutePath() + "/" + "PbRecorder";
        }
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        recordPath = path + "/" + filename;

        // Source, format and encoder are set in this order before setOutputFile and prepare, as
        // MediaRecorder's state machine requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(recordPath);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return -1;
        }
    }

    /**
     * Returns -1 if stop throws IllegalStateException, leaving the recorder field set; otherwise
     * deletes the file at recordPath and returns 0.
     */
    public int cancelRecord() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }

        mediaRecorder = null;
        removeRecord(recordPath);
        return 0;
    }

    /**
     * Keeps the file; on any failure the recorder is still released and -1 is returned.
     */
    public int stopRecord() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = null;
            return -1;
        }

        return 0;
    }

    /**
     * Returns null when the file at recordPath no longer exists.
     */
    public String getLastRecord() {
        String ret = null;
        File file = new File(recordPath);
        if (file.exists()) {
            ret = file.getAbsolutePath();
        }
        return ret;
    }

    public boolean removeRecord(String path) {
        boolean ret = false;
        File file = new File(path);
        if (file.exists()) {
            ret = file.delete();
        }
        return ret;
    }

    /**
     * Deletes every file in the directory and then the directory itself, so WAV files written by
     * PbAudioRecorder go too; startRecord recreates it.
     */
    public void clearRecord() {
        String path;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PbRecorder";
        }
        else {
            path = context.getFilesDir().getAbsolutePath() + "/PbRecorder";
        }
        File destDir = new File(path);
        if (destDir.exists() && destDir.isDirectory()) {
            String[] recordList = destDir.list();
            for (String name : recordList) {
                File oldFile = new File(path, name);
                oldFile.delete();
            }
            destDir.delete();
        }
    }

    /**
     * The .amr extension matches the AMR_NB output format.
     */
    private String generateFileName() {
        String fileName = UUID.randomUUID() + ".amr";
        return fileName;
    }
}
