/*
 * Records microphone audio in segments and saves them as one file in a chosen format. A caller
 * gets the shared instance, calls createDefaultAudio with a configured AudioRecord, then calls
 * startRecord. Each start or resume runs runAudioFile on the thread pool, which streams reads to
 * the callback and to a new temp pcm segment until status leaves STATUS_START. pauseRecord ends
 * the current segment; stopRecord calls release, which merges all segments on the pool into
 * filePath plus the format's extension and reports the result through the static callback. A
 * separate AudioTrack plays back a pcm file.
 */
package com.tencent.core.media.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.tencent.base.util.FileUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.core.media.audio.encoded.PcmToAac;
import com.tencent.core.media.audio.encoded.PcmToPcm;
import com.tencent.core.media.audio.encoded.PcmToWav;
import com.tencent.core.util.ApplicationUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录音管理（单例），录音分段写入临时pcm文件，停止后合并保存为指定格式
 */

public class SimpleAudioRecord {

    //缓存的音频大小
    private int bufferSizeInBytes;
    //录音对象
    private AudioRecord audioRecord;
    //播放对象
    private AudioTrack audioTrack;

    //录音文件
    private List<String> filesName;
    //状态
    private AudioStatus status;

    //录音文件保存类型
    private String audioFormat;
    //保存录音文件路径
    private String filePath;
    //暂时缓存录音文件的目录
    private String tempFolder;

    private static SimpleAudioRecord audioRecorder;
    /**
     * Replaced on every getInstance call, so every success, data and error callback of the single
     * instance goes to the callback passed most recently, including saves still running on the
     * pool.
     */
    private static IAudioCallback iAudioCallback;

    //线程池
    private ExecutorService cachedThreadPool;

