package com.talredex.Mirivex.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.NotificationCountResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Config.Parser.ConfigFeedParser;
import com.talredex.Mirivex.Contact.Activity.ContactFormLogin;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Notifications.NotificationCountService;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.ToIntFunction;

/**
 * Base of the main screen styles. It loads the config when no screen has done it yet, keeps the
 * enabled modules in flow or list order with their built-in icons, runs the clock of the top bar
 * and opens a module through the ActivityPicker when it is tapped.<BR>
 * <BR>
 * setView() builds the screen; it runs on every resume once the config is there, after the
 * subclass's onCreate, and insertMenuIcon() runs once before the first setView().
 */
public abstract class UIActivity extends BaseActivity {

	/** Whether the group chat module shows its unread count (config BADGEINDICATOR) */
	public static boolean isBadgeIndicatorOn = false;

	private static final int MENU_INFO = 1;
	private static final int MENU_TOGGLE = 2;

	protected Context context;
	protected TextView time;
	protected float density;
	protected boolean isHighResolution;
	protected boolean isLowResolution;
	protected HashMap<Integer, Integer> menuIcons;

	/** Weather icons of the sky codes 65 to 116 */
	protected int[] weatherImageIds = {
			R.drawable.wx_65, R.drawable.wx_66, R.drawable.wx_67, R.drawable.wx_68, R.drawable.wx_69,
			R.drawable.wx_70, R.drawable.wx_71, R.drawable.wx_72, R.drawable.wx_73, R.drawable.wx_74,
			R.drawable.wx_75, R.drawable.wx_76, R.drawable.wx_77, R.drawable.wx_78, R.drawable.wx_79,
			R.drawable.wx_80, R.drawable.wx_81, R.drawable.wx_82, R.drawable.wx_83, R.drawable.wx_84,
			R.drawable.wx_85, R.drawable.wx_86, R.drawable.wx_87, R.drawable.wx_88, R.drawable.wx_89,
			R.drawable.wx_90, R.drawable.wx_91, R.drawable.wx_92, R.drawable.wx_93, R.drawable.wx_98,
			R.drawable.wx_99, R.drawable.wx_94, R.drawable.wx_95, R.drawable.wx_96, R.drawable.wx_97,
			R.drawable.wx_100, R.drawable.wx_101, R.drawable.wx_102, R.drawable.wx_103, R.drawable.wx_104,
			R.drawable.wx_105, R.drawable.wx_106, R.drawable.wx_107, R.drawable.wx_108, R.drawable.wx_109,
			R.drawable.wx_110, R.drawable.wx_111, R.drawable.wx_112, R.drawable.wx_113, R.drawable.wx_114,
			R.drawable.wx_115, R.drawable.wx_116};

	/** 1 for the flow styles (coverflow, curve), 0 for the list styles */
	protected final int uiType;

