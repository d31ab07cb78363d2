/*
 * Keeps the user's current filter choices in memory as a map from a filter key to a
 * FilterItemData. Each entry holds a filter type, a display name, a list of chosen selection ids,
 * a list of chosen value ids and an optional banner font. Callers add an entry with addFilter and
 * then grow or shrink its two lists with the selection and value methods. Those methods, apart
 * from addFilterSelectedValues, read the entry by key and require it to exist already. Lookups by
 * type scan the whole map, so when several entries share a type, HashMap iteration order decides
 * which matches first.
 */
package com.dranovio.attendee.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that implements a Filter object
 * It holds all filter type ID/name and its selected value list
 *
 * Used to store New Filters/Existing Filters that are selected
 */


public class FilterItem implements Serializable {
    /**
     * Each key holds at most one entry; putting again under a key replaces the earlier entry
     * together with its lists.
     */
    Map<String, FilterItemData> filterItem = new HashMap<String, FilterItemData>();


    /**
     * Add  Filter
     *
     * @param key
     * @param type
     * @param name
     */
    public void addFilter(String key, String type, String name) {
        // Replaces any entry already under key, discarding its selections.
        filterItem.put(key, new FilterItemData(type, name));
    }

    /**
     * Add  Filter wih selected values
     *
     * @param key
     * @param type
     * @param name
     * @param selection
     * @param selectedValue
     */
    public void addFilter(String key, String type, String name, ArrayList<String> selection, ArrayList<String> selectedValue) {
        // The two lists are stored as given, not copied, so later changes made through this object
        // also show in the caller's lists.
        filterItem.put(key, new FilterItemData(type, name, selection, selectedValue));
    }

    /**
     * Add  Filter
     *
     * @param key
     * @param type
     * @param name
     * @param values
     */

    public void addFilterSelectedValues(String key, String type, String name, ArrayList<String> values) {
        // Reuses the entry under key or makes an empty one, and puts it back so that get(key)
        // below cannot return null.
        filterItem.put(key, get(key, type, name));

        // Merges without duplicates: existing [a, b] plus [b, c] gives a, b and c, in HashSet
        // order rather than insertion order.
        ArrayList<String> tValues = (ArrayList) union(get(key).getmSelectedValueIds(), values);
        get(key).setmSelectedValueIds(tValues);

    }

    /**
     * Clears only the value ids; the selection ids and the entry itself stay.
     */
    public void removeFilterSelectedValues(String key) {
        get(key).mSelectedValueIds = new ArrayList<>();

    }

    public boolean containsFilterSelectedValues(String key, String value) {
        return get(key).mSelectedValueIds.contains(value);

    }


    /**
     * Add  Filter
     *
     * @param key
     * @param selection
     * @param values
     */

    public void addFilterSelectionValues(String key, String selection, ArrayList<String> values) {
        // A selection that is already present is ignored along with its values, so adding it twice
        // does not merge its values again.
        if (!get(key).getmSelectedIds().contains(selection)) {
            get(key).getmSelectedIds().add(selection);
            ArrayList<String> tValues = (ArrayList) union(get(key).getmSelectedValueIds(), values);
            get(key).setmSelectedValueIds(tValues);
        }
    }

    /**
     * Remove  Filter
     *
     * @param key
     * @param selection
     * @param values
     */

    public void removeFilterSelectionValues(String key, String selection, ArrayList<String> values) {
        // Acts only when the selection is present, and also removes one occurrence of the key
        // string from the selection ids. removeAll drops every listed value: if S1 added [a, b]
        // and S2 added [b, c], the merged [a, b, c] becomes [c] after removing S1, although S2 is
        // still selected.
        if (get(key).getmSelectedIds().contains(selection)) {
            get(key).getmSelectedIds().remove(selection);
            get(key).getmSelectedIds().remove(key);
            get(key).getmSelectedValueIds().removeAll(values);
        }
    }

    /**
     * Remove  Filter
     *
     * @param key
     * @param selection
     * @param values
     */

    public void removeSelectedFilter(String key, String selection, ArrayList<String> values) {
        // Works like removeFilterSelectionValues, but once no selection ids remain it removes the
        // whole entry, so contains(key) then returns false.
        if (get(key).getmSelectedIds().contains(selection)) {
            get(key).getmSelectedIds().remove(selection);
            get(key).getmSelectedIds().remove(key);
            get(key).getmSelectedValueIds().removeAll(values);
            if (get(key).getmSelectedIds().size() == 0) {

                filterItem.remove(key);
            }
        }
    }

    /**
     * Duplicates inside either list also collapse, and the order of the result follows the
     * HashSet, not the inputs.
     */
    public <T> List<T> union(List<T> list1, List<T> list2) {
        Set<T> set = new HashSet<T>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<T>(set);
    }


    /**
     * Check if list contains filter
     *
     * @param key
     */
    public boolean contains(String key) {
        return filterItem.containsKey(key);
    }

