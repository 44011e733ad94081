/*
 * Concatenates several raw pcm files, in list order, into one pcm file, deleting any existing
 * output first. It returns false on any IOException; otherwise it hands the input paths to
 * FileAudioUtils.clearFiles and returns true.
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

public class PcmToPcm {

    /**
     * 将多个pcm文件转化为pcm文件
     *
     * @param listPath    目录
     * @param toFileName 输出pcm文件
     * @return 成功或失败
     */
    public static boolean mergePCMFilesToPCMFile(List<String> listPath, String toFileName) {
        // 创建一个临时缓冲文件,来存放输入流
        File[] files = new File[listPath.size()];
        int size = listPath.size();
        for (int i = 0; i < size; i++) {
            files[i] = new File(listPath.get(i));
        }
        File outputFile = new File(toFileName);
        // 如果文件存在就删除
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // 设置输出流并对pcmFiles合并
        InputStream temp = null;
        OutputStream os;
        try {
            // Copies through a 2048-byte buffer, writing only the bytes each read returns.
            byte b[] = new byte[1024 * 2];
            os = new BufferedOutputStream(new FileOutputStream(toFileName));
            for (int i = 0; i < size; i++) {
                temp = new BufferedInputStream(new FileInputStream(files[i]));
                for (int length = temp.read(b); length != -1; length = temp.read(b)) {
                    os.write(b, 0, length);
                }
                temp.close();
            }
            os.close();
        } catch (IOException e) {
            return false;
        }
        // Inputs are cleared only after a successful merge; a failed merge has already returned
        // false.
        FileAudioUtils.clearFiles(listPath);
        return true;
    }
}
