/*
 * Maps layout resource ids and root view tags to the data binding classes for 23 layouts. A layout
 * id is first converted by layoutIds to a local number from 1 to 23. getDataBinder switches on
 * that number and checks the root view's tag string before building the binding class. getLayoutId
 * goes the other way, from a tag to a layout id, through InnerLayoutIdLookup. The
 * live_playback_controls layout has two tags, one per resource folder, and each tag builds a
 * different binding class. collectDependencies names two further mappers that cover layouts this
 * class does not handle.
 */
package com.tormemex.reportit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.AudioControlBarBinding;
import app.databinding.ChannelInputBindingImpl;
import app.databinding.CodecBinding;
import app.databinding.CredentialsBinding;
import app.databinding.DualChannelBinding;
import app.databinding.FtpUploadBindingImpl;
import app.databinding.GainBarBinding;
import app.databinding.GainSliderBinding;
import app.databinding.ListBinding;
import app.databinding.LockBinding;
import app.databinding.LogBinding;
import app.databinding.LogoBinding;
import app.databinding.MainBindingImpl;
import app.databinding.PlaybackAltBinding;
import app.databinding.PlaybackBinding;
import app.databinding.PlaybackBinding2;
import app.databinding.PlaylistBinding;
import app.databinding.PlayReportFragmentBinding;
import app.databinding.RecordReportBindingImpl;
import app.databinding.ReportCellBinding;
import app.databinding.ReportEditBindingImpl;
import app.databinding.ReportListItemBindingImpl;
import app.databinding.ReturnChannelBinding;
import app.databinding.ShareCellBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so local numbers start at 1 and 0 means "not a
   * layout of this mapper". The capacity of 23 matches the number of entries put below.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(23);

  static {
      // Example: getDataBinder(component, view, R.layout.audio_control_bar) looks up 1 and takes
      // case 1, which checks the tag "layout/audio_control_bar_0".
      layoutIds.put(R.layout.audio_control_bar, 1);
      layoutIds.put(R.layout.cell_with_title_label_and_selector, 2);
      layoutIds.put(R.layout.codec_select_layout, 3);
      layoutIds.put(R.layout.current_playing_report_fragment, 4);
      layoutIds.put(R.layout.ftp_fragment_layout, 5);
      layoutIds.put(R.layout.input_cell_vertical, 6);
      layoutIds.put(R.layout.live_audio, 7);
      layoutIds.put(R.layout.live_playback_controls, 8);
      layoutIds.put(R.layout.logo_fragment_layout, 9);
      layoutIds.put(R.layout.logon_dialog, 10);
      layoutIds.put(R.layout.main, 11);
      layoutIds.put(R.layout.play_report_fragment, 12);
      layoutIds.put(R.layout.playback_cell_horizontal, 13);
      layoutIds.put(R.layout.playback_cell_vertical, 14);
      layoutIds.put(R.layout.playback_report_toplevel_fragment, 15);
      layoutIds.put(R.layout.playlist_listview_fragment, 16);
      layoutIds.put(R.layout.record_report_layout, 17);
      layoutIds.put(R.layout.recording_details_layout, 18);
      layoutIds.put(R.layout.report_details_detailed, 19);
      layoutIds.put(R.layout.return_cell_vertical, 20);
      layoutIds.put(R.layout.settings_bluetooth_button_layout, 21);
      layoutIds.put(R.layout.settings_view_logs_layout, 22);
      layoutIds.put(R.layout.view_footer, 23);
  }


  @Override
  public List<DataBinderMapper> collectDependencies(
      ) {
    // Two mappers are returned: the base adapters mapper and the one in the
    // com.tormemex.reportit.es package.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tormemex.reportit.es.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For a layout id that is not in the table this is 0, the test below fails, and the method
    // returns null without reading the view's tag.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout id with an untagged root fails hard here instead of returning null, since
        // the tag is needed to pick the binding class.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly, in the form "<resource folder>/<layout name>_0"; case 1
          // builds AudioControlBarBinding only for that string.
          if ("layout/audio_control_bar_0".equals(tag)) {
            return new AudioControlBarBinding(bindingComponent, view);
          }
          // Reached when the layout id is known but the tag names another layout or folder; the
          // tag received is put in the message.
          throw new IllegalArgumentException("The tag for audio_control_bar is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/cell_with_title_label_and_selector_0".equals(tag)) {
            return new ShareCellBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cell_with_title_label_and_selector is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/codec_select_layout_0".equals(tag)) {
            return new CodecBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for codec_select_layout is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/current_playing_report_fragment_0".equals(tag)) {
            return new ReportCellBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for current_playing_report_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/ftp_fragment_layout_0".equals(tag)) {
            return new FtpUploadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ftp_fragment_layout is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/input_cell_vertical_0".equals(tag)) {
            return new ChannelInputBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for input_cell_vertical is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/live_audio_0".equals(tag)) {
            return new DualChannelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for live_audio is invalid. Received: " + tag);
        }
        case  8: {
          // Two resource-folder variants of one layout: the default "layout" tag builds
          // PlaybackBinding2, and the "layout-ldpi" tag builds PlaybackAltBinding.
          if ("layout/live_playback_controls_0".equals(tag)) {
            return new PlaybackBinding2(bindingComponent, view);
          }
          if ("layout-ldpi/live_playback_controls_0".equals(tag)) {
            return new PlaybackAltBinding(bindingComponent, view);
          }
          // Any third tag for live_playback_controls, for example another folder qualifier, ends
          // here with an exception.
          throw new IllegalArgumentException("The tag for live_playback_controls is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/logo_fragment_layout_0".equals(tag)) {
            return new LogoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for logo_fragment_layout is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/logon_dialog_0".equals(tag)) {
            return new CredentialsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for logon_dialog is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/main_0".equals(tag)) {
            return new MainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for main is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/play_report_fragment_0".equals(tag)) {
            return new PlayReportFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for play_report_fragment is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/playback_cell_horizontal_0".equals(tag)) {
            return new GainSliderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for playback_cell_horizontal is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/playback_cell_vertical_0".equals(tag)) {
            return new GainBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for playback_cell_vertical is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/playback_report_toplevel_fragment_0".equals(tag)) {
            return new PlaybackBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for playback_report_toplevel_fragment is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/playlist_listview_fragment_0".equals(tag)) {
            return new PlaylistBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for playlist_listview_fragment is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/record_report_layout_0".equals(tag)) {
            return new RecordReportBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for record_report_layout is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/recording_details_layout_0".equals(tag)) {
            return new ReportListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for recording_details_layout is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/report_details_detailed_0".equals(tag)) {
            return new ReportEditBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for report_details_detailed is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/return_cell_vertical_0".equals(tag)) {
            return new ReturnChannelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for return_cell_vertical is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/settings_bluetooth_button_layout_0".equals(tag)) {
            return new ListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for settings_bluetooth_button_layout is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/settings_view_logs_layout_0".equals(tag)) {
            return new LogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for settings_view_logs_layout is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/view_footer_0".equals(tag)) {
            return new LockBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_footer is invalid. Received: " + tag);
        }
      }
    }
    // Only layouts missing from layoutIds get here; every matched case either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids an index exception.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked, and a null tag still throws for a known layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a multi-root view a known layout passes the tag check and
      // then returns null just like an unknown one.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an unregistered id; the only id registered is BR._all.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The layout whose root carries the given tag, or 0 when the tag is not one of this module's.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is consulted.
    if (tag == null) {
      return 0;
    }
    // Example: "layout-ldpi/live_playback_controls_0" returns R.layout.live_playback_controls, and
    // an unknown tag returns null from the map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check keeps a missing key from being unboxed, which would throw a
    // NullPointerException; a missing key becomes 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Capacity 1 matches the single binding-resource id registered below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The 24 entries are the 23 layouts plus a second tag for live_playback_controls.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      sKeys.put("layout/audio_control_bar_0", R.layout.audio_control_bar);
      sKeys.put("layout/cell_with_title_label_and_selector_0", R.layout.cell_with_title_label_and_selector);
      sKeys.put("layout/codec_select_layout_0", R.layout.codec_select_layout);
      sKeys.put("layout/current_playing_report_fragment_0", R.layout.current_playing_report_fragment);
      sKeys.put("layout/ftp_fragment_layout_0", R.layout.ftp_fragment_layout);
      sKeys.put("layout/input_cell_vertical_0", R.layout.input_cell_vertical);
      sKeys.put("layout/live_audio_0", R.layout.live_audio);
      sKeys.put("layout/live_playback_controls_0", R.layout.live_playback_controls);
      // Both tags for live_playback_controls map to the same layout id, so getLayoutId cannot tell
      // the resource folders apart.
      sKeys.put("layout-ldpi/live_playback_controls_0", R.layout.live_playback_controls);
      sKeys.put("layout/logo_fragment_layout_0", R.layout.logo_fragment_layout);
      sKeys.put("layout/logon_dialog_0", R.layout.logon_dialog);
      sKeys.put("layout/main_0", R.layout.main);
      sKeys.put("layout/play_report_fragment_0", R.layout.play_report_fragment);
      sKeys.put("layout/playback_cell_horizontal_0", R.layout.playback_cell_horizontal);
      sKeys.put("layout/playback_cell_vertical_0", R.layout.playback_cell_vertical);
      sKeys.put("layout/playback_report_toplevel_fragment_0", R.layout.playback_report_toplevel_fragment);
      sKeys.put("layout/playlist_listview_fragment_0", R.layout.playlist_listview_fragment);
      sKeys.put("layout/record_report_layout_0", R.layout.record_report_layout);
      sKeys.put("layout/recording_details_layout_0", R.layout.recording_details_layout);
      sKeys.put("layout/report_details_detailed_0", R.layout.report_details_detailed);
      sKeys.put("layout/return_cell_vertical_0", R.layout.return_cell_vertical);
      sKeys.put("layout/settings_bluetooth_button_layout_0", R.layout.settings_bluetooth_button_layout);
      sKeys.put("layout/settings_view_logs_layout_0", R.layout.settings_view_logs_layout);
      sKeys.put("layout/view_footer_0", R.layout.view_footer);
    }
  }
}
