/*
 * Hosts the app's main screen: a navigation drawer listing menu entries, a content area whose
 * fragment is swapped as entries are chosen, and an action bar with a custom search view. onCreate
 * runs preProcess, inProcess and postProcess in that order, so the drawer and its adapter exist
 * before the first fragment is shown, and the notification check can then override that first
 * choice. A drawer tap shows a loading fragment and stores a preference flag; when the drawer
 * finishes closing, the flag triggers the switch to the chosen entry's fragment. The shown
 * fragment, if it implements StandardEventListener, receives search, add and intent events through
 * waterfaller.
 */
package com.prinevan.gideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevan.gideo.DataContentProvider;
import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.PrefKey;
import com.prinevan.gideo.R;
import com.prinevan.gideo.domain.DrawerMenu;
import com.prinevan.gideo.fragment.ConversionFragment;
import com.prinevan.gideo.fragment.LoadingFragment;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.interfaces.StandardProcessStructure;
import com.prinevan.gideo.list.NavigationDrawerAdapter;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.util.Util;
import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;

public class MainActivity extends SherlockFragmentActivity implements StandardProcessStructure {

    private static final int LAYOUT_ACTION_BAR = R.layout.actionbar_search;
    /**
     * Intent extra read in inProcess as a boolean; true marks a launch from a notification.
     */
    public static final String EXTRA_KEY = "extra key";
    /**
     * Set to true in every bundle written by onSaveInstanceState.
     */
    public static final String EXTRA_ACTIVITY_RESTART = "extra activity restart";

    private DrawerLayout navigationDrawer;
    private ListView listNavigationDrawer;
    private NavigationDrawerAdapter navigationDrawerAdapter;
    /**
     * Entry whose title and fragment switchFragment and the drawer close callback use; it is
     * updated by item taps and by the notification path.
     */
    private DrawerMenu selectedDrawerMenu;

    private DrawerArrowDrawable drawerArrow;
    private FragmentManager fragmentManager;
    /**
     * Last fragment passed to switchFragment or startFragment; onCreateOptionsMenu picks the menu
     * from its type.
     */
    private Fragment currentFrag = null;
    /**
     * Receiver of search, add and intent events; it is reassigned only when a newly shown fragment
     * implements StandardEventListener, so otherwise the previous listener is kept.
     */
    private StandardEventListener waterfaller;

    private MyApplication app;
    private Util util;
    private FileUtil fileUtil;

