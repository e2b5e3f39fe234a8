/*
 * Static helpers for file I/O on java.io: writing strings or streams to files, reading files back,
 * recursive copy and delete, random directory creation, and zip packing and unpacking. Most writes
 * go through pipe, which moves data in 8 KB chunks, and writeStreamInternal, which creates missing
 * parent directories and overwrites the target. Errors are mostly printed and swallowed. They show
 * up only as a false return, an empty or partial result, or nothing at all, so callers must check
 * return values or the files themselves.
 */
package com.zennelio.miya.uitls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具
 */
public final class FileUtils {

    /**
     * Closes quietly: null is ignored and an IOException is printed rather than thrown, so the
     * call can sit in finally blocks.
     */
    public static void close(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean writeString(String str, File file) {
        boolean ret = false;
        // The bytes use the platform default charset, which readString also uses when decoding.
        final ByteArrayInputStream bi = new ByteArrayInputStream(str.getBytes());
        ret = writeStreamInternal(bi, file);
        close(bi);
        return ret;
    }

    /**
     * 从一个流中获取数据，然后写入到流里面去
     *
     * @param input
     * @param output
     * @throws IOException
     */
    private static void pipe(InputStream input, OutputStream output) throws IOException {
        // Flushes after every chunk and returns at end of stream, leaving both streams open.
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            output.flush();
        }
    }

    public static void writeStream(InputStream input, File file) {
        writeStreamInternal(input, file);
    }

    /**
     * Returns true only when the whole stream was copied. The target is truncated first (append is
     * false), so a failure midway leaves a partial file. The input stream is not closed here.
     */
    private static boolean writeStreamInternal(InputStream input, File file) {
        boolean ret = false;

        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            pipe(input, fos);
            ret = true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
        return ret;
    }

    // 获取指定文件的全部内容
    public static String readString(File file) {
        ByteArrayOutputStream output = null;
        try {
            // The buffer is presized to the file length. If copying fails, the error is swallowed
            // and whatever was read, possibly nothing, is returned as the string.
            output = new ByteArrayOutputStream((int) file.length());
            copyFileToStream(file, output);
            return new String(output.toByteArray());
        } finally {
            close(output);
        }
    }

    public static boolean copyFileToStream(File file, OutputStream output) {
        boolean ret = false;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            pipe(input, output);
            ret = true;
        } catch (final Throwable e) {
            e.printStackTrace();
        } finally {
            close(input);
        }
        return ret;
    }

    /**
     * 复制文件到另一个文件夹中，包括子目录，相同的文件夹不会重复，相同的文件会覆盖。
     *
     * @param fromFileDir 要复制的文件路径
     * @param toFileDir   要保存的文件路径
     */
    public static void copy(File fromFileDir, File toFileDir) {
        // A directory's children land directly under toFileDir with the same names, and
        // subdirectories are copied recursively. A plain file source is copied to toFileDir as the
        // exact target path.
        if (fromFileDir.isDirectory()) {
            File[] fileList = fromFileDir.listFiles();
            for (File file : fileList) {
                if (file.isFile()) {
                    copyFileBuffered(file, new File(toFileDir, file.getName()));
                } else {
                    copy(file, new File(toFileDir, file.getName()));
                }
            }
        } else {
            copyFileBuffered(fromFileDir, toFileDir);
        }
    }

    private static void copyFileBuffered(File fromFile, File toFile) {
        FileInputStream input = null;
        FileOutputStream output = null;

        File parentFile = toFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        try {
            input = new FileInputStream(fromFile);
            output = new FileOutputStream(toFile, false);

            // 8 KB
            if (fromFile.length() < 8 * 1024) {
                byte[] cache = new byte[(int) fromFile.length()];
                input.read(cache);
                output.write(cache);
                output.flush();
                return;
            }

            byte[] cache = new byte[8 * 1024];// 8k
            int i;
            while ((i = input.read(cache)) != -1) {
                output.write(cache, 0, i);
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(input);
            close(output);
        }
    }

    private static final Random random = new Random();

    /**
     * 在指定目录下创建一个随机数命名的文件夹
     *
     * @return 新文件夹的名称
     */
    public static String createRandomDir(File parent) {
        if (!parent.exists()) {
            parent.mkdirs();
        }

        while (true) {
            // Names are decimal numbers from 0 to 99999999; on a clash it simply draws again. Only
            // the bare name is returned, so callers join it with parent themselves.
            String str = Integer.toString(random.nextInt(100000000));
            File file = new File(parent, str);
            if (file.exists()) {
                continue;
            }
            file.mkdir();
            return str;
        }
    }

    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.exists()) {
            // Children are deleted first, because File.delete fails on a non-empty directory. A
            // path that does not exist is ignored.
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory()) {
                    delete(subFile);
                } else {
                    subFile.delete();
                }
            }

            file.delete();
        }
    }

    /**
     * 把一个文件或目录打包为单个文件
     *
     * @param source 源文件
     * @param target 目标文件
     */
    public static void zip(File source, File target) {
        final File parent = target.getParentFile();
        parent.mkdirs();

        ZipOutputStream outputStream = null;
        try {
            outputStream = new ZipOutputStream(new FileOutputStream(target));
            // For a directory source, each child becomes a top-level entry and the directory's own
            // name is left out: source a holding b/c.txt yields entry b/c.txt.
            if (source.isDirectory()) {
                File[] files = source.listFiles();
                for (File file : files) {
                    addToZip(null, file, outputStream);
                }
            } else {
                addToZip(null, source, outputStream);
            }
            outputStream.flush();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            close(outputStream);
        }
    }

    /**
     * Entry names are joined with '/' whatever the platform separator is. Directories are only
     * walked and never get an entry of their own, so an empty directory leaves no trace in the
     * archive.
     */
    private static void addToZip(String parentPath, File file, ZipOutputStream outputStream) throws IOException {
        String path;
        if (parentPath == null) {
            path = file.getName();
        } else {
            path = parentPath + '/' + file.getName();
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                addToZip(path, child, outputStream);
            }
            return;
        }

        ZipEntry entry = new ZipEntry(path);
        outputStream.putNextEntry(entry);

        // The whole file is read into one array of its length and written as the entry body.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            input.read(buffer);
        } finally {
            close(input);
        }
        outputStream.write(buffer);

        outputStream.flush();
        outputStream.closeEntry();
    }

    /**
     * 解压文件到指定目录
     *
     * @param file      要解压的文件
     * @param targetDir 要解压的文件保存地址
     */
    public static List<File> unzip(File file, File targetDir) {
        List<File> list = new ArrayList<File>();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            // Entry names are resolved against targetDir and compared in canonical form with this
            // base, so names whose .. segments lead outside are skipped.
            String basePath = new File(targetDir, "").getCanonicalPath();
            Enumeration<?> enures = zipFile.entries();
            while (enures.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enures.nextElement();
                String name = entry.getName();
                File target = new File(targetDir, name);
                if (!isInsideDir(basePath, target)) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    // Zero-length files are created empty and left out of the returned list; only
                    // files written through writeStreamInternal are listed. An unknown size (-1)
                    // takes the write path.
                    if (entry.getSize() == 0) {
                        target.getParentFile().mkdirs();
                        target.createNewFile();
                    } else {
                        writeStreamInternal(zipFile.getInputStream(entry), target);
                        list.add(target);
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException deletes the entire targetDir, including files that were there
            // before, and the list gathered so far is still returned.
            delete(targetDir);
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    private static boolean isInsideDir(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps sibling names from matching: base /out accepts /out/x but
        // not /out2/x.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
