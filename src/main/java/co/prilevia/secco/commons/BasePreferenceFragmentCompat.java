/*
 * Makes preference lists drop unused icon space and clear the start padding of category headers.
 * The adapter returned by onCreateAdapter lets the stock binding run first and then adjusts the
 * bound row. Categories go through a recursive padding pass. Other rows have their icon frame
 * hidden when the preference has no icon.
 */
package co.prilevia.secco.commons;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import co.prilevia.secco.countkeeper.R;

public abstract class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The item is read after super.onBindViewHolder, so these changes override
                // whatever the stock binding applied to this holder.
                Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory) {
                    setZeroPaddingToLayoutChildren(holder.itemView);
                } else {
                    View icon = holder.itemView.findViewById(R.id.icon_frame);
                    if (icon != null) {
                        // GONE rather than INVISIBLE, so an iconless row takes no space for the
                        // frame and its text starts at the edge.
                        icon.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Depth-first over the header's view tree; views that are not groups are left as they are. A
     * group's own start padding is cleared inside the child loop, so only groups with at least one
     * child are changed. Top, end and bottom padding are kept.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; i++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(i));
            // Relative padding needs API 17. Older versions use left/right padding, which matches
            // start/end in left-to-right layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                viewGroup.setPaddingRelative(0, viewGroup.getPaddingTop(), viewGroup.getPaddingEnd(), viewGroup.getPaddingBottom());
            } else {
                viewGroup.setPadding(0, viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
            }
        }
    }
}
