/*
 * Shows a grid of icons, tinted with the background and tint colors passed in the launching
 * intent, and returns the tapped icon's label to the caller as the activity result. onCreate
 * builds the IconAdapter from the list filtered by an empty string. Submitted searches arrive as
 * new intents through onNewIntent and handleIntent, which refilter the same adapter, and the
 * search view's close button refilters with an empty string. Each grid cell stores its icon label
 * as its content description; its click handler reads that label back and hands it to
 * sendBackData, which sets RESULT_OK and finishes.
 */
package co.prilevia.secco.countkeeper;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.utils.IconUtils;

import java.util.ArrayList;

public class PickIconActivity
		extends AppCompatActivity
{
	private static final String CLASS_NAME = "PickIconActivity ";

	/**
	 * Read once in onCreate from the intent extras, falling back to the CounterBO defaults;
	 * getView applies both to every icon it binds.
	 */
	private int colorTint;
	private int colorBackground;

	/**
	 * Kept as a field so handleIntent and the close-button listener refilter the same adapter the
	 * grid displays.
	 */
	private IconAdapter iconAdapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		DesignUtils.setUserTheme( this );
		EdgeToEdgeUtils.beforeSetContentView( this );
		setContentView( R.layout.activity_pick_icon );
		EdgeToEdgeUtils.afterSetContentView( this );

		new AdUtils( this, findViewById( R.id.adContainerView ) );

		final Intent intent = getIntent();

		colorBackground = intent.getIntExtra( "ARG_COLOR_BACKGROUND", CounterBO.getDefaultColorBackgroundInt() );
		colorTint = intent.getIntExtra( "ARG_COLOR_TINT", CounterBO.getDefaultColorTintInt() );

		final GridView gridView = findViewById( R.id.iconGrid );
		iconAdapter = new IconAdapter();
		gridView.setAdapter( iconAdapter );

	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// when re-launching by Search it will get new intent and thus we handle new intent
		handleIntent( intent );
	}

	private void handleIntent( Intent intent )
	{
		if( Intent.ACTION_SEARCH.equals( intent.getAction() ) )
		{
			final String searchQuery = intent.getStringExtra( SearchManager.QUERY );
			Log.d( "CountKeeper", CLASS_NAME + "handleIntent ACTION_SEARCH " + searchQuery );
			iconAdapter.performFiltering( searchQuery );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the default menu for this activity
		getMenuInflater().inflate( R.menu.menu_pick_icon, menu );

		// Get the SearchView and set the searchable configuration
		final SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
		// Returning true still shows the inflated menu, but the search view is left without
		// searchable info and the close button gets no listener.
		if( searchManager == null )
		{
			// The phone / device has no search manager -> we cannot perform the search
			return true;
		}
		
		// Relies on menu_pick_icon declaring a SearchView as the action view of item R.id.search.
		final SearchView searchView = (SearchView) menu.findItem( R.id.search ).getActionView();

		// Set up the info about the searchable activity
		final SearchableInfo searchableInfo = searchManager.getSearchableInfo( getComponentName() );
		searchView.setSearchableInfo( searchableInfo );

		// search_close_btn is the close button inside the appcompat SearchView; setting a listener
		// here replaces its default handling, so the reset is done by hand below.
		final ImageView closeButton = searchView.findViewById( R.id.search_close_btn );
		closeButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Log.d( "CountKeeper", CLASS_NAME + "onClick close button" );
				// Restores the full list the way onCreate built it, then clears the text without
				// submitting (false) and collapses the view.
				iconAdapter.performFiltering( "" );
				searchView.setQuery( "", false );
				searchView.onActionViewCollapsed();
			}
		} );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// The Up arrow finishes without calling setResult, so the caller gets RESULT_CANCELED and
		// no icon.
		if( item.getItemId() == android.R.id.home )
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	/**
	 * The caller reads the chosen icon from the ARG_CHOSEN_ICON extra; the value is the label
	 * taken from the clicked cell.
	 */
	private void sendBackData( String iconName )
	{
		Log.d( "CountKeeper", CLASS_NAME + "sendBackData " + iconName );
		Intent intentResult = new Intent();
		intentResult.putExtra( "ARG_CHOSEN_ICON", iconName );
		setResult( RESULT_OK, intentResult );
		finish();
	}

	private class IconAdapter
			extends BaseAdapter
	{
		private final LayoutInflater mInflater;

		/**
		 * Replaced wholesale by performFiltering; getCount and getItem index into whichever list
		 * is current, so positions only match the latest filter.
		 */
		ArrayList<IconUtils.IconBO> iconBoArrayList;

		IconAdapter()
		{
			mInflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
			iconBoArrayList = IconUtils.getIconBoArrayListFilteredBy( PickIconActivity.this, "" );
		}

		void performFiltering( String searchFilter )
		{
			iconBoArrayList = IconUtils.getIconBoArrayListFilteredBy( PickIconActivity.this, searchFilter );
			notifyDataSetChanged();
		}

		public int getCount()
		{
			return iconBoArrayList.size();
		}

		public IconUtils.IconBO getItem( int position )
		{
			return iconBoArrayList.get( position );
		}

		/**
		 * Positions double as ids, so an id names a different icon after each refilter.
		 */
		public long getItemId( int position )
		{
			return position;
		}

		public View getView( int position, View convertView, ViewGroup parent )
		{
			Log.v( "CountKeeper", CLASS_NAME + "getView " + position );

			final IconUtils.IconBO iconBO = getItem( position );
			// Recycled views keep their old icon, description and listener, so all three are
			// overwritten below on every call to avoid showing or returning a previous position's
			// icon.
			if( convertView == null )
			{
				convertView = mInflater.inflate( R.layout.list_element_icon, parent, false );
			}
			final View linearLayout = convertView.findViewById( R.id.counter_show_icon_border );
			IconUtils.setIconAndColorsToImageView( convertView.findViewById( R.id.counter_icon ), iconBO.getDrawable(), colorBackground, colorTint );
			linearLayout.setContentDescription( iconBO.getLabel() );
			linearLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Reads the label back from the view, which always holds the label set when
					// this cell was last bound.
					final String iconName = v.getContentDescription().toString();
					Log.d( "CountKeeper", CLASS_NAME + "onClick " + iconName );
					sendBackData( iconName );
				}
			} );
			return convertView;
		}
	}
}
