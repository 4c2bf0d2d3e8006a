/*
 * Shows a logo image and a tagline that depend on whether the service client is logged in. While
 * resumed, the fragment listens for "loginUpdate" from the service client and "LogoAvailable" from
 * the application. Each event posts a refresh to the main thread, and each refresh redraws the
 * byline and the image from the current state. onPause removes both listeners and drops the
 * handler, so later events are ignored.
 */
package com.tormemex.reportit;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import app.context.AppContext;

import app.databinding.LogoBaseBinding;

public class LogoFragment extends Fragment implements PropertyChangeListener {

    private Application app = Application.getInstance();
    private LogoBaseBinding binding;
    private Handler uiHandler;

    /**
     * When logged in with account settings present, the byline comes from those settings.
     * Otherwise it falls back to the offline byline in default shared preferences, or to the
     * default byline string when nothing is stored.
     */
    private void updateByline() {
        if (AppContext.getServiceClient().isLoggedIn() && app.getAccountSettings() != null)  {
            binding.taglineTextView.setText(app.getAccountSettings().getLogoByline());
        } else
            {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
            final String byline = settings.getString(getString(R.string.offline_logo_byline_pref), getString(R.string.default_byline));
            binding.taglineTextView.setText(byline);
        }
    }

    private void refreshContent(){
        // A posted refresh can run after the fragment has been detached, when getString and the
        // binding are not usable, so it does nothing then.
        if (isAdded()){
            updateByline();
            updateLogoImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.logo_fragment_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.getServiceClient().removeChangeListener("loginUpdate", this);
        Application.getInstance().removeChangeListener("LogoAvailable", this);
        // Cleared so that propertyChange, which may run off the main thread, stops posting
        // refreshes once paused.
        uiHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHandler = new Handler(Looper.getMainLooper());
        refreshContent();
        AppContext.getServiceClient().addChangeListener("loginUpdate", this);
        Application.getInstance().addChangeListener("LogoAvailable", this);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Read once into a local, so an onPause that nulls the field between the check and the
        // post cannot cause a null dereference.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshContent();
                }
            });
        }
    }

    private void updateLogoImage() {
        // When logged in, the cached offline logo is shown if present, else the splash icon. When
        // logged out, the offline image file is shown if it exists on disk, else the splash icon.
        if (AppContext.getServiceClient().isLoggedIn() && app.getOfflineLogo() != null) {
            binding.logoImage.setImageBitmap(app.getOfflineLogo());
        }
        else if(AppContext.getServiceClient().isLoggedIn()){
            setDefaultLogo();
        }else{
            File imageFile = Application.getInstance().getOfflineImageFile();
            if (imageFile.exists()) {
                // ImageView ignores a URI equal to the one it already shows, so clearing it first
                // forces the file to be reread when its contents changed under the same path.
                binding.logoImage.setImageURI(null);
                binding.logoImage.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
            } else {
                setDefaultLogo();
            }
        }

    }

    private void setDefaultLogo() {
        binding.logoImage.setImageDrawable(ContextCompat.getDrawable
                (app.getApplicationContext(),R.drawable.splash_icon));
    }
}
