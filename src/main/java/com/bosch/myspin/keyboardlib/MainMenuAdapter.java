package com.bosch.myspin.keyboardlib;

import android.support.v4.content.res.ResourcesCompat;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.disconnected.launcher.guide.qsg.QsgIntroFragment;
import com.bosch.myspin.disconnected.launcher.mainmenu.news.NewsListFragment;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleFinderFragment;
import com.bosch.myspin.disconnected.launcher.settings.MainSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Custom adapter to show the items in the main menu.
 */
public final class MainMenuAdapter extends ArrayAdapter {
    /**
     * Order of the links in the resources; the comparator ranks two LinkEntry items by their index
     * here.
     */
    private final List<String> labels; ///< The labels of the link items.
    /**
     * Primary items (apps, news, vehicle finder) take positions 0 to primaryCount - 1; getView
     * draws them bold, highlighted and with dividers.
     */
    private int primaryCount; ///< The number of primary menu items.

    /**
     * Order for sorting menu items by type.
     */
    private static final List<Class> itemTypeOrder = new ArrayList<>(Arrays.asList(
            AppsFragment.class, NewsListFragment.class, VehicleFinderFragment.class, MainSettingsFragment.class, InfoListFragment.class, QsgIntroFragment.class,
            ConnectivityPageFragment.class, LinkEntry.class));

    /**
     * Only primary items get a key, and only when their key is not null. The value is the position
     * the item had when it was added.
     */
    private final HashMap<String /*key*/, Integer /*index*/> indexByKey = new HashMap<>(); ///< Translates item keys to menu indices.
    private final LayoutInflater inflater;
    private final ContentListener.Callback menuListener;
    private final PageHeaderListener commonListener;

    /**
     * Creates the adapter for the main menu.
     * @param context android context
     * @param callback callback listener for user interaction with the menu
     * @param listener page header listener
     * @return the created main menu adapter
     */
    public static MainMenuAdapter create(Context context, ContentListener.Callback callback, PageHeaderListener listener) {
        return new MainMenuAdapter(context, R.layout.menu_item, callback, listener);
    }

    /**
     * Creates a main menu adapter.<br>
     * Adds the default items first, then the links from the resources.
     * @param context android context
     * @param layout layout resource of a menu item
     * @param callback callback listener for user interaction with the menu
     * @param listener page header listener
     */
    private MainMenuAdapter(Context context, int layout, ContentListener.Callback callback, PageHeaderListener listener) {
        super(context, layout);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuListener = callback;
        commonListener = listener;
        // Runs before labels is assigned. That is fine because the comparator reads labels only
        // for two LinkEntry items, and those are added only after labels is set.
        addDefaultItems();

        // Add links
        Resources res = context.getResources();
        labels = Arrays.asList(res.getStringArray(R.array.mainMenuLabels));
        List<String> urls = Arrays.asList(res.getStringArray(R.array.mainMenuUrls));
        // Labels and urls are paired by index, so differing lengths are rejected instead of
        // mismatching the pairs.
        if (labels.size() != urls.size()) {
            throw new IllegalLayoutException("No links added to the main menu, because the labels and urls do not fit together!");
        }
        for (int i = 0; i < labels.size(); i++) {
            // A pair with a null half is skipped. The other pairs keep their index alignment.
            if (labels.get(i) == null || urls.get(i) == null) {
                continue;
            }
            add(new LinkEntry(labels.get(i), urls.get(i)));
        }
    }

