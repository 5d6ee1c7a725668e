/*
 * Lists All, New and then the updater's categories in a fixed order, each with its localized name,
 * a locale-formatted app count and a check mark for the selected one. updateCounts rebuilds the
 * category map and the parallel order list, counts apps per category and refills the rows, so it
 * must run before getCategoryName is used. A row click reads the AppMetadata stored in the view's
 * tag and reports it to the selection listener.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import android.support.v4.text.BidiFormatter;
import java.util.LinkedHashMap;
import com.bosch.myspin.keyboardlib.LocaleTagUtil;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.LauncherApp;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Set;

/**
 * Manages the list of all categories
 */
class CategoryAdapter extends SectionedArrayAdapter<CategoryAdapter.CategoryItem>
        implements View.OnClickListener {

    private final Context context;
    /**
     * Changed only by row clicks while a listener is set; each bind compares it with equals to
     * place the check mark.
     */
    private AppMetadata selectedCategory = AppsCategoryController.ALL_CATEGORY;

    /**
     * Row position i corresponds to categoryOrder.get(i) because updateCounts adds items in that
     * order; the trailing footer lies past the end of categoryOrder.
     */
    private final LinkedHashMap<AppMetadata, CategoryItem> categoryItems = new LinkedHashMap<>();
    private final ArrayList<AppMetadata> categoryOrder = new ArrayList<>();

    private CategorySelectionListener listener;

    /**
     * Holds information about a category, needed to effectively display it in
     * the list
     */
    static final class CategoryItem {

        /**
         * Items are equal when their names match, whatever their counts, and an item with a null
         * name equals nothing, not even itself.
         */
        private final String name;

        private int count;

        CategoryItem(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }

        int getCount() {
            return count;
        }

        void setCount(int count) {
            this.count = count;
        }

        void increment() {
            count++;
        }

        @Override
        public boolean equals(Object o) {
            return name != null && o instanceof CategoryItem && name.equals(((CategoryItem) o).name);

        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }

    interface CategorySelectionListener {
        void onCategorySelected(AppMetadata category);
    }

    CategoryAdapter(Context context) {
        super(context, R.layout.category_item, android.support.v4.content.ContextCompat.getColor(context, R.color.CATEGORY_BACKGROUND));

        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag holds the category placed on the row in createItemView.
            selectedCategory = (AppMetadata) v.getTag();
            listener.onCategorySelected(selectedCategory);
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // If we don't have a converted view, inflate a new one.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.category_item, parent, false);
        }

        TextView categoryText = (TextView) view.findViewById(R.id.CATEGORY_NAME);
        TextView countText = (TextView) view.findViewById(R.id.CATEGORY_COUNT);
        ImageView checkView = (ImageView) view.findViewById(R.id.CATEGORY_CHECK);

        CategoryItem item = getItem(position);
        if (item != null) {
            StringBuilder countBuilder = new StringBuilder();
            countBuilder.append("(");
            // Formatted for the default locale, so 1234 shows as "(1,234)" in US English.
            countBuilder.append(NumberFormat.getNumberInstance().format(item.getCount()));
            countBuilder.append(")");

            String countString = countBuilder.toString();

            String categoryString = item.getName();
            BidiFormatter textFormatter = BidiFormatter.getInstance();
            categoryText.setText(textFormatter.unicodeWrap(categoryString));
            countText.setText(countString);
        }

        // Positions past categoryOrder get neither a tag nor a click listener.
        if (categoryOrder.size() > position) {
            if (categoryOrder.get(position).equals(selectedCategory)) {
                // The activated state is set on every bind because recycled views may still hold
                // another row's state.
                checkView.setActivated(true);
            } else {
                checkView.setActivated(false);
            }
            view.setOnClickListener(this);
            view.setTag(categoryOrder.get(position));
        }

        return view;
    }

    void updateCounts(Set<LauncherApp> allApps, Set<LauncherApp> newApps) {
        // Rebuilding first resets every count to zero. All and New take the set sizes directly,
        // and each other category gains one for every app that lists it: apps A with Music and
        // Navigation and B with Music give Music 2 and Navigation 1. Categories the updater did
        // not return are skipped.
        rebuildCategories();
        categoryItems.get(AppsCategoryController.ALL_CATEGORY).setCount(allApps.size());
        categoryItems.get(AppsCategoryController.NEW_CATEGORY).setCount(newApps.size());

        for (LauncherApp app : allApps) {
            for (AppMetadata category : app.getMetadata()) {
                if (categoryItems.get(category) != null) {
                    categoryItems.get(category).increment();
                }
            }
        }

        // clear() leaves only the footer, and each add moves the footer back to the end.
        clear();

        for (AppMetadata category : categoryOrder) {
            add(categoryItems.get(category));
        }
    }

    /**
     * All and New always come first, followed by the updater's categories in its order; with no
     * updater or no categories, only the first two exist.
     */
    private void rebuildCategories() {
        categoryItems.clear();
        categoryOrder.clear();

        categoryItems.put(AppsCategoryController.ALL_CATEGORY, new CategoryItem(context.getString(R.string.CATEGORY_ALL)));
        categoryOrder.add(AppsCategoryController.ALL_CATEGORY);

        categoryItems.put(AppsCategoryController.NEW_CATEGORY, new CategoryItem(context.getString(R.string.CATEGORY_NEW)));
        categoryOrder.add(AppsCategoryController.NEW_CATEGORY);

        AppManager updater = RegionManager.getInstance().getUpdater();
        if (updater != null) {
            if (updater.getCategories() != null) {
                for (AppMetadata category : updater.getCategories()) {
                    String categoryName = LocaleTagUtil.getLocalizedValue(category.getParameters(), category.getId());
                    categoryItems.put(category, new CategoryItem(categoryName));
                    categoryOrder.add(category);
                }
            }
        }
    }

    /**
     * The category must be in the map built by the last updateCounts, or get returns null before
     * getName is called.
     */
    String getCategoryName(AppMetadata category) {
        return categoryItems.get(category).getName();
    }

    void setCategorySelectionListener(CategorySelectionListener listener) {
        this.listener = listener;
    }


}
