/*
 * Sets an ImageView, from onProgressUpdate, to the drawable resource whose name comes from a file
 * name, looked up through a ContextWrapper around the given context.
 */
package com.lanlavel.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 根据图片名称读取相应的drawable资源，显示到ImageView
 */
public class ImageLoadAsyncTask extends AsyncTask<Integer, Integer, String> {

    ImageView _imageView;
    String imgUrl;
    ContextWrapper conWrapper;

    public ImageLoadAsyncTask(ImageView imageView, String imageUrl, Context context) {
        this._imageView = imageView;
        this.imgUrl = imageUrl;
        this.conWrapper = new ContextWrapper(context);
    }

    @Override
    protected String doInBackground(Integer... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // 更新进度
        values[0].intValue();
        _imageView.setImageResource(getImageSrc(imgUrl));
    }

    /**
     * 根据传过来的图片名称，从资源文件中获取id
     */
    public int getImageSrc(String sImage) {
        // Drops the last four characters, so "logo.png" looks up drawable "logo". getIdentifier
        // gives 0 when no such drawable exists, and a name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        return conWrapper.getResources().getIdentifier(sImage.substring(
                0, sImage.length() - 4), "drawable", conWrapper.getPackageName());
    }


}
