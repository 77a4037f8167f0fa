/*
 * Reads a local file read-only in blocks at offsets given by the caller, using one
 * RandomAccessFile that stays open until close. Each read seeks to its own offset first, so blocks
 * can be requested in any order. read, readChunk and close are synchronized on the instance, so
 * one thread's seek and read cannot interleave with another's.
 */
package com.elnovio.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {
    long offset;
    RandomAccessFile file;
    // 每次读取的块大小，不大于0时使用默认值
    private int blockSize;

    /**
     * If the first seek fails, the file is closed before the exception is rethrown, so a failed
     * constructor leaves no open handle; the stored offset is not used by the read methods.
     */
    public FileAccessI(String fileName, long offset,  int blockSize) throws IOException {
        this.blockSize=blockSize;
        file = new RandomAccessFile(fileName, "r");
        this.offset = offset;
        try {
            file.seek(offset);
        } catch (IOException e) {
            file.close();
            throw e;
        }
    }

    // 关闭文件
    public synchronized void close() throws IOException {
        file.close();
    }

    // 读取数据到文件块，未指定块大小时默认每次读取3MB
    public synchronized ReadBlock read(long offset) {
        // The default block is 1024 * 1024 * 3 = 3,145,728 bytes.
        int returnLength =  blockSize > 0 ? blockSize :  1024*1024*3;
        ReadBlock readBlock = readChunk(offset, returnLength);
        return readBlock;
    }

    // 从本地读取的块数据
    public class ReadBlock {
        public byte[] data;  //读取的数据
        public int bytesRead;//实际读取的字节数
    }

    public synchronized ReadBlock readChunk(long offset, int length) {

        ReadBlock readBlock = new ReadBlock();

        try {
            long aLong = file.length();
            long size = aLong - offset;
            // The block is shortened to the bytes left in the file: with a length of 10,000,000,
            // offset 9,000,000 and a 3 MB request, size is 1,000,000 and the array gets 1,000,000
            // bytes.
            if (size < length) {
                length = (int) size;
            }
            readBlock.data = new byte[length];
            file.seek(offset);  //移动文件指针
            readBlock.bytesRead = file.read(readBlock.data);
        } catch (IOException e) {
            // On an IOException, the block is returned as filled so far, possibly with null data
            // and bytesRead still 0.
            e.printStackTrace();
        }

        return readBlock;
    }

    // 获取文件长度
    public long getFileLength() {
        // Returns 0 when the length cannot be read.
        Long size = 0L;
        try {
            size = file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

}
