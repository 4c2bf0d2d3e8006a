package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tormemex.reportit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import binding.PreferenceViewWithButtonsBinding;

/**
 * Runs under Robolectric so real layout resources inflate through the generated data binding
 * mappers without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /** Every layout the app's and the es module's mappers bind, with the binder each must give. */
    private static final Object[][] BINDERS = {
            {R.layout.audio_control_bar, AudioControlBarBinding.class},
            {R.layout.cell_with_title_label_and_selector, ShareCellBinding.class},
            {R.layout.codec_select_layout, CodecBinding.class},
            {R.layout.current_playing_report_fragment, ReportCellBinding.class},
            {R.layout.ftp_fragment_layout, FtpUploadBindingImpl.class},
            {R.layout.input_cell_vertical, ChannelInputBindingImpl.class},
            {R.layout.live_audio, DualChannelBinding.class},
            {R.layout.live_playback_controls, PlaybackBinding2.class},
            {R.layout.logo_fragment_layout, LogoBinding.class},
            {R.layout.logon_dialog, CredentialsBinding.class},
            {R.layout.main, MainBindingImpl.class},
            {R.layout.play_report_fragment, PlayReportFragmentBinding.class},
            {R.layout.playback_cell_horizontal, GainSliderBinding.class},
            {R.layout.playback_cell_vertical, GainBarBinding.class},
            {R.layout.playback_report_toplevel_fragment, PlaybackBinding.class},
            {R.layout.playlist_listview_fragment, PlaylistBinding.class},
            {R.layout.record_report_layout, RecordReportBindingImpl.class},
            {R.layout.recording_details_layout, ReportListItemBindingImpl.class},
            {R.layout.report_details_detailed, ReportEditBindingImpl.class},
            {R.layout.return_cell_vertical, ReturnChannelBinding.class},
            {R.layout.settings_bluetooth_button_layout, ListBinding.class},
            {R.layout.settings_view_logs_layout, LogBinding.class},
            {R.layout.view_footer, LockBinding.class},
            {R.layout.preference_view_with_buttons, PreferenceViewWithButtonsBinding.class},
    };

    @Test
    public void everyBinderInflatesItsLayoutAndFindsAllItsViews() throws Exception {
        // Inflation goes through a context carrying the app theme, so layouts that refer to theme
        // attributes can resolve them.
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (Object[] row : BINDERS) {
            assertBindsAllViews(themed, (Integer) row[0], (Class<?>) row[1]);
        }
        // The low-density variant of live_playback_controls has its own binder.
        Configuration ldpi = new Configuration(themed.getResources().getConfiguration());
        // Low density makes resource lookup pick the ldpi variant of the layout, which data
        // binding gives a binder class of its own.
        ldpi.densityDpi = DisplayMetrics.DENSITY_LOW;
        // createConfigurationContext returns a context without the wrapper's theme, so the theme
        // is applied again.
        Context ldpiContext = new ContextThemeWrapper(themed.createConfigurationContext(ldpi), R.style.AppTheme);
        assertBindsAllViews(ldpiContext, R.layout.live_playback_controls, PlaybackAltBinding.class);
    }

    /**
     * The resource entry name labels every assertion, so a failure says which layout broke.
     */
    private static void assertBindsAllViews(Context context, int layout, Class<?> binderClass) throws Exception {
        String name = context.getResources().getResourceEntryName(layout);
        // DataBindingUtil.inflate returns null for a layout it has no binder for, which the next
        // assertion reports.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, null, false);
        assertNotNull(name, binding);
        // The exact class is compared, so a subclass or the ldpi binder turning up here fails.
        assertEquals(name, binderClass, binding.getClass());
        assertFieldsSet(name, binding);
    }

    /** Each view or included binding that a binder holds must have been found in the layout. */
    private static void assertFieldsSet(String name, ViewDataBinding binding) throws Exception {
        // Walks from the concrete binder up to, but not into, ViewDataBinding. The view fields sit
        // in the generated base class and the Impl subclass adds its own, while the library's own
        // fields are left out.
        for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                boolean bound = View.class.isAssignableFrom(field.getType())
                        || ViewDataBinding.class.isAssignableFrom(field.getType());
                // Static fields belong to the generated class rather than to this inflation and
                // may stay null.
                if (!bound || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(binding);
                assertNotNull(name + ": " + c.getSimpleName() + "." + field.getName(), value);
                if (value instanceof ViewDataBinding) {
                    // Included bindings are checked the same way and labelled layout/field.
                    assertFieldsSet(name + "/" + field.getName(), (ViewDataBinding) value);
                }
            }
        }
    }
}
