/*
 * Hosts a fixed Bluetooth button settings layout through data binding. It adds no behaviour beyond
 * inflating that layout, and its pause and resume only defer to the base class.
 */
package app.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.tormemex.reportit.R;

import app.databinding.ListBaseBinding;

public class BluetoothButtonSettingsFragment extends Fragment {
    /**
     * Kept after onCreateView so the inflated views stay reachable while the view exists.
     */
    private ListBaseBinding binding;

    public static BluetoothButtonSettingsFragment newInstance() {
        Bundle args = new Bundle();
        BluetoothButtonSettingsFragment fragment = new BluetoothButtonSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_bluetooth_button_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
