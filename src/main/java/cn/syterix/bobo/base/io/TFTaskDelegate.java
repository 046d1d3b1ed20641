package cn.syterix.bobo.base.io;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 任务启动器: starts the request tasks on the shared AsyncTask thread pool, so requests run side
 * by side. A task that cannot be started (already started, or the pool refuses it) is reported as
 * IOException.
 */
public class TFTaskDelegate {

	public static void execute(TFHttpTask task, String server, String method, String encryption, String json) throws IOException {
		start(task, server, method, encryption, json);
	}

	// 服务器地址在前, 图片路径在后
	public static void execute(TFFileUploadTask task, String url, String filePath) throws IOException {
		start(task, url, filePath);
	}

	public static void execute(TFFileAndTextUploadTask task, String url, Map<String, String> paramMap, Map<String, File> fileMap) throws IOException {
		start(task, url, paramMap, fileMap);
	}

	public static void execute(TFFileDownloadTask task, String url, String target) throws IOException {
		start(task, url, target);
	}

	@SafeVarargs
	private static <P> void start(AsyncTask<P, ?, ?> task, P... params) throws IOException {
		try {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (RuntimeException e) {
			throw new IOException("task could not start", e);
		}
	}
}
