/*
 * Drives the Round Up news screen: a paged story list with banner ads mixed in, a rotating flash
 * news strip and a premium list that can be collapsed. Once remote config supplies the ad unit
 * ids, the news adapter is built and fetchNews asks HomePresenter for the first page, flash news
 * and premium news. The presenter answers through the IHomeView callbacks such as getNewsSuccess.
 * Scrolling to the last row calls loadMore, which shows a null loading row until
 * loadMoreNewsSuccess replaces it with the next page, keyed by publishedIndex. The isFetchingNews
 * and isLoading flags are shared with the ad listener so that ads are not inserted while a request
 * is running.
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

public class RoundUpFragment extends Fragment implements IHomeView, BackPressedListener {
    /**
     * Static, so it is shared by every instance, and every use checks it for null first. Calls
     * pass false as the first argument while a request runs and true once a page arrives.
     */
    public static LoadMoreListener listener;
    /**
     * Holds NewsData stories, AdView banners and, while a page loads, one null row at the end. The
     * news adapter is notified of every change to this list.
     */
    private final ArrayList<Object> newsList = new ArrayList<>();
    /**
     * premiumNews is what the premium adapter shows (the first story or all of them), and
     * allPremiumNews keeps the full response for the View More toggle.
     */
    private final ArrayList<NewsData> premiumNews = new ArrayList<>();
    private final ArrayList<FlashNews> flashNews = new ArrayList<>();
    private final ArrayList<NewsData> allPremiumNews = new ArrayList<>();
    private final String group = "Round Up";
    private FragmentHomeBinding binding;
    /**
     * Cleared by an empty or short page. Scrolling to the end requests another page only while
     * this is true.
     */
    private boolean haveMoreNews = true;
    private LinearLayoutManager linearLayoutManager;
    private HomePresenter presenter;
    private String currentDate;
    private NewsListAdapter newsListAdapter;
    private PremiumNewsAdapter premiumNewsAdapter;
    private SimpleDateFormat timeFormat;
    private Handler handler;
    /**
     * One below the published index of the last story received. loadMore sends it as the cursor
     * for the next page.
     */
    private int publishedIndex = -1;
    private PageViewModel pageViewModel;
    private String deviceId;
    /**
     * List position where the next banner goes. A full load resets it to 2, and each ad, loaded or
     * failed, moves it 3 further.
     */
    private int lastAdLoadedIndex = 0;
    private boolean isLoading = false;
    private int flashIndex = 0;
    private Runnable flashRunnable;
    private DBHandler dbHandler;
    private EncryptedPreferences preferences;
    private String bannerAdUnitId;
    private boolean isFetchingNews = false;
    private ArrayList<Integer> expandedNewsIndex;

    public static RoundUpFragment instantiate() {
        return new RoundUpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViewModel = new ViewModelProvider(requireActivity()).get(PageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept on the fragment, so inflation happens only the first time a view is
        // created.
        if (binding == null)
            binding = FragmentHomeBinding.inflate(inflater, container, false);

        MainActivity.roundUpListener = this;
        // The positions are kept with the list they point into, which outlives the view.
        if (expandedNewsIndex == null)
            expandedNewsIndex = new ArrayList<>();

        // A new presenter is made for every view and pointed at this fragment, so its results
        // arrive in the IHomeView methods below.
        presenter = new HomePresenter(requireContext());
        presenter.setView(this);

        dbHandler = new DBHandler(requireContext());
        preferences = PreferenceUtils.getInstance().getPreference(requireContext());

        // The premium adapter needs no config, so it is set up at once. The news adapter waits for
        // the config observer below.
        setPremiumNewsUpList();

        binding.swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Pull to refresh reloads the first page without the progress flag, because the swipe
        // spinner is already showing.
        binding.swipeContainer.setOnRefreshListener(() -> fetchNews(-1, false));

        binding.viewMore.setOnClickListener(view -> {
            // premiumNews is rebuilt from allPremiumNews on each tap. For example, with 5 stories
            // View More shows all 5, and View Less goes back to the first one only.
            premiumNews.clear();
            if (binding.viewMore.getText().equals("View More")) {
                premiumNews.addAll(allPremiumNews);
                binding.viewMore.setText(getResources().getText(R.string.viewLess));
            } else {
                premiumNews.add(allPremiumNews.get(0));
                binding.viewMore.setText(getResources().getText(R.string.viewMore));
            }
            premiumNewsAdapter.notifyDataSetChanged();
        });

        // Tapping the heading reloads from the first page; the progress bar shows only when a list
        // is already shown.
        binding.headingLayout.setOnClickListener(view -> fetchNews(-1, !newsList.isEmpty()));

        // The ad unit ids come from remote config. The list adapter is therefore built here, and
        // the observer removes itself so the setup runs once for each view. The view starts from
        // the newest stories, also when it is recreated after pages were loaded.
        pageViewModel.getConfig().observe(requireActivity(), config -> {
            bannerAdUnitId = config.getBannerAdIdMal();
            setNewsUpList(config.getNativeAdIdMal());
            fetchNews(-1, !newsList.isEmpty());
            pageViewModel.getConfig().removeObservers(requireActivity());
        });

        // Day string sent with each read count. It is fixed when the view is created.
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        deviceId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        return binding.getRoot();
    }

    private void loadMore() {
        if (listener != null)
            listener.showBottomNavigationBar(false, false);

        // isLoading is set before the request so that the scroll listener cannot fire again and
        // ads hold off. The null added next is the loading row that loadMoreNewsSuccess removes.
        isLoading = true;
        newsList.add(null);
        newsListAdapter.notifyItemInserted(newsList.size() - 1);
        // Subscribed categories are sent as a JSON array string, and publishedIndex is the cursor
        // taken from the last page.
        presenter.loadMoreNews(Constants.NEWS_LIMIT, publishedIndex, "All", Constants.LANG, group, new JSONArray(Arrays.asList(dbHandler.getSubscribedCategories())).toString());
    }

    private void fetchNews(int publishedIndex, boolean showProgress) {
        if (listener != null)
            listener.showBottomNavigationBar(false, showProgress);

        isFetchingNews = true;
        // The final argument is true only while newsList is still empty, that is on the first
        // load.
        presenter.getAllNews(Constants.NEWS_LIMIT, publishedIndex, "All", Constants.LANG, group, new JSONArray(Arrays.asList(dbHandler.getSubscribedCategories())).toString(), newsList.isEmpty());
        // Flash and premium news are fetched again, each with 7 and its group name, on every full
        // fetch. This means a refresh also restarts the flash rotation.
        presenter.getFlashNews(7, "Flash News", Constants.LANG);
        presenter.getPremiumNews(7, "Premium News", Constants.LANG);
    }

    private void setNewsUpList(String nativeAdId) {

        newsListAdapter = new NewsListAdapter(requireContext(), newsList, nativeAdId, new NewsListAdapter.OnClickListener() {
            @Override
            public void expand(NewsData data) {
                data.setExpanded(true);
                // indexOf searches the current list, so the position already counts any ads
                // inserted above the story. It is recorded so that onBackPressed can collapse it.
                int index = newsList.indexOf(data);
                newsListAdapter.notifyItemChanged(index);
                expandedNewsIndex.add(index);

                // Each expand sends a read count with the device id and day string, also when the
                // same story is expanded again.
                presenter.sendReadCount(data.getId(), deviceId, currentDate);
            }

            @Override
            public void collapse(NewsData data) {
                data.setExpanded(false);
                int index = newsList.indexOf(data);
                newsListAdapter.notifyItemChanged(index);
                // The inner indexOf gives the entry's slot in expandedNewsIndex, and remove(int)
                // drops that slot rather than matching an Integer value.
                expandedNewsIndex.remove(expandedNewsIndex.indexOf(index));
            }

            @Override
            public void whatsappShare(NewsData data) {
                // Stories with a video id share a YouTube link directly. All others go through a
                // dynamic link and an image download.
                if (data.getVideoId() != null && !data.getVideoId().isEmpty())
                    shareVideoNews(data, true);
                else
                    createDynamicLink(data, true);
            }

            @Override
            public void share(NewsData data) {
                if (data.getVideoId() != null && !data.getVideoId().isEmpty())
                    shareVideoNews(data, false);
                else
                    createDynamicLink(data, false);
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
                    // Fires only when the last row is completely visible. For example, with 10
                    // rows, position 9 must be fully on screen.
                    if (newsList.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsList.size() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void shareVideoNews(NewsData data, boolean isWhatsApp) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + data.getVideoId());

        // isWhatsApp selects the WhatsApp package. Without it the chooser gets a subject line built
        // from the title.
        if (isWhatsApp) {
            sharingIntent.setPackage("com.whatsapp");
        } else
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Newscom - " + data.getTitle().trim());

        // When no app resolves the intent, the method returns before starting it, and no share
        // details are sent.
        if (sharingIntent.resolveActivity(requireContext().getPackageManager()) == null) {
            Toast.makeText(requireContext(), "Please install whatsapp first.", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(sharingIntent);

        // Share details go out only after the activity starts, stamped with a 12-hour time and an
        // AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        String currentDateTime = simpleDateFormat.format(new Date());
        presenter.sendShareDetails(data.getId(), deviceId, currentDateTime);
    }

    private void setPremiumNewsUpList() {
        // Taps on premium rows do nothing, because this callback is empty.
        premiumNewsAdapter = new PremiumNewsAdapter(requireContext(), premiumNews, position -> {

        });
        binding.premiumNewsListRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        binding.premiumNewsListRecyclerView.setAdapter(premiumNewsAdapter);
    }

    private void loadAd() {
        // Each loaded (or failed) ad moves the next ad slot three positions further down the list.
        AdView adView = new AdView(requireContext());
        // Each call makes a new medium-rectangle banner with the unit id stored from config.
        // Loading chains until a listener condition fails.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Ads stop when a full refresh or a page is in progress (the loading row must stay
                // last) or the slot lies past the list end. The slot still advances on failure, so
                // a failing ad is not retried at the same position.
                if (!isFetchingNews && !isLoading && lastAdLoadedIndex <= newsList.size()) {
                    // For example, a failure at slot 5 moves the next attempt to slot 8, and that
                    // gap stays without an ad.
                    lastAdLoadedIndex = lastAdLoadedIndex + 2 + 1;
                    loadAd();
                }
            }

            @Override
            public void onAdLoaded() {
                // A slot equal to the list size still passes, so the ad is appended at the end.
                if (!isFetchingNews && !isLoading && lastAdLoadedIndex <= newsList.size()) {
                    // Inserting shifts later items down by one, which the next slot calculation
                    // already includes, and so do the positions of expanded stories below it.
                    newsList.add(lastAdLoadedIndex, adView);
                    newsListAdapter.notifyItemInserted(lastAdLoadedIndex);
                    for (int i = 0; i < expandedNewsIndex.size(); i++)
                        if (expandedNewsIndex.get(i) >= lastAdLoadedIndex)
                            expandedNewsIndex.set(i, expandedNewsIndex.get(i) + 1);
                    // Starting from 2, ads land at 2, 5, 8 and so on. Each slot counts the ad
                    // before it, so two stories separate every pair of ads.
                    lastAdLoadedIndex = lastAdLoadedIndex + 2 + 1;
                    loadAd();
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad
        adView.loadAd(adRequest);
    }

    private void createDynamicLink(NewsData data, boolean isWhatsapp) {
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(Constants.BASE_DYNAMIC_LINK + "/share?id=" + data.getId() + "&index=" + data.getPublishedIndex()))
                .setDomainUriPrefix(Constants.BASE_DYNAMIC_LINK)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("live.newscom").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        data.setShortLink(task.getResult().getShortLink().toString());
                        presenter.downloadImage(data, isWhatsapp);
                    } else {
                        Toast.makeText(requireContext(), "Something went wrong..Please retry", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void showLoading() {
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
        // The dialog can't be cancelled, so only the Ok button dismisses it.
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
    public void getNewsSuccess(NewsResponse newsResponse) {
        // The bar, spinner and fetch flag are reset before the empty check, so an empty response
        // still ends the fetch.
        binding.newsListRecyclerView.smoothScrollToPosition(0);
        if (listener != null)
            listener.showBottomNavigationBar(true, false);
        binding.swipeContainer.setRefreshing(false);
        isFetchingNews = false;

        // An empty response leaves the previous list on screen, and paging stays off until a later
        // full page arrives.
        if (newsResponse.getData().isEmpty()) {
            haveMoreNews = false;
            Toast.makeText(requireContext(), "No news found", Toast.LENGTH_SHORT).show();
            return;
        }

        // A short page means the server has no more items, so infinite scroll is disabled; a full
        // one enables it again.
        haveMoreNews = newsResponse.getData().size() >= Constants.NEWS_LIMIT;

        // Both lists are cleared together so that stored expanded positions never point into the
        // old list.
        newsList.clear();
        expandedNewsIndex.clear();

        binding.headingImage.setVisibility(View.VISIBLE);
        binding.heading.setText(Constants.HEADLINE_ML);

        int size = newsResponse.getData().size();

        // Ad placement restarts after the first two stories.
        lastAdLoadedIndex = 2;
        newsList.addAll(newsResponse.getData());
        newsListAdapter.notifyDataSetChanged();

        // runOnUiThread runs loadAd at once when already on the UI thread, and otherwise posts it
        // there.
        requireActivity().runOnUiThread(this::loadAd);

        // For example, a last story with published index 120 makes the next page start from 119.
        publishedIndex = newsResponse.getData().get(size - 1).getPublishedIndex() - 1;

        sendRegToken();
    }

    private void sendRegToken() {
        // Registration is sent only when the stored refresh flag is true.
        if (!preferences.getBoolean("firebaseRegistrationTokenRefreshed", false))
            return;

        String deviceId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String language = Constants.LANG;
        String registrationToken = preferences.getString("firebaseRegistrationToken", "");
        String[] categories = dbHandler.getSubscribedCategories();

        presenter.sendRegToken(deviceId, language, registrationToken, categories);
    }

    @Override
    public void loadMoreNewsSuccess(NewsResponse newsResponse) {
        if (listener != null)
            listener.showBottomNavigationBar(true, false);
        isLoading = false;
        // Removes the null loading row before appending. notifyItemRemoved uses the new size,
        // which equals the old position of the removed row.
        newsList.remove(newsList.size() - 1);
        newsListAdapter.notifyItemRemoved(newsList.size());
        if (newsResponse.getData().size() < Constants.NEWS_LIMIT) {
            haveMoreNews = false;
        }
        int prevNewsListSize = newsList.size();
        int size = newsResponse.getData().size();
        newsList.addAll(newsResponse.getData());
        newsListAdapter.notifyItemRangeInserted(prevNewsListSize, size);

        // Restarts the ad chain from the slot where it stopped, so rows added beyond it get ads
        // with the same spacing.
        requireActivity().runOnUiThread(this::loadAd);

        // An empty page keeps the previous cursor.
        if (size > 0)
            publishedIndex = newsResponse.getData().get(size - 1).getPublishedIndex() - 1;
    }

    @Override
    public void getFlashNewsSuccess(List<FlashNews> news) {
        if (news.isEmpty()) {
            binding.flashLayout.setVisibility(View.GONE);
            return;
        }
        flashNews.clear();
        flashNews.addAll(news);
        flashIndex = 0;

        // The time shown beside text-only items is when this response arrived, and it is the same
        // for every item.
        Date flashNewsDate = new Date();
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        // The Handler is created on the calling thread, which must have a Looper (the UI thread
        // here), so posted updates run there. A previous rotation is stopped first.
        if (handler != null)
            handler.removeCallbacks(flashRunnable);
        handler = new Handler();
        // With three items the index runs 0, 1, 2, 0. The delay uses the item just shown, because
        // it is read before the index moves on.
        flashRunnable = () -> {

            // Items with an image show only the image. Items without one show the flash_red
            // drawable with the time and the trimmed title.
            if (flashNews.get(flashIndex).getImageUrl() != null && !flashNews.get(flashIndex).getImageUrl().isEmpty()) {
                Glide.with(requireContext()).load(flashNews.get(flashIndex).getImageUrl()).placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder).into(binding.flashImageView);
                binding.timeTextView.setVisibility(View.GONE);
                binding.titleTextView.setVisibility(View.GONE);
            } else {
                binding.flashImageView.setImageResource(R.drawable.flash_red);
                binding.timeTextView.setText(timeFormat.format(flashNewsDate));
                binding.titleTextView.setText(flashNews.get(flashIndex).getTitle().trim());
                binding.timeTextView.setVisibility(View.VISIBLE);
                binding.titleTextView.setVisibility(View.VISIBLE);
            }

            // With a single item the runnable runs once and the strip stays static. Otherwise the
            // shown item stays up for its own time in seconds.
            if (flashNews.size() > 1)
                handler.postDelayed(flashRunnable, flashNews.get(flashIndex).getTime() * 1000L);

            if (flashIndex == flashNews.size() - 1)
                flashIndex = 0;
            else
                flashIndex++;
        };
        handler.post(flashRunnable);

        binding.flashLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the pending rotation so that the runnable does not run against a detached
        // fragment.
        if (handler != null && flashRunnable != null) {
            handler.removeCallbacks(flashRunnable);
        }
    }

    @Override
    public void getPremiumNewsSuccess(List<NewsData> news) {

        // With no premium news the section is hidden, and the lists keep their earlier contents.
        if (news.isEmpty()) {
            binding.premiumNewsLayout.setVisibility(View.GONE);
            return;
        }

        allPremiumNews.clear();
        premiumNews.clear();
        allPremiumNews.addAll(news);

        // The section starts collapsed with only the first story. The View More button appears
        // only when there are at least two.
        premiumNews.add(news.get(0));
        premiumNewsAdapter.notifyDataSetChanged();

        if (allPremiumNews.size() > 1)
            binding.viewMore.setVisibility(View.VISIBLE);

        binding.premiumNewsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloadImageSuccess(NewsData data, boolean isWhatsApp) {
        // The pattern takes up to the first 15 words of the content as a teaser; a story without
        // text has none.
        Pattern pattern = Pattern.compile("([\\S]+\\s*){1,15}");
        Matcher matcher = pattern.matcher(data.getContent());

        // The message is the title, a blank line, the teaser, a blank line and the short link.
        String shareData = data.getTitle() + "\n\n" + (matcher.find() ? matcher.group() : "") + "\n\n" + data.getShortLink();

        File file = new File(data.getShareImageUrl());
        // The authority must match a FileProvider declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), "live.newscom.fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setType("image/jpeg");
        // Lets the receiving app read the content URI of the image file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isWhatsApp)
            intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, shareData);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            // If no app handles the intent, startActivity throws, and share details are not sent.
            startActivity(intent);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
            String currentDateTime = simpleDateFormat.format(new Date());
            presenter.sendShareDetails(data.getId(), deviceId, currentDateTime);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Each stored index is cast to NewsData. The positions move with each ad inserted above
        // them and are cleared with the list, so they still hold news items.
        for(int index : expandedNewsIndex){
            ((NewsData) newsList.get(index)).setExpanded(false);
            // Each row is rebound so that it redraws collapsed.
            newsListAdapter.notifyItemChanged(index);
        }
        expandedNewsIndex.clear();
    }
}
