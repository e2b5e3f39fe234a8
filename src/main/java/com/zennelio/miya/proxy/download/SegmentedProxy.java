/*
 * Downloads one HTTP resource into a local file in byte-range segments and serves that file to
 * local HTTP clients while it is still filling. Progress is tracked per 32 KiB page in a shared
 * BitSet: download threads set bits through markPage, and client threads poll them through
 * isPageDone, sleeping on waitLock until a download thread calls notifyAll after finishing pages
 * or hitting a read timeout. Pending ranges sit in a LinkedList of Segment shared by all download
 * threads under its own monitor, and interrupted or failed work is pushed back to its head.
 * runDownload loads a .meta progress file, learns the total size from a two-byte range probe if
 * needed, builds segments for missing pages, and downloads on the calling thread plus
 * threadCount-1 extra threads. start() and the download code read host, port, savedPath, fileName
 * and callback without null checks, so parseUrl, setSavedPath and setCallback are expected to run
 * first.
 */
package com.zennelio.miya.proxy.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分页缓存代理服务器
 */
public final class SegmentedProxy {


    /**
     * Unit of progress tracking: each BitSet bit covers this many bytes, so a page index is
     * byteOffset / PAGE_SIZE; e.g. offset 100000 is in page 3 (100000 / 32768 = 3).
     */
    private static final int PAGE_SIZE = 32 * 1024;
    private static final byte[] CRLF = "\r\n".getBytes();
    private static final byte[] EMPTY = "".getBytes();
    /**
     * 下载超时设置
     */
    private int soTimeout = 30 * 1000;
    /**
     * 连接超时设置
     */
    private int connectTimeout = 20 * 1000;
    /**
     * 远程服务器端口
     */
    private int port = 80;
    /**
     * 下载发送缓冲区大小
     */
    private int sendBufferSize = 64 * 1024;
    /**
     * 下载接收缓冲区大小
     */
    private int receiveBufferSize = 64 * 1024;
    /**
     * 是否禁用nagle算法
     */
    private boolean tcpNoDelay = true;
    /**
     * 远程服务器地址
     */
    String host;
    /**
     * 请求的资源路径
     */
    String requestPath;
    /**
     * 视频保存目录
     */
    String savedPath;
    /**
     * 视频文件名称
     */
    String fileName;
    /**
     * 远程资源大小
     */
    int totalLength;
    /**
     * 总页数
     */
    int pageCount;
    /**
     * 已下载页
     */
    BitSet pages = new BitSet();
    /**
     * 已下载字节
     */
    AtomicInteger downloaded = new AtomicInteger();
    /**
     * 是否停止代理和下载
     */
    AtomicBoolean stopped = new AtomicBoolean();
    /**
     * 本代理服务器监听的端口
     */
    private int localPort = 80;
    /**
     * Every thread started by start(), keyed by itself; stop interrupts them all and finish joins
     * them. As a ConcurrentHashMap it can be iterated in stop while start keeps adding client
     * threads without a ConcurrentModificationException.
     */
    Map<Thread, Object> threads = new ConcurrentHashMap<Thread, Object>();

