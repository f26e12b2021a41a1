/*
 * Shows the news feed for the "Special" group, combining a pageable news list with inserted ads, a
 * rotating flash strip and a collapsible premium section. HomePresenter does the requests and
 * calls back into the IHomeView methods here, and each callback updates the lists that the
 * adapters are bound to. The list adapter is created only once the shared PageViewModel delivers
 * its config, and the first fetch starts at the same time. Paging uses publishedIndex as a cursor,
 * and the isFetchingNews and isLoading flags keep ad insertion and further page loads from
 * overlapping a request. Sharing goes from a dynamic link to an image download to a send intent.
 */
package live.newscom.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.newscom.R;
import live.newscom.constants.Constants;
import live.newscom.databinding.FragmentHomeBinding;
import live.newscom.helper.DBHandler;
import live.newscom.mainActivity.BackPressedListener;
import live.newscom.mainActivity.LoadMoreListener;
import live.newscom.mainActivity.MainActivity;
import live.newscom.models.response.FlashNews;
import live.newscom.models.response.NewsData;
import live.newscom.models.response.NewsResponse;
import live.newscom.utils.PreferenceUtils;

import org.json.JSONArray;

public class SpecialFragment extends Fragment implements IHomeView, BackPressedListener {

    /**
     * Static, so every instance shares the one listener that is set from outside; each call site
     * checks it for null before use.
     */
    public static LoadMoreListener listener;

    /**
     * The same group value is sent with both the first-page fetch and each later page request.
     */
    private final String group = "Special";
    private PageViewModel pageViewModel;
    private FragmentHomeBinding binding;
    private EncryptedPreferences preferences;
    private DBHandler dbHandler;

    /**
     * Backing list of NewsListAdapter. It holds NewsData items, AdView rows and, while a page is
     * loading, one trailing null that serves as the loading row.
     */
    private final ArrayList<Object> newsList = new ArrayList<>();
    private NewsListAdapter newsListAdapter;
    private PremiumNewsAdapter premiumNewsAdapter;

    private String bannerAdUnitId;
    /**
     * Gates the scroll listener; it is recomputed from the size of each page that arrives.
     */
    private boolean haveMoreNews = true;
    /**
     * What the premium adapter shows, either the first of allPremiumNews or all of it.
     */
    private final ArrayList<NewsData> premiumNews = new ArrayList<>();
    private final ArrayList<FlashNews> flashNews = new ArrayList<>();
    private String deviceId;
    private final ArrayList<NewsData> allPremiumNews = new ArrayList<>();
    /**
     * Paging cursor: one below the published index of the last item loaded, so a last item with
     * index 120 makes the next page start at 119.
     */
    private int publishedIndex = -1;
    /**
     * List position where the next loaded ad is inserted; reset to 2 on every fresh fetch.
     */
    private int lastAdLoadedIndex = 0;
    private boolean isFetchingNews = false;
    private boolean isLoading = false;
    private int flashIndex = 0;
    private Handler handler;
    private SimpleDateFormat timeFormat;
    private Runnable flashRunnable;
    private HomePresenter presenter;
    /**
     * Positions in newsList of items expanded through the adapter; onBackPressed collapses them.
     */
    private ArrayList<Integer> expandedNewsIndex;
    private String currentDate;
    private LinearLayoutManager linearLayoutManager;

    public SpecialFragment() {
    }

