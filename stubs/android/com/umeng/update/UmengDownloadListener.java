// Stand-in for Umeng's UmengDownloadListener.
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadEnd(int result);
}
