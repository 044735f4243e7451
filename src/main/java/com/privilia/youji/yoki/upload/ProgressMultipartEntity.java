/*
 * Counts the bytes of a multipart body as it is written and passes the running count and a preset
 * file length to a copy listener after each write. writeTo wraps the caller's stream in a
 * CountingOutputStream that reads fileLength when it is created, so setFileLength must be called
 * before writeTo. When the listener returns false, the write throws InterruptedIOException, which
 * ends the body upload.
 */
package com.privilia.youji.yoki.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

// MultipartEntity that reports the number of bytes written to a listener
public class ProgressMultipartEntity extends MultipartEntity {

	private IoUtils.CopyListener listener;
	long fileLength;

	public static class CountingOutputStream extends FilterOutputStream {
		private final IoUtils.CopyListener listener;
		private int transferred;
		private final int fileLength;

		public CountingOutputStream(final OutputStream out,
				final IoUtils.CopyListener listener, long length) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			// The length is narrowed to int once here, and every listener call gets this value as
			// the total.
			this.fileLength = (int) length;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// The count covers the whole multipart body, boundaries and part headers included, so
			// it can run slightly past fileLength.
			if (listener != null && !listener.onBytesCopied(this.transferred, fileLength))
				throw new InterruptedIOException("upload canceled");
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (listener != null && !listener.onBytesCopied(this.transferred, fileLength))
				throw new InterruptedIOException("upload canceled");
		}
	}

	public ProgressMultipartEntity(HttpMultipartMode mode,
			IoUtils.CopyListener listener) {
		super(mode);
		this.listener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary,
			Charset chars, IoUtils.CopyListener listener) {
		super(mode, boundary, chars);
		this.listener = listener;
	}

	public void setPropressListener(IoUtils.CopyListener propressListener) {
		this.listener = propressListener;
	}

	public void setFileLength(long length) {
		fileLength = length;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each writeTo builds a new counter starting at zero, so writing the entity again reports
		// progress from the beginning.
		super.writeTo(new CountingOutputStream(outstream, listener, fileLength));
	}
}
