/*
 * Shows an episode's text in a swipeable pager, one page per entry of its episode array. Each
 * resume reads the episode and the paging flag from the arguments, with swiping on unless the flag
 * turns it off, and sets a fresh adapter. Each page fragment keeps only its position, and when it
 * resumes it takes its text from the parent's episode at that position. onCreateView must have run
 * before onResume, setScrollingEnabled or setPage, because they use the pager it finds.
 */
package sk.calbelix.timmy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sk.calbelix.timmy.R;
import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.views.ManagedViewPager;

public class EpisodePagerFragment extends Fragment {
	private List<ScreenSlidePageFragment> tabs;
	private PagerAdapter mPagerAdapter;
	private ManagedViewPager mPager;
	private Episode episode;
	private String pageStr;
	/**
	 * Argument key for whether swiping starts enabled.
	 */
	public static final String PAGING = "paging";

	public EpisodePagerFragment() {
		tabs = new ArrayList<ScreenSlidePageFragment>();
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		boolean pagingEnabled = true;
		if (args != null) {
			episode = (Episode) args.getSerializable(EpisodeListFragment.EPISODE_KEY);
			pagingEnabled = args.getBoolean(PAGING, true);
		}

		// A new adapter on each resume rebuilds all pages; tabs holds the pages that the adapter has
		// created and not yet destroyed.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setPagingEnabled(pagingEnabled);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pages, container, false);
		mPager = (ManagedViewPager) view.findViewById(R.id.pager);
		// The page label with a trailing space, so each title reads as the label and then the
		// number.
		pageStr = getString(R.string.page)+ " ";
		
		return view;
	}

	public void setScrollingEnabled(boolean enabled) {
		mPager.setPagingEnabled(enabled);
	}

	/**
	 * Scrolls to the page with animation; page index i shows episode[i].
	 */
	public void setPage(int index) {
		mPager.setCurrentItem(index, true);
	}

	public static class ScreenSlidePageFragment extends Fragment {
		/**
		 * Argument key for the page's position, set by the adapter.
		 */
		private static final String INDEX = "index";
		private TextView text;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pager_item, container, false);
			text = (TextView) rootView.findViewById(R.id.item_title);
			return rootView;
		}

		public void setText(CharSequence string) {
			text.setText(string);
		}

		@Override
		public void onResume() {
			super.onResume();
			Bundle args = getArguments();
			if (args != null) {
				int position = args.getInt(INDEX);
				// Page positions map directly onto episode.episode, starting at 0. The episode is
				// the pager's, so a page restored by the framework finds it too.
				Episode episode = ((EpisodePagerFragment) getParentFragment()).episode;
				text.setText(episode.episode[position]);
			}
		}
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ScreenSlidePageFragment tab = new ScreenSlidePageFragment();
			Bundle args = new Bundle();
			args.putInt(ScreenSlidePageFragment.INDEX, position);
			tab.setArguments(args);
			tabs.add(tab);
			return tab;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			tabs.remove(object);
		}

		@Override
		public int getCount() {
			// One page per text entry, so an empty array gives no pages.
			return episode.episode.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles count from 1: position 0 gets the label followed by 1.
			return pageStr + (position + 1);
		}
	}

}
