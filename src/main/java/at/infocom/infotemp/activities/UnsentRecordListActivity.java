/*
 * Shows the list of unsent records in one fragment and keeps a reference to it, so other code can
 * reach that fragment through the getter. On first creation the fragment is built and added; after
 * recreation the restored instance is looked up by its tag.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.UnsentRecordListFragment;
import at.infocom.infotemp.utils.Log;

public class UnsentRecordListActivity extends InfotempParentActivity {
    private static final String TAG = UnsentRecordListActivity.class.getSimpleName();
    /**
     * Can be null after recreation if no fragment with the tag was restored.
     */
    private UnsentRecordListFragment unsentRecordListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_unsent_records);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (savedInstanceState == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            unsentRecordListFragment = UnsentRecordListFragment.newInstance(UnsentRecordListFragment.TAG, getString(R.string.menu_unsent_records));
            if (fragmentManager.findFragmentByTag(UnsentRecordListFragment.TAG) == null) {
                fragmentManager.beginTransaction()
                        .add(R.id.content, unsentRecordListFragment, UnsentRecordListFragment.TAG)
                        .commit();
            }
        } else {
            // Re-fetches the instance that the fragment manager restored, so the field never
            // points at a stale fragment from the destroyed activity.
            unsentRecordListFragment = (UnsentRecordListFragment) fragmentManager.findFragmentByTag(UnsentRecordListFragment.TAG);
        }
    }

    /**
     * Get instance of unsentRecordListFragment.
     *
     * @return unsentRecordListFragment
     */
    public UnsentRecordListFragment getUnsentRecordListFragment() {
        // Returns null when the tag lookup in onCreate found nothing.
        return unsentRecordListFragment;
    }
}
