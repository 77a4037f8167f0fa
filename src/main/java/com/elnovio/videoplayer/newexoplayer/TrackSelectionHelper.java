/*
 * Runs a dialog that lets the user choose, for one renderer of a DefaultTrackSelector, between
 * disabling it, using the default selection, or overriding it with specific tracks from one track
 * group. showSelectionDialog copies the renderer's track groups, adaptive flags, disabled flag and
 * current override into fields, then buildView inflates one checkable row per track. Each row
 * click changes only isDisabled and override, and updateViews then resets every checkmark from
 * those two fields. The selector is not touched until OK, when onClick(DialogInterface) writes the
 * state through the shared parametersBuilder; Cancel drops the edits.
 */
package com.elnovio.videoplayer.newexoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.elnovio.lover.R;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.Arrays;

final class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {
  private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
  private static final TrackSelection.Factory RANDOM_FACTORY = new RandomTrackSelection.Factory();

  /**
   * May be null, in which case no group is treated as adaptive and every group gets single-choice
   * rows.
   */
  private final TrackSelection.Factory adaptiveTrackSelectionFactory;

  private MappingTrackSelector.MappedTrackInfo trackInfo;
  private int rendererIndex;
  private TrackGroupArray trackGroups;
  /**
   * Parallel to trackGroups: entry i says whether group i allows several tracks to be combined
   * into one override.
   */
  private boolean[] trackGroupsAdaptive;
  private boolean isDisabled;
  /**
   * Null means no override for this renderer; otherwise all of its tracks belong to
   * override.groupIndex.
   */
  private DefaultTrackSelector.SelectionOverride override;

  private CheckedTextView disableView;
  private CheckedTextView defaultView;
  private CheckedTextView enableRandomAdaptationView;
  /**
   * Shaped like trackGroups, [group][track]; updateViews walks it to set checkmarks.
   */
  private CheckedTextView[][] trackViews;

  private DefaultTrackSelector selector;
  /**
   * Created on the first dialog and then reused, so overrides set for other renderers in earlier
   * dialogs are carried into every later build().
   */
  private DefaultTrackSelector.ParametersBuilder parametersBuilder;
  private DefaultTrackSelector.Parameters selectorParameters;

  /**
   * selectorParameters is assigned only here; every dialog opening reads its disabled flag and
   * override from the selector's current parameters.
   */
  public TrackSelectionHelper(DefaultTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.selector = selector;
    // Starts the selector from default parameters, replacing whatever it held before.
    selectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
    this.selector.setParameters(selectorParameters);
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
  }

