package com.welvavan.sdk.framework.base.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.sdk.framework.base.http.toolbox.ImageLoader;

/** An ImageView drawn clipped to a circle that can show an image fetched by URL. */
public class RoundImageView extends ImageView {

    private final Path mClip = new Path();
    private String mUrl;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fetches url and shows it; the current image stays when url is empty or the fetch fails. */
    public void setImageUrl(String url, ImageLoader loader) {
        mUrl = url;
        if (url == null || url.length() == 0 || loader == null) {
            return;
        }
        loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onImage(String u, Bitmap bitmap) {
                // ignore a late reply for a URL that has since been replaced
                if (bitmap != null && u.equals(mUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
