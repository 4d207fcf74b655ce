/*
 * Answers whether the microphone really records: it opens an 8 kHz mono 16-bit recorder, starts it
 * and reads one buffer, and any failure on the way yields false.
 */
package org.cocos2dx.lua;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Probes the microphone: on devices that grant audio at install time, recording may still be
 * blocked, and only a real start and read tell.
 */
class VoiceHitter {
    private static final int SAMPLE_RATE = 8000;

    static boolean hit() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the device rejects these parameters.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // The size is in bytes, and each 16-bit sample takes two.
            short[] buffer = new short[bufferSize / 2];
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // Runs after each return as well, so a created recorder is stopped if recording and
            // then released.
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }
}
