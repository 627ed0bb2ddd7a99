/*
 * Pager adapter that makes one PhotoFragment page for each string in the list. A null list gives
 * zero pages.
 */
package co.calribex.webapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.calribex.webapp.module.avatar.view.PhotoFragment;

import java.util.List;

public class AvatarPagerAdapter extends FragmentPagerAdapter {

    private List<String> items;

    public AvatarPagerAdapter(FragmentManager fm, List<String> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the string at that index.
        return PhotoFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
