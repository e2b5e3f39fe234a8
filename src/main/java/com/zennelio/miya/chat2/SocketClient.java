package com.zennelio.miya.chat2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zennelio.miya.service.SystemService;
import com.zennelio.miya.uitls.dialog.MsgSyncManager;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.task.ReportTask;
import com.zennelio.miya.uitls.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Socket客户端
 * 
 * 
 */
public final class SocketClient {
	private boolean authed = false;
	private Selector selector;
	private SocketChannel channel;
	private ExecutorService executor;
	private Context context;
	private String host;
	private int port;

	/**
	 * Progress of the current link, as listed in the constructor's notes. Checks such as state >=
	 * 3 treat any value from 3 upward as connected.
	 */
	private int state;
	private Timer timer;
	private Runnable worker;
	private Lock lock = new ReentrantLock();
	/**
	 * 1 while connecting or connected; ReadTask loops and reconnects only while it is 1.
	 * disconnect() sets 0, and the heartbeat sets 2 before restarting.
	 */
	private int connectState;
	private MsgSyncManager dataUtil;

	private long stateTime;
	/**
	 * Set to 0 when a read fails or the peer closes the stream, as lastSendTime is when a write
	 * fails. HeartbeatTask treats either being 0 as a dead link.
	 */
	private long lastReceiveTime;
	private long lastSendTime;
	/**
	 * Time of the last send or of received text. HeartbeatTask queues a ReportTask when it is more
	 * than 30 s old.
	 */
	private long lastActiveTime;

	/**
	 * 状态定义：<br/>
	 * 1-开始连接服务器<br/>
	 * 2-已发起连接<br/>
	 * 3-连接已建立<br/>
	 * 4-已认证，准备发送心跳<br/>
	 * 5-已发送数据<br/>
	 * 6-收到数据<br/>
	 */
	public SocketClient(Context context, MsgSyncManager dataUtil, String host,
			int port) {
		this.context = context;
		this.dataUtil = dataUtil;
		this.host = host;
		this.port = port;
	}

	/**
	 * 设置新的数据处理工具
	 * 
	 * @param dataUtil
	 */
	public final void setDataUtil(MsgSyncManager dataUtil) {
		this.dataUtil = dataUtil;
	}

