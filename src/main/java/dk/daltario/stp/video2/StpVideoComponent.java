package dk.daltario.stp.video2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;
import dk.daltario.stp.video2.process.UrlAsyncProcessor;
import dk.daltario.stp.video2.ui.activity.StpVideoActivity;

/**
 * Video component that is preparing direct video url and thumbnail
 * from supported URL sources.
 * Direct file links, YouTube and Vimeo URLs are recognized.
 */
public class StpVideoComponent extends FrameLayout implements UrlAsyncProcessor.UrlAsyncAnalyzerListener {

    private static final String TAG = "StpVideoComponent";

    private VideoEntity videoEntity;
    private Context context;
    private FragmentActivity activity;
    private PrepareVideoComponentListener listener;
    private Drawable defaultThumbnailDrawable = null;
    private int defaultThumbnailResourceID = 0;

    public StpVideoComponent(Context context) {
        this(context, null);
    }

    public StpVideoComponent(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public StpVideoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * @param pActivity  the activity in which StpVideoComponent
     *                   is located. Caution, this has to be a FragmentActivity
     *                   and not simply an Activity.
     * @param pListener The callback that is trigerred when the preparation of VideoComponent
     *                   is over.
     * @param pVideoEntity the video to analyze
     */
    public void prepare(FragmentActivity pActivity, PrepareVideoComponentListener pListener,
                        VideoEntity pVideoEntity) {
        videoEntity = pVideoEntity;
        activity = pActivity;
        listener = pListener;
        // Analysis runs off the main thread, and the result comes back through onAnalyzeFinished
        // on the main thread; the fields above must be set before execute() so they are ready when
        // it arrives.
        new UrlAsyncProcessor(videoEntity, StpVideoComponent.this).execute();
    }

    /**
     * @param pActivity  the activity in which StpVideoComponent
     *                   is located. Caution, this has to be a FragmentActivity
     *                   and not simply an Activity.
     * @param pListener The callback that is trigerred when the preparation of VideoComponent
     *                   is over.
     * @param pVideoEntity the video to analyze
     * @param defaultThumbnailResourceID placeholder shown while the thumbnail loads
     */
    public void prepare(FragmentActivity pActivity, PrepareVideoComponentListener pListener,
                        VideoEntity pVideoEntity, int defaultThumbnailResourceID) {

        // Set before delegating so the placeholder is already known when the async result calls
        // displayThumbnail.
        this.defaultThumbnailResourceID = defaultThumbnailResourceID;
        prepare(pActivity, pListener, pVideoEntity);
    }

    /**
     *
     * @param pActivity  the activity in which StpVideoComponent
     *                   is located. Caution, this has to be a FragmentActivity
     *                   and not simply an Activity.
     * @param pListener The callback that is trigerred when the preparation of VideoComponent
     *                   is over.
     * @param pVideoEntity the video to analyze
     * @param defaultThumbnailDrawable placeholder shown while the thumbnail loads
     */
    public void prepare(FragmentActivity pActivity, PrepareVideoComponentListener pListener,
                        VideoEntity pVideoEntity, Drawable defaultThumbnailDrawable) {

        // Set before delegating for the same reason; if a resource ID above 0 was set on an
        // earlier call, it still takes precedence over this drawable.
        this.defaultThumbnailDrawable = defaultThumbnailDrawable;
        prepare(pActivity, pListener, pVideoEntity);
    }

    /**
     * Start playing the video into StpVideoActivity.
     */
    public void play(Context pContext, String pUrl, SupportedSource pSupportedSource) {
        Intent lIntent = new Intent(pContext, StpVideoActivity.class);
        lIntent.putExtra("video", pUrl);
        // Reads the title from the entity given to prepare(), so prepare() must have been called
        // first or videoEntity is null.
        lIntent.putExtra("title", videoEntity.getVideoTitle());
        lIntent.putExtra("source", pSupportedSource);
        pContext.startActivity(lIntent);
    }

    /**
     * Start playing the video into StpVideoActivity.
     */
    public void play(Context pContext, String pUrl, SupportedSource pSupportedSource,
                     String pVideoTitle) {

        Intent lIntent = new Intent(pContext, StpVideoActivity.class);
        lIntent.putExtra("video", pUrl);
        lIntent.putExtra("title", pVideoTitle);
        lIntent.putExtra("source", pSupportedSource);
        pContext.startActivity(lIntent);
    }

    /**
     * Hook for the hosting activity's onDestroy(); currently does nothing.
     */
    public void onDestroy() {
    }

    @Override
    public void onAnalyzeFinished(Pair<VideoEntity, SupportedSource> pOutput) {

        // A new ImageView is added on every result, so calling prepare() twice stacks two
        // thumbnails in this layout.
        displayThumbnail(pOutput.first);
        if (listener != null) {
            listener.onPrepare(pOutput);
        }
    }

    @Override
    public void onAnalyzeStarted() {

    }

    private void displayThumbnail(VideoEntity pVideoEntity) {

        try {
            ImageView lThumbnail = new ImageView(getContext());
            lThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(lThumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));

            // The resource ID wins over the drawable; with neither set, the thumbnail is loaded
            // without a placeholder.
            if (defaultThumbnailResourceID > 0) {
                Glide.with(getContext())
                        .load(pVideoEntity.getThumbnailUrl())
                        .centerCrop()
                        .placeholder(defaultThumbnailResourceID)
                        .into(lThumbnail);
            } else if(defaultThumbnailDrawable != null) {
                Glide.with(getContext())
                        .load(pVideoEntity.getThumbnailUrl())
                        .centerCrop()
                        .placeholder(defaultThumbnailDrawable)
                        .into(lThumbnail);
            } else {
                Glide.with(getContext())
                        .load(pVideoEntity.getThumbnailUrl())
                        .centerCrop()
                        .into(lThumbnail);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying thumbnail:", e);
        }
    }

    public interface PrepareVideoComponentListener {

        /**
         * Trigerred when the PreparationVideoComponent is ready
         *
         * @param pOutput the analyzed video and its detected source
         */
        void onPrepare(Pair<VideoEntity, SupportedSource> pOutput);
    }
}
