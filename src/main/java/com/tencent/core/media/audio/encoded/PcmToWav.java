/*
 * Concatenates pcm files into one 16-bit PCM WAV file. It sums the input sizes, fills a WaveHeader
 * from that total and the given format, writes the 44-byte header, then appends each input in list
 * order. It returns false if the header cannot be built or any write fails; on success it passes
 * the inputs to FileAudioUtils.clearFiles.
 */
package com.tencent.core.media.audio.encoded;

import com.tencent.core.media.audio.FileAudioUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PcmToWav {

    /**
     * pcm转wav
     *
     * @param listPath   pcm文件集合
     * @param toFileName 输出的wav文件名
     * @param sampleRate sampleRate 采样频率 8000、11025、22050、44100
     * @param channels   声道 1:单声道，2：双声道
     * @return Audio Flag
     */
    public static boolean mergePCMFilesToWAVFile(List<String> listPath, String toFileName, int sampleRate, short channels) {
        // 创建一个临时缓冲文件,来存放pcmFiles
        File[] files = new File[listPath.size()];
        int size = listPath.size();
        int cacheLength = 0;
        for (int i = 0; i < size; i++) {
            files[i] = new File(listPath.get(i));
            // The data size comes from file lengths measured before copying, so the header matches
            // the inputs as they are at this point.
            cacheLength += files[i].length();
        }
        WaveHeader header = new WaveHeader();
        // 长度字段 = 内容的大小（PCMSize) + 头部字段的大小(不包括前两个字段) = PCMSize + (44 - 8)
        header.fileLength = cacheLength + (44 - 8);
        header.fmtHdrLeth = 16;
        header.bitsPerSample = 16;
        header.channels = channels;
        header.formatTag = 0x0001;
        header.samplesPerSec = sampleRate;
        // Bytes per sample frame: mono gives 1*16/8 = 2 and stereo 4; at 44100 Hz mono,
        // avgBytesPerSec is 2*44100 = 88200.
        header.blockAlign = (short) (channels * 16 / 8);
        header.avgBytesPerSec = header.blockAlign * header.samplesPerSec;
        header.dataHdrLeth = cacheLength;
        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        // The header must be exactly 44 bytes for the data offset the size fields assume; any
        // other length aborts before the output is touched.
        if (!(h.length == 44)) {
            return false;
        }
        // 设置输出流并对pcmFiles合并
        File outputFile = new File(toFileName);
        // 如果文件存在就删除
        if (outputFile.exists()) {
            outputFile.delete();
        }
        InputStream temp = null;
        OutputStream os;
        try {
            byte b[] = new byte[1024 * 4];
            os = new BufferedOutputStream(new FileOutputStream(toFileName));
            // 写入wav文件头
            os.write(h, 0, h.length);
            // 写入wav文件内容
            for (int i = 0; i < size; i++) {
                temp = new BufferedInputStream(new FileInputStream(files[i]));
                for (int length = temp.read(b); length != -1; length = temp.read(b)) {
                    os.write(b, 0, length);
                }
                temp.close();
            }
            os.close();
        } catch (IOException ioe) {
            ioe.getMessage();
            return false;
        }
        FileAudioUtils.clearFiles(listPath);
        return true;
    }
}