  /**
   * Must run before any click callback, because those callbacks read the fields set here.
   */
  public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo,
      int rendererIndex) {
    if (parametersBuilder == null) {
      parametersBuilder = new DefaultTrackSelector.ParametersBuilder(activity);
    }
    this.trackInfo = trackInfo;
    this.rendererIndex = rendererIndex;
    this.trackGroups = trackInfo.getTrackGroups(rendererIndex);
    trackGroupsAdaptive = new boolean[trackGroups.length];
    // Example: a group of 3 tracks with nonzero adaptive support and a non-null factory is
    // adaptive; a group with a single track never is.
    for (int i = 0; i < trackGroups.length; i++) {
      // An adaptive support value of 0 means the renderer cannot adapt within this group.
      trackGroupsAdaptive[i] =
          adaptiveTrackSelectionFactory != null
              && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
              && trackGroups.get(i).length > 1;
    }
    // Reads from the selector's applied parameters rather than the builder, so the dialog opens
    // showing what is actually in effect.
    isDisabled = selector.getParameters().getRendererDisabled(rendererIndex);
    override = selector.getParameters().getSelectionOverride(rendererIndex, this.trackGroups);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The Cancel button has no listener, so dismissing the dialog leaves the selector unchanged.
    builder.setTitle(title)
        .setView(buildView(builder.getContext()))
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create().show();
  }

  @SuppressLint("InflateParams")
  private View buildView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = v.findViewById(R.id.track_list);

    // Resolves the theme's selectable background so every row shows touch feedback; the TypedArray
    // is recycled once the id has been read.
    TypedArray attributeArray =
        context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
    // Falls back to 0, meaning no background, if the theme lacks the attribute.
    int selectableItemBackgroundResId = attributeArray.getResourceId(0, 0);
    attributeArray.recycle();

    disableView =
        (CheckedTextView)
            inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
    disableView.setBackgroundResource(selectableItemBackgroundResId);
    disableView.setText("disabled");
    disableView.setFocusable(true);
    disableView.setOnClickListener(this);
    root.addView(disableView);

    defaultView =
        (CheckedTextView)
            inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
    defaultView.setBackgroundResource(selectableItemBackgroundResId);
    defaultView.setText("default");
    defaultView.setFocusable(true);
    defaultView.setOnClickListener(this);
    // Divider separating the "disabled" row from the "default" row.
    root.addView(
        inflater.inflate(R.layout.list_divider, root, false));
    root.addView(defaultView);

    boolean haveSupportedTracks = false;
    boolean haveAdaptiveTracks = false;
    trackViews = new CheckedTextView[trackGroups.length][];
    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
      TrackGroup group = trackGroups.get(groupIndex);
      boolean groupIsAdaptive = trackGroupsAdaptive[groupIndex];
      haveAdaptiveTracks |= groupIsAdaptive;
      trackViews[groupIndex] = new CheckedTextView[group.length];
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
        // A divider is placed before the first track of each group so that groups appear as
        // separate blocks.
        if (trackIndex == 0) {
          View divider =
              inflater.inflate(R.layout.list_divider, root, false);
          root.addView(divider);
        }
        // Adaptive groups get multiple-choice rows because several of their tracks can be selected
        // together.
        int trackViewLayoutId =
            groupIsAdaptive
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        CheckedTextView trackView =
            (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
        trackView.setBackgroundResource(selectableItemBackgroundResId);
        trackView.setText(DemoUtil.buildTrackName(group.getFormat(trackIndex)));
        // A track support value of 4 means the renderer fully handles the format.
        if (trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == 4) {
          trackView.setFocusable(true);
          // The (group, track) tag is how onClick(View) finds the track; unsupported rows get no
          // tag and no listener, so they cannot be clicked.
          trackView.setTag(Pair.create(groupIndex, trackIndex));
          trackView.setOnClickListener(this);
          haveSupportedTracks = true;
        } else {
          trackView.setFocusable(false);
          trackView.setEnabled(false);
        }
        trackViews[groupIndex][trackIndex] = trackView;
        root.addView(trackView);
      }
    }

    if (!haveSupportedTracks) {
      // Indicate that the default selection will be nothing.
      defaultView.setText("Default (none)");
    } else if (haveAdaptiveTracks) {
      // Added only when at least one track is supported and at least one group is adaptive;
      // otherwise the field keeps its value from any earlier dialog.
      enableRandomAdaptationView =
          (CheckedTextView)
              inflater.inflate(android.R.layout.simple_list_item_multiple_choice, root, false);
      enableRandomAdaptationView.setBackgroundResource(selectableItemBackgroundResId);
      enableRandomAdaptationView.setText("Enable random adaptation");
      enableRandomAdaptationView.setOnClickListener(this);
      root.addView(
          inflater.inflate(R.layout.list_divider, root, false));
      root.addView(enableRandomAdaptationView);
    }

    // Sets the initial checkmarks from the state loaded in showSelectionDialog.
    updateViews();
    return v;
  }

  // DialogInterface.OnClickListener

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Only the OK button is wired to this listener, so which is not checked.
    parametersBuilder.setRendererDisabled(rendererIndex, isDisabled);
    if (override != null) {
      // The override is keyed to the trackGroups captured when the dialog opened.
      parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, override);
    } else {
      parametersBuilder.clearSelectionOverrides(rendererIndex);
    }
    selector.setParameters(parametersBuilder.build());
  }

  // View.OnClickListener

  @Override
  public void onClick(View view) {
    // Rows are matched by identity against the views created by the most recent buildView.
    if (view == disableView) {
      isDisabled = true;
      override = null;
    } else if (view == defaultView) {
      isDisabled = false;
      override = null;
    } else if (view == enableRandomAdaptationView) {
      // updateViews enables this row only while the override holds more than one track, so
      // override is non-null whenever this branch runs.
      setOverride(override.groupIndex, override.tracks);
    } else {
      isDisabled = false;
      Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
      int groupIndex = tag.first;
      int trackIndex = tag.second;
      // Example: clicking track 2 of a non-adaptive group, or of a group other than the
      // override's, replaces the override with group-only track 2.
      if (!trackGroupsAdaptive[groupIndex] || override == null || override.groupIndex != groupIndex) {
        override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
      } else {
        // The group being modified is adaptive and we already have a non-null override.
        boolean isEnabled = ((CheckedTextView) view).isChecked();
        int overrideLength = override.length;
        if (isEnabled) {
          // Remove the track from the override.
          if (overrideLength == 1) {
            // The last track is being removed, so the override becomes empty.
            override = null;
            isDisabled = true;
          } else {
            // Example: override tracks [1, 2]; clicking track 2 leaves [1].
            setOverride(groupIndex, getTracksRemoving(override, trackIndex));
          }
        } else /* !isEnabled */ {
          // Add the track to the override.
          setOverride(groupIndex, getTracksAdding(override, trackIndex));
        }
      }
    }
    // Update the views with the new state.
    updateViews();
  }

  // Internal methods.

  private static int[] getTracksAdding(DefaultTrackSelector.SelectionOverride override, int addedTrack) {
    // Copies into a new array one element longer and appends the track, e.g. [1, 2] plus 3 gives
    // [1, 2, 3]; the caller only adds tracks whose rows are unchecked, so no duplicates arise.
    int[] tracks = override.tracks;
    tracks = Arrays.copyOf(tracks, tracks.length + 1);
    tracks[tracks.length - 1] = addedTrack;
    return tracks;
  }

  private static int[] getTracksRemoving(DefaultTrackSelector.SelectionOverride override, int removedTrack) {
    // The caller requires removedTrack to appear exactly once in the override; if it is absent,
    // the copy loop writes past the end of the shorter array.
    int[] tracks = new int[override.length - 1];
    int trackCount = 0;
    // Example: tracks [0, 2, 3] with 2 removed gives [0, 3].
    for (int i = 0; i < tracks.length + 1; i++) {
      int track = override.tracks[i];
      if (track != removedTrack) {
        tracks[trackCount++] = track;
      }
    }
    return tracks;
  }

  private void setOverride(int group, int[] tracks) {
    override = new DefaultTrackSelector.SelectionOverride(group, tracks);
  }

  private void updateViews() {
    disableView.setChecked(isDisabled);
    // Exactly one of three states is shown: disabled, default (not disabled and no override), or
    // some tracks checked.
    defaultView.setChecked(!isDisabled && override == null);
    for (int i = 0; i < trackViews.length; i++) {
      for (int j = 0; j < trackViews[i].length; j++) {
        // A track is checked only when it lies in the override's group and is listed in the
        // override.
        trackViews[i][j].setChecked(
            override != null && override.groupIndex == i && override.containsTrack(j));
      }
    }
    if (enableRandomAdaptationView != null) {
      // Random adaptation can be toggled only while a multi-track override is active and the
      // renderer is enabled.
      boolean enableView = !isDisabled && override != null && override.length > 1;
      enableRandomAdaptationView.setEnabled(enableView);
      enableRandomAdaptationView.setFocusable(enableView);
      if (enableView) {
        enableRandomAdaptationView.setChecked(!isDisabled);
      }
    }
  }

}
