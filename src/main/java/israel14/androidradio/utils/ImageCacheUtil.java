/*
 * Loads channel images into ImageViews through a shared builder: with returns one process-wide
 * instance, load, resize and placeholder store settings on it, and into or intoWithGlide starts
 * the request with Picasso or Glide. preload warms Picasso's cache for a list of URLs. Settings
 * live in fields on the shared instance and are not cleared after a request, so later requests
 * inherit them unless set again; one request's defaulted size, for instance, carries into the
 * next.
 */
package israel14.androidradio.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import israel14.androidradio.R;

import java.util.List;

public class ImageCacheUtil
{
    private static Picasso mPicasso=null;
    private static ImageCacheUtil mInstance;
    Context mContext;

    String mImageUrl;
    int mWidth=0;
    int mHeight=0;
    boolean mMemoryCacheUsage=true;
    boolean mDiskCacheUsage=true;
    int mPlaceholder=0;

    public ImageCacheUtil(Context context)
    {
        this.mContext = context;
    }



    /**
     * Creates the instance on the first call and keeps that first context; later calls ignore
     * their argument and return the same instance.
     */
    public static ImageCacheUtil with(Context context)
    {
        if (mInstance == null) {
            mInstance = new ImageCacheUtil(context);


            if(mPicasso==null)
            {
                mPicasso = Picasso.get();
            }
        }

        return mInstance;
    }

    public ImageCacheUtil preload(List<String> logosList)
    {
        for (String imageUrl : logosList) {
            // Percent-encodes the URL while keeping : / = & ? as they are, so the scheme, path and
            // query stay intact but spaces and other characters are escaped; into and
            // intoWithGlide encode the same way.
            String imageUrl_encoded = Uri.encode(imageUrl, ":/=&?");

            // fetch downloads and caches at 200x200 without a target view; the callbacks only log
            // the outcome.
            Picasso.get().load(imageUrl_encoded).resize(200, 200).fetch(new Callback()
            {
                @Override
                public void onSuccess()
                {
                    Log.i("DevoloTest", "imageUrl:::");

                }

                @Override
                public void onError(Exception e)
                {
                    Log.i("DevoloTest", "imageUrl: "+e.getMessage());
                }
            });}

        return this;
    }

    public ImageCacheUtil load(String value)
    {
        mImageUrl = value;
        return this;
    }

    public ImageCacheUtil cacheUsage(boolean memoryCache, boolean diskCache)
    {
        mMemoryCacheUsage = memoryCache;
        mDiskCacheUsage = diskCache;

        return this;
    }

    public ImageCacheUtil resize(int width, int height)
    {
        mWidth = width;
        mHeight = height;

        return this;
    }

    public ImageCacheUtil placeholder(int value)
    {
        mPlaceholder = value;

        return this;
    }

    public boolean intoWithGlide(ImageView view)
    {
        String imageUrl_encoded = Uri.encode(mImageUrl, ":/=&?");

        // An unset size defaults to 200x200, and the default is written back to the fields.
        mWidth = mWidth == 0 ? 200 : mWidth;
        mHeight = mHeight == 0 ? 200 : mHeight;
        if(mPlaceholder!=0)
        {
            RequestOptions requestOptions = new RequestOptions();
            // Glide caches the resized result on disk rather than the source, and dontAnimate
            // shows it without a fade.
            requestOptions = requestOptions.override(mWidth, mHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .placeholder(mPlaceholder);

            Glide.with(mContext)
                    .load(imageUrl_encoded)
                    .apply(requestOptions)
                    .into(view);
        }
        else
        {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.override(mWidth, mHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .placeholder(mPlaceholder);

            Glide.with(mContext)
                    .load(imageUrl_encoded)
                    .apply(requestOptions)
                    .into(view);
        }


        // Returns true whether or not the image later loads, since Glide loads asynchronously.
        return true;
    }


    public void into(final ImageView target)
    {
        String imageUrl_encoded = Uri.encode(mImageUrl, ":/=&?");
        Log.i("DevoloTest", "imageUrl - URL: "+imageUrl_encoded);
        mPlaceholder = mPlaceholder == 0 ? R.drawable.channel_placeholder : mPlaceholder;
        // Unset size defaults to 500x500 here, against 200x200 in intoWithGlide.
        mWidth = mWidth == 0 ? 500 : mWidth;
        mHeight = mHeight == 0 ? 500 : mHeight;
        // Held in separate locals so the retry callback reuses this request's URL, size and
        // placeholder, not those of a later request on the shared instance.
        final int width=mWidth, height=mHeight, placeholder=mPlaceholder;
        // A null or empty URL skips loading and shows the channel placeholder drawable directly,
        // even when a different placeholder was set.
        if(imageUrl_encoded!=null && !imageUrl_encoded.isEmpty())
        {
            // The first attempt shows the placeholder while loading but sets no error image; on
            // failure the retry below supplies one.
            Picasso.get().load(imageUrl_encoded).resize(mWidth, mHeight).placeholder(mPlaceholder).into(target, new Callback()
            {
                @Override
                public void onSuccess()
                {


                }

                @Override
                public void onError(Exception e)
                {
                        // Retry once, showing the placeholder if it fails again
                        Picasso.get().load(imageUrl_encoded).resize(width, height).error(placeholder).into(target, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {

                            }

                            @Override
                            public void onError(Exception e)
                            {

                            }
                        });

                }
            }
                    );


        }
        else
        {
            target.setImageResource(R.drawable.channel_placeholder);
        }
    }

}