    /**
     * Check if list contains filter  selected value
     *
     * @param key
     */
    public boolean containsSelectedValue(String key, String Value) {
        // Returns false for a missing key rather than failing as containsFilterSelectedValues
        // does.
        if (filterItem.containsKey(key)) {
            FilterItemData values = filterItem.get(key);
            if (values.getmSelectedValueIds().contains(Value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if list contains filter with a filterType
     *
     * @param Type
     */
    public boolean containsFilterType(String Type) {
        for (String key : filterItem.keySet()) {
            FilterItemData filterItemData = filterItem.get(key);
            if ((filterItemData != null) && filterItemData.mSelectedType.equals(Type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get filter with a filterType
     *
     * @param Type, type
     */
    public FilterItemData getFilterType(String Type) {
        // When several entries share the type, the one returned depends on HashMap iteration
        // order.
        for (String key : filterItem.keySet()) {
            FilterItemData filterItemData = filterItem.get(key);
            if ((filterItemData != null) && filterItemData.mSelectedType.equals(Type)) {
                return filterItemData;
            }
        }
        return null;
    }

    /**
     * get filters with a filterType
     *
     * @param Type, type
     */
    public ArrayList<FilterItemData> getFilterTypes(String Type) {
        // Returns an empty list, not null, when no entry has the type.
        ArrayList<FilterItemData> FilterItemDatas = new ArrayList<>();
        for (String key : filterItem.keySet()) {
            FilterItemData filterItemData = filterItem.get(key);
            if ((filterItemData != null) && filterItemData.mSelectedType.equals(Type)) {
                FilterItemDatas.add(filterItemData);
            }
        }
        return FilterItemDatas;
    }

    /**
     * return key of filter from filterType
     *
     * @param Type
     */
    public String getKeyFromFilterType(String Type) {
        // Returns null when no entry has the type; like getFilterType, the match is not fixed when
        // types repeat.
        for (String key : filterItem.keySet()) {
            FilterItemData filterItemData = filterItem.get(key);
            if ((filterItemData != null) && filterItemData.mSelectedType.equals(Type)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Get filter object, or a new one if the key is not present
     *
     * @param key
     * @param type
     * @param Name
     */
    public FilterItemData get(String key, String type, String Name) {
        // A new entry is not stored in the map; the caller must put it, as addFilterSelectedValues
        // does.
        FilterItemData values = filterItem.get(key);

        if (values == null) {
            values = new FilterItemData(type, Name);

        }
        return values;
    }

    /**
     * Returns null for an unknown key.
     */
    public FilterItemData get(String key) {
        FilterItemData values = filterItem.get(key);
        return values;
    }


    public void remove(String key) {
        // Both lists are replaced with empty ones before removal, so code still holding this
        // FilterItemData sees no selections; the key must exist.
        filterItem.get(key).setmSelectedValueIds(new ArrayList<String>());
        filterItem.get(key).setmSelectedIds(new ArrayList<String>());
        filterItem.remove(key);
    }

    public void removeAll() {
        filterItem.clear();
    }

    /**
     * Being a non-static inner class, each instance refers to its enclosing FilterItem, and that
     * reference is serialized with it.
     */
    public class FilterItemData implements Serializable {
        public String mSelectedFilterName, mSelectedType;
        public ArrayList<String> mSelectedIds, mSelectedValueIds;
        public FilterFont mBannerFont;

        public FilterItemData(String selectedType, String selectedName, ArrayList<String> selectedItems, ArrayList<String> selectedValues) {
            init(selectedType, selectedName, selectedItems, selectedValues);
        }

        private void init(String selectedType, String selectedName, ArrayList<String> selectedItems, ArrayList<String> selectedValues) {
            mSelectedType = selectedType;
            mSelectedFilterName = selectedName;
            mSelectedIds = selectedItems;
            mSelectedValueIds = selectedValues;
        }


        public FilterItemData(String selectedType, String filterName) {
            init(selectedType, filterName, new ArrayList<String>(), new ArrayList<String>());
        }

        public ArrayList<String> getmSelectedIds() {
            // A null list is replaced lazily, and the live list is returned, so callers such as
            // addFilterSelectionValues append to it directly.
            if (mSelectedIds == null) {
                mSelectedIds = new ArrayList<>();
            }
            return mSelectedIds;
        }

        public void setmSelectedIds(ArrayList<String> mSelectedIds) {
            this.mSelectedIds = mSelectedIds;
        }

        public ArrayList<String> getmSelectedValueIds() {
            if (mSelectedValueIds == null) {
                mSelectedValueIds = new ArrayList<>();
            }
            return mSelectedValueIds;
        }

        public void setmSelectedValueIds(ArrayList<String> mSelectedValueIds) {
            this.mSelectedValueIds = mSelectedValueIds;
        }

        public FilterFont getBannerFont() {
            return mBannerFont;
        }

        public void setBannerFont(FilterFont featuredBanner) {
            this.mBannerFont = featuredBanner;
        }

        public String getSelectedFilterName() {
            return mSelectedFilterName;
        }

        public void setSelectedFilterName(String mSelectedFilterName) {
            this.mSelectedFilterName = mSelectedFilterName;
        }
    }

    /**
     * Returns the live map, not a copy; the null check only matters if filterItem was set to null.
     */
    public Map<String, FilterItemData> getSelectedFilters() {
        if (filterItem == null) {
            filterItem = new HashMap<>();
        }
        return filterItem;
    }

    /**
     * The key must exist; this overwrites the entry's display name as well as setting its font.
     */
    public void addBannerFilterFont(String key, String filterName,FilterFont colorCode) {
        filterItem.get(key).setSelectedFilterName(filterName);
        filterItem.get(key).setBannerFont(colorCode);
    }
    public FilterFont getBanner(String key) {
        return filterItem.get(key).mBannerFont;
    }

    /**
     * Keeps list1's order and duplicates: [a, a, b] with [a] gives [a, a]. contains is called once
     * for each element of list1, so the cost grows with the product of the two sizes.
     */
    public static <T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }
}
