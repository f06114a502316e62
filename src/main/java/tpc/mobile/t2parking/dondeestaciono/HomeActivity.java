/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a ViewPager of tabbed pages whose
 * set depends on the build flavor. DondeEstaciono gets map, home and buy pages, while BuscaPark
 * and CntParking get only home and buy. Tab clicks move the pager and page swipes select the
 * matching tab, so the two stay in step. Results from the plates and settings screens are
 * forwarded to whichever home and buy fragments currently exist, found by the tag
 * FragmentPagerAdapter gives them. A purchase runs from a buy request through optional
 * parking-space choice, time validation and a confirmation dialog to BuyProcessActivity, which is
 * started from the calling fragment.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.Calendar;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.adapters.PlazasAdapter;
import tpc.mobile.t2parking.dondeestaciono.fragments.BuyFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.ConfirmBuyDialogFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.HomeFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.T2ParkingMapFragment;
import tpc.mobile.t2parking.dondeestaciono.gcm.PushDispatchService;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.MsgUtils;

public class HomeActivity extends AbstractHomeBaseActivity implements MaterialTabListener {

	private static final String TAG = "HomeActivity";

    private MaterialTabHost tabHost;
	private FragmentManager mFragmentManager;
	private MyPagerAdapter mMyAdapter;
	 private ViewPager vPager;
	private DrawerLayout vDrawerLayout;

