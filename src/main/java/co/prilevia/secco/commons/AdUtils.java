package co.prilevia.secco.commons;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import co.prilevia.secco.countkeeper.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages AdMob ad events, ad request, ad response & adView.
 */
public class AdUtils {

    private static final String CLASS_NAME = "AdUtils ";
    /**
     * Per instance, so each AdUtils initializes the SDK and adds an AdView at most once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final Activity activity;
    /**
     * Static, so every instance shares it. It stays true until a consent flow in this process
     * reports that privacy options are not required, so the settings screen keeps the Ads section
     * until then.
     */
    private static boolean isPrivacyOptionsRequired = true;
    private final FrameLayout adContainerView;
    private final boolean isPro;

    public AdUtils(Activity activity, FrameLayout adContainerView){
        isPro = Utils.isProInstalled(activity);

        this.adContainerView = adContainerView;
        this.activity = activity;
        // Runs the consent flow, which loads a banner into adContainerView only when ads may be
        // requested.
        loadAdForActivity(adContainerView);
    }

    /**
     * Settings-screen variant. It only adjusts preferences and never requests consent or ads.
     */
    public AdUtils(Activity activity, PreferenceFragmentCompat preferenceFragmentCompat){
        isPro = Utils.isProInstalled(activity);

        adContainerView = null;
        this.activity = activity;
        preferenceActivityAdsSetting(preferenceFragmentCompat);
    }

    /**
     * Edits AdsSettings Activity
     *
     * - shows or hides Ads Section,
     * - changes preference behaviour "Ads" preference to "Edit Choices"
     *
     * @param preferenceFragmentCompat PreferenceFragmentCompat
     */
    private void preferenceActivityAdsSetting(PreferenceFragmentCompat preferenceFragmentCompat) {
        Log.d("CountKeeper", CLASS_NAME + "preferenceActivityAdsSetting isPrivacyOptionsRequired: " + isPrivacyOptionsRequired + " isPro " + isPro);

        // May be null if the key is not in the fragment's preference screen. Both branches below
        // check for that.
        Preference adsPreference = preferenceFragmentCompat.findPreference(activity.getString(R.string.preference_ads_key));

        //
        // There is an ad section in Preference Settings
        //
        if (isPrivacyOptionsRequired && !isPro){
            //
            // User Consent to Ads was correctly added and allows to modify choices.
            // Leave Ads Section
            // change preference/section behaviour in a way that it's possible to re-run the consent form on click
            //
            Log.d("CountKeeper", CLASS_NAME + "preferenceActivityAdsSetting ON CLICK");

            if (adsPreference != null) {
                adsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        // Show the privacy options form.
                        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                            if (formError != null) {
                                Log.w("CountKeeper", CLASS_NAME + String.format(" %s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                        });
                        // Marks the click as handled.
                        return true;
                    }
                });
            }
        } else {
            // No need to allow the user to access ads choices.
            // Hide the Ads section in settings

            Log.d("CountKeeper", CLASS_NAME + "preferenceActivityAdsSetting HIDE");
            // Hides Ads preference category
            PreferenceCategory preferenceCategory = preferenceFragmentCompat.findPreference(activity.getString(R.string.category_ads_key));
            if (preferenceCategory != null){
                // The empty title and the removed preference leave the category with nothing to
                // show.
                preferenceCategory.setTitle("");
                if (adsPreference != null)
                    preferenceCategory.removePreference(adsPreference);
            }
        }
    }

    /**
     * If PRO paid version app is installed, hides the adContainerView and does not request ads
     * @param adContainerView Ads Container View
     */
    private void loadAdForActivity(FrameLayout adContainerView){
        Log.d("CountKeeper", CLASS_NAME + "loadAdForActivity isPro "+isPro);
        // Pro users skip both the consent request and the ad load.
        if (isPro){
            // Hide the ad FrameLayout
            adContainerView.setVisibility(View.GONE);
        } else {
            // show the ad in the FrameLayout
            loadUserConsent();
        }
    }

    /**
     * User consent for ads
     */
    private void loadUserConsent() {

        Log.i("CountKeeper", CLASS_NAME + "loadUserConsent");
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Asynchronous: the listeners below run later, after the constructor has returned.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The callback runs after the form is dismissed, or at once when no form
                        // is needed.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                formError -> {
                                    if (formError != null) {
                                        Log.w("CountKeeper", CLASS_NAME + String.format(" %s: %s", formError.getErrorCode(), formError.getMessage()));
                                    }
                                    // Updated here so that a settings screen opened later reads
                                    // the latest status.
                                    isPrivacyOptionsRequired = consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

                                    // Checked even when formError is set, since consent stored
                                    // earlier may still allow ads.
                                    if (consentInformation.canRequestAds()) {
                                        showMyAd();
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // On failure no ad is loaded and isPrivacyOptionsRequired keeps its
                        // previous value.
                        Log.w("CountKeeper", CLASS_NAME + String.format(" %s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                });
    }

    /**
     * Prepares the adView
     */
    private void showMyAd() {
        Log.d("CountKeeper", CLASS_NAME + "showMyAd "+ isMobileAdsInitializeCalled);

        // Initialize the Mobile Ads SDK.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            // A repeated consent callback would otherwise initialize the SDK again and add a
            // second AdView.
            return;
        }

        MobileAds.initialize(activity);

        if (adContainerView != null) {
            Log.d("CountKeeper", CLASS_NAME + "showMyAd adView exists");

            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.ADMOB_AD_ID));
            // The view is added before the request; the container stays empty if loading fails.
            adContainerView.addView(adView);

            // TEST DEVICES ID
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("FD40D9CF32D8865087ABB7F505189953");
            testDeviceIds.add("CCEDE32FD77ECF77004010B3B576B9E9");
            testDeviceIds.add("79C16B7B7476EC61B01AC0B256A7B157");
            testDeviceIds.add("4D97DBA1906BA38C2E80CC35A8FC2CD6");
            testDeviceIds.add("0F5C74F84944ADF7C8D78E2293366797");
            testDeviceIds.add("D7DF537E7C5BCFC55162C0ACF1E60E12");
            testDeviceIds.add("06FBAB4E5734D6897475739400E4FAD3");
            testDeviceIds.add("DAFCC31CD4CA77981AB290DAED317043");

            // The request configuration is global and affects only requests built after it is set,
            // so it must come before loadAd.
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            // Create an ad request.
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();

            Log.d("CountKeeper", CLASS_NAME + "showMyAd adRequest.isTestDevice " + adRequest.isTestDevice(activity));

            // Get the ad size.
            AdSize adSize = getAdSize();

            // Set the adaptive ad size on the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } else {
            Log.e("CountKeeper", CLASS_NAME + "showMyAd adView DOES NOT exist");
        }
    }

    /**
     * Gets AdSize
     * @return AdSize
     */
    private AdSize getAdSize() {
        // The screen width in dp is used as the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;


        // Width in dp is pixels divided by density, truncated. For example, 1080 px at density
        // 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // The SDK picks the banner height for this width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
