/*
 * Builds a menu of information pages from an integer resource array, where each integer picks a
 * label and becomes the item's id, and that id later decides what a tap does. onCreateView
 * inflates the layout through the overridable createHeaderView, then fills its ListView with a
 * MenuAdapter over the items from buildItems. onItemClick turns id 13 into a dial or view intent
 * depending on the launcher region, ignores id 6, and passes every other id to createPage, whose
 * fragment goes to the shared listener. The adapter chooses one of four row layouts per item: a
 * colored legal text row for id 6, a phone or link row for id 13, and a plain row otherwise. As a
 * MenuEntry the class hands out itself as the fragment and no intent.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows a list of information:</br>
 * <ul>
 * <li>{@link SubInfoListFragment}</li>
 * <li>{@link EulaFragment}</li>
 * <li>{@link OssLicensesFragment}</li>
 * <li>{@link TermsFragment}</li>
 * <li>{@link PrivacyNoticeFragment}</li>
 * <li>{@link ImprintFragment ImprintFragment}</li>
 * <li>{@link PrivacyFragment}</li>
 * <li>{@link AppDescriptionFragment}</li>
 * </ul>
 */
public class InfoListFragment extends BasePageFragment implements AdapterView.OnItemClickListener, MenuEntry {

    /**
     * Tag for the warning logged when no app can handle the dial intent.
     */
    private static final String LOG_TAG = "mySPIN:InfoFrag";

    /** Adapter of the information list. */
    private MenuAdapter adapter;

    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        // The base result is not used; the returned view always comes from createHeaderView.
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout from createHeaderView must contain R.id.infoList, because the list is looked up
        // in it.
        final View view = createHeaderView(inflater, container);

        // The cast requires R.id.infoList to be a ListView in whatever layout createHeaderView
        // inflated, including an overriding one.
        final ListView listView = (ListView) view.findViewById(R.id.infoList);
        // Appends an empty footer row after the last menu row; it is added before setAdapter,
        // which older Android versions require for header and footer views.
        listView.addFooterView(new View(getActivity()));
        listView.setOnItemClickListener(this);

        // The adapter is kept in a field because onItemClick resolves the tapped position through
        // it.
        adapter = new MenuAdapter(getActivity(), R.layout.menu_item, buildItems());

        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Creates the header view for this fragment.
     * @param inflater {@link LayoutInflater} to create the view.
     * @param parent Parent {@link ViewGroup}.
     * @return Header view.
     */
    protected View createHeaderView(final LayoutInflater inflater, final ViewGroup parent) {
        // attachToRoot is false, so the inflated layout root is returned and the caller decides
        // where it is attached.
        final View view = inflater.inflate(R.layout.info_list_fragment, parent, false);
        final MainPageHeaderView header = (MainPageHeaderView) view.findViewById(R.id.header);
        // The header gets the same inherited listener that the pages from createPage receive.
        header.setListener(listener);
        return view;
    }

    /**
     * Reads R.array.infoMenuEntries in order and creates one MenuItem per known code 0 to 13, with
     * the code as its id; unknown codes are skipped and duplicate codes give duplicate rows. Codes
     * 3 and 9 are added only when GlobalFunctions.isRegionSupported() is true. Example: the array
     * {0, 3, 6, 13} on an unsupported region gives three rows: version info, the legal text row
     * and contact.
     */
    private ArrayList<MenuItem> buildItems() {
        final ArrayList<MenuItem> items = new ArrayList<>();
        for (final int item : getResources().getIntArray(R.array.infoMenuEntries)) {
            if (item == 0) {
                items.add(new MenuItem(getResources().getString(R.string.versionInfo), 0));
            } else if (item == 1) {
                items.add(new MenuItem(getResources().getString(R.string.ossLicenses), 1));
            } else if (item == 2) {
                items.add(new MenuItem(getResources().getString(R.string.eula), 2));
            } else if (item == 3) {
                if (GlobalFunctions.isRegionSupported()) {
                    items.add(new MenuItem(getResources().getString(R.string.privacy), 3));
                }
            } else if (item == 4) {
                items.add(new MenuItem(getResources().getString(R.string.imprint), 4));
            } else if (item == 5) {
                items.add(new MenuItem(getResources().getString(R.string.topics), 5));
            } else if (item == 6) {
                // The label stays empty because the adapter builds the text of the id 6 row itself
                // and never shows this label.
                items.add(new MenuItem("", 6));
            } else if (item == 7) {
                items.add(new MenuItem(getResources().getString(R.string.appDescription), 7));
            } else if (item == 8) {
                items.add(new MenuItem(getResources().getString(R.string.termsOfUse), 8));
            } else if (item == 9) {
                if (GlobalFunctions.isRegionSupported()) {
                    items.add(new MenuItem(getResources().getString(R.string.privacyNotice), 9));
                }
            } else if (item == 10) {
                items.add(new MenuItem(getResources().getString(R.string.foss), 10));
            } else if (item == 11) {
                items.add(new MenuItem(getResources().getString(R.string.thirdPartyContent), 11));
            } else if (item == 12) {
                items.add(new MenuItem(getResources().getString(R.string.legalNotices), 12));
            } else if (item == 13) {
                items.add(new MenuItem(getResources().getString(R.string.contact), 13));
            }
        }
        // The list order is the resource array order and sets the row positions that onItemClick
        // later looks up.
        return items;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Position maps straight to the adapter item; a null item ends the click with no action.
        final MenuItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Id 13 (contact) starts an external app instead of showing a page.
        if (item.id == 13) {
            // The same region check picks the phone or link layout for this row in the adapter, so
            // the tap action matches the row shown.
            if (Utils.isChinaRegion(LauncherRegistry.getInstance().getLauncher().getRegion())) {
                // show and fire phone intent
                final String targetNumber = getContext().getString(R.string.contactPhoneNumber);
                final Intent callNumber = new Intent();
                callNumber.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                callNumber.setData(Uri.parse("tel:" + targetNumber));
                // startActivity throws ActivityNotFoundException when no activity handles the
                // intent, so the intent is resolved first and only a warning is logged otherwise.
                if (null != callNumber.resolveActivity(getContext().getPackageManager())) {
                    startActivity(callNumber);
                } else {
                    Log.w(LOG_TAG, "Cannot dial number. No compatible app installed.");
                }
            } else {
                // for other regions, open the contact link
                String subject = getContext().getString(R.string.contactUrl);
                // The country code is compared without case, so both "tr" and "TR" pick the Turkey
                // URL.
                if ("tr".equalsIgnoreCase(LauncherRegistry.getInstance().getLauncher().getRegion().getCountryCode())) {
                    subject = getContext().getString(R.string.contactUrlTurkey);
                }
                final Intent openMail = new Intent();
                openMail.setAction(Intent.ACTION_VIEW);
                // The resource string is parsed as a URI and shown with ACTION_VIEW, so it must be
                // a full URI with a scheme.
                openMail.setData(Uri.parse(subject));
                if (openMail.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(openMail);
                } else {
                    Log.w("InformationFrag", "Cannot open link. No compatible app installed");
                }
            }
        } else if (item.id != 6) {
            // Id 6 never reaches this line; any other id without a case in createPage passes null
            // here.
            listener.showFragment(createPage(item.id), true);
        }
    }

