/*
 * Shows the home news feed: it pages stories from the presenter into a RecyclerView, slots banner
 * ads between them, and runs a flash-news ticker and a collapsible premium-news list beside it.
 * Fetching waits for two activity-scoped ViewModel values, the config and a published index, and
 * whichever arrives second starts the first fetch. The presenter answers through the IHomeView
 * callbacks, and each success callback updates the shared lists and the paging cursor. The feed
 * list holds stories, ad views and a temporary null loading row. The expanded-item positions must
 * be shifted whenever an ad is inserted above them.
 */
package live.newscom.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.newscom.R;
import live.newscom.constants.Constants;
import live.newscom.databinding.FragmentHomeBinding;
import live.newscom.helper.DBHandler;
import live.newscom.mainActivity.BackPressedListener;
import live.newscom.mainActivity.LoadMoreListener;
import live.newscom.mainActivity.MainActivity;
import live.newscom.models.Category;
import live.newscom.models.response.Config;
import live.newscom.models.response.FlashNews;
import live.newscom.models.response.NewsData;
import live.newscom.models.response.NewsResponse;
import live.newscom.utils.PreferenceUtils;

import org.json.JSONArray;

/**
 * Acts as the presenter's view, receiving each network result through an IHomeView callback, and
 * as MainActivity's back-press handler, which collapses expanded stories.
 */
public class HomeFragment extends Fragment implements IHomeView, BackPressedListener {

    /**
     * Static and set from outside this class. Every use is null-checked, so the bottom navigation
     * bar is only toggled when something has registered.
     */
    public static LoadMoreListener listener;
    private FragmentHomeBinding binding;
    private PageViewModel pageViewModel;
    private NewsListAdapter newsListAdapter;
    private PremiumNewsAdapter premiumNewsAdapter;
    /**
     * Mixes NewsData items, AdView rows at ad slots and one trailing null while a further page
     * loads. Code that casts an entry must know which kind sits at that position.
     */
    private final ArrayList<Object> newsList = new ArrayList<>();
    /**
     * The premium items currently shown: either only the first one or all of allPremiumNews,
     * depending on the View More toggle.
     */
    private final ArrayList<NewsData> premiumNews = new ArrayList<>();
    private final ArrayList<FlashNews> flashNews = new ArrayList<>();
    private final ArrayList<NewsData> allPremiumNews = new ArrayList<>();
    private final ArrayList<Category> categories = new ArrayList<>();
    /**
     * Categories ticked in the bottom sheet. When it is empty, requests fall back to the
     * subscribed categories stored in the database.
     */
    private final ArrayList<Category> filteredCategories = new ArrayList<>();
    private Config config;
    /**
     * -2 means no index has arrived from the ViewModel yet, and -1 is what refreshes pass. After a
     * page loads it becomes the last story's published index minus one, so the next page starts
     * just below it.
     */
    private int publishedIndex = -2;
    /**
     * True from the moment loadMore adds the null row until loadMoreNewsSuccess removes it. It
     * blocks a second page request and stops ad insertion meanwhile.
     */
    private boolean isLoading = false;
    private int flashIndex = 0;
    private String group = "All";
    /**
     * Cleared by an empty or short page, which stops the scroll listener from requesting more.
     */
    private boolean haveMoreNews = true;
    /**
     * Position where the next ad will be inserted. Each fetch resets it to 2, and it advances by 3
     * after each ad attempt, whether the ad loaded or failed.
     */
    private int lastAdLoadedIndex = 0;

    private BottomSheetDialog categoryBottomSheetDialog;
    private HomePresenter presenter;
    private DBHandler dbHandler;
    private LinearLayoutManager linearLayoutManager;
    private EncryptedPreferences preferences;
    private Handler handler;
    private String deviceId, currentDate;
    private SimpleDateFormat timeFormat;
    private String bannerAdUnitId;
    private ArrayList<Integer> expandedNewsIndex;
    private Runnable flashRunnable;
    /**
     * True while a full fetch is outstanding, so ad callbacks that arrive meanwhile leave the list
     * alone.
     */
    private boolean isFetchingNews = false;

    public HomeFragment() {
    }

