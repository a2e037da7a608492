/*
 * Shows an episode's dubbing script in a swipeable pager: page 0 is the prologue and each later
 * page is one line of dubbingText. The episode and the swiping flag come from the arguments, read
 * again on each resume, and swiping is off unless the paging flag turns it on. Each page fragment
 * keeps only its position, and when it resumes it reads its text from the parent's episode.
 * onCreateView must have run before onResume, setScrollingEnabled or setPage, because they all use
 * the pager it finds.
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

public class DubbingPagerFragment extends Fragment {

	public static final String PAGING = "paging";
	/**
	 * Argument key under which each page stores its position.
	 */
	private static final String INDEX = "index";

	private List<ScreenSlidePageFragment> tabs = new ArrayList<DubbingPagerFragment.ScreenSlidePageFragment>();
	private PagerAdapter mPagerAdapter;
	private ManagedViewPager mPager;
	private Episode episode;
	private String pageStr;

	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		boolean pagingEnabled = false;
		if (args != null) {
			episode = (Episode) args.getSerializable(EpisodeListFragment.EPISODE_KEY);
			pagingEnabled = args.getBoolean(PAGING, false);
		}

		// A fresh adapter on each resume rebuilds the pages; tabs keeps the pages created and not
		// yet destroyed.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setPagingEnabled(pagingEnabled);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pages, container, false);
		mPager = (ManagedViewPager) view.findViewById(R.id.pager);
		pageStr = getString(R.string.page)+ " ";
		
		return view;
	}

	public void setScrollingEnabled(boolean enabled) {
		mPager.setPagingEnabled(enabled);
	}

	/**
	 * Positions at or past the page count are ignored; with three dubbing lines the last valid
	 * index is 3.
	 */
	public void setPage(int index) {
		if(index < mPagerAdapter.getCount()){
			mPager.setCurrentItem(index, true);
		}
	}

	public static class ScreenSlidePageFragment extends Fragment {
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
				// The episode is the pager's, so a page restored by the framework finds it too.
				Episode episode = ((DubbingPagerFragment) getParentFragment()).episode;
				// Position 0 shows the prologue, and position p above 0 shows dubbingText[p-1], so
				// page 1 gets the first line.
				if (position == 0) {
					text.setText(episode.prologue);
				} else {
					text.setText(episode.dubbingText[position - 1]);
				}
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
			args.putInt(INDEX, position);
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
			// One page per dubbing line plus the prologue page, so three lines give four pages.
			return episode.dubbingText.length + 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Page 0 keeps the base adapter's title; page 2 gets the page label followed by 2.
			return position > 0 ? pageStr + position : super.getPageTitle(position);
		}
	}

}
