/*
 * Performs a multipart POST of string parameters and one optional file to UploadUrl's address,
 * then reports the server's reply through the owning FileUploadApi's handler. The parameters
 * travel twice: URL-encoded in the query string and again as text parts in the body. When fileType
 * is "zip", ZipUtil compresses the file straight into the request stream and ".zip" is added to
 * its name. A 200 response's body becomes the result, posted as 2002 with the text as obj; any
 * other status posts a "conn.getResponseCode():" string under 2002 as well, while exceptions post
 * 2100.
 */
package com.zennelio.miya.api;

import android.os.Message;
import android.util.Log;

import com.zennelio.miya.upload.UploadUrl;
import com.zennelio.miya.uitls.ZipUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class FileUploadTask implements Runnable {
    final FileUploadApi uploader;
    final HashMap   params;
    final String filePath,fileType;

    FileUploadTask(FileUploadApi uploader, HashMap params,String filePath,String fileType) {
        this.uploader = uploader;
        this.params = params;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    @Override
    public final void run() {
        try {
        	
        	UploadUrl helper = uploader.helper;
        	Map<String, String> params = this.params;
            String uploadFile = filePath;
            // True only for fileType exactly "zip" (case-sensitive); it selects both the zip
            // stream and the .zip filename suffix.
            boolean isZore = "zip".equals(fileType);
            String urlStr = helper.url;
            // 超时
            System.setProperty("sun.net.client.defaultConnectTimeout",
                    "10000");
            // System properties are process-wide, so these values are visible to all code in the
            // process; this connection also gets its own 5000 ms timeouts below.
            System.setProperty("sun.net.client.defaultReadTimeout",
                    "10000");
            String result = null;
            int res = 0;
            // A fresh random UUID per upload makes it unlikely that the boundary text occurs
            // inside a parameter value or the file bytes.
            String boundary = UUID.randomUUID().toString();
            String CONTENT_TYPE = "multipart/form-data";
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CHARSET = "UTF-8";
            int TIME_OUT = 5000;
            
            StringBuilder sb = new StringBuilder();
            // Pairs are encoded and joined with "&", such as "a=1&b=2" for a=1 and b=2, and appended
            // straight onto helper.url. Null values are skipped.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(entry.getValue()!=null){
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            }
            URL url = new URL(urlStr + sb.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            // setDoOutput(true) must be set before getOutputStream is opened below.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="+ boundary);
            
            // Each non-null pair becomes one text part: boundary line, disposition naming the key,
            // content type, transfer encoding, blank line, value, line end.
            StringBuilder strBuf = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
             if (entry.getValue()!=null) {
                strBuf.append(PREFIX).append(boundary).append(LINE_END);
                strBuf.append("Content-Disposition: form-data; name=\""+ entry.getKey()+ "\""+ LINE_END);
                strBuf.append("Content-Type: text/plain; charset="+ CHARSET + LINE_END);
                strBuf.append("Content-Transfer-Encoding: 8bit"+ LINE_END);
                strBuf.append(LINE_END);
                strBuf.append(entry.getValue());
                strBuf.append(LINE_END);
             }
            }

            DataOutputStream outStream = new DataOutputStream(
                    conn.getOutputStream());
            // getBytes() with no argument uses the platform default charset, UTF-8 on Android,
            // which matches the declared charset.
            outStream.write(strBuf.toString().getBytes());
            StringBuilder sbt;

            File file = new File(uploadFile);  
              
            // A missing file is not an error: the body then holds only the text parts and the
            // closing boundary, and the request still goes out.
            if (file.exists()) {
            	
				sbt = new StringBuilder();
				sbt.append(PREFIX).append(boundary).append(LINE_END);
				// Example: file "a.log" with fileType "zip" is sent as "a.log.zip" with type
				// application/zip; with fileType "txt" it is sent as "a.log" with application/log,
				// the text after the last dot, and a name without a dot such as "notes" gives
				// application/notes.
				sbt.append("Content-Disposition: form-data; name=\"file\""
						+ "; filename=\"" + file.getName()+(isZore?".zip":"") + "\""
						+ LINE_END);
				sbt.append("Content-Type: application/"
						+ (isZore?"zip":file.getName().substring(
								file.getName().lastIndexOf('.') + 1))
						+ "; charset=" + CHARSET + LINE_END);
				sbt.append(LINE_END);
				outStream.write(sbt.toString().getBytes());

				if (isZore) {
					// The zip output goes into the same stream, so outStream has to stay open here
					// for the closing boundary written afterwards.
					ZipUtil.zipFile(file, outStream);
				} else {
					FileInputStream is = new FileInputStream(file);

					byte[] bt = new byte[is.available()];
					is.read(bt);
					outStream.write(bt, 0, bt.length);
					is.close();
				}
				// Ends the file part with CRLF before the closing delimiter.
				outStream.write(LINE_END.getBytes());

            }
            
            
            
            sbt = new StringBuilder();
            // "--" + boundary + "--" marks the end of the multipart body.
            sbt.append(PREFIX).append(boundary).append(PREFIX).append(LINE_END);
            outStream.write(sbt.toString().getBytes());
            outStream.flush();
            
            // Reading the status blocks until the server answers; a timeout here throws and ends
            // in the 2100 path.
            res = conn.getResponseCode();
            if (res == 200) {
                InputStream in = conn.getInputStream();
                InputStreamReader isReader = new InputStreamReader(
                        in, "utf-8");
                sbt = new StringBuilder();
                int ch;
                // The reader decodes UTF-8, so multi-byte characters come out whole even though
                // the loop appends one char at a time.
                while ((ch = isReader.read()) != -1) {
                    sbt.append((char) ch);
                }
                result = sbt.toString();
                in.close();
                isReader.close();
            } else {
                result = "conn.getResponseCode():" + res;
            }
            outStream.close();
            conn.disconnect();
            
            // Only a 200 response with an empty body reaches the else branch.
            if(result!=null&&result.length()>0){	
            	Log.i("上传文件返回数据--->", result);
            	// The text is also sent as msg.obj, so the handler can use it without reading the
            	// shared field written from this worker thread.
            	uploader.result = result;
            	Message msg = uploader.handler.obtainMessage();   
            	msg.what = 2002;
            	msg.obj = uploader.result;
            	uploader.handler.sendMessage(msg);
            }else{
            	Log.i("上传文件错误--->", "");
            	uploader.handler.sendEmptyMessage(2100);
            }
        } catch (Exception e) {
        	// Any exception, from building the URL to reading the reply, ends here and posts 2100.
        	Log.i("上传文件错误--->", e.toString());
        	uploader.handler.sendEmptyMessage(2100);
        }
    }

}
