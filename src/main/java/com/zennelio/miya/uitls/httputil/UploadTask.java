/*
 * Uploads one file to a URL as a series of POST requests of at most 51200 bytes each, optionally
 * zipping it first. It reports start, progress, success, failure, session timeout and cancellation
 * to a Handler as messages that carry the caller's token. run() walks a list of chunk offsets in
 * order and retries the head chunk after a 2-second pause until it succeeds. close() clears
 * running, which the loop checks before each chunk, and deletes any temporary zip. The path the
 * server returns for the last accepted chunk becomes the payload of the success message.
 */
package com.zennelio.miya.uitls.httputil;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zennelio.miya.uitls.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadTask
	implements Closeable, Runnable
{
	public UploadTask(Handler handler, String url, File file, FileTransfer.UploadOptions options)
	{
		this.handler = handler;
		this.url = url;
		this.file = file;
		this.options = options;
		if (idGenerator == null)
			idGenerator = new AtomicInteger(new Random().nextInt());
		// The counter starts at a random value on first use. Adding the file's hash gives each
		// upload its Id header value, and int overflow wraps.
		this.uploadId = (idGenerator.incrementAndGet() + file.hashCode());
	}

	// Start offsets of the 51200-byte chunks, plus one for a trailing partial chunk.
	private static List<Integer> chunkOffsets(int chunkCount, int residual)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < chunkCount; i++)
			list.add(Integer.valueOf(i * 51200));
		// Example: chunkCount 2 with residual 17600 gives [0, 51200, 102400].
		if (residual > 0) list.add(Integer.valueOf(chunkCount * 51200));

		return list;
	}

	@Override
	public final void run()
	{
		String name = this.file.getName();
		// The text after the last dot, e.g. jpg. A name with no dot yields the whole name, since
		// lastIndexOf returns -1.
		this.fileType = name.substring(name.lastIndexOf('.') + 1);
		if (this.options.compress)
		{
			// The zip is written beside the original as name.zip and typed e.g. jpg.zip; it is
			// deleted after the upload or on close.
			this.fileType = (this.fileType + ".zip");
			File zip = new File(this.file.getParentFile(), this.file.getName() + ".zip");
			FileUtils.zip(this.file, zip);
			this.file = zip;
		}

		this.totalLength = (int)this.file.length();
		sendMessage(983813891, Integer.valueOf(0));
		long start = System.currentTimeMillis();
		ByteBuffer buffer = ByteBuffer.allocate(51200);
		// Example: a 120000-byte file gives residual 17600 and chunkCount 2.
		int residual = this.totalLength % 51200;
		int chunkCount = (this.totalLength - residual) / 51200;
		List<Integer> offsets = chunkOffsets(chunkCount, residual);
		int failedCount = 0;

		try
		{
			// Stops when cancelled, timed out, finished, or after 10 failures in a row.
			while ((this.running) && (System.currentTimeMillis() - start < this.options.timeoutMillis ? true : false) && (offsets.size() > 0) && (failedCount < 10))
			{
				int offset = ((Integer)offsets.get(0)).intValue();
				if (readChunk(buffer, offset))
				{
					offsets.remove(0);
					failedCount = 0;

					// Counts every completed chunk as a full 51200 bytes. With 120000 bytes, after
					// one chunk (3 - 2) * 51200 * 100 / 120000 rounds to 43, after two it rounds
					// to 85, and the last chunk always gives 100.
					int progress = offsets.size() == 0 ? 100 : Math.round((chunkCount + (residual != 0 ? 1 : 0) - offsets.size()) * 1.0F * 51200.0F * 100.0F / this.totalLength);
					sendMessage(983813891, Integer.valueOf(progress));
				}
				else
				{
					failedCount++;
					try
					{
						// The same offset is retried after the pause, while the timeout and the
						// failure count still apply.
						Thread.sleep(2000L);
					}
					catch (InterruptedException localInterruptedException) {
					}
				}
			}
		}
		finally
		{
			// A cancelled upload sends nothing here, since close() has already sent its own
			// message.
			if (offsets.size() == 0)
				sendMessage(1343891319, this.resultPath);
			else if (this.running)
				sendMessage(32432891, null);
			deleteTempFile();
		}
	}

	private void deleteTempFile() {
		if (this.options.compress)
			this.file.delete();
	}

	private boolean readChunk(ByteBuffer buffer, int offset)
	{
		try
		{
			// The last chunk is shorter, e.g. 17600 bytes at offset 102400.
			int length = this.totalLength - offset > 51200 ? 51200 : this.totalLength - offset;
			FileInputStream fis = null;
			try
			{
				((Buffer) buffer).clear();
				fis = new FileInputStream(this.file);
				fis.getChannel().read(buffer, offset);
			}
			finally
			{
				FileUtils.close(fis);
			}
			return uploadChunk(buffer, length, offset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private boolean uploadChunk(ByteBuffer buffer, int length, int offset)
	{
		try
		{
			this.connection = ((HttpURLConnection)new URL(this.url).openConnection());
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.setDoInput(true);
			this.connection.setUseCaches(false);
			this.connection.setConnectTimeout(60000);
			this.connection.setRequestProperty("Content-Type", "binary/octet-stream");
			// Gives the byte range as start-end, where end is one past the last byte, e.g.
			// 102400-120000.
			this.connection.setRequestProperty("Snipt", offset + "-" + (offset + length));
			this.connection.setRequestProperty("Type", this.fileType);
			this.connection.setRequestProperty("Length", Integer.toString(this.totalLength));
			this.connection.setRequestProperty("Id", Integer.toString(this.uploadId));
			if (this.options.miyaId != null)
				this.connection.setRequestProperty("Miyaid", this.options.miyaId);
			if (this.options.height != 0)
				this.connection.setRequestProperty("Height", String.valueOf(this.options.height));

			if (this.options.width != 0)
				this.connection.setRequestProperty("Width", String.valueOf(this.options.width));
            
			OutputStream os = this.connection.getOutputStream();
			// Writes from the heap buffer's backing array, which ByteBuffer.allocate provides.
			os.write(buffer.array(), 0, length);
			os.flush();
			os.close();
			// Any other status is logged and the chunk counts as failed.
			if (this.connection.getResponseCode() == 200)
			{
				InputStream is = this.connection.getInputStream();
				return parseResponse(is);
			}

			Log.i("upload", "upload error : " + this.connection.getResponseCode());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (this.connection != null)
				this.connection.disconnect();
		}
		return false;
	}

	private boolean parseResponse(InputStream is) throws IOException
	{
		boolean ret = false;
		
		byte[] buffer = new byte[1024];
		// Only the first read of up to 1024 bytes is parsed, decoded with the platform charset.
		int length = is.read(buffer);
		if (length != -1)
		{
			String response = new String(buffer, 0, length);
			try
			{
				// A session-timeout reply is forwarded to the handler, and the chunk counts as
				// failed.
				if (HttpUtil.isSessionTimeout(response))
				{
					sendMessage(1343891250, response);
				}
				else
				{
					JSONObject json = new JSONObject(response);
					// getString throws when path is missing; the exception is caught below and the
					// chunk fails.
					String path = json.getString("path");
					if (path != null)
					{
						this.resultPath = path;
						ret = true;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public final void close()
	{
		// The run loop checks this before each chunk, so a chunk already in progress still
		// finishes.
		this.running = false;
		sendMessage(59132891, null);
		deleteTempFile();
	}

	private void sendMessage(int event, Object obj)
	{
		if (this.handler != null)
		{
			Message msg = new Message();
			msg.what = event;
			// With no payload the message object is the token array alone; otherwise it is {token,
			// payload}.
			if (obj == null)
				msg.obj = this.token;
			else {
				msg.obj = new Object[] { this.token, obj };
			}
			msg.setTarget(this.handler);
			try
			{
				msg.sendToTarget();
			}
			catch (Exception e)
			{
				// A failed send cancels the upload.
				close();
			}
		}
	}
  
	private boolean running = true;
	private int totalLength;
	private int uploadId;
	private File file;
	HttpURLConnection connection = null;
	private Handler handler;
	private String url;
	private FileTransfer.UploadOptions options;
	private String fileType;
	private String resultPath;
	Object token;
	private static AtomicInteger idGenerator;
}