    /**
     * Static factory; the fragment takes no arguments.
     */
    public static HomeFragment instantiate() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the config and published index are shared with the activity
        // and survive this fragment's view being recreated.
        pageViewModel = new ViewModelProvider(requireActivity()).get(PageViewModel.class);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is kept across view recreation, so the same root view and adapters are
        // returned again.
        if (binding == null) {
            binding = FragmentHomeBinding.inflate(inflater, container, false);
        }
        MainActivity.homeListener = this;
        // The positions are kept with the list they point into, which outlives the view.
        if (expandedNewsIndex == null)
            expandedNewsIndex = new ArrayList<>();
        // Both observers deliver their values again to a recreated view, so the index that the
        // fetch starts from arrives again too; the paging cursor in this field is not reused.
        publishedIndex = -2;
        // A new presenter is bound to this view on every view creation.
        presenter = new HomePresenter(requireContext());
        presenter.setView(this);
        dbHandler = new DBHandler(requireContext());
        preferences = PreferenceUtils.getInstance().getPreference(requireContext());
        // Loaded from the database only once, because the list outlives the view.
        if (categories.isEmpty())
            categories.addAll(dbHandler.getAllCategories());
        setPremiumNewsUpList();
        binding.swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh reloads from the top without a progress indicator, since the swipe
        // spinner already shows.
        binding.swipeContainer.setOnRefreshListener(() -> fetchNews(-1, false));

        // Toggles between showing only the first premium story and all of them. The choice is made
        // by comparing the button's current text with "View More".
        binding.viewMore.setOnClickListener(view -> {
            premiumNews.clear();
            if (binding.viewMore.getText().equals("View More")) {
                premiumNews.addAll(allPremiumNews);
                binding.viewMore.setText(getResources().getText(R.string.viewLess));
            } else {
                // The button only becomes visible when there is more than one premium item, so
                // index 0 exists here.
                premiumNews.add(allPremiumNews.get(0));
                binding.viewMore.setText(getResources().getText(R.string.viewMore));
            }
            premiumNewsAdapter.notifyDataSetChanged();
        });

        // Tapping the heading reloads from the top, and shows progress only when stories are
        // already on screen.
        binding.headingLayout.setOnClickListener(view -> fetchNews(-1, !newsList.isEmpty()));

        // Runs once and then unregisters itself. It builds the feed adapter with the native ad
        // unit, and fetches only if an index has already arrived (index above -2); otherwise the
        // index observer starts the fetch later.
        pageViewModel.getConfig().observe(requireActivity(), config -> {
            this.config = config;
            bannerAdUnitId = config.getBannerAdIdMal();
            setNewsUpList(config.getNativeAdIdMal());
            if (this.publishedIndex > -2)
                fetchNews(this.publishedIndex, !newsList.isEmpty());
            pageViewModel.getConfig().removeObservers(requireActivity());
        });

        // Stays registered until onDestroy. Each new index refetches, but only once a config
        // exists, because the adapter is built when the config arrives.
        pageViewModel.getPublishedIndex().observe(requireActivity(), index -> {
            this.publishedIndex = index;
            if (config != null)
                fetchNews(this.publishedIndex, !newsList.isEmpty());
        });

