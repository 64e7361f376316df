/*
 * Builds a dialog from the selector's current mapped track info: for video, audio and text in turn
 * it gathers the track groups of every matching renderer into Tracks.Group objects, and each type
 * that has any gets a title and a TrackSelectionView seeded with the selector's current disabled
 * flag and overrides. The views only hold the user's edits; nothing reaches the selector until OK,
 * which rewrites the overrides and disabled flag of the shown types alone. willHaveContent runs
 * the same grouping so callers can skip opening an empty dialog, and createForTrackSelector is how
 * the fragment gets its selector.
 */
package tj.muhammadali.online_tv_11.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose the video, audio and text track of a DefaultTrackSelector, one section per
 * track type that its current tracks offer. Each section offers "Auto" (no override), text also
 * "None" (type disabled). OK applies the choice on the selector; Cancel leaves it unchanged.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * This order is also the order of the sections on screen.
     */
    private static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    /**
     * Set only through createForTrackSelector; onCreateDialog uses it without a null check, so the
     * dialog has to be created through that method.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Null while the selector has no mapped tracks, in which case there is nothing to show.
        if (mappedTrackInfo == null) {
            return false;
        }
        for (int trackType : TRACK_TYPES) {
            if (!getTrackGroups(mappedTrackInfo, trackType).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * The track groups of every renderer of the given type, with their support as mapped.
     */
    private static List<Tracks.Group> getTrackGroups(MappedTrackInfo mappedTrackInfo, int trackType) {
        List<Tracks.Group> groups = new ArrayList<>();
        for (int renderer = 0; renderer < mappedTrackInfo.getRendererCount(); renderer++) {
            // A type can have several renderers; all of their groups are gathered into one list.
            if (mappedTrackInfo.getRendererType(renderer) != trackType) {
                continue;
            }
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderer);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                // Support is copied per track from the mapping, so the view receives each track's
                // format support as its renderer reported it.
                int[] trackSupport = new int[trackGroup.length];
                for (int track = 0; track < trackGroup.length; track++) {
                    trackSupport[track] = mappedTrackInfo.getTrackSupport(renderer, groupIndex, track);
                }
                // The group counts as adaptive unless the renderer reports no adaptive support for
                // it.
                boolean adaptiveSupported = mappedTrackInfo.getAdaptiveSupport(renderer, groupIndex, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                // The last array marks every track as not selected; the current choice reaches the
                // view through the overrides passed to init instead.
                groups.add(new Tracks.Group(trackGroup, adaptiveSupported, trackSupport, new boolean[trackGroup.length]));
            }
        }
        return groups;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout sections = new LinearLayout(context);
        sections.setOrientation(LinearLayout.VERTICAL);
        sections.setPadding(0, padding / 2, 0, 0);

        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        List<Integer> shownTypes = new ArrayList<>();
        List<TrackSelectionView> views = new ArrayList<>();
        for (int trackType : TRACK_TYPES) {
            // The mapped info can have become null since willHaveContent was checked; then every
            // type is skipped and the dialog shows only its buttons.
            List<Tracks.Group> groups = mappedTrackInfo == null
                    ? new ArrayList<>() : getTrackGroups(mappedTrackInfo, trackType);
            if (groups.isEmpty()) {
                continue;
            }
            TextView title = new TextView(context);
            title.setText(getTitle(trackType));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(padding, padding / 2, padding, 0);
            sections.addView(title);

            TrackSelectionView view = new TrackSelectionView(context);
            // Only the text section gets the None option for disabling its type.
            view.setShowDisableOption(trackType == C.TRACK_TYPE_TEXT);
            // Overrides are narrowed to those for these groups, so each view starts from the
            // current choice for its own type.
            view.init(groups,
                    parameters.disabledTrackTypes.contains(trackType),
                    TrackSelectionView.filterOverrides(parameters.overrides, groups, false),
                    /* trackFormatComparator= */ null,
                    /* listener= */ null);
            sections.addView(view);
            shownTypes.add(trackType);
            views.add(view);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(sections);

        return new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Starts from the current parameters, so settings of types with no section are
                    // kept.
                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
                    for (int i = 0; i < views.size(); i++) {
                        int trackType = shownTypes.get(i);
                        TrackSelectionView view = views.get(i);
                        // Clearing first is what makes Auto work: a view with no overrides leaves
                        // its type with no override at all.
                        builder.clearOverridesOfType(trackType);
                        builder.setTrackTypeDisabled(trackType, view.getIsDisabled());
                        // Picking one track in the video section yields one override, which
                        // replaces any earlier video override cleared above.
                        for (TrackSelectionOverride override : view.getOverrides().values()) {
                            builder.addOverride(override);
                        }
                    }
                    trackSelector.setParameters(builder);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static int getTitle(int trackType) {
        // Titles come from ExoPlayer UI's own strings; any type other than video or audio gets the
        // text title, and only text reaches that branch.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_video;
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_audio;
        }
        return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_text;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded so the caller learns of every close, whether by OK, Cancel or back.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
