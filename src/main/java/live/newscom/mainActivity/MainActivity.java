/*
 * Hosts four tabbed fragments in one container and routes a starting story position to them.
 * onCreate applies the saved night mode, requests remote config, and reads a "publishedIndex" from
 * an intent extra or from a resolved dynamic link's "index" query parameter, then passes it to the
 * shared PageViewModel. onNewIntent does the same for later intents and switches back to the home
 * tab. The fragment classes get this activity through their static listener fields and call back
 * to toggle the bottom bar or change theme. Exiting takes two back presses within two seconds, and
 * the first is forwarded to the visible tab's static BackPressedListener.
 */
package live.newscom.mainActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import live.newscom.R;
import live.newscom.constants.Constants;
import live.newscom.databinding.ActivityMainBinding;
import live.newscom.home.HomeFragment;
import live.newscom.home.PageViewModel;
import live.newscom.home.RoundUpFragment;
import live.newscom.home.SpecialFragment;
import live.newscom.models.response.Config;
import live.newscom.notification.RestService;
import live.newscom.settings.SettingsFragment;
import live.newscom.splashscreen.SplashScreenActivity;
import live.newscom.utils.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements LoadMoreListener,
        ChangeThemeListener {

    /**
     * Story position taken from an intent or link; -1 means none, and the deep-link paths use it
     * for a missing or non-numeric value.
     */
    private int publishedIndex = -1;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted task; while it is true,
     * the next back press exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private HomeFragment homeFragment;
    private SpecialFragment specialFragment;
    private RoundUpFragment roundUpFragment;
    private SettingsFragment settingsFragment;
    /**
     * Static, so any object may assign them and they outlive this instance; each is called only
     * while its tab is current, and skipped when null.
     */
    public static BackPressedListener homeListener, specialListener, roundUpListener;
    /**
     * Last fragment passed to loadFragment; onBackPressed uses it to pick which listener gets the
     * press.
     */
    private Fragment currFragment;
    private ActivityMainBinding binding;
    private EncryptedPreferences preferences;
    private PageViewModel pageViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceUtils.getInstance().getPreference(this);
        boolean isNightModeSelected = preferences.getBoolean("night_mode_yes", false);
        // The mode is set before super.onCreate so this activity is created in the saved mode;
        // isNightModeSelected writes the flag read here.
        if (isNightModeSelected)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The config callback writes to pageViewModel, which is only assigned a few lines below,
        // so that callback must not run before onCreate reaches the assignment.
        getConfig();

        Intent intent = getIntent();
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);

        // An explicit extra wins over a dynamic link; it must be a decimal integer string, since
        // parseInt throws on anything else: "42" gives 42, "abc" throws.
        if (intent.getStringExtra("publishedIndex") != null) {
            publishedIndex = Integer.parseInt(intent.getStringExtra("publishedIndex"));
            pageViewModel.setPublishedIndex(publishedIndex);
        } else {
            // Link resolution is asynchronous, so the view model gets its index after the
            // fragments are loaded; a success with no link and a failure both set -1.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, pendingDynamicLinkData -> {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        //handle the deep link and extract the parameters
                        if (deepLink != null) {

                            String index = deepLink.getQueryParameter("index");
                            // A link without a numeric "index" parameter opens the newest stories.
                            try {
                                publishedIndex = Integer.parseInt(index);
                            } catch (NumberFormatException e) {
                                publishedIndex = -1;
                            }


                        } else {
                            publishedIndex = -1;
                        }
                        pageViewModel.setPublishedIndex(publishedIndex);
                    })
                    .addOnFailureListener(this, e -> {
                        publishedIndex = -1;
                        pageViewModel.setPublishedIndex(publishedIndex);
                    });
        }

        // Made before any fragment is loaded, so callbacks from the first home fragment already
        // reach this activity.
        HomeFragment.listener = this;
        SpecialFragment.listener = this;
        RoundUpFragment.listener = this;
        SettingsFragment.listener = this;

        setSupportActionBar(binding.toolbar);

        homeFragment = HomeFragment.instantiate();
        specialFragment = SpecialFragment.instantiate();
        roundUpFragment = RoundUpFragment.instantiate();
        settingsFragment = SettingsFragment.instantiate();

        updateCheck();

        binding.bottomNavigationView.setBackground(null);
        // Index 2 is the third menu item; disabling it keeps it from being selected.
        binding.bottomNavigationView.getMenu().getItem(2).setEnabled(false);


        // Returning true for every item, unmatched ids included, marks the tapped item as selected
        // even when no fragment is loaded.
        binding.bottomNavigationView.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.home:
                    loadFragment(homeFragment);
                    break;
                case R.id.special:
                    loadFragment(specialFragment);
                    break;
                case R.id.roundUp:
                    loadFragment(roundUpFragment);
                    break;
                case R.id.settings:
                    loadFragment(settingsFragment);
                    break;
                default:
                    break;
            }

            return true;
        });

        binding.fab.setOnClickListener(view -> sendWhatsappMessage());

        // Home is shown first; the four instances created above are reused on every later tab
        // switch.
        loadFragment(homeFragment);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles intents delivered to the running activity. Unlike onCreate, a resolved link with
        // no deep link changes nothing here, while an extra or a deep link selects menu item 0 and
        // reloads home before setting the index.
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString("publishedIndex") != null) {
            publishedIndex = Integer.parseInt(extras.getString("publishedIndex"));

            binding.bottomNavigationView.getMenu().getItem(0).setChecked(true);
            loadFragment(homeFragment);
            pageViewModel.setPublishedIndex(publishedIndex);
        } else {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this, pendingDynamicLinkData -> {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        //handle the deep link and extract the parameters
                        if (deepLink != null) {
                            // getQueryParameter returns null when "index" is absent, and
                            // parseInt(null) throws NumberFormatException, so that case also ends
                            // at -1.
                            String index = deepLink.getQueryParameter("index");
                            try {
                                publishedIndex = Integer.parseInt(index);
                            } catch (NumberFormatException e) {
                                publishedIndex = -1;
                            }

                            binding.bottomNavigationView.getMenu().getItem(0).setChecked(true);
                            loadFragment(homeFragment);
                            pageViewModel.setPublishedIndex(publishedIndex);
                        }
                    })
                    .addOnFailureListener(this, e -> {
                        publishedIndex = -1;
                        pageViewModel.setPublishedIndex(publishedIndex);
                    });
        }
    }

    /**
     * Compares this build's version with the remote "force_update_current_version" by removing
     * dots and parsing the rest as a number: "1.3.0" gives 130, so a remote "1.4.0" (140) shows
     * the update dialog and "1.3.0" does not.
     */
    private void updateCheck() {
        double currentVersion = Double.parseDouble("1.3.0".replace(".", ""));
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    // Only a successful fetch is compared; on failure no dialog appears. A remote
                    // value that is not numeric after trimming and removing dots makes parseDouble
                    // throw inside this callback.
                    if (task.isSuccessful()) {
                        double version = Double.parseDouble(firebaseRemoteConfig.getString("force_update_current_version").trim().replace(".", ""));
                        if (version > currentVersion) {
                            // The only button opens the store page; the dialog is not marked
                            // non-cancelable, so it can also be dismissed.
                            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                                    .setTitle("Update available")
                                    .setMessage("There is a newer version of app available please update it now.")
                                    .setPositiveButton("Update Now",
                                            (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=live.newscom"))))
                                    .setIcon(R.drawable.ic_launcher)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Replaces whatever fills R.id.container with the given fragment and records it as current;
     * with null it sets currFragment to null, commits nothing and returns false.
     */
    private boolean loadFragment(Fragment fragment) {

        currFragment = fragment;

        if (null != currFragment) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, currFragment)
                    .commit();

            return true;
        }

        return false;
    }

    @Override
    public void showBottomNavigationBar(boolean show, boolean showProgress) {
        if (show) {
            binding.fab.setVisibility(View.VISIBLE);
            binding.bottomAppBar.setVisibility(View.VISIBLE);
            binding.progressIndicator.setVisibility(View.GONE);
        } else {
            binding.fab.setVisibility(View.GONE);
            binding.bottomAppBar.setVisibility(View.GONE);
            if (showProgress)
                binding.progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isNightModeSelected(boolean isNightModeSelected) {
        // Saves the choice and restarts through the splash screen, finishing this activity, so the
        // next onCreate reads the new flag and applies the mode.
        preferences.edit().putBoolean("night_mode_yes", isNightModeSelected).apply();

        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }

    @SuppressLint("QueryPermissionsNeeded")
    public void sendWhatsappMessage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.whatsapp");
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + Constants.PHONE + "&text=" + "Hi"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable dialog whose only button just closes it; getConfig uses it for
     * request errors.
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", (dialogInterface, i) -> {

                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    /**
     * Requests config for platform "android" through RestService.enqueueWithRetry and hands a
     * successful body to the view model. An HTTP error shows a generic message, and a failure
     * shows the throwable's message.
     */
    public void getConfig() {
        Call<Config> call = RestService.getCommonAPI().getConfig("android");
        RestService.enqueueWithRetry(call, new Callback<Config>() {
            @Override
            public void onResponse(@NonNull Call<Config> call, @NonNull Response<Config> response) {
                // A successful response can still carry a null body, which is passed on unchanged.
                if (response.isSuccessful()) {
                    Config config = response.body();
                    pageViewModel.setConfig(config);
                } else {
                    showMessage("Something went wrong..Please retry");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Config> call, @NonNull Throwable t) {
                showMessage(t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        String msg = "Please click BACK again to exit";
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        if (currFragment instanceof HomeFragment) {
            if (homeListener != null)
                homeListener.onBackPressed();
        } else if (currFragment instanceof SpecialFragment) {
            if (specialListener != null)
                specialListener.onBackPressed();
        } else if (currFragment instanceof RoundUpFragment) {
            if (roundUpListener != null)
                roundUpListener.onBackPressed();
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);

    }


}