	/**
	 * Bound to the main looper, so the clock and the ResultReceiver callback below run on the UI
	 * thread.
	 */
	private final Handler timeHandler = new Handler(Looper.getMainLooper());
	private final Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (time != null) {
				// E.g. 3:07 PM; Locale.US keeps the AM/PM marker in English on every device.
				time.setText(new SimpleDateFormat("h:mm a", Locale.US).format(new Date()));
			}
			// Reposts itself every second until stopTime(), so the clock changes within a second
			// of each new minute.
			timeHandler.postDelayed(this, 1000);
		}
	};

	public UIActivity() {
		this(0);
	}

	public UIActivity(int uiType) {
		this.uiType = uiType;
	}

	public abstract void setView();

	public abstract void insertMenuIcon();

	public abstract boolean isCoverflowSort();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		density = getResources().getDisplayMetrics().density;
		isHighResolution = ApplicationController.isHighResolution;
		isLowResolution = ApplicationController.isLowResolution;
		isBadgeIndicatorOn = DataManager.getInstance().getBoolean("isBadgeIndicatorOn", false);

		// the launcher caches the config it has just downloaded: take that copy
		ConfigFeedParser cachedConfig = new ConfigFeedParser();
		cachedConfig.setModelData(Utils.readFromCache(ApplicationController.cacheDir,
				cachedConfig.getCacheFileName(), cachedConfig.getClass()));
		// A cached config replaces whatever configFeedParser held; an empty cache keeps the old
		// one, or takes the empty parser if there was none, so configFeedParser is never null
		// afterwards, which onResume() relies on.
		if (cachedConfig.getParsedData() != null || configFeedParser == null) {
			configFeedParser = cachedConfig;
		}
		if (configFeedParser.getParsedData() != null) {
			applyConfig(configFeedParser.getParsedData());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (configFeedParser.getParsedData() != null) {
			showScreen();
		} else {
			retrieveConfig();
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retrieveConfig();
	}

	private void showScreen() {
		// A null menuIcons marks the first build: insertMenuIcon() fills it through
		// putMenuIconDrawable() before setView() reads it.
		if (menuIcons == null) {
			menuIcons = new HashMap<Integer, Integer>();
			insertMenuIcon();
		}
		setView();
		updateNotificationCount();
	}

	/** Asks how many notifications came since the user last looked, then redraws the icons with that badge */
	private void updateNotificationCount() {
		Intent intent = new Intent(this, NotificationCountService.class);
		intent.putExtra("com.talredex.Mirivex.RECEIVER", new ResultReceiver(timeHandler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// The count is read from GroupDB, not from resultData.
				NotificationCountResponse counts = GroupDB.getInstance().getNotificationCount();
				if (resultCode == 0 && counts != null && !isFinishing()) {
					// parseInt throws on a null or non-numeric post count; setView() then redraws
					// the icons with the new badge.
					DataManager.getInstance().setInt("badge_notification_count", Integer.parseInt(counts.getPostcount()));
					setView();
				}
			}
		});
		startService(intent);
	}

	/** Downloads the config when the cached copy is missing, then builds the screen */
	private void retrieveConfig() {
		DownloadOrRetreiveTask configTask = new DownloadOrRetreiveTask(this, "Config", "Config",
				Utils.buildFeedUrl(this, R.string.configFeed), configFeedParser, true,
				new OnFeedRetreivedListener() {
					@Override
					public void onFeedRetrevied(int resultCode) {
						// Needs both a result code of 200 and a parsed config; anything else shows
						// the no-data dialog, whose OK button tries again.
						if (resultCode == 200 && configFeedParser.getParsedData() != null) {
							applyConfig(configFeedParser.getParsedData());
							showScreen();
						} else {
							showDialog(DIALOG_NO_DATA);
						}
					}
				});
		configTask.setCacheMode(false);
		configTask.execute();
	}

	/**
	 * Copies into static fields shared by every screen.
	 */
	private static void applyConfig(Config config) {
		ApplicationController.bottomBarButtons = config.getButtons();
		ApplicationController.primaryUI = config.getPrimaryUI();
		ApplicationController.secondaryUI = config.getSecondaryUI();
		ApplicationController.isGroupFlagOn = config.isGroupFlagOn();
		ApplicationController.isCelsius = config.isCelsius();
	}

	/** The enabled modules in flow order for the flow styles, in list order otherwise */
	public ArrayList<Module> getSortedModules() {
		return sortModules(isCoverflowSort());
	}

	/** The enabled modules in list order */
	public ArrayList<Module> getSortedListModules() {
		return sortModules(false);
	}

	private ArrayList<Module> sortModules(boolean byFlow) {
		// Null without a parsed config; getDefaultPos() would then throw, so call these only once
		// the config is there.
		if (configFeedParser == null || configFeedParser.getParsedData() == null) {
			return null;
		}
		ArrayList<Module> modules = new ArrayList<Module>();
		for (Module module : configFeedParser.getParsedData().getModules()) {
			if (module.isEnabled()) {
				modules.add(module);
			}
		}
		ToIntFunction<Module> sortKey = byFlow ? Module::getFlowSort : Module::getListSort;
		// List.sort is stable: modules with equal sort keys keep their config order.
		modules.sort(Comparator.comparingInt(sortKey));
		return modules;
	}

	/** Position of the module marked default in the flow, 0 if none is */
	public int getDefaultPos() {
		ArrayList<Module> modules = getSortedModules();
		for (int i = 0; i < modules.size(); i++) {
			// The first marked module wins when several are.
			if (modules.get(i).isDefaultInFlow()) {
				return i;
			}
		}
		return 0;
	}

	public void putMenuIconDrawable(int moduleId, int drawableId) {
		menuIcons.put(moduleId, drawableId);
	}

	/** The built-in icon of the module, the links icon for modules without one */
	public int getMenuIconDrawable(int moduleId) {
		Integer drawableId = menuIcons.get(moduleId);
		// If LINKS has no entry either, unboxing the null throws, so insertMenuIcon() must
		// register ActivityPicker.LINKS.
		return drawableId != null ? drawableId : menuIcons.get(ActivityPicker.LINKS);
	}

	/**
	 * Opens the module: marks it as seen (hides its "new" dot), applies its
	 * security as the bottom bar does and starts the module's screen.
	 */
	public void onItemClick(Module module) {
		// Stored under "mid_" plus the module id, e.g. "mid_12", with the time of the tap.
		mPrefs.edit().putLong("mid_" + module.getId(), System.currentTimeMillis()).apply();

		String security = module.getSecurity();
		// Empty or "public" in any case sets none of the three flags; an unknown value such as
		// "xyz" also sets none.
		boolean isSecured = !TextUtils.isEmpty(security) && !security.equalsIgnoreCase("public");
		// Static flags, rewritten on every tap so a previous module's security never carries over.
		ActivityPicker.setProtected(isSecured && security.equalsIgnoreCase("protected"));
		ActivityPicker.setPrivate(isSecured && security.equalsIgnoreCase("private"));
		ActivityPicker.setGroup(isSecured && security.equalsIgnoreCase("group"));

		// A base id above 0 picks the activity; the module's own id is still passed along.
		int baseModuleId = module.getBaseModuleId() > 0 ? module.getBaseModuleId() : module.getId();
		Intent intent = ActivityPicker.pickActivity(this, baseModuleId, module.getId(), module.getFeedURL(),
				module.getDisplayName(), null, module.isDistrictApp());
		if (intent == null) {
			// The seen time and the security flags are already stored when no activity is found.
			return;
		}
		intent.putExtra("isInitialCategory", module.isInitialCategory());
		intent.putExtra("isSkipDetails", module.isSkipDetails());
		intent.putExtra("useBrowser", module.isUseExternalBrowser());

		// protected and private modules log in first; the directory and group logins are chosen by the picker
		if ((ActivityPicker.isProtected() || ActivityPicker.isPrivate()) && baseModuleId != ActivityPicker.DIRECTORY
				&& intent.getComponent() != null) {
			// Only an intent with an explicit component is redirected; its class name travels in
			// activity_name.
			intent.putExtra("activity_name", intent.getComponent().getClassName());
			intent.setClass(this, baseModuleId == ActivityPicker.CONTACT ? ContactFormLogin.class : CommonLogin.class);
		}
		startActivity(intent);
	}

	public void switchToInfo() {
		startActivity(ActivityPicker.pickActivity(this, ActivityPicker.INFO, ActivityPicker.NOT_VALID, null, null,
				null));
	}

	/** Swaps the primary and the secondary style */
	public void toggleUI() {
		if (TextUtils.isEmpty(ApplicationController.secondaryUI)) {
			return;
		}
		ApplicationController.togglePrimaryUI();
		startActivity(Utils.switchMainScreen((ApplicationController) getApplication(), this,
				ApplicationController.isInPrimaryUI()));
		// Finishing keeps the old style out of the back stack.
		finish();
	}

	/** A long press on the view offers the info page and the other style */
	public void setContextMenuView(View view) {
		registerForContextMenu(view);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_INFO, 0, "Info");
		// Switch View is offered only with a secondary style and with accessibility off.
		if (!TextUtils.isEmpty(ApplicationController.secondaryUI) && !ApplicationController.isAccessibilityEnabled()) {
			menu.add(0, MENU_TOGGLE, 0, "Switch View");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_INFO) {
			switchToInfo();
		} else if (item.getItemId() == MENU_TOGGLE) {
			toggleUI();
		}
		return true;
	}

	public void renewTime() {
		stopTime();
		// Removing first keeps at most one updater queued.
		timeHandler.post(timeUpdater);
	}

	public void stopTime() {
		// Until removed, the queued runnable keeps this activity reachable through the handler.
		timeHandler.removeCallbacks(timeUpdater);
	}

	public ListView getListView() {
		// The layout set in setView() must contain R.id.ui_list, or setListAdapter() throws on
		// null.
		return (ListView) findViewById(R.id.ui_list);
	}

	/** Shows the adapter in the screen's R.id.ui_list and routes its taps to onListItemClick */
	public void setListAdapter(ListAdapter adapter) {
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