    /**
     * Maps a menu id to a new page fragment; ids 6, 13 and any unknown id give null. Each page
     * gets this fragment's listener so it can request further pages itself; id 5 opens a
     * SubInfoListFragment, which builds the same menu again under a different header.
     */
    @Nullable
    private Fragment createPage(final int id) {
        BasePageFragment fragment = null;
        switch (id) {
            case 0:
                fragment = new VersionInfoFragment();
                break;
            case 1:
                fragment = new OssLicensesFragment();
                break;
            case 2:
                fragment = new EulaFragment();
                break;
            case 3:
                fragment = new PrivacyFragment();
                break;
            case 4:
                fragment = new ImprintFragment();
                break;
            case 5:
                fragment = new SubInfoListFragment();
                break;
            case 7:
                fragment = new AppDescriptionFragment();
                break;
            case 8:
                fragment = new TermsFragment();
                break;
            case 9:
                fragment = new PrivacyNoticeFragment();
                break;
            case 10:
                fragment = new FossFragment();
                break;
            case 11:
                fragment = new ThirdPartyContentFragment();
                break;
            case 12:
                fragment = new LegalNoticesFragment();
                break;
            default:
                break;
        }
        if (null != fragment) {
            // Only set when a page was created, which avoids a call on null for unmapped ids.
            fragment.setListener(listener);
        }
        return fragment;
    }

    @Nullable
    @Override
    public Fragment createFragment(final Context context) {
        // Returns this instance, so every call yields the same fragment object.
        return this;
    }

    @Override
    public Intent createIntent(final Context context) {
        // No intent; the entry is shown through createFragment.
        return null;
    }

    @Override
    public int getOrder() {
        // Fixed value returned as this entry's order.
        return 47806;
    }

    @Override
    public String getTitle(final Context context) {
        return context.getResources().getString(R.string.infoTitle);
    }

    @Override
    public boolean hasBadge(final Context context) {
        return false;
    }

    @Nullable
    @Override
    public Drawable getIcon(final Context context) {
        // Drawable for the menu entry, loaded with ContextCompat from the given context.
        return ContextCompat.getDrawable(context, R.drawable.info_icon);
    }

    // ------------------------------------------------------------------------

    private static class MenuItem {

        /** The item text. */
        private final String label;

        /** The item identifier. */
        private final int id;

        /**
         * Label and id are final; the id is the menu code that drives view type, click action and
         * getItemId.
         */
        private MenuItem(final String label, final int id) {
            this.label = label;
            this.id = id;
        }

        /**
         * getView sets the row text from toString, so the label is what appears on screen.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    // ------------------------------------------------------------------------

    private static class MenuAdapter extends ArrayAdapter<MenuItem> {

        /**
         * Creates new adapter.
         * 
         * @param context The context.
         * @param resource The layout ressource ID.
         * @param items The items to add.
         */
        MenuAdapter(final Context context, final int resource, final ArrayList<MenuItem> items) {
            // The items list passed in becomes the adapter's data; positions follow the order
            // built by buildItems.
            super(context, resource, items);
        }

