/*
 * Extends MultipartEntity to report upload progress: when a listener is given, writeTo wraps the
 * output stream in a counting stream that reports the running byte total after every write.
 * Without one, the body goes straight to the original stream.
 */
package com.dalridor.base.request;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可监听上传进度的 MultipartEntity，写出时把已发送的字节数报告给 ProgressListener（可为 null）
 */
public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(listener == null ? outstream : new CountingOutputStream(
				outstream, listener));
	}

	/**
	 * 上传进度接口
	 */
	public static interface ProgressListener {
		/** 已发送的总字节数 */
		void transferred(long num);

		/** 要发送的总字节数 */
		void setTotalLength(long l);

		/** 发送用的请求，可用于取消上传 */
		void setHttpPost(HttpPost hp);
	}

	/**
	 * 统计写出字节数的输出流
	 */
	static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Running total for this wrapper only; each writeTo call makes a new wrapper that counts
		 * again from 0.
		 */
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Counted after the write returns, so an IOException leaves the reported total at the
			// bytes already written.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