	/**
	 * 开始连接
	 */
	public final void connect() {
		lock.lock();
		try {
			connectState = 1;
			timer = new Timer();
			// An executor left from an earlier session is reused. Otherwise a single-thread one is
			// made, so ConnectTask and the ReadTask it queues run one after the other.
			if (executor == null)
				executor = Executors.newSingleThreadExecutor();
			startTasks();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 断开连接
	 */
	public final void disconnect() {
		// The executor is shut down first so no queued task starts. The rest runs only when a
		// timer exists, that is after connect().
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (timer != null) {
			lock.lock();
			dataUtil.setConnection(null, true);
			try {
				connectState = 0;
				timer.cancel();
				timer = null;
				shutdownWorker();
				closeChannels();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Running tasks are interrupted only once a worker has been started and the executor is still
	 * held. After disconnect() has nulled the executor, this does nothing.
	 */
	private void shutdownWorker() {
		if (worker != null) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
	}

	private void startTasks() {

		// 设置状态为未连接
		Intent intent = new Intent("socket_state");
		intent.putExtra("state", 0);
		context.sendBroadcast(intent);

		// The timer is null here only when the heartbeat has just dropped it. connect() then makes
		// a new timer and executor and calls back into this method.
		if (timer != null) {
			// The first heartbeat comes after 10 s, then one every 60 s.
			timer.schedule(new HeartbeatTask(), 10 * 1000, 60 * 1000);
			if (executor == null) {
				executor = Executors.newFixedThreadPool(2);
			}
			worker = new ConnectTask();
			executor.execute(worker);
		} else {
			SystemService.reserved();
			connect();
		}
	}

	private void setState(int state) {
		// Setting the current state again is ignored, so stateTime keeps the moment that state was
		// first entered.
		if (this.state == state)
			return;
		lock.lock();
		try {
			this.state = state;
			stateTime = System.currentTimeMillis();
		} catch (Exception ex) {
			SystemService.reserved();
		} finally {
			lock.unlock();
		}
	}

	private void closeChannels() {
		try {
			if (selector != null) {
				selector.close();
				selector = null;
			}
		} catch (Throwable t) {
		}
		try {
			if (channel != null) {
				channel.close();
				channel = null;
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * 设定是否登录认证成功
	 * 
	 * @param authState
	 */
	public final void setAuth(boolean authState) {
		Log.i("reasend", "set auth");
		authed = authState;
		// Moving to 4 needs a channel that is at least connected (state 3 or higher). A failed
		// auth drops the whole connection.
		if (authState && state >= 3) {
			setState(4);
			Log.i("reasend", "schedule heartbeat");
		} else if (!authState) {
			disconnect();
		}
	}

	// 发送socket消息
	private void writeRaw(String msg) {
		// The text is encoded with the platform default charset. Any write failure zeroes
		// lastSendTime and is rethrown unchecked, so callers see it as an exception.
		ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes());
		try {
			this.channel.write(buffer);
		} catch (Exception ex) {
			lastSendTime = 0;
			String info = ex.getMessage();
			SystemService.reserved();
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public final void ping() {

		// **************************************发送心跳包
		String message = "{\"#\":\"ping\",\"t\":"
				+ System.currentTimeMillis() + "}";
		try {
			writeRaw(message);
			setState(5);
			lastSendTime = System.currentTimeMillis();
			lastActiveTime = System.currentTimeMillis();
		} catch (Exception ex) {
			lastSendTime = 0;
			SystemService.reserved();
			ex.printStackTrace();
		}
	}

	public final boolean sendMessage(String message) {
		// Ordinary messages go out only after setAuth(true). sendIfConnected below needs only
		// state 3 or higher, so it can write before authentication.
		if (authed) {
			try {
				writeRaw(message);
				setState(5);
				lastSendTime = System.currentTimeMillis();
				lastActiveTime = System.currentTimeMillis();
				return true;
			} catch (Exception ex) {
				lastSendTime = 0;
				String info = ex.getMessage();
				ex.printStackTrace();
			}
		}
		return false;
	}

	public final boolean sendIfConnected(String message) {
		if (state >= 3) {
			try {
				writeRaw(message);
				setState(5);
				lastSendTime = System.currentTimeMillis();
				lastActiveTime = System.currentTimeMillis();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Runs on the executor. It finishes the non-blocking connect, then reads until connectState
	 * leaves 1 or an exception breaks the loop.
	 */
	private final class ReadTask implements Runnable {
		private StringBuilder buffer = new StringBuilder();
		private ByteBuffer readBuffer = ByteBuffer.allocate(1024);
		private byte[] pendingBytes = new byte[0];

		private final Pattern bracketPattern = Pattern
				.compile("\\x5B[^\\x5D]*\\x5D");
		private final Pattern escapePattern = Pattern.compile("\\x5c\\x22");
		private final Pattern quotedPattern = Pattern
				.compile("\\x22[^\\x22]*\\x22");

		public final void run() {
			while (connectState == 1) {
				try {
					if (selector.select() > 0) {
						Iterator<SelectionKey> it = selector.selectedKeys()
								.iterator();
						while (it.hasNext()) {
							SelectionKey key = it.next();
							if (key.isConnectable()) {
								SocketChannel channel = (SocketChannel) key
										.channel();
								if (channel.isConnectionPending()) {
									try {
										channel.finishConnect();
										// Once connected, the channel is watched for reads and
										// writes. State 3 enables sendIfConnected, and the
										// broadcast reports the link as up.
										channel.register(selector,
												SelectionKey.OP_READ
														| SelectionKey.OP_WRITE);
										setState(3);
										dataUtil.setConnection(SocketClient.this, false);
										Intent intent = new Intent(
												"socket_state");
										intent.putExtra("state", 1);
										context.sendBroadcast(intent);
									} catch (Exception ex) {

										// After a failed finishConnect it waits a second. If a
										// connection is still wanted, it closes the channels,
										// queues a fresh ConnectTask, and ends this reader.
										try {
											Thread.sleep(1000);
										} catch (InterruptedException ie) {
										}
										ExecutorService current = executor;
										if (connectState == 1 && current != null) {
											closeChannels();
											current.execute(new ConnectTask());
											return;
										}
									}
								}
							} else if (key.isReadable()) {
								SocketChannel channel = (SocketChannel) key
										.channel();
								setState(6);
								readChannel(channel);
							}
							it.remove();
						}
					}
					// Pauses 300 ms between select rounds, and also after rounds where select
					// returns no keys.
					Thread.sleep(300);
				} catch (Exception ex) {
					lastReceiveTime = 0;
					ex.printStackTrace();
					break;
				}
			}
		}

		/**
		 * Works on a copy of the buffer. Escaped quotes are replaced by two characters, and every
		 * quoted span is blanked with the same number of NUL characters, so brackets inside
		 * strings are ignored while offsets still match buffer. Example: for buffer ["a]b"][1 the
		 * copy's first bracket match ends at 7, so ["a]b"] is reported and [1 stays for the next
		 * read.
		 */
		private void parseMessages() {
			StringBuilder temp = new StringBuilder(this.buffer.toString());
			Matcher m = this.escapePattern.matcher(temp);

			while (m.find()) {
				temp.replace(m.start(), m.end(), "\\\\");
			}
			m = this.quotedPattern.matcher(temp);

			while (m.find()) {
				temp.replace(m.start(), m.end(), new String(
						new byte[m.end() - m.start()]));
			}
			m = this.bracketPattern.matcher(temp);
			int end = 0;

			while (m.find()) {
				end = m.end();
				dataUtil.toDOReport(buffer.substring(m.start(), end));
			}

			if (end > 0) {
				this.buffer.delete(0, end);
			}
		}

		/**
		 * Returns how many leading bytes form whole UTF-8 characters. It steps back over at most
		 * three continuation bytes (10xxxxxx) to a lead byte, then compares the bytes present with
		 * the length the lead announces. Example: data ending E4 B8 stops at E4, which needs 3
		 * bytes but has only 2, so it returns that index. If every byte is a continuation byte,
		 * the full length is returned.
		 */
		private int completeLength(byte[] data) {
			int i = data.length - 1;
			int back = 0;
			while (i >= 0 && back < 3 && (data[i] & 0xC0) == 0x80) {
				i--;
				back++;
			}
			if (i < 0)
				return data.length;
			int lead = data[i] & 0xFF;
			int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
			return data.length - i < need ? i : data.length;
		}

		private void readChannel(SocketChannel socketChannel) throws IOException {
			ByteArrayOutputStream baos = null;
			try {
				this.readBuffer.clear();
				baos = new ByteArrayOutputStream();
				// Bytes held back by the previous read go first, so a character split across reads
				// is joined again.
				baos.write(this.pendingBytes);
				int bytesRead = 0;
				// Reads until the channel is empty (0) or at end of stream (-1).
				while ((bytesRead = socketChannel.read(this.readBuffer)) > 0) {
					baos.write(this.readBuffer.array(), 0, bytesRead);
					this.readBuffer.clear();
				}
				// Trailing bytes of an incomplete UTF-8 character are held back until the next
				// read.
				byte[] data = baos.toByteArray();
				int complete = completeLength(data);
				this.pendingBytes = Arrays.copyOfRange(data, complete, data.length);
				this.buffer.append(new String(data, 0, complete, "UTF-8"));
				if (!TextUtils.isEmpty(this.buffer.toString())) {
					lastReceiveTime = System.currentTimeMillis();
					lastActiveTime = System.currentTimeMillis();

				}
				parseMessages();
				// -1 means the peer closed the stream. Zeroing lastReceiveTime makes the heartbeat
				// treat the link as dead once state is above 3.
				if (bytesRead < 0) {
					lastReceiveTime = 0;
					socketChannel.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				baos.close();
			}
		}
	}

	/**
	 * Clears auth, opens a non-blocking channel registered for connect and starts the connect. A
	 * ReadTask is queued only if setup reached state 2.
	 */
	private final class ConnectTask implements Runnable {
		public final void run() {
			authed = false;
			setState(1);
			try {
				InetSocketAddress socketAddress = new InetSocketAddress(host,
						port);
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				selector = Selector.open();
				channel.register(selector, SelectionKey.OP_CONNECT);
				channel.connect(socketAddress);
				channel.socket().setSoTimeout(10);
				setState(2); 
			} catch (Throwable t) {
				t.printStackTrace();
			}
			lock.lock();
			try {
				if (state == 2) {
					connectState = 1;
					worker = new ReadTask();
					if (executor == null) {
						executor = Executors.newFixedThreadPool(2);
					}
					executor.execute(worker);
				}
			} finally {

				lock.unlock();
			}
			// A setup that failed before state 2 is tried again, as a failed finishConnect is.
			if (state != 2) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return;
				}
				ExecutorService current = executor;
				if (connectState == 1 && current != null) {
					closeChannels();
					current.execute(new ConnectTask());
				}
			}
		}
	}

	private final class HeartbeatTask extends TimerTask {
		public final void run() {
			// Above state 3, the link counts as dead if either time stamp is 0 or the last send is
			// more than 60 s newer than the last receive. Example: a ping at 130 s with the last
			// reply at 65 s gives 65 s, which is too long. The timer is then dropped, and
			// startTasks, finding no timer, reconnects through connect().
			if (state > 3) {
				if (lastReceiveTime == 0 || lastSendTime == 0
						|| lastSendTime - lastReceiveTime > 60 * 1000) {
					// 设置状态为未连接
					Intent intent = new Intent("socket_state");
					intent.putExtra("state", 0);
					context.sendBroadcast(intent);
					cancel();
					timer = null;
					connectState = 2;
					shutdownWorker();
					closeChannels();
					startTasks();
					SystemService.reserved();
					return;
				}
			}
			boolean isNetworkValid = NetworkUtil.isNetworkConnected(context);
			// Without a network nothing more is done this round.
			if (!isNetworkValid) {
				SystemService.reserved();
				return;
			}
			// After 30 s with no send or received text, a ReportTask is queued on TaskExecutor's
			// executor.
			if (System.currentTimeMillis() - lastActiveTime > 30 * 1000) {
				TaskExecutor.getExecutor().execute(new ReportTask(SocketClient.this));
				SystemService.reserved();
			}
		}
	}
}
