/*
 * Callbacks for reporting that a load started, that a download identified by a tag finished, and
 * that data was refreshed.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

public interface DataLoadListener {

    void onLoadStart();

    void onDownloaded(String tag);

    void onRefresh();

}