    public static SpecialFragment instantiate() {
        return new SpecialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the config LiveData is shared with whatever else in that
        // activity uses PageViewModel.
        pageViewModel = new ViewModelProvider(requireActivity()).get(PageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding outlives the view, so a recreated view reuses the same inflated layout and
        // its adapters keep their lists.
        if (binding == null) {
            binding = FragmentHomeBinding.inflate(inflater, container, false);
        }

        // Registers this fragment so MainActivity can route back presses to onBackPressed.
        MainActivity.specialListener = this;
        // The positions are kept with the list they point into, which outlives the view.
        if (expandedNewsIndex == null)
            expandedNewsIndex = new ArrayList<>();

        // A new presenter is built for each view creation and points its callbacks at this
        // fragment.
        presenter = new HomePresenter(requireContext());
        presenter.setView(this);
        dbHandler = new DBHandler(requireContext());
        preferences = PreferenceUtils.getInstance().getPreference(requireContext());

        // The premium list needs the binding, so it is set up after inflation and before any
        // premium response can arrive.
        setPremiumNewsUpList();

        binding.swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The swipe layout shows its own spinner, so no extra progress is requested here.
        binding.swipeContainer.setOnRefreshListener(() -> fetchNews(-1, false));

        binding.viewMore.setOnClickListener(v -> {
            premiumNews.clear();
            // Toggles by comparing the button text with the literal "View More". Collapsing keeps
            // only the first item, which exists because the button is shown only when more than
            // one premium item came back.
            if (binding.viewMore.getText().equals("View More")) {
                premiumNews.addAll(allPremiumNews);
                binding.viewMore.setText(getResources().getText(R.string.viewLess));
            } else {
                premiumNews.add(allPremiumNews.get(0));
                binding.viewMore.setText(getResources().getText(R.string.viewMore));
            }
            premiumNewsAdapter.notifyDataSetChanged();
        });

        // A progress indicator is asked for only when items are already on screen.
        binding.headingLayout.setOnClickListener(v -> fetchNews(-1, !newsList.isEmpty()));

        // The observer is registered with the activity as owner and then removed after the first
        // value, so the adapter is created and the fetch started once per delivered config.
        pageViewModel.getConfig().observe(requireActivity(), config -> {
            bannerAdUnitId = config.getBannerAdIdMal();
            setNewsUpList(config.getNativeAdIdMal());
            // Like the swipe and heading refresh paths, this passes -1 to request the newest news,
            // also when the view is recreated after pages moved the paging cursor.
            fetchNews(-1, !newsList.isEmpty());
            pageViewModel
                    .getConfig()
                    .removeObservers(requireActivity());
        });

        // Day stamp such as 05-03-2024 format, sent with every read count from this view.
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        // The ANDROID_ID identifies the device in read counts and share details.
        deviceId = Settings.Secure.getString(requireContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return binding.getRoot();
    }

    /**
     * Appends a null row that the adapter shows as the loading item. loadMoreNewsSuccess removes
     * it by dropping the last element, so nothing else may be appended while isLoading is true.
     */
    private void loadMore() {
        if (listener != null) {
            listener.showBottomNavigationBar(false, false);
        }
        isLoading = true;

        newsList.add(null);
        newsListAdapter.notifyItemInserted(newsList.size() - 1);

        // Subscribed categories go over as a JSON array string, and the page starts from the
        // publishedIndex cursor.
        presenter.loadMoreNews(Constants.NEWS_LIMIT,
                publishedIndex,
                "All",
                Constants.LANG,
                group,
                new JSONArray(Arrays.asList(dbHandler.getSubscribedCategories())).toString());
    }

    /**
     * An index of -1 asks for the newest news. The flash and premium sections are refetched with
     * each call, up to 7 items each.
     */
    private void fetchNews(int index, boolean showProgress) {
        if (listener != null) {
            listener.showBottomNavigationBar(false, showProgress);
        }
        isFetchingNews = true;

        presenter.getAllNews(Constants.NEWS_LIMIT,
                index,
                "All",
                Constants.LANG,
                group,
                new JSONArray(Arrays.asList(dbHandler.getSubscribedCategories())).toString(),
                newsList.isEmpty()
        );
        presenter.getFlashNews(7, "Flash News", Constants.LANG);
        presenter.getPremiumNews(7, "Premium News", Constants.LANG);
    }

    private void setNewsUpList(String adId) {
        newsListAdapter = new NewsListAdapter(requireContext(), newsList, adId, new NewsListAdapter.OnClickListener() {
            @Override
            public void expand(NewsData newsData) {
                newsData.setExpanded(true);
                // Looks the item up in the list at click time so the position already accounts for
                // any ads inserted above it.
                int index = newsList.indexOf(newsData);
                newsListAdapter.notifyItemChanged(index);
                expandedNewsIndex.add(index);
                // A read is counted on each expand, together with the ANDROID_ID and the day
                // stamp.
                presenter.sendReadCount(newsData.getId(), deviceId, currentDate);
            }

            @Override
            public void collapse(NewsData newsData) {
                newsData.setExpanded(false);
                int index = newsList.indexOf(newsData);
                newsListAdapter.notifyItemChanged(index);

                // The Integer position is looked up by value and then removed by its slot. Calling
                // remove with the raw int would instead drop the slot with that number.
                expandedNewsIndex.remove(expandedNewsIndex.indexOf(index));
            }

            @Override
            public void whatsappShare(NewsData newsData) {
                // Items with a video share a plain watch link directly; others go through the
                // dynamic link and image download path.
                if (newsData.getVideoId() != null && !newsData.getVideoId().isEmpty()) {
                    shareVideoNews(newsData, true);
                } else {
                    createDynamicLink(newsData, true);
                }
            }

            @Override
            public void share(NewsData newsData) {
                if (newsData.getVideoId() != null && !newsData.getVideoId().isEmpty()) {
                    shareVideoNews(newsData, false);
                } else {
                    createDynamicLink(newsData, false);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        binding.newsListRecyclerView.setLayoutManager(linearLayoutManager);
        binding.newsListRecyclerView.setAdapter(newsListAdapter);

        binding.newsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (haveMoreNews && !isLoading) {

                    // Fires when the last item becomes fully visible; with 10 items, a fully
                    // visible position 9 triggers loadMore. The isLoading flag then blocks repeat
                    // triggers until the page arrives.
                    if (newsList.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsList.size() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Shares a video link as plain text. A subject is added only for the general share sheet.
     */
    private void shareVideoNews(NewsData newsData, boolean isWhatsapp) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + newsData.getVideoId());

        if (isWhatsapp) {
            sharingIntent.setPackage("com.whatsapp");
        } else {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Newscom - " + newsData.getTitle().trim());
        }

        // If no app can handle the intent, a toast is shown and no share is recorded.
        if (sharingIntent.resolveActivity(requireContext().getPackageManager()) == null) {
            Toast.makeText(requireContext(), "Please install whatsapp first.", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(sharingIntent);
        // 12-hour timestamp with an AM/PM marker, recorded only after the share activity has
        // started.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault()).format(new Date());
        presenter.sendShareDetails(newsData.getId(), deviceId, timeStamp);
    }

    private void setPremiumNewsUpList() {
        // The adapter is bound to premiumNews, which the View More toggle and
        // getPremiumNewsSuccess refill in place.
        premiumNewsAdapter = new PremiumNewsAdapter(requireContext(), premiumNews, v -> {

        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        binding.premiumNewsListRecyclerView.setLayoutManager(linearLayoutManager);
        binding.premiumNewsListRecyclerView.setAdapter(premiumNewsAdapter);
    }

    private void loadAd() {
        // Each call builds a fresh medium-rectangle AdView, which becomes a list row if it loads.
        AdView adView = new AdView(requireContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Ads go into the list at positions 2, 5, 8 and so on, three apart:
                // lastAdLoadedIndex starts at 2 and grows by 3 after every attempt. A failed load
                // skips that slot rather than retrying it. The chain stops once the index passes
                // the list size, while a fresh fetch is running and the list is about to be
                // replaced, or while a page is loading and its loading row must stay last.
                if (!isFetchingNews && !isLoading && lastAdLoadedIndex <= newsList.size()) {
                    lastAdLoadedIndex += 2;
                    lastAdLoadedIndex++;
                    loadAd();
                }
            }

            @Override
            public void onAdLoaded() {
                if (!isFetchingNews && !isLoading && lastAdLoadedIndex <= newsList.size()) {
                    // Inserting the ad shifts every later item down by one, expanded ones too.
                    // Adding 3 after each insert therefore leaves two news items between ads in
                    // the grown list.
                    newsList.add(lastAdLoadedIndex, adView);
                    newsListAdapter.notifyItemInserted(lastAdLoadedIndex);
                    // Keeps the stored positions pointing at the same news items; an expanded item
                    // at 4 moves to 5 when an ad lands at 2.
                    for (int i = 0; i < expandedNewsIndex.size(); i++)
                        if (expandedNewsIndex.get(i) >= lastAdLoadedIndex)
                            expandedNewsIndex.set(i, expandedNewsIndex.get(i) + 1);

                    lastAdLoadedIndex += 2;
                    lastAdLoadedIndex++;
                    loadAd();
                }
            }
        });

        // Loading is asynchronous; the listener above either inserts the view or skips the slot,
        // and then requests the next ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a short link whose target carries the item id and its published index as query
     * parameters.
     */
    private void createDynamicLink(NewsData newsData, boolean isWhatsapp) {
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(Constants.BASE_DYNAMIC_LINK + "/share?id=" + newsData.getId() + "&index=" + newsData.getPublishedIndex()))
                .setDomainUriPrefix(Constants.BASE_DYNAMIC_LINK)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build()
                )
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("live.newscom").build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();
                        // The short link is stored on the item because downloadImageSuccess reads
                        // it back when it builds the share text.
                        newsData.setShortLink(shortLink.toString());

                        presenter.downloadImage(newsData, isWhatsapp);
                    } else {
                        // Error
                        Toast.makeText(requireContext(), "Something went wrong..Please retry", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void showLoading() {
        // The shimmer placeholder stands in for the list while the presenter is loading.
        binding.shimmerViewContainer.startShimmerAnimation();
        binding.shimmerViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.shimmerViewContainer.stopShimmerAnimation();
        binding.shimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        // Not cancelable, so only the Ok button dismisses the message.
        new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", (dialogInterface, i) -> {
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    @Override
    public void getNewsSuccess(NewsResponse response) {
        // A fresh fetch always returns the view to the top and restores the bottom bar.
        binding.newsListRecyclerView.smoothScrollToPosition(0);
        if (listener != null) {
            listener.showBottomNavigationBar(true, false);
        }

        binding.swipeContainer.setRefreshing(false);
        isFetchingNews = false;

        // An empty result stops paging and leaves the current list on screen unchanged.
        if (response.getData().isEmpty()) {
            haveMoreNews = false;
            Toast.makeText(requireContext(), "No news found", Toast.LENGTH_SHORT).show();
            return;
        }

        // A page shorter than NEWS_LIMIT is treated as the last one, and scrolling stops asking
        // for more; a full one turns paging on again.
        haveMoreNews = response.getData().size() >= Constants.NEWS_LIMIT;
        // Expanded positions refer to the old list, so they are cleared together with it.
        newsList.clear();
        expandedNewsIndex.clear();

        binding.headingImage.setVisibility(View.VISIBLE);
        binding.heading.setText(Constants.HEADLINE_ML);
        int size = response.getData().size();
        // Restarts ad placement at position 2 for the new list before the ad chain begins.
        lastAdLoadedIndex = 2;
        newsList.addAll(response.getData());
        newsListAdapter.notifyDataSetChanged();

        // Starts the ad chain now that isFetchingNews is false, so the chain's own checks allow
        // inserts.
        requireActivity().runOnUiThread(this::loadAd);
        publishedIndex = response.getData().get(size - 1).getPublishedIndex() - 1;
        // Each successful fresh fetch also tries to register the push token.
        sendRegToken();
    }


    @Override
    public void onStop() {
        super.onStop();
        System.out.println("tarlen: special stoped");
    }

    private void sendRegToken() {
        // Runs only when the stored refresh flag is true; the flag is not reset here, so later
        // fetches send the token again.
        if (!preferences.getBoolean("firebaseRegistrationTokenRefreshed", false)) {
            return;
        }

        String deviceId = Settings.Secure.getString(requireContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String regToken = preferences.getString("firebaseRegistrationToken", "");

        presenter.sendRegToken(deviceId,
                Constants.LANG, regToken, dbHandler.getSubscribedCategories());
    }

    @Override
    public void loadMoreNewsSuccess(NewsResponse response) {
        if (listener != null) {
            listener.showBottomNavigationBar(true, false);
        }
        isLoading = false;
        // Drops the null loading row appended by loadMore. After removal, size equals its old
        // position, so 11 items shrink to 10 and position 10 is reported as removed.
        newsList.remove(newsList.size() - 1);
        newsListAdapter.notifyItemRemoved(newsList.size());

        if (response.getData().size() < Constants.NEWS_LIMIT) {
            haveMoreNews = false;
        }

        int start = newsList.size();
        int size = response.getData().size();
        newsList.addAll(response.getData());
        // notifyItemRangeInserted(int positionStart, int itemCount):
        // If your data set has two items and you want to add three new items,
        // then the itemCount would be 3; positionStart would be the value
        // of the new first position (a value equal to the initial size of the data set)
        newsListAdapter.notifyItemRangeInserted(start, size);

        // Resumes the ad chain from the slot where it stopped, now that isLoading is false.
        requireActivity().runOnUiThread(this::loadAd);
        // An empty page leaves the cursor where it was, and the size check above has already
        // turned paging off.
        if (size > 0)
            publishedIndex = response.getData().get(size - 1).getPublishedIndex() - 1;
    }

    @Override
    public void getFlashNewsSuccess(List<FlashNews> response) {
        // An empty response hides the strip and leaves any running rotation as it is.
        if (response.isEmpty()) {
            binding.flashLayout.setVisibility(View.GONE);
            return;
        }

        flashNews.clear();
        flashNews.addAll(response);
        flashIndex = 0;
        // The clock time is captured once per response, so every text-only item shows the same
        // hh:mm a time.
        Date date = new Date();
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        // A new Handler and runnable are created on each flash response; the previous rotation is
        // stopped first, and only the latest runnable is kept for removal in onDetach.
        if (handler != null)
            handler.removeCallbacks(flashRunnable);
        handler = new Handler();
        // Each run shows the current flash item and then moves flashIndex on, wrapping to 0 after
        // the last item. The next run is scheduled after the shown item's time value in seconds, so
        // an item with time 5 stays up for 5000 ms.
        flashRunnable = () -> {
            // Items without an image show the flash icon with time and title, while items with an
            // image show only the image.
            if (flashNews.get(flashIndex).getImageUrl() == null || flashNews.get(flashIndex).getImageUrl().isEmpty()) {
                binding.flashImageView.setImageResource(R.drawable.flash_red);
                binding.timeTextView.setText(timeFormat.format(date));
                binding.titleTextView.setText(flashNews.get(flashIndex).getTitle().trim());
                binding.timeTextView.setVisibility(View.VISIBLE);
                binding.titleTextView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(requireContext())
                        .load(flashNews.get(flashIndex).getImageUrl())
                        .placeholder(R.drawable.image_place_holder)
                        .error(R.drawable.image_place_holder)
                        .into(binding.flashImageView);

                binding.timeTextView.setVisibility(View.GONE);
                binding.titleTextView.setVisibility(View.GONE);
            }

            // A single item is shown once and stays; with several, the next run is scheduled
            // before the index advances, so the delay belongs to the item being shown.
            if (flashNews.size() > 1) {
                handler.postDelayed(flashRunnable, 1000L * flashNews.get(flashIndex).getTime());
            }

            if (flashIndex == flashNews.size() - 1) {
                flashIndex = 0;
            } else {
                flashIndex++;
            }
        };

        handler.post(flashRunnable);
        binding.flashLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes pending runs of the latest runnable, so the rotation does not keep touching the
        // binding after detach.
        if (handler != null && flashRunnable != null) {
            handler.removeCallbacks(flashRunnable);
        }
    }

    @Override
    public void getPremiumNewsSuccess(List<NewsData> response) {
        if (response.isEmpty()) {
            binding.premiumNewsLayout.setVisibility(View.GONE);
            return;
        }

        // Both lists are refilled in place because the adapter and the toggle hold on to them.
        allPremiumNews.clear();
        premiumNews.clear();
        allPremiumNews.addAll(response);
        premiumNews.add(response.get(0));
        premiumNewsAdapter.notifyDataSetChanged();

        // View More appears only when there is something beyond the first item to expand.
        if (allPremiumNews.size() > 1) {
            binding.viewMore.setVisibility(View.VISIBLE);
        }

        binding.premiumNewsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloadImageSuccess(NewsData newsData, boolean isWhatsapp) {
        // This takes up to the first 15 whitespace-separated words of the content as the share
        // excerpt. group() is read only after find() matched, because it throws otherwise; a
        // story without text has no excerpt.
        Pattern p = Pattern.compile("([\\S]+\\s*){1,15}");
        Matcher m = p.matcher(newsData.getContent());

        String shareBody = newsData.getTitle() + "\n\n" + (m.find() ? m.group() : "") + "\n\n" + newsData.getShortLink();

        // The downloaded image path is turned into a content URI through the app's FileProvider
        // authority, so another app can read it.
        File imagePath = new File(newsData.getShareImageUrl());
        Uri uri = FileProvider.getUriForFile(requireContext(), "live.newscom.fileprovider", imagePath);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        if (isWhatsapp) {
            sharingIntent.setPackage("com.whatsapp");
        }

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // This second setType overrides the earlier text/plain, so the intent goes out as an image
        // share that carries the text as an extra.
        sharingIntent.setType("image/jpeg");
        // Grants the receiving app read access to the content URI for this share.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // The share is recorded only if an activity actually started; a missing target app
            // lands in the catch and shows a toast.
            startActivity(sharingIntent);

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault()).format(new Date());
            presenter.sendShareDetails(newsData.getId(), deviceId, timeStamp);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(requireContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back collapses every item expanded through the adapter's expand callback and then
        // forgets their positions. The stored positions move with each ad inserted above them and
        // are cleared with the list.
        for (int i : expandedNewsIndex) {
            ((NewsData) newsList.get(i)).setExpanded(false);
            newsListAdapter.notifyItemChanged(i);
        }
        expandedNewsIndex.clear();
    }
}