        /**
         * A view is fully set up when it is first inflated; a recycled convertView already has the
         * layout of its view type and only gets its label rebound.
         */
        @Override
        public final View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
            // Because getItemViewType separates the four row kinds, ListView hands back only a
            // convertView of the same kind, so a recycled view already has the right layout and
            // its label view.
            View view;
            if (convertView == null) {
                MenuItem item = getItem(position);
                // Id 6 is the only item that gets the legal text layout, matching view type 1.
                if (item != null && item.id == 6) {
                    // The legal text row uses its own layout with a TextView R.id.legalText, not
                    // R.id.menuItemLabel.
                    view =
                            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.legal_text_item, parent, false);
                    final TextView label = (TextView) view.findViewById(R.id.legalText);
                    // Both highlight strings are passed to legalTextIntro as format arguments and
                    // then located again in the finished text to color them.
                    final String firstHighlight = getContext().getString(R.string.legalHighlightFirst);
                    final String secondHighlight = getContext().getString(R.string.legalHighlightSecond);
                    StringBuilder textbuilder = new StringBuilder();

                    // Text is intro, blank line, body, blank line, footer; the highlight strings
                    // are searched in this whole text.
                    textbuilder.append(getContext().getString(R.string.legalTextIntro, firstHighlight, secondHighlight)).append("\n\n");
                    textbuilder.append(getContext().getString(R.string.legalTextBody)).append("\n\n");

                    textbuilder.append(getContext().getString(R.string.legalTextFooter));
                    SpannableString text = new SpannableString(textbuilder);

                    // indexOf returns the first occurrence, so the intro, which comes first,
                    // decides where each highlight is found.
                    int firstHighlightStartIndex = textbuilder.indexOf(firstHighlight);
                    int firstHighlightEndIndex = firstHighlightStartIndex + firstHighlight.length();

                    int secondHighlightStartIndex = textbuilder.indexOf(secondHighlight);
                    int secondHighlightEndIndex = secondHighlightStartIndex + secondHighlight.length();

                    // Five spans cover the text from 0 to its length in order: normal, first
                    // highlight, normal, second highlight, normal. Example: for "ab XY cd ZW ef"
                    // with highlights "XY" and "ZW" the ranges are 0-3 normal, 3-5 highlight, 5-9
                    // normal, 9-11 highlight, 11-14 normal.
                    text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.legalText)), 0,
                            firstHighlightStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.legalTextHighlight)), firstHighlightStartIndex,
                            firstHighlightEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.legalText)),
                            firstHighlightEndIndex, secondHighlightStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.legalTextHighlight)),
                            secondHighlightStartIndex, secondHighlightEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.legalText)),
                            secondHighlightEndIndex, textbuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    // The legal row is filled only here, when first inflated; recycled legal rows
                    // keep this text.
                    label.setText(text);
                } else {
                    // requireNonNull throws NullPointerException at once if the system service
                    // returns no inflater.
                    LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    // The contact row chooses its layout from the same region check as
                    // getItemViewType, so types 2 and 3 each hold a single layout.
                    if (item != null && item.id == 13) {
                        // Different menu entries for China or not
                        if (Utils.isChinaRegion(LauncherRegistry.getInstance().getLauncher()
                                .getRegion())) {
                            view = Objects.requireNonNull(inflater).inflate(R.layout.menu_item_phone, parent, false);
                        } else {
                            view = Objects.requireNonNull(inflater).inflate(R.layout.menu_item_link, parent, false);
                        }
                    } else {
                        view = Objects.requireNonNull(inflater).inflate(R.layout.menu_item, parent, false);
                    }
                    // R.id.menuItemLabel must exist in menu_item, menu_item_phone and
                    // menu_item_link alike.
                    final TextView label = (TextView) view.findViewById(R.id.menuItemLabel);
                    if (null != item) {
                        label.setText(item.toString());
                    }
                }
            } else {
                // Recycled views are reused unchanged except for the label.
                view = convertView;
                final MenuItem item = getItem(position);
                // Id 6 rows are skipped because their layout has no R.id.menuItemLabel and their
                // text never changes.
                if (item != null && item.id != 6) {
                    ((TextView) view.findViewById(R.id.menuItemLabel)).setText(item.toString());
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Four types: 0 plain, 1 legal text, 2 contact with phone layout, 3 contact with link
            // layout.
            return 4;
        }

        @Override
        public int getItemViewType(final int position) {
            final MenuItem item = getItem(position);
            if (item != null && item.id == 6) {
                // Must stay in line with the id 6 branch in getView, or a recycled view of the
                // wrong layout would be handed in.
                return 1;
            }
            if (item != null && item.id == 13) {
                // The region is read on every call.
                return Utils.isChinaRegion(LauncherRegistry.getInstance().getLauncher().getRegion()) ? 2 : 3;
            }
            return 0;
        }

        @Override
        public final long getItemId(final int position) {
            MenuItem item = getItem(position);
            // Returns the menu id rather than the position, and -1 when there is no item.
            return item != null ? item.id : -1;
        }
    }

}
