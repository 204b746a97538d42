/*
 * Shows an offerwall screen made of a title bar, an auto-sliding sponsorship carousel with dot
 * indicators, and one tab per mediation network whose adapter content is shown in a fragment.
 * onCreate reads the sponsorship, unit info and unit id from the intent (saved state overrides
 * them), builds the views, then selects the primary network's tab. currentAdapterName tracks the
 * visible fragment's tag and is saved so a recreated activity keeps it. Auto-slide runs on a Timer
 * between onResume and onPause and pauses while the pager is dragged. The initial display, each
 * selected page and each sponsorship click are reported to StatsTracker or EventLogger.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeCore;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.net.Call;
import com.fendabex.adiscope.core.net.Callback;
import com.fendabex.adiscope.core.net.Response;
import com.fendabex.adiscope.core.stats.StatsTracker;
import com.fendabex.adiscope.core.event.EventLogger;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.ResourceUtil;
import com.fendabex.adiscope.core.model.OfferwallNetwork;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.SponsorshipItem;
import com.fendabex.adiscope.core.support.v4.view.ViewPager;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class OfferwallAdActivity extends Activity implements ViewPager.OnPageChangeListener {

  // Gets one Button per network that has an adapter; each button's tag is that adapter, which
  // selectPrimaryNetwork and the click handler cast back.
  private ViewGroup tabLayout;
  private SponsorshipInfo sponsorship;
  private OfferwallUnitInfo offerwallUnit;

  // Class name of the adapter whose fragment is showing, also used as that fragment's tag; empty
  // means none is showing yet.
  private String currentAdapterName = "";
  private String unitId;
  private LinearLayout indicatorLayout;
  // One dot per real sponsorship item, rebuilt by setupIndicators and indexed by real position in
  // updateIndicators.
  private ImageView[] indicators;

  // Null whenever auto-slide is stopped.
  private Timer slideTimer;

  // Set only when a network label matches the unit's primary network; otherwise it stays null and
  // is reported as null.
  private String primaryNetworkLabel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without a session the activity closes before any layout is set or data is read.
    if (AdiscopeCore.getInstance().getSession() == null) {
      finish();
      return;
    }

    setContentView(ResourceUtil.getLayoutId(this, "activity_offerwall_ad"));

    Intent intent = getIntent();
    if (intent != null) {
      if (intent.getExtras() != null) {
        // Arguments arrive in a nested bundle; if it or any key is absent, the fields stay null.
        Bundle data = intent.getExtras().getBundle("BUNDLE_BUNDLE_OFFERWALL");
        if (data != null) {
          sponsorship = data.getParcelable("BUNDLE_SPONSORSHIP");
          offerwallUnit = data.getParcelable("BUNDLE_OFFERWALL");
          unitId = data.getString("BUNDLE_UNIT_ID");
        }
      }
    }

    // Saved state takes precedence over the intent; the current adapter defaults to empty so no
    // fragment is treated as shown.
    if (savedInstanceState != null) {
      sponsorship = savedInstanceState.getParcelable("BUNDLE_SPONSORSHIP");
      offerwallUnit = savedInstanceState.getParcelable("BUNDLE_OFFERWALL");
      unitId = savedInstanceState.getString("BUNDLE_UNIT_ID");
      currentAdapterName = savedInstanceState.getString("BUNDLE_CURRENT_ADAPTER", "");
    }

    // Only sponsorship gets a fallback; offerwallUnit is read directly in setupViews, so the
    // intent or saved state must supply it.
    if (sponsorship == null) {
      sponsorship = new SponsorshipInfo();
    }

    // Views must exist first because selectPrimaryNetwork walks the tabs that setupViews creates.
    setupViews();

    selectPrimaryNetwork();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable("BUNDLE_SPONSORSHIP", sponsorship);
    outState.putParcelable("BUNDLE_OFFERWALL", offerwallUnit);
    outState.putString("BUNDLE_UNIT_ID", unitId);
    outState.putString("BUNDLE_CURRENT_ADAPTER", currentAdapterName);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Paired with onPause so the timer never advances the pager while the activity is not in the
    // foreground.
    startAutoSlide();
  }

  @Override
  protected void onPause() {
    super.onPause();

    stopAutoSlide();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void setupViews() {
    // Every optional section starts hidden; the setup calls below reveal only the ones that have
    // content.
    tabLayout = (ViewGroup) findViewById(ResourceUtil.getId(this, "nps_layout_tab"));
    findViewById(ResourceUtil.getId(this, "nps_layout_sponsorship")).setVisibility(View.GONE);
    tabLayout.setVisibility(View.GONE);
    findViewById(ResourceUtil.getId(this, "nps_layout_3rdparty_offerwall")).setVisibility(View.GONE);
    findViewById(ResourceUtil.getId(this, "nps_layout_error_comment")).setVisibility(View.GONE);
    findViewById(ResourceUtil.getId(this, "nps_layout_gap")).setVisibility(View.GONE);

    ((TextView) findViewById(ResourceUtil.getId(this, "nps_tv_title"))).setText(offerwallUnit.getTitle());

    setupSponsorshipPager();
    // Tabs must be built before checkEmptyTabs counts them.
    setupNetworkTabs();
    checkEmptyTabs();

    applyColors();

    findViewById(ResourceUtil.getId(this, "nps_iv_close")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        OfferwallAdActivity.this.finish();
      }
    });
  }

  // Each color is applied only when the unit supplies one; Color.parseColor throws
  // IllegalArgumentException for a string it cannot parse.
  private void applyColors() {
    if (offerwallUnit.getBgColor() != null) {
      int color = Color.parseColor(offerwallUnit.getBgColor());
      findViewById(ResourceUtil.getId(this, "nps_layout_title")).setBackgroundColor(color);
      findViewById(ResourceUtil.getId(this, "nps_layout_tab")).setBackgroundColor(color);
      findViewById(ResourceUtil.getId(this, "nps_layout_gap")).setBackgroundColor(color);

      for (OfferwallNetwork networkInfo : offerwallUnit.getNetworks()) {
        // A network whose adapter class cannot be created is skipped with a warning rather than
        // stopping the loop.
        MediationOfferwallAdAdapter adapter = AdapterFactory.create(networkInfo.getClassName());
        if (adapter != null) {
          adapter.setTitleColor(color);
        } else {
          Logger.w("OfferwallAdapter is null while trying setTitleColor");
        }
      }
    }

    if (offerwallUnit.getTitleColor() != null) {
      int color = Color.parseColor(offerwallUnit.getTitleColor());
      TextView title = (TextView) findViewById(ResourceUtil.getId(this, "nps_tv_title"));
      title.setTextColor(color);
    }

    if (offerwallUnit.getButtonColor() != null) {
      int color = Color.parseColor(offerwallUnit.getButtonColor());

      for (OfferwallNetwork networkInfo : offerwallUnit.getNetworks()) {
        MediationOfferwallAdAdapter adapter = AdapterFactory.create(networkInfo.getClassName());
        if (adapter != null) {
          adapter.setButtonColor(color);
        } else {
          Logger.w("OfferwallAdapter is null while trying setButtonColor");
        }
      }
    }
  }

  private void setupSponsorshipPager() {
    ViewPager pager = (ViewPager) findViewById(ResourceUtil.getId(this, "nps_pager_sponsor"));
    SponsorshipPagerAdapter sponsorshipPagerAdapter = new SponsorshipPagerAdapter(this, sponsorship, unitId);
    pager.setAdapter(sponsorshipPagerAdapter);

    // With no items the section stays hidden and no indicators or touch listener are set up.
    if (sponsorshipPagerAdapter.getRealCount() == 0) {
      return;
    }

    // Set center position for infinite scroll
    int centerPos = Integer.MAX_VALUE / 2;
    // Rounds down to a multiple of the item count so the start position maps to item 0, leaving
    // room to swipe both ways. Example with 4 items: 1073741823 % 4 is 3, giving 1073741820, and
    // 1073741820 % 4 is 0.
    centerPos = centerPos - (centerPos % sponsorshipPagerAdapter.getRealCount());
    pager.setCurrentItem(centerPos, false);

    pager.b();
    pager.a(this);

    /*
     * Auto slide control
     */
    pager.setOnTouchListener(null);
    // ACTION_MOVE stops the slide while dragging and ACTION_UP restarts it with a fresh 5 second
    // delay; returning false leaves the event unconsumed so the pager still swipes.
    pager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_UP:
            startAutoSlide();
            break;
          case MotionEvent.ACTION_MOVE:
            stopAutoSlide();
            break;
        }

        return false;
      }
    });

    DisplayMetrics display = getBaseContext().getResources().getDisplayMetrics();
    int screenWidth = display.widthPixels;
    int screenHeight = display.heightPixels;
    // Integer division happens before the float conversion. Example on 1080x1920: 1080*4/9 is 480
    // and 1920*2/5 is 768, so the carousel height becomes 480.
    float pagerWidth = screenWidth * 4 / 9;
    float pagerHeight = screenHeight * 2 / 5;
    int length = Math.min(Math.round(pagerWidth), Math.round(pagerHeight));

    View sponsorLayout = findViewById(ResourceUtil.getId(this, "nps_layout_sponsorship"));
    if (sponsorLayout != null) {
      sponsorLayout.getLayoutParams().height = length;
      sponsorLayout.setVisibility(View.VISIBLE);

      int pagerPosition = 0;

      // Indicators must exist before onPageSelected, which updates them; position 0 maps to the
      // same item as the centered start.
      setupIndicators(0);
      onPageSelected(pagerPosition);

    } else {
      Logger.w("can't find sponsorship layout. layout is null");
    }
  }

  // Rebuilds the dots from scratch, one per real item; with fewer than two they are made
  // INVISIBLE, which keeps their space in the layout.
  private void setupIndicators(int page) {
    indicatorLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "nps_pager_indicator"));
    indicatorLayout.removeAllViews();

    ViewPager viewPager = (ViewPager) findViewById(ResourceUtil.getId(this, "nps_pager_sponsor"));
    SponsorshipPagerAdapter pagerAdapter = (SponsorshipPagerAdapter) viewPager.getAdapter();

    indicators = new ImageView[pagerAdapter.getRealCount()];

    indicatorLayout.setVisibility(View.VISIBLE);
    if (indicators.length < 2) {
      indicatorLayout.setVisibility(View.INVISIBLE);
    }

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // setMargins takes raw pixels, not dp.
    params.setMargins(4, 0, 4, 4);

    for (int i = 0; i < indicators.length; i ++) {
      indicators[i] = new ImageView(this);
      indicatorLayout.addView(indicators[i], params);
    }
  }

  // Shows an optional error dialog, and when removeIt is set drops the item with itemId and
  // rebuilds the carousel around the remaining items. Does nothing if the activity is already
  // finishing.
  public void showSponsorshipError(int itemId, String message, boolean removeIt) {
    if (isFinishing()) { return; }

    if (message != null) {
      // The dialog theme is looked up by name in the app's own package.
      int theme = getResources().getIdentifier("Theme_DeviceDefault_Light_Dialog", "style", getPackageName());
      ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, theme);
      AlertDialog.Builder dialog = new AlertDialog.Builder(themeWrapper);

      dialog.setMessage(message);

      int titleId = ResourceUtil.getStringId(this, "nps_error_dialog_title");
      int textId = ResourceUtil.getStringId(this, "nps_error_dialog_button_text");
      // With no listener the button only dismisses the dialog.
      DialogInterface.OnClickListener nullCallback = null;
      dialog.setPositiveButton(getResources().getString(textId), nullCallback);

      AlertDialog errorDialog = dialog.create();
      errorDialog.setTitle(getResources().getString(titleId));
      errorDialog.show();
    }

    if (removeIt) {
      // Changes the item list inside sponsorship itself, so the removal is also kept by
      // onSaveInstanceState.
      for (int i = 0; i < sponsorship.getItems().size(); i++) {
        if (itemId == sponsorship.getItems().get(i).getItemId()) {
          sponsorship.getItems().remove(i);
        }
      }

      if (sponsorship.getItems().size() < 1) {
        // Auto-slide is stopped before the adapter is detached and the whole section hidden.
        stopAutoSlide();
        ((ViewPager) findViewById(ResourceUtil.getId(this, "nps_pager_sponsor"))).setAdapter(null);
        findViewById(ResourceUtil.getId(this, "nps_layout_sponsorship")).setVisibility(View.GONE);
      } else {
        ViewPager pager = (ViewPager) findViewById(ResourceUtil.getId(this, "nps_pager_sponsor"));
        // A new adapter is built for the shorter list and re-centered the same way as in
        // setupSponsorshipPager, so position 0 again maps to the first remaining item.
        pager.setAdapter(null);

        SponsorshipPagerAdapter sponsorshipPagerAdapter = new SponsorshipPagerAdapter(this, sponsorship, unitId);
        pager.setAdapter(sponsorshipPagerAdapter);

        sponsorshipPagerAdapter.reload();

        int centerPos = Integer.MAX_VALUE / 2;
        centerPos = centerPos - (centerPos % sponsorshipPagerAdapter.getRealCount());
        pager.setCurrentItem(centerPos, false);

        setupIndicators(0);
        onPageSelected(0);
      }
    }
  }

  // Runs on the Timer's background thread and posts to the UI thread, since views may only be
  // changed there. Each run advances one page with animation; onPageSelected folds the growing
  // position back with modulo.
  private class SlideTask extends TimerTask {

    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ViewPager pager = (ViewPager) findViewById(ResourceUtil.getId(getBaseContext(), "nps_pager_sponsor"));
          int currentItem = pager.getCurrentItem();
          pager.setCurrentItem(currentItem + 1, true);
        }
      });
    }
  }

  private void startAutoSlide() {
    // Cancels any running timer first so at most one SlideTask is scheduled; the first advance
    // comes after 5 seconds, then every 5 seconds.
    stopAutoSlide();

    slideTimer = new Timer();
    slideTimer.scheduleAtFixedRate(new SlideTask(), 5000, 5000);
  }

  private void stopAutoSlide() {
    if (slideTimer != null) {
      // Cancel drops the scheduled task; nulling the field makes repeated calls harmless.
      slideTimer.cancel();
      slideTimer = null;
    }
  }

  // position must be a real index from 0 to the dot count minus one; both drawables are looked up
  // by name on each call.
  private void updateIndicators(int position) {
    // i == position : selected
    for (int i = 0; i < indicators.length; i ++) {
      if (i == position) {
        int id = getResources().getIdentifier("selecteditem_dot", "drawable", getPackageName());
        indicators[i].setImageDrawable(getResources().getDrawable(id));
      } else {
        int id = getResources().getIdentifier("nonselecteditem_dot", "drawable", getPackageName());
        indicators[i].setImageDrawable(getResources().getDrawable(id));
      }
    }
  }

  // Works in two passes: first each adapter is initialized, or just given the user id if already
  // initialized, then one tab button is made per adapter. The user id is the core user id and unit
  // id joined by a bar, e.g. "u1|unit7".
  private void setupNetworkTabs() {
    List<OfferwallNetwork> networks = offerwallUnit.getNetworks();

    for (OfferwallNetwork network : offerwallUnit.getNetworks()) {
      MediationOfferwallAdAdapter adapter = AdapterFactory.create(network.getClassName());
      if (adapter == null) {
        Logger.w("OfferwallAdapter is null while trying initialize");
        continue;
      }

      if (!adapter.isInitialized()) {
        // Networks labelled "pincrux" also pass a public key from their init params; the label
        // must be non-null here.
        if (network.getLabel().equals("pincrux")) {
          adapter.initialize(this, AdiscopeCore.getInstance().getUserId() + "|" + unitId,
              AdiscopeCore.getInstance().getAppKey(), network.getInitParams().getPubKey());
        } else {
          adapter.initialize(this, AdiscopeCore.getInstance().getUserId() + "|" + unitId, AdiscopeCore.getInstance().getAppKey());
        }
      } else {
        adapter.setUserId(AdiscopeCore.getInstance().getUserId() + "|" + unitId);
      }
    }

    LinearLayout tabLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "nps_layout_tab"));

    for (OfferwallNetwork network : networks) {
      MediationOfferwallAdAdapter adapter = AdapterFactory.create(network.getClassName());
      if (adapter == null) {
        continue;
      }
      Button btn = new Button(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT, 1f);

      int margin = ResourceUtil.dpToPx(this, 3);
      params.setMargins(margin, margin, margin, margin);
      btn.setLayoutParams(params);
      // setBackground exists from API 16; older devices use setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= 16) {
        btn.setBackground(adapter.getIconDrawable());
      } else {
        btn.setBackgroundDrawable(adapter.getIconDrawable());
      }

      btn.setTag(adapter);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectTab(view);
          showAdapterFragment((MediationOfferwallAdAdapter) view.getTag());
        }
      });

      tabLayout.addView(btn);
    }

    // Offerwall container (hide or show).
    if (networks.size() > 0) {
      // The visibility checks below count every configured network, including any whose adapter
      // was skipped. Example: 1 network shows the container and gap, 2 show the container and tab
      // bar, 0 show only the gap.
      findViewById(ResourceUtil.getId(this, "nps_layout_3rdparty_offerwall")).setVisibility(View.VISIBLE);
    }

    // Tab bar (hide or show).
    if (networks.size() >= 2) {
      findViewById(ResourceUtil.getId(this, "nps_layout_tab")).setVisibility(View.VISIBLE);
    }

    // Gap (hide or show).
    if (networks.size() <= 1) {
      findViewById(ResourceUtil.getId(this, "nps_layout_gap")).setVisibility(View.VISIBLE);
    }
  }

  private void checkEmptyTabs() {
    // No tab buttons means no network could be shown, so the error comment is revealed.
    if (tabLayout.getChildCount() == 0) {
      findViewById(ResourceUtil.getId(this, "nps_layout_error_comment")).setVisibility(View.VISIBLE);
    }
  }

  // Finds the primary network's adapter class, then selects and shows the tab whose adapter has
  // that class name, falling back to the first tab when no primary is found, and finally reports
  // the view.
  private void selectPrimaryNetwork() {

    String adapterClassName = "";

    // Find primary adapter class name
    for (OfferwallNetwork networkInfo : offerwallUnit.getNetworks()) {
      // The loop has no break, so if several labels match, the last one wins; a null or unmatched
      // primary leaves adapterClassName empty.
      if (networkInfo.getLabel().equals(offerwallUnit.getPrimaryNetwork())) {
        adapterClassName = networkInfo.getClassName();
        primaryNetworkLabel = networkInfo.getLabel();
      }
    }

    if (!adapterClassName.equals("")) {
      // Find the tab whose adapter class matches
      for (int i = 0; i < tabLayout.getChildCount(); i ++) {
        View tab = tabLayout.getChildAt(i);
        if (((MediationOfferwallAdAdapter) tab.getTag()).getClass().getName().equals(adapterClassName)) {
          // If a primary is named but no tab has its class, no tab gets selected.
          selectTab(tab);
          showAdapterFragment((MediationOfferwallAdAdapter) tab.getTag());
          break;
        }
      }
    } else {
      // There is no primary network. Select first tab.
      View tab = tabLayout.getChildAt(0);
      // getChildAt returns null when there are no tabs, so nothing is selected then.
      if (tab != null) {
        selectTab(tab);
        showAdapterFragment((MediationOfferwallAdAdapter) tab.getTag());
      }
    }

    // Sent once on each onCreate, including after re-creation.
    reportOfferwallView();
  }

  private void selectTab(View tab) {
    // Tabs act as a single choice: the chosen one is selected and every other is cleared.
    tab.setSelected(true);

    for (int i = 0; i < tabLayout.getChildCount(); i ++) {
      if (!tabLayout.getChildAt(i).equals(tab)) {
        tabLayout.getChildAt(i).setSelected(false);
      }
    }
  }

  private void showAdapterFragment(MediationOfferwallAdAdapter adapter) {
    String tag = adapter.getClass().getName();

    // Reselecting the showing adapter does nothing; this also stops a recreated activity from
    // adding the fragment again.
    if (currentAdapterName.equals(tag)) {
      return;
    }

    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    Fragment currentFragment = fragmentManager.findFragmentByTag(currentAdapterName);
    if (currentFragment != null) {
      // The old fragment is hidden rather than removed, so switching back later finds it by tag
      // and just shows it.
      transaction.hide(currentFragment);
    }


    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment == null) {
      // A new fragment is created from the adapter class name and added under that name as its
      // tag.
      fragment = OfferwallFragmentFactory.create(tag);
      int containerId = ResourceUtil.getId(this, "nps_layout_3rdparty_offerwall");
      transaction.add(containerId, fragment, tag);

    } else {
      transaction.show(fragment);
    }

    transaction.commit();

    // Updated right after commit, which schedules the transaction rather than running it
    // immediately.
    currentAdapterName = tag;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    ViewPager viewPager = (ViewPager) findViewById(ResourceUtil.getId(this, "nps_pager_sponsor"));
    SponsorshipPagerAdapter pagerAdapter = (SponsorshipPagerAdapter) viewPager.getAdapter();
    // Maps the virtual position to an item index. Example with 3 items: 1073741825 % 3 is 2. A
    // real count of 0 would throw ArithmeticException, so this must only run while the adapter has
    // items.
    int realPosition = position % pagerAdapter.getRealCount();

    // Assumes the item list is the same length the adapter reports as its real count.
    SponsorshipItem sponsorData = sponsorship.getItems().get(realPosition);
    reportSponsorshipView(unitId, sponsorData.getItemId(), sponsorData.getCreativesId());

    updateIndicators(realPosition);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /*
   * Events
   */

  private void reportOfferwallView() {
    // An empty or null primary network is sent as an empty string here, while the details report
    // below gets primaryNetworkLabel as is.
    String primaryNetworkName = offerwallUnit.getPrimaryNetwork();
    if (TextUtils.isEmpty(primaryNetworkName)) {
      primaryNetworkName = "";
    }

    Bundle properties = new Bundle();
    properties.putString("unitId", unitId);
    properties.putString("primaryNetwork", primaryNetworkName);

    EventLogger.getInstance().log("offerwallView", properties);
    reportOfferwallViewDetails(unitId, primaryNetworkLabel, offerwallUnit, sponsorship);
  }

  // Builds a stats event listing the unit id, primary network label, every network label, and one
  // bundle per sponsorship item holding its item and creatives ids.
  private static void reportOfferwallViewDetails(String unitId, String primaryNetworkName,
                                          OfferwallUnitInfo offerwallInfo, SponsorshipInfo sponsorship) {

    Bundle properties = new Bundle();
    properties.putString("unitId", unitId);
    properties.putString("primaryNetwork", primaryNetworkName);

    ArrayList<String> networkNames = new ArrayList<>();
    if (offerwallInfo != null && offerwallInfo.getNetworks() != null) {
      for (OfferwallNetwork network : offerwallInfo.getNetworks()) {
        networkNames.add(network.getLabel());
      }
    }
    properties.putStringArrayList("networkNames", networkNames);

    /*
     * 스폰서십 아이템 정보
     *
     * 유니크한 아이템 인덱스를 정보에 추가한다.
     */
    Bundle[] items = new Bundle[0]; // for null pointer

    // Starts from an empty array so "items" is always present even without sponsorship data.
    if (sponsorship != null && sponsorship.getItems() != null) {
      List<SponsorshipItem> sponsorItems = sponsorship.getItems();
      items = new Bundle[sponsorItems.size()];

      for (int i = 0; i < items.length; i ++) {
        items[i] = new Bundle();
        items[i].putInt("itemId", sponsorItems.get(i).getItemId());
        items[i].putInt("creativesId", sponsorItems.get(i).getCreativesId());
      }
    }
    properties.putParcelableArray("items", items);

    StatsTracker.getInstance().track("offerwallView", properties);
  }

  // Reported each time a carousel page is selected.
  private static void reportSponsorshipView(String unitId, int itemId, int creativeId) {
    Bundle properties = new Bundle();
    properties.putString("unitId", unitId);
    properties.putInt("itemId", itemId);
    properties.putInt("creativesId", creativeId);

    StatsTracker.getInstance().track("sponsorshipView", properties);
  }

  // Records the click locally, then posts it to the API asynchronously; an unsuccessful response
  // or failure is only logged and never retried.
  public static void reportSponsorshipClick(String unitId, int itemId, int creativeId) {
    Bundle properties = new Bundle();
    properties.putString("unitId", unitId);
    properties.putInt("itemId", itemId);
    properties.putInt("creativesId", creativeId);

    StatsTracker.getInstance().track("sponsorshipClick", properties);
    Call<Void> call = ApiClient.getApi().postSponsorshipClick(itemId);
    ApiClient.getInstance().enqueue(call, new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (!response.isSuccessful()) {
          Logger.w("postSponsorshipClick fail : " + response.getErrorMessage());
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        Logger.w("postSponsorshipClick onFailure: " + t.toString());
      }
    });
  }
}
