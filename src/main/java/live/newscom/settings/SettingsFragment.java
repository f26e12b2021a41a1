/*
 * Settings screen for picking news categories, switching night mode and reaching contact options.
 * It also shows a native ad once the shared config supplies an ad unit id. Category toggles are
 * written straight to the local database through DBHandler and reveal the save button. Pressing
 * save posts the device id, language, stored push token and subscribed categories to the push
 * endpoint, and hides the button on success. The theme switch forwards changes to the static
 * ChangeThemeListener, and the contact sheet is built once and then reused.
 */
package live.newscom.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.util.List;
import java.util.Map;

import live.newscom.R;
import live.newscom.constants.Constants;
import live.newscom.databinding.FragmentSettingsBinding;
import live.newscom.helper.DBHandler;
import live.newscom.home.PageViewModel;
import live.newscom.mainActivity.ChangeThemeListener;
import live.newscom.models.Category;
import live.newscom.models.response.BaseResponse;
import live.newscom.notification.RestService;
import live.newscom.utils.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsFragment extends Fragment {
    private FragmentSettingsBinding binding;
    private String regToken;
    private String deviceId;
    private DBHandler dbHandler;
    private PageViewModel pageViewModel;
    /**
     * This field is static, so the listener set last is shared by every instance. While it is
     * null, theme switch changes go nowhere.
     */
    public static ChangeThemeListener listener;
    private BottomSheetDialog bottomSheetDialog;
    private ActivityResultLauncher<String> mCallPermissionResult;

    public SettingsFragment() {
    }

    public static SettingsFragment instantiate() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment reads the same config as the other fragments of
        // that activity.
        pageViewModel = new ViewModelProvider(requireActivity()).get(PageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);

        // The observer is tied to the activity rather than the view, so it is removed right after
        // the first config arrives and the ad loads once per view creation. removeObservers with
        // that owner drops every observer the activity registered on this LiveData. onDestroy
        // removes them again in case config never arrived.
        pageViewModel.getConfig().observe(requireActivity(), config -> {
            loadAd(config.getNativeAdIdMal()); pageViewModel.getConfig().removeObservers(requireActivity());
        });

        dbHandler = new DBHandler(requireContext());
        final EncryptedPreferences preference = PreferenceUtils.getInstance().getPreference(requireContext());
        // The switch state comes from night_mode_yes, which defaults to false. It is set before
        // the switch listener is attached, so restoring it does not fire a theme change.
        boolean isNightModeSelected = preference.getBoolean("night_mode_yes", false);
        binding.theme.setChecked(isNightModeSelected);

        deviceId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // This is the token the messaging service stores on refresh. If none has been stored yet,
        // an empty string is sent.
        regToken = preference.getString("firebaseRegistrationToken", "");
        setUpCategoryList();

        // Subscribed categories are read when save is clicked, so every toggle made since the
        // screen opened is included.
        binding.save.setOnClickListener(view -> changeConfig(deviceId, Constants.LANG, regToken,
                dbHandler.getSubscribedCategories()));

        binding.contactUs.setOnClickListener(view -> showBottomSheet());

        // Registered during view creation, before the contact sheet can launch it. A denial only
        // shows a toast.
        mCallPermissionResult =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                    if (result) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + Constants.PHONE));
                        startActivity(intent);
                    } else {
                        Toast.makeText(requireContext(), "Please grant permission to call", Toast.LENGTH_SHORT).show();
                    }
                });

        binding.theme.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (listener != null) {
                listener.isNightModeSelected(isChecked);
            }
        });
        return binding.getRoot();
    }

    private void setUpCategoryList() {
        List<Category> categories = dbHandler.getAllCategories();
        SettingCategoryAdapter adapter = new SettingCategoryAdapter(requireContext(), categories,
                (position, isChecked) -> {
                    // The change is saved locally at once, keyed by category name. The server
                    // learns of it only when a save succeeds.
                    dbHandler.updateCategorySubStatus(categories.get(position).getName(), isChecked ? 1 : 0);
                    if (binding.save.getVisibility() == View.GONE) binding.save.setVisibility(View.VISIBLE);
                });

        binding.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),
                LinearLayoutManager.VERTICAL, false));
        binding.categoryRecyclerView.setAdapter(adapter);
    }

    private void loadAd(String id) {
        // The ad card becomes visible only when an ad arrives. A load failure is only logged, so
        // the card keeps whatever visibility the layout gave it.
        AdLoader adLoader = new AdLoader.Builder(requireContext(), id)
                .forNativeAd(ad -> {
                    // Show the ad.
                    NativeTemplateStyle styles = new
                            NativeTemplateStyle.Builder().build();
                    binding.myTemplate.setStyles(styles);
                    binding.myTemplate.setNativeAd(ad);
                    binding.adCardView.setVisibility(View.VISIBLE);
                    System.out.println("Tovi: Loading ad" + id);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {

                        System.out.println("Tovi:Ad loading error " + adError.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        if (pageViewModel != null)
            pageViewModel.getConfig().removeObservers(requireActivity());
        super.onDestroy();
    }

    private void changeConfig(String device, String lang, String token, String[] category) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("device", device);
        map.put("language", lang);
        map.put("token", token);
        // Gson serializes the String array as a JSON array inside the request body.
        map.put("category", category);

        Call<BaseResponse> call = RestService.getCommonAPI().sendRegToken(map);
        RestService.enqueueWithRetry(call, new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                // A non-2xx response lands here rather than in onFailure, and it leaves the save
                // button showing so the user can press it again.
                if (response.isSuccessful() && binding.save.getVisibility() == View.VISIBLE)
                    binding.save.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                // Reached only after CallbackWithRetry has used up its retries, that is, after at
                // most three attempts.
                Toast.makeText(binding.getRoot().getContext(), "Something went wrong..Please retry", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBottomSheet() {
        // The sheet is built and wired on first use only; later calls just show the same dialog
        // again.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(requireContext());
            bottomSheetDialog.setContentView(R.layout.contact_bottom_sheet_dialog_layout);
            // This only requests the permission. The call itself is placed in the
            // mCallPermissionResult handler, and only when the permission is granted.
            bottomSheetDialog.findViewById(R.id.call).setOnClickListener(view -> mCallPermissionResult.launch(Manifest.permission.CALL_PHONE));
            bottomSheetDialog.findViewById(R.id.whatsapp).setOnClickListener(view -> sendWhatsappMessage());
            bottomSheetDialog.findViewById(R.id.mail).setOnClickListener(view -> {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Constants.MAIL_ID});
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
                }
            });
            bottomSheetDialog.findViewById(R.id.web).setOnClickListener(view -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Constants.WEB)));

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No browser installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        bottomSheetDialog.show();
    }

    public void sendWhatsappMessage() {
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        // Restricting the intent to one package means resolveActivity finds nothing when that app
        // is absent, and the method then returns silently. The link carries Constants.PHONE and
        // the preset text Hi.
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + Constants.PHONE + "&text="
                + "Hi"));
        if (whatsappIntent.resolveActivity(requireContext().getPackageManager()) == null) {
            return;
        }
        startActivity(whatsappIntent);
    }
}
