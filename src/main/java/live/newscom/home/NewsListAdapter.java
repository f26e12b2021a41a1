/*
 * Feeds a RecyclerView from one mixed list. In that list, null marks a loading row, an AdView
 * marks a banner ad row, and a NewsData is a collapsed or expanded story depending on its
 * isExpanded flag. getItemViewType maps each entry to one of four layouts, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it. Taps are forwarded through
 * OnClickListener: a collapsed text story asks to expand, an expanded one asks to collapse, and
 * the share buttons pass the story out. The list is stored by reference, so its owner changes it
 * and must notify the adapter.
 */
package live.newscom.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import live.newscom.R;
import live.newscom.models.response.NewsData;
import live.newscom.notification.RestService;

class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes used by getItemViewType and onCreateViewHolder; they only need to be
     * distinct.
     */
    private static final int NEWS_ITEM_VIEW_TYPE = 1;
    private static final int NEWS_ITEM_EXPAND_VIEW_TYPE = 2;
    private static final int LOADING_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 4;
    /**
     * Prefix that image names are appended to for Glide loads. It is computed once through
     * RestService.address when the class is initialised.
     */
    private static final String IMAGE_DOWNLOAD_URL = RestService.address("http://203.0.113.10:8081/backoffice-microservice/api/v1/downloads/");
    private final List<Object> recyclerViewItems;
    /**
     * Both formats use the default locale and time zone and are shared by every bind. The time
     * format uses a 12-hour clock with AM/PM.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Fixed when the adapter is constructed, so getDate labels "Today," against that day rather
     * than the current one.
     */
    private final Date now = new Date();
    private final Context context;
    /**
     * Replaced on every bind of an expanded row; only the most recent loader is kept.
     */
    private AdLoader adLoader;
    private String nativeAdUnitId;
    private final OnClickListener callback;

    public NewsListAdapter(Context context, List<Object> recyclerViewItems, String nativeAdUnitId, OnClickListener callback) {
        this.context = context;
        this.recyclerViewItems = recyclerViewItems;
        this.nativeAdUnitId = nativeAdUnitId;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, null gives 0 and an AdView gives 4. Any other entry is cast to NewsData, so
        // an object of another type throws ClassCastException; such an entry gives 2 if expanded,
        // else 1.
        return recyclerViewItems.get(position) == null ? LOADING_VIEW_TYPE : recyclerViewItems.get(position) instanceof AdView ? BANNER_AD_VIEW_TYPE : ((NewsData) recyclerViewItems.get(position)).isExpanded() ? NEWS_ITEM_EXPAND_VIEW_TYPE : NEWS_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // The default branch covers LOADING_VIEW_TYPE and any unknown code, both shown as a
        // progress indicator.
        switch (viewType) {
            case NEWS_ITEM_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_row, parent, false);
                viewHolder = new NewsViewHolder(v);
                break;
            case NEWS_ITEM_EXPAND_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_expand_row, parent, false);
                viewHolder = new NewsExpandViewHolder(v);
                break;
            case BANNER_AD_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_row, parent, false);
                viewHolder = new AdViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_indicator, parent, false);
                viewHolder = new LoadingViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is recomputed from the list. Loading rows match no case because their layout
        // needs no data.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case NEWS_ITEM_VIEW_TYPE:
                NewsViewHolder holder = (NewsViewHolder) viewHolder;
                NewsData newsData = (NewsData) recyclerViewItems.get(position);
                // image holds an image name, not a full URL; IMAGE_DOWNLOAD_URL is prefixed to it
                // below.
                String image = newsData.getImageUrl();
                // Starts as the story image and is switched to the thumbnail for video stories, so
                // the one Glide load below fills whichever view is visible.
                ImageView imageView = holder.imageView;
                holder.title.setText(newsData.getTitle().trim());
                holder.category.setText(newsData.getCategory());
                // Produces text such as "- First Last" from the author's two name parts.
                holder.author.setText(String.format("- %s %s", newsData.getAuthor().getFirstName(), newsData.getAuthor().getLastName()));
                // Date and time are set separately, e.g. "Today," or "dd/MM/yyyy," followed by a
                // time like "hh:mm AM".
                holder.publishedDate.setText(getDate(newsData.getPublishedTime()));
                holder.publishedTime.setText(timeFormat.format(newsData.getPublishedTime()));
                // A non-empty video id makes this a video row. A null or empty id falls back to
                // the text layout.
                if (newsData.getVideoId() != null && !newsData.getVideoId().isEmpty()) {
                    imageView = holder.thumbnail;
                    holder.videoNewsLayout.setVisibility(View.VISIBLE);
                    holder.textNewsLayout.setVisibility(View.GONE);
                    // Only text rows expand on tap, also when this holder showed one before.
                    holder.mainLayout.setOnClickListener(null);
                    // A holder bound again shows the play button and thumbnail of its new story
                    // over the player, whose earlier video stops.
                    holder.play.setVisibility(View.VISIBLE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    if (holder.youTubePlayer != null)
                        holder.youTubePlayer.pause();
                    // The player is only initialised when the user taps play, so scrolling does
                    // not start loading videos. Once initialised, it takes each later video.
                    holder.play.setOnClickListener(v -> {
                        holder.play.setVisibility(View.GONE);
                        // The player was already initialised by an earlier tap on this holder, so
                        // it loads the video at once and hides the thumbnail.
                        if (holder.youTubePlayer != null) {
                            holder.youTubePlayer.loadVideo(newsData.getVideoId(), 0);
                            holder.thumbnail.setVisibility(View.GONE);
                            return;
                        }
                        // First play tap on this holder: initialisation is asynchronous, and
                        // onReady stores the player on the holder so later taps and rebinds reuse
                        // it.
                        holder.youTubePlayerView.initialize(new YouTubePlayerListener() {
                            @Override
                            public void onReady(YouTubePlayer youTubePlayer) {
                                holder.youTubePlayer = youTubePlayer;
                                youTubePlayer.loadVideo(newsData.getVideoId(), 0);
                            }

                            // Only onReady does work; the remaining listener methods are required
                            // by the interface and are left empty.
                            @Override
                            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {

                            }

                            @Override
                            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playerQuality) {

                            }

                            @Override
                            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playerRate) {

                            }

                            @Override
                            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {

                            }

                            @Override
                            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {

                            }

                            @Override
                            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {

                            }

                            @Override
                            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {

                            }

                            @Override
                            public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {

                            }

                            @Override
                            public void onApiChange(YouTubePlayer youTubePlayer) {

                            }
                        });
                        // The thumbnail is hidden as soon as initialisation starts, before onReady
                        // delivers the player.
                        holder.thumbnail.setVisibility(View.GONE);
                    });
                } else {
                    // Both layouts' visibility is set again because a recycled holder may last
                    // have shown a video story.
                    holder.textNewsLayout.setVisibility(View.VISIBLE);
                    holder.videoNewsLayout.setVisibility(View.GONE);
                    holder.content.setText(newsData.getContent().trim());
                    // getItemViewType picks the expanded layout only when isExpanded is true. The
                    // listener has to set that flag and notify the adapter for the row to change.
                    holder.mainLayout.setOnClickListener(v -> {
                        callback.expand(newsData);
                    });
                }

                // Glide shows the placeholder while loading and on error. With no image name it
                // loads the placeholder directly, which also replaces whatever a recycled view
                // last displayed.
                if (image != null && !image.isEmpty()) {
                    Glide.with(context).load(IMAGE_DOWNLOAD_URL + image).placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder).into(imageView);
                } else
                    Glide.with(context).load(R.drawable.image_place_holder).into(imageView);

                // Listeners are set again on every bind so they refer to the story now in this
                // row.
                holder.share.setOnClickListener(v -> callback.share(newsData));
                holder.whatsapp.setOnClickListener(v -> callback.whatsappShare(newsData));
                break;

            case NEWS_ITEM_EXPAND_VIEW_TYPE:
                NewsExpandViewHolder details = (NewsExpandViewHolder) viewHolder;
                NewsData data = (NewsData) recyclerViewItems.get(position);
                image = data.getImageUrl();

                if (image != null && !image.isEmpty()) {
                    Glide.with(context).load(IMAGE_DOWNLOAD_URL + image).placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder).into(details.imageView);
                } else
                    Glide.with(context).load(R.drawable.image_place_holder).into(details.imageView);

                details.title.setText(data.getTitle().trim());
                details.content.setText(data.getContent().trim());
                details.publishedDate.setText(getDate(data.getPublishedTime()));
                details.publishedTime.setText(timeFormat.format(data.getPublishedTime()));
                // A fresh native ad request is made every time an expanded row is bound, including
                // rebinds after scrolling. The template is filled and made VISIBLE only when an ad
                // is delivered.
                adLoader = new AdLoader.Builder(context, nativeAdUnitId).forNativeAd(
                        (NativeAd nativeAd) -> {
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                            details.nativeAdTemplate.setStyles(styles);
                            details.nativeAdTemplate.setNativeAd(nativeAd);
                            details.nativeAdTemplate.setVisibility(View.VISIBLE);
                        }).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
                // Tapping an expanded story asks the listener to collapse it; the adapter itself
                // changes nothing.
                details.mainLayout.setOnClickListener(v -> {
                    callback.collapse(data);
                });
                break;

            case BANNER_AD_VIEW_TYPE:
                AdView adView = (AdView) recyclerViewItems.get(position);
                ViewGroup adCardView = (ViewGroup) viewHolder.itemView;
                // A recycled card may still hold another row's AdView, so it is emptied before
                // this row's ad is added.
                if (adCardView.getChildCount() > 0)
                    adCardView.removeAllViews();
                // An AdView can only have one parent, so detach it from any recycled row first
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
                adCardView.addView(adView);
                break;
        }
    }

    /**
     * Holds the progress indicator row, which needs no binding.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Its item view is used as a ViewGroup that receives the list's AdView at bind time.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * youTubePlayer stays null until the first play tap on this holder finishes initialising. It
     * then stays with the holder across rebinds.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView mainLayout;
        RelativeLayout textNewsLayout;
        RelativeLayout videoNewsLayout;
        TextView title;
        ImageView imageView;
        ImageView thumbnail;
        TextView content;
        YouTubePlayerView youTubePlayerView;
        YouTubePlayer youTubePlayer;
        TextView category;
        TextView author;
        TextView publishedDate;
        TextView publishedTime;
        ImageView whatsapp;
        ImageView share;
        ImageView play;

        public NewsViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(R.id.mainLayout);
            textNewsLayout = v.findViewById(R.id.text_layout);
            videoNewsLayout = v.findViewById(R.id.video_layout);
            title = v.findViewById(R.id.title);
            imageView = v.findViewById(R.id.imageView);
            thumbnail = v.findViewById(R.id.thumbnail);
            content = v.findViewById(R.id.content);
            youTubePlayerView = v.findViewById(R.id.youtube_player_view);
            category = v.findViewById(R.id.category);
            author = v.findViewById(R.id.author);
            publishedDate = v.findViewById(R.id.publishedDate);
            publishedTime = v.findViewById(R.id.publishedTime);
            whatsapp = v.findViewById(R.id.whatsapp);
            share = v.findViewById(R.id.share);
            play = v.findViewById(R.id.btnPlay);
        }
    }

    /**
     * Holds the views of an expanded story, including the native ad template that the AdLoader
     * fills.
     */
    public static class NewsExpandViewHolder extends RecyclerView.ViewHolder {
        CardView mainLayout;
        TemplateView nativeAdTemplate;
        TextView title;
        ImageView imageView;
        TextView content;
        TextView publishedDate;
        TextView publishedTime;

        public NewsExpandViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(R.id.mainLayout);
            nativeAdTemplate = v.findViewById(R.id.my_template);
            title = v.findViewById(R.id.title);
            imageView = v.findViewById(R.id.imageView);
            content = v.findViewById(R.id.news_content);
            publishedDate = v.findViewById(R.id.publishedDate);
            publishedTime = v.findViewById(R.id.publishedTime);
        }
    }

    /**
     * Compares formatted day strings, so any time on the same calendar day as now counts as today.
     * Every result ends with a comma, e.g. "Today," or "dd/MM/yyyy,".
     */
    String getDate(Date date) {
        String newsDate = dateFormat.format(date);
        if (newsDate.equals(dateFormat.format(now)))
            return "Today,";
        else
            return newsDate + ",";
    }

    /**
     * Implemented by the list's owner. The adapter only passes the bound story and does not change
     * the list or the story itself.
     */
    public interface OnClickListener {
        void expand(NewsData newsData);
        void collapse(NewsData newsData);
        void share(NewsData newsData);
        void whatsappShare(NewsData newsData);
    }
}