        // Day stamp sent with read counts. It is fixed when the view is created.
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                .format(new Date());
        deviceId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.category)
            showCategoryBottomSheet();
        return true;
    }

    /**
     * The dialog and its adapter are built on first use and then reused, so ticks persist between
     * openings. Dismissing it refetches from the top whenever at least one category is ticked.
     */
    private void showCategoryBottomSheet() {
        if (categoryBottomSheetDialog == null) {
            categoryBottomSheetDialog = new BottomSheetDialog(requireContext());
            categoryBottomSheetDialog.setContentView(R.layout.category_bottom_sheet_dialog_layout);
            RecyclerView categoryRecyclerView = categoryBottomSheetDialog.findViewById(R.id.category_recyclerView);
            // Adds or removes the tapped category, keeping filteredCategories in step with the
            // ticks.
            CategoryAdapter categoryAdapter = new CategoryAdapter(requireContext(), categories, (position, isSelected) -> {
                if (isSelected)
                    filteredCategories.add(categories.get(position));
                else
                    filteredCategories.remove(categories.get(position));
            });
            Objects.requireNonNull(categoryRecyclerView).setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(categoryAdapter);

            categoryBottomSheetDialog.setOnDismissListener(dialog -> {
                if (!filteredCategories.isEmpty())
                    fetchNews(-1, true);
            });
        }
        categoryBottomSheetDialog.show();
    }

    /**
     * Appends a null row that the adapter shows as a loading row. loadMoreNewsSuccess removes it
     * again and depends on it being the last entry.
     */
    private void loadMore() {
        if (listener != null)
            listener.showBottomNavigationBar(false, false);
        isLoading = true;
        newsList.add(null);
        newsListAdapter.notifyItemInserted(newsList.size() - 1);
        // Uses the paging cursor and the same category filter as the first page, serialised as a
        // JSON array of names.
        presenter.loadMoreNews(Constants.NEWS_LIMIT, publishedIndex,
                "All", Constants.LANG, group, new JSONArray(Arrays.asList(getCategories())).toString());
    }

    /**
     * Requests the main list along with seven flash items and seven premium items.
     * newsList.isEmpty() is passed so the presenter can tell whether this is the first load.
     */
    private void fetchNews(int publishedIndex, boolean showProgress) {
        if (listener != null)
            listener.showBottomNavigationBar(false, showProgress);
        isFetchingNews = true;
        presenter.getAllNews(Constants.NEWS_LIMIT, publishedIndex,
                "All", Constants.LANG, group, new JSONArray(Arrays.asList(getCategories())).toString(), newsList.isEmpty());
        presenter.getFlashNews(7, "Flash News", Constants.LANG);
        presenter.getPremiumNews(7, "Premium News", Constants.LANG);
    }

    /**
     * Returns the ticked category names in tick order, or the subscribed ones from the database
     * when none are ticked.
     */
    private String[] getCategories() {
        if (filteredCategories.isEmpty())
            return dbHandler.getSubscribedCategories();
        else {
            String[] categoryNames = new String[filteredCategories.size()];
            for (int i = 0; i < filteredCategories.size(); i++) {
                categoryNames[i] = filteredCategories.get(i).getName();
            }
            return categoryNames;
        }
    }

    /**
     * Called when the config arrives, with the native ad unit id. It rebuilds the adapter around
     * the same newsList and adds a scroll listener that pages in more stories.
     */
    private void setNewsUpList(String adUnitId) {

        newsListAdapter = new NewsListAdapter(requireContext(), newsList, adUnitId, new NewsListAdapter.OnClickListener() {
            @Override
            public void expand(NewsData newsData) {
                newsData.setExpanded(true);
                // Records the position so back press can collapse the story later. A read count is
                // sent on every expand, not just the first.
                int expandedIndex = newsList.indexOf(newsData);
                newsListAdapter.notifyItemChanged(expandedIndex);
                expandedNewsIndex.add(expandedIndex);
                presenter.sendReadCount(newsData.getId(), deviceId, currentDate);
            }

            @Override
            public void collapse(NewsData newsData) {
                newsData.setExpanded(false);
                int expandedIndex = newsList.indexOf(newsData);
                newsListAdapter.notifyItemChanged(expandedIndex);
                // indexOf finds the recorded position by value, and remove(int) then drops that
                // entry.
                expandedNewsIndex.remove(expandedNewsIndex.indexOf(expandedIndex));
            }

            @Override
            public void whatsappShare(NewsData newsData) {
                if (newsData.getVideoId() != null && !newsData.getVideoId().isEmpty())
                    shareVideoNews(newsData, true);
                else
                    createDynamicLink(newsData, true);
            }

            @Override
            public void share(NewsData newsData) {
                if (newsData.getVideoId() != null && !newsData.getVideoId().isEmpty())
                    shareVideoNews(newsData, false);
                else
                    createDynamicLink(newsData, false);
            }
        });
        linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        binding.newsListRecyclerView.setLayoutManager(linearLayoutManager);
        binding.newsListRecyclerView.setAdapter(newsListAdapter);
        binding.newsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!haveMoreNews)
                    return;
                // Pages only when idle, non-empty and scrolled so that the last row, ad or story,
                // is fully visible.
                if (!isLoading && newsList.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsList.size() - 1)
                    loadMore();
            }
        });
    }

    /**
     * Shares a YouTube watch link for the story's video, restricted to the WhatsApp package when
     * asked. The share is recorded only when some activity can handle the intent.
     */
    private void shareVideoNews(NewsData newsData, boolean isWhatsAppShare) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + newsData.getVideoId());
        if (isWhatsAppShare) {
            shareIntent.setPackage("com.whatsapp");
        } else {
            // if only post
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Newscom - " + newsData.getTitle().trim());
        }
        // With the package set, this is null when that app is missing. Without it, it is null when
        // no share target exists at all.
        if (shareIntent.resolveActivity(requireContext().getPackageManager()) == null) {
            Toast.makeText(requireContext(), "Please install whatsapp first.", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(shareIntent);
            @SuppressLint("SimpleDateFormat")
            String dateTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault()).format(new Date());
            presenter.sendShareDetails(newsData.getId(), deviceId, dateTime);
        }
    }

    /**
     * The premium adapter is given a click handler that does nothing.
     */
    private void setPremiumNewsUpList() {
        premiumNewsAdapter = new PremiumNewsAdapter(requireContext(), premiumNews, position -> {
        });
        binding.premiumNewsListRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        binding.premiumNewsListRecyclerView.setAdapter(premiumNewsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The observer was registered on the activity's lifecycle, so it would outlive this
        // fragment unless removed here.
        if (pageViewModel != null)
            pageViewModel.getPublishedIndex().removeObservers(requireActivity());
        super.onDestroy();
    }

    /**
     * Loads one medium-rectangle banner. Each result schedules the next attempt three rows further
     * on, which leaves two stories between ads. For example, after ten stories, ads land at 2, 5,
     * 8, 11 and 14, and the chain stops once the target passes the list size (17 > 15).
     */
    private void loadAd() {
        AdView adView = new AdView(requireContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A fetch in progress will clear and refill newsList, so an ad arriving now would
                // be inserted into a list that is about to be replaced; during paging the loading
                // row must stay last. The chain of ad loads ends here instead.
                if (isFetchingNews || isLoading)
                    return;
                // Stops the chain past the end. An index equal to the size is still allowed, so an
                // ad can be appended after the last story.
                if (lastAdLoadedIndex > newsList.size())
                    return;
                // Code to be executed when an ad request fails.
                lastAdLoadedIndex = lastAdLoadedIndex + 2 + 1; // skip the next 2 posts plus the ad slot
                loadAd();
            }

            @Override
            public void onAdLoaded() {
                if (isFetchingNews || isLoading)
                    return;
                if (lastAdLoadedIndex > newsList.size())
                    return;
                // Inserting at lastAdLoadedIndex shifts every later row down by one, which is why
                // the expanded positions are adjusted below.
                newsList.add(lastAdLoadedIndex, adView);
                newsListAdapter.notifyItemInserted(lastAdLoadedIndex);
                // Expanded stories below the ad move down one row.
                for (int i = 0; i < expandedNewsIndex.size(); i++)
                    if (expandedNewsIndex.get(i) >= lastAdLoadedIndex)
                        expandedNewsIndex.set(i, expandedNewsIndex.get(i) + 1);
                lastAdLoadedIndex = lastAdLoadedIndex + 2 + 1; // skip the next 2 posts plus the ad slot
                loadAd();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a long link carrying the story id and published index, shortens it through Firebase
     * Dynamic Links, then has the presenter download the share image. That download ends in
     * downloadImageSuccess.
     */
    private void createDynamicLink(NewsData news, boolean isWhatsAppShare) {
        Uri shareUri = Uri.parse(Constants.BASE_DYNAMIC_LINK + "/share" + "?id=" + news.getId()
                + "&index=" + news.getPublishedIndex());

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(shareUri)
                .setDomainUriPrefix(Constants.BASE_DYNAMIC_LINK)
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                // Open links with live.newscom on iOS
                .setIosParameters(new DynamicLink.IosParameters.Builder("live.newscom").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        // Short link created
                        news.setShortLink(task.getResult().getShortLink().toString());
                        presenter.downloadImage(news, isWhatsAppShare);
                    } else {
                        Toast.makeText(requireContext(), "Something went wrong..Please retry", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void showLoading() {
        // Shimmer placeholder shown while the presenter loads.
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
        // Not cancelable, so only the Ok button closes it.
        new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", (dialog, which) -> {
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    @Override
    public void getNewsSuccess(NewsResponse newsResponse) {
        // Scrolls to the top first, since the list is about to be replaced.
        binding.newsListRecyclerView.smoothScrollToPosition(0);
        if (listener != null)
            listener.showBottomNavigationBar(true, false);
        binding.swipeContainer.setRefreshing(false);
        isFetchingNews = false;
        // An empty response keeps the current stories on screen and only stops paging.
        if (newsResponse.getData().isEmpty()) {
            haveMoreNews = false;
            Toast.makeText(requireContext(), "No news found", Toast.LENGTH_SHORT).show();
            return;
        }
        // A full first page turns paging on again, also after an earlier short page.
        haveMoreNews = newsResponse.getData().size() >= Constants.NEWS_LIMIT;

        // Also clears the expanded positions, since they pointed into the old list.
        newsList.clear();
        expandedNewsIndex.clear();
        binding.headingImage.setVisibility(View.VISIBLE);
        binding.heading.setText(getHeading());
        int lastPosition = newsResponse.getData().size();
        // Ads start after the first two stories.
        lastAdLoadedIndex = 2; // query ads in every 2 posts
        newsList.addAll(newsResponse.getData());
        newsListAdapter.notifyDataSetChanged();
        // Restarts the ad chain from position 2 for the new list.
        requireActivity().runOnUiThread(this::loadAd);
        // Sets the cursor for the next page. For example, if the last story has published index
        // 120, the next page is requested from 119.
        publishedIndex = newsResponse.getData().get(lastPosition - 1).getPublishedIndex() - 1;
        // Registration is re-sent after each successful full fetch.
        sendRegToken();
    }

    /**
     * Sends the stored push token with the subscribed categories, but only while the refreshed
     * flag is set. The flag is not reset here.
     */
    private void sendRegToken() {
        boolean isRefreshed = preferences.getBoolean("firebaseRegistrationTokenRefreshed", false);
        if (!isRefreshed)
            return;
        String androidId = Settings.Secure.getString(requireContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String regToken = preferences.getString("firebaseRegistrationToken", "");
        presenter.sendRegToken(androidId, Constants.LANG, regToken, dbHandler.getSubscribedCategories());
    }

    @Override
    public void loadMoreNewsSuccess(NewsResponse newsResponse) {
        if (listener != null)
            listener.showBottomNavigationBar(true, false);
        isLoading = false;
        // Removes the null loading row. After removal the size equals its old position; for
        // example, 11 entries become 10 and row 10 is reported removed.
        newsList.remove(newsList.size() - 1);
        newsListAdapter.notifyItemRemoved(newsList.size());
        if (newsResponse.getData().size() < Constants.NEWS_LIMIT)
            haveMoreNews = false;

        // New stories are appended after the last existing row, which may be an ad.
        int start = newsList.size();
        int lastPosition = newsResponse.getData().size();
        newsList.addAll(newsResponse.getData());
        newsListAdapter.notifyItemRangeInserted(start, lastPosition);
        // Continues the ad chain from where it stopped, so ads carry on into the new page.
        requireActivity().runOnUiThread(this::loadAd);

        // An empty page leaves the cursor unchanged.
        if (lastPosition > 0)
            publishedIndex = newsResponse.getData().get(lastPosition - 1).getPublishedIndex() - 1;
    }

    @Override
    public void getFlashNewsSuccess(List<FlashNews> flashNews) {
        // An empty response hides the ticker but leaves any running cycle in place.
        if (flashNews.isEmpty()) {
            binding.flashLayout.setVisibility(View.GONE);
            return;
        }
        this.flashNews.clear();
        this.flashNews.addAll(flashNews);
        flashIndex = 0;
        Date currentTime = new Date();
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // Cancels any earlier cycle before a new handler replaces it, so only one ticker runs.
        if (handler != null)
            handler.removeCallbacks(flashRunnable);
        handler = new Handler();
        // Each run shows the current flash item, then moves flashIndex on and wraps to 0 after the
        // last item. It reschedules itself after the shown item's time in seconds; for example, a
        // time of 5 gives 5000 ms. A single item is shown once and not rescheduled.
        flashRunnable = () -> {
            if (this.flashNews.get(flashIndex).getImageUrl() != null
                    && !this.flashNews.get(flashIndex).getImageUrl().isEmpty()) {
                Glide.with(requireContext())
                        .load(this.flashNews.get(flashIndex).getImageUrl())
                        .placeholder(R.drawable.image_place_holder)
                        .error(R.drawable.image_place_holder)
                        .into(binding.flashImageView);
                binding.timeTextView.setVisibility(View.GONE);
                binding.titleTextView.setVisibility(View.GONE);
            } else {
                binding.flashImageView.setImageResource(R.drawable.flash_red);
                // currentTime is captured once per response, so every text-only item shows that
                // same time.
                binding.timeTextView.setText(timeFormat.format(currentTime));
                binding.titleTextView.setText(this.flashNews.get(flashIndex).getTitle().trim());
                binding.timeTextView.setVisibility(View.VISIBLE);
                binding.titleTextView.setVisibility(View.VISIBLE);
            }
            if (this.flashNews.size() > 1)
                handler.postDelayed(flashRunnable, this.flashNews.get(flashIndex).getTime() * 1000L);
            if (flashIndex == this.flashNews.size() - 1)
                flashIndex = 0;
            else
                ++flashIndex;
        };
        handler.post(flashRunnable);
        binding.flashLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the ticker so it no longer posts after the fragment is detached.
        if (handler != null && flashRunnable != null)
            handler.removeCallbacks(flashRunnable);
    }

    @Override
    public void getPremiumNewsSuccess(List<NewsData> premiumNews) {
        if (premiumNews.isEmpty()) {
            binding.premiumNewsLayout.setVisibility(View.GONE);
            return;
        }
        this.allPremiumNews.clear();
        this.premiumNews.clear();
        this.allPremiumNews.addAll(premiumNews);
        this.premiumNews.add(premiumNews.get(0));
        premiumNewsAdapter.notifyDataSetChanged();
        if (allPremiumNews.size() > 1)
            binding.viewMore.setVisibility(View.VISIBLE);
        binding.premiumNewsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Final step of a link share. It builds the text from the title, up to the first 15 words of
     * the content and the short link, then sends it together with the downloaded image.
     */
    @Override
    public void downloadImageSuccess(NewsData news, boolean isWhatsAppShare) {
        // load only first 15 words
        Pattern pattern = Pattern.compile("([\\S]+\\s*){1,15}");
        Matcher matcher = pattern.matcher(news.getContent());

        // A story without text shares only its title and link.
        String content = news.getTitle() + "\n\n"
                + (matcher.find() ? matcher.group() : "") + "\n\n"
                + news.getShortLink();

        // getShareImageUrl is used as a local file path here, and the file is exposed through the
        // app's FileProvider authority.
        File imageToShare = new File(news.getShareImageUrl());
        Uri imageUri = FileProvider.getUriForFile(
                requireContext(), "live.newscom.fileprovider", imageToShare);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (isWhatsAppShare) {
            intent.setPackage("com.whatsapp");
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // This later setType replaces text/plain, so the intent goes out as image/jpeg.
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The share is recorded only when an activity starts. A missing target app ends in the
        // toast instead.
        try {
            startActivity(intent);
            @SuppressLint("SimpleDateFormat")
            final String dateTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault()).format(new Date());
            presenter.sendShareDetails(news.getId(), deviceId, dateTime);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts from the headline constant, names the first filtered category whose isSelected is 0,
     * and counts the rest. For example, three such categories A, B and C give "headline - A 2
     * +More".
     */
    private String getHeading() {
        StringBuilder heading = new StringBuilder(Constants.HEADLINE_ML);
        int count = 0;
        for (int i = 0; i < filteredCategories.size(); i++) {
            if (filteredCategories.get(i).getIsSelected() == 0) {
                if (count == 0)
                    heading.append(" - ").append(filteredCategories.get(i).getName());
                count += 1;
            }
        }
        if (count > 1)
            heading.append(" ")
                    .append(count - 1)
                    .append(" +More");
        return heading.toString();
    }

    /**
     * Collapses every story expanded since the last fetch and then forgets their positions.
     */
    @Override
    public void onBackPressed() {
        // These positions were recorded when each item was expanded and moved with each ad inserted
        // above them, so each still holds a NewsData.
        for (int position : expandedNewsIndex) {
            NewsData newsData = (NewsData) newsList.get(position);
            newsData.setExpanded(false);
            newsListAdapter.notifyItemChanged(position);
        }
        expandedNewsIndex.clear();
    }
}