    private SimpleAudioRecord() {
        // Default read size until createDefaultAudio replaces it with the caller's buffer size.
        this.bufferSizeInBytes = 1024;
        this.status = AudioStatus.STATUS_NO_READY;
        this.filesName = new ArrayList<>();
        // Shared by recording loops, saves and playback; a cached pool starts a new thread when
        // none is idle, so a save can run while a new segment records.
        cachedThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * Double-checked lazy singleton; each call hands it the caller's callback.
     */
    public static SimpleAudioRecord getInstance(IAudioCallback audioCallback) {
        if (audioRecorder == null) {
            synchronized (AudioRecord.class) {
                if (audioRecorder == null) {
                    audioRecorder = new SimpleAudioRecord();
                }
            }
        }
        iAudioCallback = audioCallback;
        return audioRecorder;
    }

    /**
     * Writes one recording segment: it picks a segment name, opens tempFolder/name.pcm, then reads
     * from audioRecord while status is STATUS_START, so it must run after startRecording has been
     * called.
     */
    private void runAudioFile() {
        FileOutputStream os = null;
        byte[] audiodata = new byte[bufferSizeInBytes];
        try {
            String fileName = StringUtils.getFileRandom();
            if (!filesName.isEmpty()) {
                // Later segments get the list size appended; for example, with two segments
                // already listed, the new name ends in "2".
                fileName = fileName + filesName.size();
            }
            // The name is listed before the file is opened, so release includes this path even
            // when opening fails.
            filesName.add(fileName);
            File file = new File(tempFolder + "/" + fileName + RecordConstant.PCM);
            if (file.exists())
                file.delete();
            os = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            iAudioCallback.error(e.getMessage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iAudioCallback.error(e.getMessage());
        }
        // START is set in startRecord, so a pause or stop made before this point ends the loop.
        while (status == AudioStatus.STATUS_START) {
            //具体录制读取
            int len = audioRecord.read(audiodata, 0, bufferSizeInBytes);
            // Only the len bytes read are passed and written: a short read (at a pause or stop)
            // leaves stale bytes of earlier reads behind them.
            if (len > 0) {
                try {
                    // With os null because the open failed, reads continue until pause or stop,
                    // but nothing is delivered or written.
                    if (os != null) {
                        // The callback gets a copy trimmed to len, so it can keep the array while
                        // audiodata is reused by the next read.
                        iAudioCallback.onData(Arrays.copyOf(audiodata, len));
                        os.write(audiodata, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing here finishes the segment file before release merges it.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                iAudioCallback.error(e.getMessage());
            }
        }
    }

    //存储aac音频
    private void saveAacFile(List<String> fileNames, String filePath) {
        // The intermediate merged pcm path: every "aac" in the output path becomes "pcm", so
        // .../abc.aac gives .../abc.pcm.
        String tempFile = filePath.replace("aac", "pcm");
        boolean done = PcmToPcm.mergePCMFilesToPCMFile(fileNames, tempFile);
        if (done) {
            // Sample rate and channel count come from audioRecord, so the encoder is set up with
            // the recorded stream's parameters.
            boolean isSuccess = new PcmToAac(filePath, tempFile, audioRecord.getSampleRate(), audioRecord.getChannelCount()).mergePCMFilesToAACFile();
            if (isSuccess) {
                iAudioCallback.success(filePath);
            } else {
                iAudioCallback.error("源数据pcm转aac失败");
            }
        } else {
            iAudioCallback.error("源数据pcm录制失败");
        }
    }

    //存储mp3音频文件
    private void saveMp3File(List<String> fileNames, String filePath) {
        // Segments are first merged into a WAV beside the target, so .../abc.mp3 gives
        // .../abc.wav, which ffmpeg then encodes.
        String tempFile = filePath.replace("mp3", "wav");
        int channels = audioRecord.getChannelCount();
        //执行pcm转wav工具类
        boolean done = PcmToWav.mergePCMFilesToWAVFile(fileNames, tempFile, audioRecord.getSampleRate(), (short) channels);
        if (done) {
            //执行wav转mp3工具类
            String cmd = "ffmpeg -i " + tempFile + " -f mp3 -acodec libmp3lame -y " + filePath;
            // Runs asynchronously: saveMp3File returns at once, and success or error is reported
            // later from the listener.
            RxFFmpegInvoke.getInstance().runCommandAsync(cmd.split(" "), new RxFFmpegInvoke.IFFmpegListener() {
                @Override
                public void onFinish() {
                    // The intermediate wav is removed once encoding finishes, then success reports
                    // the mp3 path.
                    FileAudioUtils.deleteFile(new File(tempFile));
                    iAudioCallback.success(filePath);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                }

                @Override
                public void onCancel() {
                    iAudioCallback.error("录制被取消");
                }

                @Override
                public void onError(String message) {
                    FileAudioUtils.deleteFile(new File(tempFile));
                    iAudioCallback.error("保存mp3失败");
                }
            });
        } else {
            iAudioCallback.error("保存wav转换失败");
        }
    }

    //存储pcm音频文件
    private void savePcmFile(List<String> fileNames, String filePath) {
        // Raw pcm needs no conversion, so the segments are merged straight into the target.
        boolean done = PcmToPcm.mergePCMFilesToPCMFile(fileNames, filePath);
        if (done) {
            iAudioCallback.success(filePath);
        } else {
            iAudioCallback.error("保存PCM失败");
        }
    }

    //存储wav音频文件
    private void saveWavFile(List<String> fileNames, String filePath) {
        int channels = audioRecord.getChannelCount();
        //执行pcm转wav工具类
        boolean done = PcmToWav.mergePCMFilesToWAVFile(fileNames, filePath, audioRecord.getSampleRate(), (short) channels);
        if (done) {
            iAudioCallback.success(filePath);
        } else {
            iAudioCallback.error("保存wav失败");
        }
    }

    /**
     * 存储文件
     *
     * @param listFileNames
     */
    private void savePcmToFile(List<String> listFileNames) {
        // With no format set, nothing is saved and no callback fires, although release has already
        // cleared the segment names.
        if (audioFormat == null) {
            return;
        }
        // Conversion runs on the pool, so release returns before the file exists; the result
        // arrives through the callback.
        cachedThreadPool.execute(() -> {
            switch (audioFormat) {
                case RecordConstant.PCM:
                    savePcmFile(listFileNames, filePath + ".pcm");
                    break;
                case RecordConstant.WAV:
                    saveWavFile(listFileNames, filePath + ".wav");
                    break;
                case RecordConstant.AAC:
                    saveAacFile(listFileNames, filePath + ".aac");
                    break;
                case RecordConstant.MP3:
                    saveMp3File(listFileNames, filePath + ".mp3");
                    break;
                // An unknown format string saves nothing and reports nothing.
                default:
            }
        });
    }

    /**
     * 创建默认录音
     */
    public void createDefaultAudio(AudioRecord audioRecord, int bufferSizeInBytes, String audioFormat) {
        // Must be called before startRecord; the AudioRecord passed in also supplies the sample
        // rate for the playback track.
        this.bufferSizeInBytes = bufferSizeInBytes;
        this.audioRecord = audioRecord;
        this.audioFormat = audioFormat;
        this.status = AudioStatus.STATUS_READY;
        // A new recording (also one started while another is paused) begins with no segments.
        this.filesName.clear();

        //音频播放
        AudioAttributes audioAttrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Playback is fixed to 16-bit mono at the recorder's sample rate, whatever channel count
        // the recorder uses.
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(audioRecord.getSampleRate())
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build();
        audioTrack = new AudioTrack(audioAttrs, format, this.bufferSizeInBytes,
                AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);

        // All files live under the "record" cache dir: segments go into its "temp" subfolder, and
        // the final file is named by a random stem.
        String savePath = FileUtils.getDiskCacheDir(ApplicationUtils.getContext(), "record");
        String tempFolder = "temp";
        String fileRandom = StringUtils.getFileRandom();
        this.tempFolder = savePath + File.separator + tempFolder;
        // filePath has no extension yet; savePcmToFile appends the one matching audioFormat.
        this.filePath = savePath + File.separator + fileRandom;

        FileUtils.createDir(savePath);
        FileUtils.createDir(this.tempFolder);
    }

    /**
     * 录音状态
     *
     * @return
     */
    public AudioStatus getStatus() {
        return status;
    }

    /**
     * 暂停录音
     *
     * */
    public void pauseRecord() {
        // Pausing is allowed only while recording; from any other state the callback gets an error
        // and nothing changes.
        if (status != AudioStatus.STATUS_START) {
            iAudioCallback.error("没有在录音，无法暂停");
        } else {
            // Stopping the recorder and leaving STATUS_START ends the runAudioFile loop, which
            // closes the current segment; a later startRecord opens a new one.
            audioRecord.stop();
            status = AudioStatus.STATUS_PAUSE;
        }
    }

    /**
     * 播放录音
     *
     * @param path
     */
    public void play(String path) {
        audioTrack.play();
        cachedThreadPool.execute(() -> {
            File file = new File(path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Reads the file in chunks of the current buffer size and writes each to the track
            // until end of file; a missing file just ends the task.
            byte[] temp = new byte[bufferSizeInBytes];
            int length;
            while (fis != null) {
                try {
                    length = fis.read(temp);
                    //读取到文件末尾
                    if (length == -1) {
                        break;
                    }
                    if (length == AudioTrack.ERROR_INVALID_OPERATION
                            || length == AudioTrack.ERROR_BAD_VALUE
                            || length == AudioTrack.STATE_UNINITIALIZED
                            || length == AudioTrack.ERROR) {
                        continue;
                    }
                    audioTrack.write(temp, 0, length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 释放相关资源
     */
    public void release() {
        try {
            // Builds full segment paths in recording order, so abc becomes tempFolder/abc.pcm and
            // the merge keeps that order.
            if (filesName.size() > 0) {
                List<String> listFileNames = new ArrayList<>();
                for (String fileName : filesName) {
                    listFileNames.add(tempFolder + File.separator + fileName + RecordConstant.PCM);
                }
                // The save task works on its own list, so clearing filesName here lets the next
                // recording start empty.
                filesName.clear();
                savePcmToFile(listFileNames);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            iAudioCallback.error(e.getMessage());
        }
        //释放资源
        if (audioRecord != null) {
            // A released AudioRecord cannot record again, so createDefaultAudio needs a new one
            // before the next startRecord.
            audioRecord.release();
        }
        // NO_READY makes stopRecord reject further stops until createDefaultAudio sets READY.
        status = AudioStatus.STATUS_NO_READY;
    }

    /**
     * 释放AudioTrack资源
     */
    public void releaseAudioTrack() {
        if (audioTrack == null) {
            return;
        }
        // stop is called only when the track is not already stopped; the field is then cleared, so
        // a second call returns early.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.stop();
        }
        audioTrack.release();
        audioTrack = null;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // Only a running recording blocks a start; from READY, PAUSE or STOP it restarts the
        // recorder and a new segment, so pause and resume produce several segments.
        if (status == AudioStatus.STATUS_START) {
            iAudioCallback.error("正在录音中，请先结束在开始");
            return;
        }
        //开始录制
        audioRecord.startRecording();
        status = AudioStatus.STATUS_START;
        // Status is set before the task is queued, so the loop sees STATUS_START on entry.
        cachedThreadPool.execute(() -> runAudioFile());
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Stop is accepted from START, PAUSE or STOP; before any recording has begun it only
        // reports an error.
        if (status == AudioStatus.STATUS_NO_READY || status == AudioStatus.STATUS_READY) {
            iAudioCallback.error("录音尚未开始，无法停止");
            return;
        }
        //停止录制
        audioRecord.stop();
        status = AudioStatus.STATUS_STOP;
        // release merges and saves the segments and frees the AudioRecord.
        release();
    }

}
