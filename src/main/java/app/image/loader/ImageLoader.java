package app.image.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image loading over Glide: ImageLoader.with(context).load(url) gives an
 * ImageRequest.
 */
public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    /**
     * The url may also be a local file path.
     */
    public ImageRequest load(String url) {
        return new ImageRequest(requestManager.load(url));
    }
}
