/*
 * Shows download progress by swapping an ImageButton and a TextView: progress calls hide the
 * button and show a percentage, status calls show a button icon for finished or reset states.
 */
package com.elrotro.media.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrotro.media.R;
import com.elrotro.media.network.IDownload;

import java.io.File;
import java.io.IOException;

public class DownloadView implements IDownload {


    TextView textView;
    ImageButton imageButton;
    /**
     * Only stored and handed back through setTag and getTag.
     */
    Object tag;

    public DownloadView(ImageButton imageButton, TextView textView) {
        this.imageButton = imageButton;
        this.textView = textView;
    }

    @Override
    public void notifyProgress(int total, int transfer) {

        imageButton.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        // Skips the update when total is 0, avoiding division by zero; transfer 512 of total 2048
        // shows 25%.
        if (total != 0) {
            textView.setText("正在下载\n" + (transfer * 100 / total) + "%");
        }
    }

    @Override
    public void notifyStatus(int status) {

        // Status 8 shows the finished icon; 16 and 1 both reset to the download icon with 0% text;
        // any other value changes nothing.
        switch (status) {
            case 8:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_download_already);
                textView.setVisibility(View.GONE);
                break;
            case 16:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_download);
                textView.setText("正在下载\n0%");
                textView.setVisibility(View.GONE);
                break;
            case 1:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_download);
                textView.setText("正在下载\n0%");
                textView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getBeginStatus() {
        return 0;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void onAsyncSucceed(Handler handler, File file) throws IOException {

    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void bindView(IDownload downSave) {

    }


}