    /**
     * Adds the default items to the menu.
     */
    private void addDefaultItems() {
        // Apps menu item
        if (!containsType(AppsFragment.class)) {
            AppsFragment apps = new AppsFragment();
            apps.setCallback(menuListener, getContext());
            apps.setListener(commonListener);
            apps.reset();
            if (apps.getSubtitle() != null) {
                indexByKey.put(apps.getSubtitle(), primaryCount);
            }
            // Incremented before add(). add() may re-enter notifyDataSetChanged and this method,
            // and the items added there must receive the following indices.
            primaryCount++;
            add(apps);
        }
        // News menu item
        if (!containsType(NewsListFragment.class) && GlobalFunctions.isNewsFeatureEnabled()) {
            NewsListFragment news = new NewsListFragment();
            news.setUpdateListener(menuListener, getContext());
            news.setListener(commonListener);
            news.scheduleUpdate();
            if (news.getActionName() != null) {
                indexByKey.put(news.getActionName(), primaryCount);
            }
            primaryCount++;
            add(news);
        }
        // Vehicle finder menu item
        if (!containsType(VehicleFinderFragment.class) && ProviderHolder.getProvider().isVehicleFinderSupported()) {
            VehicleFinderFragment vehicleFinder = new VehicleFinderFragment();
            vehicleFinder.loadContent(menuListener, getContext());
            vehicleFinder.setListener(commonListener);
            if (vehicleFinder.getAction() != null) {
                indexByKey.put(vehicleFinder.getAction(), primaryCount);
            }
            primaryCount++;
            add(vehicleFinder);
        }

        // Settings menu item
        if (!containsType(MainSettingsFragment.class)) {
            MainSettingsFragment settings = new MainSettingsFragment();
            settings.setListener(commonListener);
            add(settings);
        }
        // Info menu item
        if (!containsType(InfoListFragment.class)) {
            InfoListFragment infoList = new InfoListFragment();
            infoList.setListener(commonListener);
            add(infoList);
        }
        // QuickStart menu item
        if (!containsType(QsgIntroFragment.class)) {
            QsgIntroFragment qsgIntro = new QsgIntroFragment();
            qsgIntro.setListener(commonListener);
            add(qsgIntro);
        }
        // Connectivity menu item
        if (ProviderHolder.getProvider().isConnectivitySupported()
                && AppPreferences.getInstance(getContext()).isConnectionSetupFinished()) {
            if (!containsType(ConnectivityPageFragment.class)) {
                ConnectivityPageFragment connectivity = new ConnectivityPageFragment();
                connectivity.setListener(commonListener);
                add(connectivity);
            }
        } else if (containsType(ConnectivityPageFragment.class)) {
            // Connectivity is not or no longer supported, remove
            remove(getMenuItem(indexOfType(ConnectivityPageFragment.class)));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
        }

        // Select highlighted background for primary menu items
        if (position < primaryCount) {
            convertView.setBackgroundResource(R.drawable.selected_background);
        } else {
            convertView.setBackgroundResource(R.drawable.default_background);
        }

        ImageView icon = convertView.findViewById(R.id.icon);
        icon.setImageDrawable(getMenuItem(position).getIcon(getContext()));

        TextView title = convertView.findViewById(R.id.title);
        title.setText(getMenuItem(position).getTitle(getContext()));

        // Select bold font for primary menu items
        if (position < primaryCount) {
            title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.bold_typeface));
        } else {
            title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.regular_typeface));
        }

        View badge = convertView.findViewById(R.id.badge);
        if (getMenuItem(position).hasBadge(getContext())) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        View divider = convertView.findViewById(R.id.divider);
        // Example: with primaryCount 3, positions 0 and 1 show the divider, while position 2 and
        // every secondary item hide it.
        if (position < primaryCount - 1) {
            // Primary menu items: All items except the last one
            divider.setVisibility(View.VISIBLE);
        } else {
            // Other menu items: Keep the empty space for the divider
            divider.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Stops the add and sort calls below from re-entering this method. The base class call at
        // the end turns notification back on.
        setNotifyOnChange(false);

        // Add default items
        addDefaultItems();

        // Sort
        sort(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((MenuEntry) o1, (MenuEntry) o2);
            }

            int compareItems(MenuEntry i1, MenuEntry i2) {
                int result;
                if (i1 instanceof LinkEntry && i2 instanceof LinkEntry) {
                    // Sort by label
                    String label1 = i1.getTitle(getContext());
                    String label2 = i2.getTitle(getContext());
                    // Duplicate labels share the first index and compare as equal. The stable sort
                    // then keeps their insertion order.
                    result = labels.indexOf(label1) - labels.indexOf(label2);
                } else {
                    // Sort by type (including mixed types)
                    int order1 = itemTypeOrder.indexOf(i1.getClass());
                    int order2 = itemTypeOrder.indexOf(i2.getClass());
                    // Ranks are small list indices, so the subtraction cannot overflow. Example:
                    // AppsFragment 0 against LinkEntry 7 gives -7, so apps come first.
                    result = order1 - order2;
                }
                return result;
            }
        });

        super.notifyDataSetChanged();
    }

    /**
     * Gets the index of the menu item with the given key.
     * @param key a unique identification of the item
     * @return the index of the item with the given key, or -1 if not found
     */
    public int indexOfKey(String key) {
        // Returns -1 for an unknown key, including null.
        Integer idx = indexByKey.get(key);
        if (idx == null) {
            return -1;
        } else {
            return idx;
        }
    }

    /**
     * Gets the index of the first menu item of a certain type (e.g. news).
     * @param type overview, news, linked content, ...
     * @return -1 if not found, otherwise the idx/index of the item
     */
    private int indexOfType(Class type) {
        for (int idx = 0; idx < getCount(); idx++) {
            if (getMenuItem(idx).getClass() == type) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Indicates whether a menu item of a certain type (e.g. news) is shown or not.
     * @param type overview, news, linked content, ...
     * @return true if an item of this type is in the menu, otherwise false
     */
    private boolean containsType(Class type) {
        return indexOfType(type) != -1;
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    /**
     * Gets the menu item at a certain position.
     * @param position of the item (item index)
     * @return the menu entry
     */
    public MenuEntry getMenuItem(int position) {
        // Throws NullPointerException when the stored item is null.
        return Objects.requireNonNull((MenuEntry) super.getItem(position));
    }

}