    private AutoCompleteTextView edtSearch;
    private View lytSearch;
    private TextView txtSearchQuery;
    private ImageView imgSearchClear;
    /**
     * Mirrors every edit of the search field into txtSearchQuery, so the collapsed query label
     * stays in step while the user types.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtSearchQuery.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Set by showActionBarSearchView to whether the search box is open.
     */
    private boolean searchViewTapped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        preProcess();
        inProcess();
        postProcess();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ACTIVITY_RESTART, true);
    }

    @Override
    public void preProcess() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // Home-as-up makes the home button reach onOptionsItemSelected as android.R.id.home, which
        // toggles the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        navigationDrawer = (DrawerLayout) findViewById(R.id.container);
        listNavigationDrawer = (ListView) findViewById(R.id.list_drawer_menu);
        fragmentManager = getSupportFragmentManager();

        // Arrow drawable for the drawer toggle, fixed to left-to-right layout.
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        app = (MyApplication)getApplication();
        util = Util.getInstance(this);
        fileUtil = FileUtil.getInstance(this);

        // The drawer and its adapter must exist before switchFragment runs, because switchFragment
        // reads adapter items to highlight the matching row.
        setupNavigationDrawer();

        // Starts on the first drawer entry.
        selectedDrawerMenu = DataContentProvider.getDrawerMenuList(this).get(0);
        switchFragment(selectedDrawerMenu.getFragment());

        setupCustomActionBar();
    }

    @Override
    public void inProcess() {
        // Switches to the history entry only when the intent marks a notification launch and the
        // stored new-notification flag is set. The flag is then deleted, so a later launch does
        // not repeat the switch.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getBoolean yields false when the extra is absent.
            Boolean isFromNotification = bundle.getBoolean(EXTRA_KEY);


            if(isFromNotification & ((Boolean)(fileUtil.getPreference(PrefKey.PREF_NEW_NOTIFICATION, false)))) {
                selectedDrawerMenu = DataContentProvider.findDrawerMenuById(this, DrawerMenu.ID_HISTORY);
                switchFragment(selectedDrawerMenu.getFragment());

                fileUtil.deletePreference(PrefKey.PREF_NEW_NOTIFICATION);
            }
        }

    }

    @Override
    public void postProcess() {

    }

    private void setupCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Inflated with no parent; setCustomView below attaches it to the action bar.
        View actionBarView = getLayoutInflater().inflate(LAYOUT_ACTION_BAR, null);

        imgSearchClear = (ImageView) actionBarView.findViewById(R.id.img_clear);
        txtSearchQuery = (TextView) actionBarView.findViewById(R.id.txt_search_query);
        lytSearch = actionBarView.findViewById(R.id.lyt_search);
        edtSearch = (AutoCompleteTextView) actionBarView.findViewById(R.id.edt_search);

        // Any editor action, including the keyboard's action key, confirms the search; returning
        // false leaves the default handling in place.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MainActivity.this.onSearchConfirmed();
                return false;
            }
        });
        edtSearch.addTextChangedListener(searchTextWatcher);

        actionBar.setCustomView(actionBarView);

        // Only the clear icon gets this click handler, and its switch matches img_clear.
        setViewOnClickListener(imgSearchClear);

    }

    /**
     * Hides the keyboard and the search box, copies the typed text into the label, then sends it
     * to the current fragment as EVENT_SEARCH.
     */
    private void onSearchConfirmed () {
        Util.hideKeyboard(this);
        edtSearch.clearFocus();
        showActionBarSearchView(false);
        String search = edtSearch.getText().toString();
        txtSearchQuery.setText(search);
        waterfaller.waterfall(StandardEventListener.EVENT_SEARCH, search);
    }

    private void setupNavigationDrawer() {
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, navigationDrawer, drawerArrow, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                // The flag set by an item tap is how a close caused by a selection is told apart
                // from a plain dismiss. It is deleted after use, so the next close without a tap
                // leaves the fragment alone.
                boolean isFragmentSwitched = (Boolean) fileUtil.getPreference(PrefKey.PREF_FRAGMENT_SWITCHED, false);
                if (isFragmentSwitched) {
                    switchFragment(selectedDrawerMenu.getFragment());

                    fileUtil.deletePreference(PrefKey.PREF_FRAGMENT_SWITCHED);
                }
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Draws the arrow in the drawer's current open or closed position.
        mDrawerToggle.syncState();
        navigationDrawer.setDrawerListener(mDrawerToggle);
        navigationDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // A transparent scrim keeps the content undimmed while the drawer is open.
        navigationDrawer.setScrimColor(getResources().getColor(android.R.color.transparent));


        navigationDrawerAdapter = new NavigationDrawerAdapter(this, DataContentProvider.getDrawerMenuList(this));

        listNavigationDrawer.setAdapter(navigationDrawerAdapter);

        setOnNavigationDrawerItemSelected(listNavigationDrawer);

    }

    private void setOnNavigationDrawerItemSelected(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerMenu selectedMenu = navigationDrawerAdapter.getItem(position);

                selectedDrawerMenu = selectedMenu;

                // the real fragment is switched in once the drawer has closed
                fileUtil.savePreference(PrefKey.PREF_FRAGMENT_SWITCHED, true);

                // The loading fragment shows at once; switchFragment also closes the drawer, and
                // that close runs onDrawerClosed with the flag set.
                switchFragment(new LoadingFragment());
            }
        });
    }

    private void setViewOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_clear:
                        // A tap on a non-empty field only clears the text, while a tap on an
                        // already empty field also collapses the box. For example, with "cat"
                        // typed, the first tap empties the field and the second hides the box.
                        if (edtSearch.getText().toString().isEmpty())
                            showActionBarSearchView(false);
                        edtSearch.setText("");
                        break;
                }
            }
        });
    }

    /**
     * Replaces the content fragment without a back stack entry, highlights the drawer rows whose
     * fragment class matches f, refreshes the menu and title, and closes the drawer. A null f does
     * nothing.
     */
    private void switchFragment(Fragment f) {
        if(f != null) {
            currentFrag = f;

            View v;
            DrawerMenu drawerMenu;
            int color;

            // Only rows that currently exist as child views are recoloured. Child index i is
            // paired with adapter item i, so the pairing holds while the first child is the first
            // adapter row.
            for(int i = 0 ; i < listNavigationDrawer.getChildCount(); i++) {
                drawerMenu = navigationDrawerAdapter.getItem(i);
                v = listNavigationDrawer.getChildAt(i);
                color = R.color.list_background;
                // Matching is by class name, so a fresh instance of the same fragment class still
                // highlights its row.
                if(f.getClass().getName().equals(drawerMenu.getFragment().getClass().getName())) {
                    color = R.color.list_background_pressed;
                }

                v.setBackgroundColor(getResources().getColor(color));

            }

            fragmentManager.beginTransaction().replace(R.id.frag_content, f).commit();

            if(f instanceof  StandardEventListener) {
                waterfaller = (StandardEventListener) f;
            }

            supportInvalidateOptionsMenu();
            if(selectedDrawerMenu != null) setTitle(selectedDrawerMenu.getTitle());
            navigationDrawer.closeDrawers();
        }
    }

    private void removeAllFragmentsFromBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for(int i=0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Stacks f over the shown fragment: it hides the fragment in frag_content, adds f and records
     * a back stack entry, so Back removes f and shows the hidden one again.
     * executePendingTransactions runs the commit at once, so f is attached before it receives the
     * intent as EVENT_INTENT.
     */
    public void startFragment(Fragment f, Intent intent) {
        if(f != null) {
            currentFrag = f;

            getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .hide(getSupportFragmentManager().findFragmentById(R.id.frag_content))
                    .add(R.id.frag_content, f)
                    .commit();
            getSupportFragmentManager().executePendingTransactions();

            if (currentFrag instanceof StandardEventListener) {
                waterfaller = (StandardEventListener) currentFrag;
                waterfaller.waterfall(StandardEventListener.EVENT_INTENT, intent);
            }
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns true when this call opens the drawer and false when it closes it.
     */
    private boolean toggleNavigationDrawer() {
        boolean isOpened = navigationDrawer.isDrawerOpen(listNavigationDrawer);

        if(isOpened) {
            navigationDrawer.closeDrawers();
        }
        else {
            navigationDrawer.openDrawer(listNavigationDrawer);
        }

        return !isOpened;
    }

    /**
     * Action bar region
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each supportInvalidateOptionsMenu call; only ConversionFragment gets
        // the conversion menu, and every other fragment gets the empty one.
        int menuId = R.menu.empty;

        if(currentFrag instanceof ConversionFragment) {
            menuId = R.menu.conversion;
        }

        getSupportMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                toggleNavigationDrawer();
                break;
            case R.id.menu_add:
                // The add action is handled by the current event listener, not by this activity.
                waterfaller.waterfall(StandardEventListener.EVENT_ADD);
                break;
            case R.id.menu_search:
                showActionBarSearchView(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When b is true, shows the edit box, hides the query label and opens the keyboard. When b is
     * false, it reverses the two views without touching the keyboard. The menu is rebuilt in both
     * cases.
     */
    public void showActionBarSearchView(boolean b) {
        lytSearch.setVisibility(b ? View.VISIBLE : View.GONE);
        txtSearchQuery.setVisibility(b ? View.GONE : View.VISIBLE);
        searchViewTapped = b;
        if (b) {
            edtSearch.requestFocus();
            util.showKeyboard(this);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
