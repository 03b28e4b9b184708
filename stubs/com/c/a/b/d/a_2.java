// Stands in for the obfuscated Universal Image Loader BaseImageDownloader; hands on to
// com.nostra13.universalimageloader (universal-image-loader 1.9.5). h() is its getStreamFromOtherSource.
package com.c.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class a_2 extends BaseImageDownloader {

    public a_2(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        return h(imageUri, extra);
    }

    protected InputStream h(String imageUri, Object extra) throws IOException {
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