    /**
     * Maps a lower-cased file extension to the subtype that serveClient appends after "video/" in
     * Content-Type; a lookup that misses uses a fixed fallback string instead.
     */
    static Map<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "mpeg");
        mimeTypes.put("mpeg", "mpeg");
        mimeTypes.put("", "quicktime");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("", "");
        mimeTypes.put("avi", "x-msvideo");
    }

    private ServerSocket serverSocket;
    /**
     * Formats the Date response header; the static block below pins its zone to GMT instead of the
     * host's default zone.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Reads one byte at a time and casts each to char, so it never consumes bytes past the line
     * and the body stays in the stream for later reads. Every '\r' is dropped, '\n' ends the line,
     * and the result is trimmed. If the stream ends before a '\n' it returns null, even when
     * characters were read; e.g. "abc" followed by EOF gives null.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                return sb.toString().trim();
            } else if (c != '\r') {
                sb.append((char) c);
            }
        }
        return null;
    }

    /**
     * Parses element 1 of the split line as the status code; a null line (stream ended) throws
     * NullPointerException and a non-numeric field throws NumberFormatException, and both are
     * handled by the callers' catch blocks.
     */
    private static int parseStatusCode(String line) {
        String[] s = line.split("");
        return Integer.parseInt(s[1]);
    }

    /**
     * Collects header lines up to the blank line that ends the block. Keys are kept exactly as
     * sent, so lookups like get("Content-Length") are case-sensitive. A repeated name adds its
     * values in arrival order, lines without a colon are ignored, and EOF returns whatever was
     * gathered.
     */
    private static Map<String,List<String>> readHeaders(InputStream in) throws IOException {
        Map<String,List<String>> headers = new LinkedHashMap<>();
        for(;;) {
            String line = readLine(in);
            if (line == null) break;
            if (line.isEmpty()) return headers;
            int sep = line.indexOf(":");
            if (sep != -1) {
                String key = line.substring(0, sep).trim();
                String value = line.substring(sep + 1).trim();
                List<String> group = headers.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    headers.put(key, group);
                }
                group.add(value);
            }
        }
        return headers;
    }

    /**
     * Encodes with the platform default charset and ends the line with CRLF.
     */
    private static void writeLine(OutputStream out, String line) throws IOException {
        out.write(line.getBytes());
        out.write(CRLF);
    }

    private static void appendLine(StringBuilder out, String line) throws IOException {
        out.append(line).append("\r\n");
    }

    /**
     * Writes one line per value, so a multi-valued header repeats its name. The final CRLF ends
     * the header block.
     */
    private static void writeHeaders(OutputStream out, Map<String,List<String>> headers) throws IOException {
        for(Map.Entry<String,List<String>> group : headers.entrySet()) {
            for(String s : group.getValue()) {
                out.write(group.getKey().getBytes());
                out.write(EMPTY);
                out.write(s.getBytes());
                out.write(CRLF);
            }
        }
        out.write(CRLF);
    }

    /**
     * Same layout as writeHeaders, with ": " between name and value, but into a StringBuilder that
     * is only printed for logging.
     */
    private static void appendHeaders(StringBuilder out, Map<String,List<String>> headers) throws IOException {
        for(Map.Entry<String,List<String>> group : headers.entrySet()) {
            for(String s : group.getValue()) {
                out.append(group.getKey()).append(": ").append(s).append("\r\n");
            }
        }
        out.append("\r\n");
    }

    /**
     * Closes null-tolerantly and swallows IOException, so a close in a finally block cannot
     * replace the outcome already reached.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Same null-tolerant, exception-swallowing close, for sockets.
     */
    private static void closeSocket(Socket c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }



    /**
     * Inclusive byte range [start, end], the same convention as the HTTP Range header; e.g.
     * Segment(0, 262143) is the first 256 KiB slice. The no-argument constructor leaves both at 0
     * for serveClient to fill in.
     */
    private final class Segment {
        int start, end;

        Segment() {
        }

        Segment(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 任务列表
     */
    LinkedList<Segment> segments = new LinkedList<Segment>();
    /**
     * 分段大小
     */
    private int sliceLength = PAGE_SIZE * 8;
    /**
     * 下载线程数量
     */
    int threadCount = 1;

    /**
     * 等待对像
     */
    Object waitLock = new Object();

    /**
     * When false, serveClient skips the callback.waiting report while it is blocked on a page, but
     * it still waits.
     */
    boolean notifyWaiting = true;


    /**
     * Removes the head under the segments monitor and returns null when the list is empty;
     * downloadSegments treats null as a race lost to another thread and loops to check again.
     */
    private Segment takeSegment() {
        synchronized (segments) {
            Segment s = null;
            if (!segments.isEmpty()) {
                s = segments.remove(0);
            }
            return s;
        }
    }

    /**
     * Returned work goes to the head, so retries and the remaining tail of a range are fetched
     * before later slices, which keeps a single thread roughly sequential.
     */
    private void returnSegment(Segment s) {
        synchronized (segments) {
            // 返回的总是头部
            segments.addFirst(s);
        }
    }

    /**
     * Only a snapshot: another thread can take the last segment before takeSegment runs, which is
     * why callers still check for null.
     */
    private boolean hasSegments() {
        synchronized (segments) {
            return !segments.isEmpty();
        }
    }


    /**
     * 发起对远程服务器的连接
     *
     * @param start 分段start
     * @param end   分段end
     * @return 创建的socket，连接失败时为null
     */
    final Socket connect(int start, int end) {
        Socket so = null;
        try {
            so = new Socket();
            so.setSoTimeout(soTimeout);
            so.setTcpNoDelay(tcpNoDelay);
            so.setReceiveBufferSize(receiveBufferSize);
            so.setSendBufferSize(sendBufferSize);
            // Only a connect timeout stays in this loop; it reports CONNECT_TIMEOUT and tries
            // again. Any other failure closes the socket, reports the error, sleeps 5 s and
            // returns null so the caller requeues the segment. If stopped is already set, the loop
            // is skipped and an unconnected socket is returned, and callers check stopped before
            // they use it.
            while (!stopped.get()) {
                try {
                    callback.connecting(totalLength, start, end);
                    so.connect(new InetSocketAddress(host, port), connectTimeout);
                    return so;
                } catch (SocketTimeoutException e) {
                    callback.status(ProxyCallback.Status.CONNECT_TIMEOUT, null);
                } catch (Exception e) {
                    closeSocket(so);
                    callback.status(ProxyCallback.Status.CONNECTING, e);
                    // The pause spaces out retries, because downloadSegments takes the same
                    // segment straight back. An interrupt from stop() during the sleep is caught
                    // by the outer handler, which closes the socket and returns null.
                    Thread.sleep(5000);
                    return null;
                }
            }
            return so;
        } catch (Exception e) {
            closeSocket(so);
            callback.status(ProxyCallback.Status.CONNECTING, e);
        }
        return null;
    }

    /**
     * Writes the progress file as one big-endian long holding totalLength, followed by the pages
     * bitmap packed 64 pages per long, with bit k of long i standing for page 64*i+k. Only bits up
     * to the highest set page are stored, and loadMeta reads the pages past them as missing. E.g.
     * pages.length() of 70 gives 2 longs and a 24-byte file.
     */
    final void saveMeta() {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(savedPath + fileName + ".meta", "");
            FileChannel fc = raf.getChannel();
            int length = pages.length();
            // Rounds up to whole longs: 70 bits give 2, 64 give 1, and an empty BitSet gives 0.
            long[] array = new long[(length + 63) / 64];
            for (int i = 0, start = 0, c = array.length; i < c;) {
                long m = 0;
                for (int shift = 0; start < length && shift < 64; start++, shift++) {
                    if (pages.get(start)) {
                        m |= (1L << shift);
                    }
                }
                array[i++] = m;
            }
            // The extra slot holds the totalLength header in front of the bitmap.
            ByteBuffer bb = ByteBuffer.allocate((array.length + 1) * 8);
            bb.putLong(totalLength);
            for (long l : array) bb.putLong(l);
            bb.flip();
            fc.write(bb);
        } catch (Exception e) {
            callback.status(ProxyCallback.Status.EXCEPTION, e);
        } finally {
            closeQuietly(raf);
        }
    }

    /**
     * markPage and isPageDone lock on pages because BitSet is not thread-safe and download and
     * client threads share it.
     */
    private void markPage(int page) {
        synchronized (pages) {
            pages.set(page);
        }
    }

    private boolean isPageDone(int page) {
        synchronized (pages) {
            return pages.get(page);
        }
    }

    /**
     * 读取进度文件：资源大小及已下载页
     */
    private void loadMeta() {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(savedPath + fileName + ".meta", "");
            FileChannel fc = raf.getChannel();
            // Only a file whose size is a multiple of 8 is parsed. Any exception, including a
            // buffer underflow on an empty file, is ignored and leaves totalLength and pageCount
            // as they were, which runDownload treats as a fresh start.
            if (fc.size() % 8 == 0) {
                ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
                fc.read(bb);
                bb.flip();
                totalLength = (int) bb.getLong();
                // Ceiling division: totalLength 100000 gives (100000 + 32767) / 32768 = 4 pages,
                // and the last page holds 100000 - 3*32768 = 1696 bytes.
                pageCount = (totalLength + PAGE_SIZE - 1) / PAGE_SIZE;

                // One long per 64 pages after the header; e.g. a 24-byte file gives 2 longs,
                // covering pages 0 to 127.
                long[] array = new long[bb.limit() / 8 - 1];
                for (int i = 0; i < array.length; i++) {
                    array[i] = bb.getLong();
                }
                int page = 0;
                for (long p : array) {
                    for (int j = 0; j < 64; j++) {
                        if ((1L & p) != 0) {
                            pages.set(page);
                        }
                        p >>= 1;
                        page++;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(raf);
        }
    }


    /***
     * 下载远程文件
     */
    private void downloadSegments(boolean persist) {
        // Each pass takes one segment and sends a ranged HTTP/1.1 request for it. The body is
        // streamed into the cache file at s.start, each completed page is marked, and whatever was
        // not received goes back to the head of the list. runDownload passes persist=true and
        // downloadInWorker passes false, so only the calling thread of runDownload rewrites .meta
        // during the download.
        segmentLoop:
        while (hasSegments()) {
            if (stopped.get()) break;
            Segment s = takeSegment();
            // Null means another thread took the last segment between hasSegments and takeSegment.
            if (s == null) continue;
            Socket so = null;
            RandomAccessFile raf = null;
            try {
                so = connect(s.start, s.end);
                // The segment is requeued on stop or on a failed connection. On stop the loop
                // exits at the next check; after a null socket, connect has already slept 5 s.
                if (stopped.get() || so == null) {
                    returnSegment(s);
                    continue;
                }

                OutputStream out = so.getOutputStream();
                String lineHead = "" + requestPath + " HTTP/1.1";
                Map<String,List<String>> headers = new LinkedHashMap<>();
                headers.put("Host", Arrays.asList(host));
                headers.put("Accept", Arrays.asList("*/*"));
                headers.put("User-Agent", Arrays.asList("HttpProxy/1.0.0"));
                headers.put("Range", Arrays.asList("bytes=" + s.start + "-" + s.end));
                writeLine(out, lineHead);
                writeHeaders(out, headers);
                out.flush();
                InputStream in = so.getInputStream();
                int statusCode = parseStatusCode(readLine(in));
                headers = readHeaders(in);

                // A non-2xx reply puts the same segment back at the head, so the next pass retries
                // it.
                if (statusCode < 200 || statusCode > 299) {
                    returnSegment(s);
                    continue;
                }
                raf = new RandomAccessFile(savedPath + fileName, "");
                FileChannel fc = raf.getChannel();
                fc.position(s.start);
                List<String> values = headers.get("Content-Length");
                // Without Content-Length the body is read until EOF, with Integer.MAX_VALUE as the
                // limit.
                int left = values == null ? Integer.MAX_VALUE : Integer.parseInt(values.get(0));
                byte[] buf = new byte[1024 * 32];
                // i is the first byte of the first page of this segment not yet marked. It stays
                // page-aligned because every segment starts on a page boundary. e is the absolute
                // offset just past the last byte written.
                int len = 0, start = s.start, end = s.end;
                int i = s.start, e = 0;
                // time limits progress callbacks to one per second; cacheTime limits flushing plus
                // saveMeta to once every 3 s.
                long time = System.currentTimeMillis();
                long cacheTime = time;
                while (len < left) {
                    if (stopped.get()) break;
                    // The read is capped at the rest of the body, so no bytes past Content-Length
                    // are consumed.
                    int maxLen = left - len;
                    if (maxLen > buf.length) maxLen = buf.length;
                    int n;
                    try {
                        n = in.read(buf, 0, maxLen);
                    } catch (SocketTimeoutException e2) {
                        // 释放等待中的读取线程
                        synchronized (waitLock) {
                            waitLock.notifyAll();
                        }
                        // 在socket读取错误时立即提交数据，然后等待下次重新开始
                        fc.force(false);
                        if (persist) {
                            saveMeta();
                        }
                        // Removes the bytes of the unfinished page so downloaded counts only bytes
                        // in marked pages; e.g. s.start 0, len 40000 and i 32768 remove 7232
                        // bytes, which are fetched again from 32768.
                        downloaded.addAndGet(-(s.start + len - i));
                        callback.status(ProxyCallback.Status.SO_TIMEOUT, null);
                        // 创建新任务返回到任务列表，一定是头部
                        returnSegment(new Segment(i, s.end));
                        continue segmentLoop;
                    }
                    if (n == -1) {
                        // 服务器提前关闭连接时，未收到的部分返回到任务列表
                        if (s.start + len <= s.end) {
                            downloaded.addAndGet(-(s.start + len - i));
                            returnSegment(new Segment(i, s.end));
                        }
                        break;
                    }
                    len += n;
                    fc.write(ByteBuffer.wrap(buf, 0, n));
                    downloaded.addAndGet(n);
                    e = s.start + len;
                    boolean b = false;
                    // 标记缓冲区完毕的页
                    while (i + PAGE_SIZE <= e) {
                        markPage(i / PAGE_SIZE);
                        i += PAGE_SIZE;
                        b = true;
                    }
                    // 到达资源末尾时标记最后一页
                    if (e >= totalLength) {
                        markPage(totalLength / PAGE_SIZE);
                        b = true;
                    }
                    // 释放等待中的读取线程
                    if (b) {
                        synchronized (waitLock) {
                            waitLock.notifyAll();
                        }
                    }

                    long temp = System.currentTimeMillis();

                    // Reports the segment's original bounds together with the current absolute
                    // offset.
                    if (temp - time >= 1000) {
                        callback.download(totalLength, start, end, s.start + len, downloaded.get());
                        time = temp;
                    }
                    // 写入磁盘
                    if (temp - cacheTime >= 3000) {
                        // The data is forced to disk before saveMeta runs, so .meta never records
                        // pages whose bytes are still only in OS buffers.
                        fc.force(false);
                        if (persist) {
                            saveMeta();
                        }
                        cacheTime = temp;
                    }
                }
                // 保存进度
                callback.download(totalLength, start, end, e, downloaded.get());
                fc.force(false);
                if (persist) {
                    saveMeta();
                }
            } catch (Exception e) {
                // 当计划任务重新加入任务列表
                returnSegment(s);
                // Any other failure puts the whole original segment back, so pages already written
                // in it are downloaded again.
                callback.status(ProxyCallback.Status.EXCEPTION, e);
            } finally {
                try {
                    closeQuietly(raf);
                    closeSocket(so);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 创建新的下载任务
     *
     * @param start  分段start
     * @param length 长度
     */
    private void addSegments(int start, int length) {
        // Splits [start, start+length) into sliceLength slices and adds the remainder to the last
        // slice rather than making a short extra one; e.g. start 0, length 600000, slice 262144
        // give 0..262143 and 262144..524287, and the second end grows by 75712 to 599999. A range
        // shorter than one slice becomes a single segment. It runs before any download thread
        // starts, so it uses segments without the lock.
        int times = length / sliceLength;
        for (int i = 0; i < times; i++) {
            Segment s = new Segment(start + sliceLength * i, start + (i + 1) * sliceLength - 1);
            segments.add(s);
        }
        if (times > 0) {
            Segment temp = segments.get(segments.size() - 1);
            temp.end += length % sliceLength;
        } else {
            Segment s = new Segment(start, start + length - 1);
            segments.add(s);
        }

        Segment temp = segments.get(segments.size() - 1);
        // Keeps the final Range end inside the resource.
        if (temp.end >= totalLength) {
            temp.end = totalLength - 1;
        }
    }

    /**
     * 附加下载线程的工作
     */
    static void downloadInWorker(SegmentedProxy proxy) {
        // Extra download threads pass persist=false, so the .meta file is written by runDownload's
        // thread alone, which still saves the pages that every thread has marked.
        proxy.downloadSegments(false);
    }

    /**
     * 下载主流程：读取进度、获取资源大小、建立任务并下载
     */
    static void runDownload(SegmentedProxy proxy) {
        // Loads earlier progress first, so pageCount and pages decide which ranges still need
        // fetching.
        proxy.loadMeta();
        if (proxy.pages == null) {
            proxy.pages = new BitSet();
        }
        // Asks for bytes 0-1 and takes the size from Content-Range after the last '/'; e.g. "bytes
        // 0-1/123456" gives 123456. A 2xx reply without Content-Range leaves totalLength at 0.
        // pageCount is not set here.
        if (proxy.totalLength == 0) {
            // 请求前两个字节，从Content-Range中得到资源大小
            Socket so = null;
            try {
                so = proxy.connect(0, 1);
                if (!proxy.stopped.get() && so != null) {
                    String lineHead = "" + proxy.requestPath + " HTTP/1.1";
                    Map<String, List<String>> headers = new LinkedHashMap<>();
                    headers.put("Host", Arrays.asList(proxy.host));
                    headers.put("Accept", Arrays.asList("*/*"));
                    headers.put("User-Agent", Arrays.asList("HttpProxy/1.0.0"));
                    headers.put("Range", Arrays.asList("bytes=0-1"));
                    OutputStream out = so.getOutputStream();
                    writeLine(out, lineHead);
                    writeHeaders(out, headers);
                    out.flush();
                    InputStream in = so.getInputStream();
                    int statusCode = parseStatusCode(readLine(in));
                    Map<String, List<String>> responseHeaders = readHeaders(in);
                    if (statusCode >= 200 && statusCode <= 299) {
                        List<String> values = responseHeaders.get("Content-Range");
                        if (values != null) {
                            String range = values.get(0);
                            proxy.totalLength = Integer.parseInt(range.substring(range.lastIndexOf('/') + 1));
                        }
                    }
                }
            } catch (Exception e) {
                proxy.callback.status(ProxyCallback.Status.EXCEPTION, e);
            } finally {
                closeSocket(so);
            }
        }
        if (proxy.totalLength == 0) {
            proxy.callback.status(ProxyCallback.Status.NOLENGTH, null);
            return;
        }
        proxy.segments.clear();
        // pageCount stays 0 when no .meta was loaded, which covers the case where the size came
        // from the probe, so the whole resource is segmented.
        if (proxy.pageCount == 0) {
            proxy.addSegments(0, proxy.totalLength);
        } else {
            // 为连续的未下载页建立任务，并累计已下载字节
            boolean missing = false;
            int firstMissing = 0;
            // Each run of missing pages becomes segments starting at its first page, and each
            // finished page adds its bytes to downloaded. E.g. totalLength 100000 with pages 0 and
            // 2 done: page 2 closes the run at 32768..65535, and the trailing run becomes
            // 98304..99999.
            for (int page = 0; page < proxy.pageCount; page++) {
                if (!proxy.pages.get(page)) {
                    if (!missing) {
                        missing = true;
                        firstMissing = page;
                    }
                } else {
                    // The last page counts only totalLength % PAGE_SIZE bytes, e.g. 1696 for
                    // 100000.
                    if (page >= proxy.pageCount - 1 && proxy.totalLength % PAGE_SIZE != 0) {
                        proxy.downloaded.addAndGet(proxy.totalLength % PAGE_SIZE);
                    } else {
                        proxy.downloaded.addAndGet(PAGE_SIZE);
                    }
                    if (missing) {
                        proxy.addSegments(PAGE_SIZE * firstMissing, (page - firstMissing) * PAGE_SIZE);
                        missing = false;
                    }
                }
            }
            // A run still open after the loop reaches the end of the resource.
            if (missing) {
                proxy.addSegments(PAGE_SIZE * firstMissing, proxy.totalLength - firstMissing * PAGE_SIZE);
            }
        }
        // No segments means every page was already present.
        if (proxy.segments.isEmpty()) {
            proxy.downloaded.set(proxy.totalLength);
            proxy.callback.status(ProxyCallback.Status.DOWNLOAD_OVER, null);
            return;
        }
        List<Thread> workers = new ArrayList<>();
        AtomicInteger running = new AtomicInteger();
        // Starts threadCount-1 extra threads, and the calling thread downloads too. The wait loop
        // below sleeps on workers until running reaches 0, so whatever ends each worker has to
        // decrement running and notify on workers.
        if (proxy.threadCount > 1) {
            for (int i = 1; i < proxy.threadCount; i++) {
                Thread worker = new Thread(new ThreadDoneNotifier(proxy, running, workers), "download-" + i);
                running.incrementAndGet();
                workers.add(worker);
                worker.start();
            }
        }
        proxy.downloadSegments(true);
        if (proxy.threadCount > 1) {
            // Interrupting the extra threads on stop breaks them out of sleeps and waits.
            if (proxy.stopped.get()) {
                for (Thread worker : workers) {
                    worker.interrupt();
                }
            }
            // 等待附加下载线程结束
            while (running.get() > 0) {
                synchronized (workers) {
                    try {
                        workers.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // The last save covers pages that other threads marked after the most recent periodic
        // save.
        proxy.saveMeta();
        // downloaded is clamped to totalLength before completion is reported; a lower count
        // reports nothing.
        if (proxy.downloaded.get() >= proxy.totalLength) {
            proxy.downloaded.set(proxy.totalLength);
            proxy.callback.status(ProxyCallback.Status.DOWNLOAD_OVER, null);
        }
    }

    /**
     * 处理客户端请求，从缓存文件中返回请求的范围，页未下载时等待
     */
    static void serveClient(SegmentedProxy proxy, Socket socket) {
        RandomAccessFile raf = null;
        try {
            // Allows the client 5 s per read while it sends the request.
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            Map<String, List<String>> requestHeaders = readHeaders(in);
            StringBuilder sb = new StringBuilder();
            sb.append(Thread.currentThread().getName() + " client=>proxy\r\n");
            appendLine(sb, requestLine);
            appendHeaders(sb, requestHeaders);
            System.out.println(sb.toString());
            sb.setLength(0);

            // Only the first Range value is used, and its first six characters are skipped before
            // splitting on '-'; e.g. "bytes=100-" gives ["100"], so start is 100 and end is -1.
            List<String> ranges = requestHeaders.get("Range");
            Segment range = null;
            if (ranges != null) {
                String[] bounds = ranges.get(0).trim().substring(6).split("-");
                range = proxy.new Segment();
                if (!bounds[0].isEmpty()) {
                    range.start = Integer.parseInt(bounds[0]);
                }
                if (bounds.length > 1) {
                    range.end = Integer.parseInt(bounds[1]);
                } else {
                    range.end = -1;
                }
            }
            // A request without Range gets the whole resource.
            if (range == null) {
                range = proxy.new Segment(0, -1);
            }
            // An open-ended range needs the total size; if it is still unknown, NOLENGTH is
            // reported and the socket closes with no reply.
            if (range.end == -1) {
                if (proxy.totalLength == 0) {
                    proxy.callback.status(ProxyCallback.Status.NOLENGTH, null);
                    return;
                }
                range.end = proxy.totalLength - 1;
            }

            OutputStream out = socket.getOutputStream();
            String statusLine;
            // Whether the request had a Range header chooses both the status line and whether
            // Content-Range is sent.
            if (ranges != null) {
                statusLine = "";
            } else {
                statusLine = "";
            }
            Map<String, List<String>> headers = new LinkedHashMap<>();
            headers.put("Date", Arrays.asList(dateFormat.format(new Date())));
            String subtype;
            int dot = proxy.fileName.lastIndexOf('.');
            if (dot != -1) {
                subtype = mimeTypes.get(proxy.fileName.substring(dot + 1).toLowerCase());
                if (subtype == null) {
                    subtype = "";
                }
            } else {
                subtype = "";
            }
            headers.put("Content-Type", Arrays.asList("video/" + subtype));
            // The bounds are inclusive, so 100..199 gives a length of 100.
            headers.put("Content-Length", Arrays.asList(String.valueOf(range.end - range.start + 1)));
            headers.put("Connection", Arrays.asList("keep-alive"));
            headers.put("Content-Disposition", Arrays.asList("inline;filename=\"" + proxy.fileName + "\""));
            headers.put("ETag", Arrays.asList(proxy.fileName));
            headers.put("Accept-Ranges", Arrays.asList("bytes"));
            if (ranges != null) {
                headers.put("Content-Range",
                        Arrays.asList("bytes " + range.start + "-" + range.end + "/" + proxy.totalLength));
            }
            writeLine(out, statusLine);
            writeHeaders(out, headers);
            out.flush();
            sb.append(Thread.currentThread().getName() + " proxy=>client\r\n");
            appendLine(sb, statusLine);
            appendHeaders(sb, headers);
            System.out.println(sb.toString());
            sb.setLength(0);

            raf = new RandomAccessFile(proxy.savedPath + proxy.fileName, "");
            FileChannel fc = raf.getChannel();
            fc.position(range.start);
            ByteBuffer bb = ByteBuffer.allocate(PAGE_SIZE);
            int total = range.end - range.start + 1;
            boolean notify = true;
            int sent = 0;
            // For each chunk, the loop waits until the page holding the next byte is marked, then
            // reads no further than the end of that page, so unmarked bytes are never sent. E.g.
            // range.start 40000 gives page 1 and pageLeft 32768 - 7232 = 25536, so the next chunk
            // starts at page 2.
            while (sent < total && !proxy.stopped.get()) {
                // 等待所需页下载完成
                while (!proxy.stopped.get() && !proxy.isPageDone((range.start + sent) / PAGE_SIZE)) {
                    // notify allows one waiting report per stall and is set again after each chunk
                    // is sent.
                    if (proxy.notifyWaiting && notify) {
                        proxy.callback.waiting(proxy.totalLength, range.start, range.end, range.start + sent,
                                proxy.downloaded.get());
                        notify = false;
                    }
                    synchronized (proxy.waitLock) {
                        try {
                            // 在锁内再查一次，下载线程的通知不会在查与等之间丢失
                            if (!proxy.isPageDone((range.start + sent) / PAGE_SIZE)) {
                                // The wait has no timeout. Download threads wake it when pages
                                // complete or a read times out, and stop() interrupts client
                                // threads; the interrupt is swallowed and the loop checks stopped
                                // again.
                                proxy.waitLock.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (proxy.stopped.get()) {
                    break;
                }
                int toRead = total - sent;
                // 只读到已检查页的末尾
                int pageLeft = PAGE_SIZE - (range.start + sent) % PAGE_SIZE;
                if (toRead > pageLeft) {
                    toRead = pageLeft;
                }
                bb.limit(toRead);
                // The read can return fewer bytes than toRead; sent grows by n and the loop
                // carries on, while -1 at end of file ends it.
                int n = fc.read(bb);
                if (n == -1) {
                    break;
                }
                // The buffer's position is the number of bytes this read produced.
                out.write(bb.array(), 0, bb.position());
                // Sets the position back to 0 for the next read; the limit is set again at the top
                // of the loop.
                bb.rewind();
                sent += n;
                notify = true;
            }
            out.flush();
        } catch (Exception e) {
            proxy.callback.status(ProxyCallback.Status.EXCEPTION, e);
        } finally {
            closeQuietly(raf);
            closeSocket(socket);
        }
    }


    /**
     * Status and progress sink called from every thread without a null check, so it must be set
     * before start.
     */
    ProxyCallback callback;

    /**
     * 代理服务器主体
     */
    public final void start() {
        try {
            // If the bind fails, the outer catch reports EXCEPTION and finish still runs.
            serverSocket = new ServerSocket(localPort);
            // Registering the download thread in threads lets stop interrupt it and finish join
            // it.
            final Thread proxyThread = new Thread(new ProxyWorker(this), "download-0");
            threads.put(proxyThread, proxyThread);
            proxyThread.start();
            // stop() closes serverSocket, which makes a blocked accept throw; the exception is
            // swallowed and the loop sees stopped and exits.
            for (int i = 0; !stopped.get(); ) {
                try {
                    Socket cn = serverSocket.accept();
                    callback.status(ProxyCallback.Status.ACCEPT, null);
                    // One thread per client connection, named client-1, client-2 and so on.
                    final Thread worker = new Thread(new ClientHandler(this, cn), "client-" + (++i));
                    threads.put(worker, worker);
                    worker.start();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            callback.status(ProxyCallback.Status.EXCEPTION, e);
        } finally {
            finish();
        }
    }

    /**
     * Sets the flag first so every loop can see it, closes the listener to unblock accept, then
     * interrupts each registered thread. A second call finds serverSocket null and only interrupts
     * again.
     */
    public synchronized final void stop() {
        stopped.set(true);
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            serverSocket = null;
        }
        for (Thread t : threads.keySet()) {
            t.interrupt();
        }
    }

    /**
     * Joins each thread for up to 5 s, so shutdown can take up to 5 s per thread, then clears the
     * map and reports PROXY_STOPPED. It runs on the thread that called start, which is not in
     * threads.
     */
    private synchronized void finish() {
        stop();
        for (Thread t : threads.keySet()) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
            }
        }
        threads.clear();
        callback.status(ProxyCallback.Status.PROXY_STOPPED, null);
    }

    /**
     * Read timeout for download sockets in milliseconds; a timeout in the middle of a body takes
     * the requeue path in downloadSegments. connect reads it on every call.
     */
    public final void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Milliseconds allowed for each connect attempt; connect retries after a timeout.
     */
    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public final void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public final void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    /**
     * Port that start() binds the ServerSocket to.
     */
    public final void setLocalPort(int localPort) {
        this.localPort = localPort;
    }


    /**
     * 远程资源地址
     */
    private String url;

    public final boolean parseUrl(String url) {
        this.url = url;
        if (url.substring(0, 7).toLowerCase().equals("http://")) {
            int start = url.indexOf('/', 7);
            if (start != -1) {
                host = url.substring(7, start);
                requestPath = url.substring(start);
                int colon = host.lastIndexOf(':');
                if (colon != -1) {
                    port = Integer.parseInt(host.substring(colon + 1));
                    host = host.substring(0, colon);
                }
                int slash = requestPath.lastIndexOf('/');
                if (slash != -1) {
                    fileName = requestPath.substring(slash + 1) + "";
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 设置状态回调接口
     *
     * @param callback ProxyCallback
     */
    public final void setCallback(ProxyCallback callback) {
        this.callback = callback;
    }

    /**
     * @return 保存目录
     */
    public final String getSavedPath() {
        return savedPath;
    }

    /**
     * @param savedPath 保存目录
     */
    public final void setSavedPath(String savedPath) {
        // Joined directly in front of fileName, so it must end with a path separator.
        this.savedPath = savedPath;
    }

    /**
     * 设置分段大小
     *
     * @param length 分段大小
     */
    public final void setSliceLength(int length) {
        //当<=0时设置为 Integer.MAX_VALUE 此时切片为不分段
        if (length <= 0) {
            this.sliceLength = Integer.MAX_VALUE;
            return;
        }

        // Rounds down to a multiple of PAGE_SIZE so every segment starts on a page boundary; e.g.
        // 100000 becomes 98304, and a value below one page is raised to 32768.
        this.sliceLength = length - length % PAGE_SIZE;

        if (this.sliceLength < PAGE_SIZE) this.sliceLength = PAGE_SIZE;
    }

    /**
     * @param threadCount 下载线程数 默认为1 1= 顺序下载 2+ 无序下载
     */
    public final void setDownloadThreads(int threadCount) {
        // A value of 1 or less means only runDownload's own thread downloads.
        this.threadCount = threadCount;
    }

    public final void setNotifyWaiting(boolean notifyWaiting) {
        this.notifyWaiting = notifyWaiting;
    }
}
