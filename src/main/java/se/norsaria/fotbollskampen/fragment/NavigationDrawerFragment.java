/*
 * Holds the drawer list and its action-bar toggle. The host activity must implement
 * NavigationDrawerCallbacks and call setUp once its DrawerLayout exists. Until setUp runs,
 * drawerLayout is null, so a selection only checks the row and notifies the activity. Each
 * selection, by tap or from setUp, checks the row, closes the drawer and reports the position,
 * while setSelectedFromMain only checks the row.
 */
package se.norsaria.fotbollskampen.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.adapters.DrawerAdapter;

/**
 * The main screen's navigation drawer: DrawerAdapter's entries; choosing one tells the activity
 * through NavigationDrawerCallbacks.
 */
@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Past the end of both drawer lists: the activity opens the profile for it, at start.
	 */
	private static final int PROFILE_POSITION = 9;

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	@ViewById
	ListView drawerList;

	@Bean
	DrawerAdapter adapter;

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// An activity that does not implement the callbacks gets a ClassCastException here, at
		// attach time.
		callbacks = (NavigationDrawerCallbacks) context;
	}

	@AfterViews
	void afterViews() {
		// Lets the toggle receive the home button through onOptionsItemSelected.
		setHasOptionsMenu(true);
		drawerList.setAdapter(adapter);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
		// This is the view that closeDrawer receives, so it must be the drawer child of
		// drawerLayout.
		fragmentContainerView = getActivity().findViewById(fragmentId);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.APP_NAME, R.string.APP_NAME) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Rebuilds the options menu on open and on close so that it can follow the drawer
				// state.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Matches the toggle icon to the drawer's current open or closed state.
		drawerToggle.syncState();
		// setUp also selects the profile at start, so the activity must already be ready to handle
		// a selection when it calls this.
		selectItem(PROFILE_POSITION);
	}

	@ItemClick
	void drawerList(int position) {
		selectItem(position);
	}

	private void selectItem(int position) {
		drawerList.setItemChecked(position, true);
		// Null until setUp has run.
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
		callbacks.onNavigationDrawerItemSelected(position);
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * Marks the entry the activity chose itself, without telling it again.
	 */
	public void setSelectedFromMain(int position) {
		drawerList.setItemChecked(position, true);
	}

	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button, and any other item goes to the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
