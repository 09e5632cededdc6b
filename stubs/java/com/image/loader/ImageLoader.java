// Stand-in for the com.image.loader image library (not served): loads a drawable resource into an ImageView.
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public Request load(Integer resId) {
        return new Request(resId);
    }

    public static class Request {
        private final Integer resId;

        Request(Integer resId) {
            this.resId = resId;
        }

        public void into(ImageView imageView) {
            if (resId != null && imageView != null) {
                imageView.setImageResource(resId);
            }
        }
    }
}