	/**
	 * Cached space list from ApiService.getPlazas; once it is set, doBuyWithoutPlaza reuses it
	 * instead of fetching again.
	 */
	public GetPlazasResult mResult;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);	
		
		Toolbar vToolbar = (Toolbar) findViewById(R.id.vAppBar);
		setSupportActionBar(vToolbar);
        vToolbar.setLogo(R.drawable.logo_actionbar_1);
        vToolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
		// The listener reads vDrawerLayout only when clicked, so assigning that field further down
		// in onCreate is enough.
		vToolbar.setNavigationOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					vDrawerLayout.openDrawer(GravityCompat.START);
				} else {
					vDrawerLayout.closeDrawer(GravityCompat.START);
				}
			}
		});
		// Title and subtitle are cleared so the toolbar shows only the logo and navigation icon.
		vToolbar.setTitle(null);
        vToolbar.setSubtitle(null);
        getSupportActionBar().setTitle(null);
        
        tabHost = (MaterialTabHost)this.findViewById(R.id.materialTabHost); 
        mFragmentManager = getSupportFragmentManager();
        
        mMyAdapter = new MyPagerAdapter(mFragmentManager);
			
        vPager = (ViewPager)findViewById(R.id.vPager);
        vPager.setAdapter(mMyAdapter);
        
		// Keeps the tab strip in step when the user swipes; onTabSelected does the reverse
		// direction.
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				tabHost.setSelectedNavigationItem(position);
			}
		});
		
		
        // One tab per adapter page, added in page order, so a tab's position equals its page index
        // when onTabSelected moves the pager.
        for (int i = 0; i < mMyAdapter.getCount(); i++) {
			String label_text = mMyAdapter.getPageTitle(i).toString();
			MaterialTab tab = tabHost.createCustomTextTab(R.layout.item_tab, label_text, false);
           tab.setTabListener(this);
           tabHost.addTab(tab);
        }
        
        vPager.requestTransparentRegion(vPager);
			
		vDrawerLayout = (DrawerLayout) findViewById(R.id.vDrawerLayout);
		vDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primaryColorDark));
		
		
		TextView vMenuOptTickets = (TextView) findViewById(R.id.vMenuOptTickets);
		TextView vMenuOptMatriculas = (TextView) findViewById(R.id.vMenuOptMatriculas);
		TextView vMenuOptConfig = (TextView) findViewById(R.id.vMenuOptConfig);
		TextView vMenuOptTerms = (TextView) findViewById(R.id.vMenuOptTerms);
		TextView vMenuOptHelp = (TextView) findViewById(R.id.vMenuOptHelp);
		
		vMenuOptTickets.setOnClickListener(this.mNavDrawerListener);
		vMenuOptMatriculas.setOnClickListener(this.mNavDrawerListener);
		vMenuOptConfig.setOnClickListener(this.mNavDrawerListener);
		vMenuOptTerms.setOnClickListener(this.mNavDrawerListener);
		vMenuOptHelp.setOnClickListener(this.mNavDrawerListener);
		
		// Started here and stopped in onDestroy, so the service runs for this activity's lifetime.
		Logger.d(TAG, "Starting PushDispatcher service");
		Intent i = new Intent(this, PushDispatchService.class);
		startService(i);

	}
	
	@Override
	protected void onResume(){
		super.onResume();

	}
	
	@Override
	protected void onPause(){
		super.onPause();
	
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Logger.d(TAG, "Shutdown PushDispatcher service");
		stopService(new Intent(this, PushDispatchService.class));
	}
	
	@Override
	public void onTabSelected(MaterialTab tab) {
		  vPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(MaterialTab tab) {}

	@Override
	public void onTabUnselected(MaterialTab tab) {}

	
	/**
	 * Index 2 is the buy page only in the three-page layout; showBuyManual picks the index by
	 * flavor.
	 */
	public void showBuy() {
		vPager.setCurrentItem(2);
	}
	 
	public void goToHistory() {
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
    }

	public void goToMatriculas() {
		Intent intent = new Intent(this, MatriculasActivity.class);
		// Request code MATRICULAS is matched in onActivityResult.
		startActivityForResult(intent, Consts.Requests.MATRICULAS);
	}
	
	private void goToConfig() {
		Intent intent = new Intent(this, ConfigActivity.class);
		// Request code CONFIG is matched in onActivityResult; the result may carry both plate and
		// default-time changes.
		startActivityForResult(intent, Consts.Requests.CONFIG);
	}
	
	private void goToTerms() {
		Intent intent = new Intent(this, TermsActivity.class);
		startActivity(intent);
    }
	
	
	public void goToHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	
	public void goToSucive() {
		Intent intent = new Intent(this, SuciveActivity.class);
		startActivity(intent);
	}
	
	private void goToBuyProcess(Matricula plate, int mins, Calendar time, int cost) {
		Intent intent = new Intent(this, BuyProcessActivity.class);
		intent.putExtra("plate", plate);
		intent.putExtra("mins", mins);
		intent.putExtra("time", time);
		intent.putExtra("cost", cost);
		startActivityForResult(intent, 1212);
	}
	
	/**
	 * Checks a ticket against the day's allowed window built from Consts, showing a message and
	 * returning false on the first failure. The start passes when equal to either edge, since only
	 * before and after fail, and the ticket's end may run at most 30 minutes past the window end.
	 * With window end E, a start at E minus 10 minutes for 40 minutes ends at E plus 30 and
	 * passes, while 60 minutes ends at E plus 50 and fails.
	 */
	public boolean validateBuy(Integer mins, Calendar time) {
		boolean isValid = false;
		
		// The clones keep the date of time, so only the time of day is replaced and each
		// comparison stays on the same day; time itself is left unchanged.
		Calendar init = (Calendar) time.clone();
		Calendar end = (Calendar) time.clone();
		
		init.set(Calendar.HOUR_OF_DAY, Consts.START_HOUR);
        init.set(Calendar.MINUTE, Consts.START_MIN);
        init.set(Calendar.SECOND, 0);
        
        end.set(Calendar.HOUR_OF_DAY, Consts.END_HOUR);
        end.set(Calendar.MINUTE, Consts.END_MIN);
        end.set(Calendar.SECOND, 0);
		
		if(time.before(init)) {
			MsgUtils.showMsg(this, String.format(getString(R.string.buy_validate_hour_init_minium), Consts.SDF_HOUR_OF_DAY_MIN.format(init.getTime())));
		} else if(time.after(end)) {
			MsgUtils.showMsg(this, String.format(getString(R.string.buy_validate_hour_init_maximun), Consts.SDF_HOUR_OF_DAY_MIN.format(end.getTime())));
		} else {
			Calendar timeEnd = (Calendar) time.clone();
			timeEnd.add(Calendar.MINUTE, mins);
			
			Calendar endTimeMax = (Calendar) end.clone();
			endTimeMax.add(Calendar.MINUTE,30);
			
			if(timeEnd.after(endTimeMax)) {
				MsgUtils.showMsg(this, String.format(getString(R.string.buy_validate_hour_time_invalid), Consts.SDF_HOUR_OF_DAY_MIN.format(end.getTime())));
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from the plates screen only triggers a refresh when it carries the changesPlate
		// extra.
		if(requestCode == Consts.Requests.MATRICULAS && resultCode == RESULT_OK && data != null && data.hasExtra("changesPlate")) {
			updatePlates();
		}
		// The settings screen can report plate and default-time changes together, so both extras
		// are checked independently.
		if(requestCode == Consts.Requests.CONFIG && resultCode == RESULT_OK) {
			if(data != null && data.hasExtra("changesPlate")) {
				updatePlates();
			}
			if(data != null && data.hasExtra("changesDefaultTime")) {
				updateDefaultTime();
			}
		}
	}
	

	/**
	 * Refreshes the default time in the home and buy fragments. A page the pager has not created
	 * yet has no fragment under its tag, the lookup returns null, and that page is skipped.
	 */
	private void updateDefaultTime() {
		Fragment f = getHomeFragment();
		if(f != null && HomeFragment.class.isInstance(f)) {
			HomeFragment hf = (HomeFragment)f;
			hf.refreshDefaultTime();
		}
		f = getBuyFragment();
		if(f != null && BuyFragment.class.isInstance(f)) {
			BuyFragment bf = (BuyFragment)f;
			bf.refreshDefaultTime();
		}
	}

	/**
	 * Same lookup pattern as updateDefaultTime, refreshing the plate lists instead.
	 */
	private void updatePlates() {
		Fragment f = getHomeFragment();
		if(f != null && HomeFragment.class.isInstance(f)) {
			HomeFragment hf = (HomeFragment)f;
			hf.refreshPlates();
		}
		f = getBuyFragment();
		if(f != null && BuyFragment.class.isInstance(f)) {
			BuyFragment bf = (BuyFragment)f;
			bf.refreshPlates();
		}
	}

	/**
	 * Forwards the result Intent to the home fragment; nothing happens if the fragment manager
	 * does not hold that fragment.
	 */
	public void updateTodayTickets(Intent data) {
		Fragment f = getHomeFragment();
		if(f != null && HomeFragment.class.isInstance(f)) {
			HomeFragment hf = (HomeFragment)f;
			hf.updateTodayTickets(data);
		}
	}

	public void updateMinustosDisponibles() {
		Fragment f = getHomeFragment();
		if(f != null && HomeFragment.class.isInstance(f)) {
			HomeFragment hf = (HomeFragment)f;
			hf.updateMinsDispIfNeeded();
		}
	}
	
	/**
	 * Page indexes shift by flavor: DondeEstaciono has map at 0, home at 1 and buy at 2, while
	 * other flavors have home at 0 and buy at 1. These getters hide that shift.
	 */
	private Fragment getMapFragment() {
		return AppUtils.isDondeEstacionoFlavor()?mMyAdapter.getActiveFragment(vPager, 0):null;
	}
	
	private Fragment getHomeFragment() {
		return AppUtils.isDondeEstacionoFlavor()?mMyAdapter.getActiveFragment(vPager, 1):mMyAdapter.getActiveFragment(vPager, 0);
	}

	private Fragment getBuyFragment() {
		return AppUtils.isDondeEstacionoFlavor()?mMyAdapter.getActiveFragment(vPager, 2):mMyAdapter.getActiveFragment(vPager, 1);
	}
	
	/**
	 * Closes the drawer first, then opens the screen for the tapped entry; an id not listed only
	 * closes the drawer.
	 */
	private View.OnClickListener mNavDrawerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			vDrawerLayout.closeDrawer(Gravity.LEFT);
			switch(v.getId()) {
			case R.id.vMenuOptTickets:
				goToHistory();
				break;
			case R.id.vMenuOptMatriculas:
				goToMatriculas();
				break;
			case R.id.vMenuOptConfig:
				goToConfig();
				break;
			case R.id.vMenuOptTerms:
				goToTerms();
				break;
			case R.id.vMenuOptHelp:
				goToHelp();
				break;
			}
		}
	};

	/**
	 * Entry point for a purchase without a chosen space. DondeEstaciono and CntParking need a free
	 * space, so the list is fetched once through ApiService and cached in mResult before the
	 * picker opens. Other flavors go straight to doBuyImpl with no space, skipping validateBuy and
	 * the confirmation dialog.
	 */
	public void doBuyWithoutPlaza(final Fragment currentFragment, final Matricula m, final Calendar time, final int mins, final float pricePer30Mins, final float price) {
		if(AppUtils.isDondeEstacionoFlavor() || AppUtils.isCntParkingFlavor()) {
			if(mResult == null) {
				ApiService.getPlazas(new AsyncCallback<GetPlazasResult>(this) {
					@Override
					protected void onSuccess(GetPlazasResult result) {
						mResult = result;
						// Runs only from onSuccess, so the picker opens after the list has
						// arrived.
						doBuyWithoutPlazaImpl(currentFragment, m, time, mins, price);
					}
				});
			} else {
				doBuyWithoutPlazaImpl(currentFragment, m, time, mins, price);
			}
		} else {
			doBuyImpl(currentFragment, m, mins, time, price, null);
		}
	}
	
	/**
	 * Requires mResult to be set. An empty free list shows a notice and stops. Otherwise a list
	 * dialog of free spaces opens, and a pick continues to doBuyWithPlaza, where validation and
	 * confirmation happen.
	 */
	private void doBuyWithoutPlazaImpl( final Fragment currentFragment, final Matricula m, final Calendar time, final int mins, final float price) {
		List<Plaza> frees =  mResult.getFrees();
		if(frees.isEmpty()){
			MaterialDialogUtils.showAcceptMsg(this, R.string.buy_confirm_msg_non_plazas);
		}else{
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			PlazasAdapter adapter = new PlazasAdapter(this, frees);
			builder.adapter(adapter, new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					dialog.dismiss();
					// The chosen Plaza is read from the tag on the row's name view, reached
					// through the ViewHolder stored as the row's tag, rather than looked up by the
					// index.
					PlazasAdapter.ViewHolder holder = (PlazasAdapter.ViewHolder)itemView.getTag();
					Plaza plaza = (Plaza) holder.vPlazaName.getTag();
					doBuyWithPlaza(currentFragment, m, time, mins,price,plaza);
				}
			});
			builder.title(R.string.buy_confirm_select_plaza_title);
			builder.dividerColor(getResources().getColor(R.color.primaryColor));
			builder.contentLineSpacing(2f);
			builder.show();

		}
	}
	
	/**
	 * If validateBuy fails, it has already shown its message and nothing else happens. Otherwise
	 * the confirm dialog opens, and doBuyImpl receives the values its callback reports, not the
	 * ones captured here.
	 */
	public void doBuyWithPlaza(final Fragment currentFragment, final Matricula m, final Calendar time, final int mins, final float price, final Plaza plaza) {
		if(validateBuy(mins, time)) {
			ConfirmBuyDialogFragment f = ConfirmBuyDialogFragment.newInstance(m, mins, time, price, plaza);
			f.setCallback(new ConfirmBuyDialogFragment.ConfirmBuyDialogListener() {
				@Override
				public void onConfirmBuy(Matricula plate, int mins, Calendar time, float cost, Plaza plaza) {
					doBuyImpl(currentFragment, plate, mins, time, cost, plaza);
				}
			});
			f.show(getSupportFragmentManager(), "CONFIRM_BUY_DIALOG");
		}
	}

	/**
	 * Packs the purchase into extras for BuyProcessActivity. plazaId is added only when a space
	 * was chosen. lat and lng are added only when this activity is a LocationActivity, a last
	 * location is known and the flavor is DondeEstaciono.
	 */
	private void doBuyImpl(Fragment currentFragment, Matricula plate, int mins, Calendar time, float cost, Plaza plaza) {
		Intent intent = new Intent(this, BuyProcessActivity.class);
		intent.putExtra("plate", plate);
		intent.putExtra("mins", mins);
		intent.putExtra("time", time);
		intent.putExtra("cost", cost);
		if(plaza != null) {
			intent.putExtra("plazaId", plaza.id);
		}
		if(LocationActivity.class.isInstance(this)){
			Location lastLocation = getLastLocation();
			if(lastLocation != null && AppUtils.isDondeEstacionoFlavor()) {
				intent.putExtra("lat", lastLocation.getLatitude());
				intent.putExtra("lng", lastLocation.getLongitude());
			}
		}
		// Started from the fragment so that request BUY_TICKET is delivered to that fragment rather than
		// to this activity's onActivityResult.
		currentFragment.startActivityForResult(intent, Consts.Requests.BUY_TICKET);
	}
	
	/**
	 * Opens the buy page at index 2 under DondeEstaciono and 1 otherwise, matching the page
	 * layouts in MyPagerAdapter.
	 */
	public void showBuyManual() {
		if (AppUtils.isDondeEstacionoFlavor()) {
			vPager.setCurrentItem(2);
		}else{
			vPager.setCurrentItem(1);
		}
	}
	
	/**
	 * Builds the flavor-specific pages; its page order defines the indexes that the fragment
	 * getters and showBuyManual rely on.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter{
		/**
		 * Positions of pages, not fragment types; which fragment sits at each position depends on
		 * the flavor.
		 */
		private static final int FRAGMENT_1 = 0;
		private static final int FRAGMENT_2 = 1;
		private static final int FRAGMENT_3 = 2;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (AppUtils.isDondeEstacionoFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return T2ParkingMapFragment.newInstance();
				case FRAGMENT_2:
					return HomeFragment.newInstance();
				case FRAGMENT_3:
					return BuyFragment.newInstance();
				}
			}else if (AppUtils.isBuscaParkFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return HomeFragment.newInstance();
				case FRAGMENT_2:
					return BuyFragment.newInstance();
				}
			}else if (AppUtils.isCntParkingFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return HomeFragment.newInstance();
				case FRAGMENT_2:
					return BuyFragment.newInstance();
				}
			}
			// Reached for a position outside the current flavor's pages, or when no known flavor
			// matches.
			return null;
		}

		@Override
		public int getCount() {
			if(AppUtils.isDondeEstacionoFlavor()) {
				return 3;
			}else if (AppUtils.isBuscaParkFlavor()) {
				return 2;
			}
			else if (AppUtils.isCntParkingFlavor()) {
				return 2;
			}
			
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			if (AppUtils.isDondeEstacionoFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return getString(R.string.tab_mapa);
				case FRAGMENT_2:
					return getString(R.string.tab_home);
				case FRAGMENT_3:
					return getString(R.string.tab_buy);
				}
			}
			else if (AppUtils.isBuscaParkFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return getString(R.string.tab_home);
				case FRAGMENT_2:
					return getString(R.string.tab_buy);
				}
			}	
			else if (AppUtils.isCntParkingFlavor()) {
				switch (position) {
				case FRAGMENT_1:
					return getString(R.string.tab_home);
				case FRAGMENT_2:
					return getString(R.string.tab_buy);
				}
			}
			// Positions or flavors not matched above fall back to the PagerAdapter default title.
			return super.getPageTitle(position);
		}
			
		/**
		 * FragmentPagerAdapter adds each page fragment under a tag built from the pager view id
		 * and the item id, which defaults to the position. Rebuilding that tag finds the live
		 * instance, or null if that page has not been created.
		 */
		public Fragment getActiveFragment(ViewPager container, int position) {
			 String name = makeFragmentName(container.getId(), getItemId(position));
			 return mFragmentManager.findFragmentByTag(name);
		}
	
		/**
		 * Must match the tag format FragmentPagerAdapter uses; if it differed, every lookup would
		 * return null and the update methods would do nothing.
		 */
		private String makeFragmentName(int viewId, long index) {
	        return "android:switcher:" + viewId + ":" + index;
	    }
	}
	
}
