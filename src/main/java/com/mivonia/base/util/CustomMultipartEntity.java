/*
 * Multipart request body that reports upload progress. writeTo wraps the destination stream in
 * CountingOutputStream, which counts every byte written and notifies the ProgressListener whenever
 * the whole-number percentage of getContentLength rises.
 */
package com.mivonia.base.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity  {
	private HttpClientUtil.ProgressListener listener;
	/**
	 * Highest percent reported so far. Both write methods share it, so each percent value is
	 * reported at most once per entity.
	 */
	int currentprogress=0;
	public  void  setProgressListener(HttpClientUtil.ProgressListener listener) {
		this.listener = listener;
	}

	public CustomMultipartEntity() {
		super();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	private class CountingOutputStream extends FilterOutputStream {

		private long transferred=0;

		public CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if(listener!=null){
				// For example, 2,500 of 10,000 bytes gives 25. The float division keeps the
				// fraction that integer division would drop to 0.
				int progress=(int)(((float)this.transferred/getContentLength())*100);
				//设这个判断是为了，减少和UI交互的次数，在进度发生变化的时候，才进行刷新激活
				if(progress>currentprogress){
					currentprogress=progress;
					listener.cumulative(transferred);
					listener.progress(progress);
				}
			}

		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred+=len;
			if(listener!=null){
				int progress=(int)(((float)this.transferred/getContentLength())*100);
				//设这个判断是为了，减少和UI交互的次数，在进度发生变化的时候，才进行刷新激活
				if(progress>currentprogress){
					currentprogress=progress;
					listener.cumulative(transferred);
					listener.progress(progress);
				}
			}
		}
		}

	}
