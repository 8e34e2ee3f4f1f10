/*
 * Flattens an ordered set of named sections into one list in which each section is a header row
 * followed by its adapter's rows. Every position lookup walks the sections in insertion order,
 * subtracting each section's size (its count plus one) until the position falls inside one.
 * Example: section A with 2 rows and section B with 1 give positions 0 header A, 1 and 2 A's rows,
 * 3 header B, 4 B's row, and a count of 5. Headers are drawn by HeaderAdapter and reported as
 * disabled.
 */
package com.mirator.mes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter {

    /**
     * Insertion order has to match the order of headers, because getView picks a header by section
     * index.
     */
    public final Map<String,Adapter> sections = new LinkedHashMap<>();
    public final HeaderAdapter headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public SectionListAdapter(Activity context) {
        headers = new HeaderAdapter(context);
    }

    public void addSection(String section, Adapter adapter) {
        // A repeated section name replaces that section's adapter and keeps its one header, so
        // headers and sections stay in step.
        if (!sections.containsKey(section))
            headers.add(section);
        sections.put(section, adapter);
    }

    public ArrayList<Adapter> getAllSectionAdapter() {
        ArrayList<Adapter> adapters = new ArrayList<>();
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            adapters.add(adapter);
        }
        return adapters;
    }

    /**
     * Returns the adapter of the section holding the position, counting its header row, or null
     * past the end.
     */
    public Adapter getSectionAdapter(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position < size)
                return adapter ;
            position -= size;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // A header position returns the section name string instead of a row item.
            if(position == 0)
                return section;
            if(position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header; each section's own types are shifted past the header and all
        // earlier sections' types. Example: A with 2 types and B with 1 give A's rows 1 or 2, B's
        // rows 3, and getViewTypeCount 4.
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0)
                return TYPE_SECTION_HEADER;
            if(position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        // -1 marks a position past the end of the list.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // The header type plus every section's own types, as getItemViewType numbers them.
        int total = 1;
        for(Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0)
                return headers.getView(sectionnum, convertView, parent);
            if(position < size)
                return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever sections are added or their row counts
        // change.
        return position;
    }

}
