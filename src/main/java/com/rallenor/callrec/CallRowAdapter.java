package com.rallenor.callrec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The rows of a recordings folder from CallStateHolder: the header (the fragment's spare view),
 * a separator for each day and one row for each recording, optionally filtered.
 */
public class CallRowAdapter extends BaseAdapter {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private final int folderIndex;
    private final RecordingListFragment fragment;
    private final LayoutInflater inflater;
    private ArrayList<Recording> rows = new ArrayList<Recording>();
    private String filterText = "";

    public CallRowAdapter(Context context, int folderIndex, RecordingListFragment fragment) {
        this.context = context;
        this.folderIndex = folderIndex;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        reload();
    }

    /** Takes the folder's rows again from CallStateHolder (and counts them into the graph). */
    public void reload() {
        if (folderIndex == 0) updateGraph(CallStateHolder.getList(0));
        applyFilter();
    }

    private void applyFilter() {
        rows = new ArrayList<Recording>();
        Recording separator = null;
        String text = filterText.toLowerCase();
        for (Recording rec : CallStateHolder.getList(folderIndex)) {
            if (rec.isSeparator) {
                separator = rec;
            } else if (rec.isHeader || matches(rec, text)) {
                if (separator != null) rows.add(separator);
                separator = null;
                rows.add(rec);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean matches(Recording rec, String text) {
        return text.length() == 0 || contains(rec.title, text) || contains(rec.phoneNumber, text)
                || contains(rec.note, text);
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    public void filter(String text) {
        filterText = text == null ? "" : text;
        applyFilter();
    }

    public void clearFilter() {
        filter("");
    }

    public void markAllViewed() {
        SettingsStore.getInstance().setAppUsedTime((int) (System.currentTimeMillis() / 1000));
        SettingsStore.getInstance().setNewRecordingsCount(0);
    }

    /** The graph in the header: calls per day, today first, for the last seven days. */
    private void updateGraph(ArrayList<Recording> all) {
        Graphview graph = fragment.spareView == null ? null : (Graphview) fragment.spareView.findViewById(R.id.graph);
        if (graph == null) return;
        long today = startOfDay(System.currentTimeMillis());
        ArrayList<RecordItem> points = new ArrayList<RecordItem>();
        for (int i = 0; i < 7; i++) {
            RecordItem point = new RecordItem();
            point.duration = startOfDay(today - i * DAY + DAY / 2); // a day's start, also across a daylight-saving change
            point.timestamp = new Date(point.duration);
            points.add(point);
        }
        for (Recording rec : all) {
            if (rec.isHeader || rec.isSeparator) continue;
            int daysAgo = (int) Math.round((today - startOfDay(Long.parseLong(rec.timestamp))) / (double) DAY);
            if (daysAgo >= 0 && daysAgo < 7) points.get(daysAgo).state++;
        }
        graph.points = points;
        graph.hitAreas.clear();
        graph.scaleComputed = false;
        graph.pointsDrawn = false;
        graph.invalidate();
    }

    static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Scrolls to the day of a graph point. */
    public void scrollToItem(ListView listView, RecordItem item) {
        for (int i = 0; i < rows.size(); i++) {
            Recording rec = rows.get(i);
            if (rec.isSeparator && startOfDay(Long.parseLong(rec.timestamp)) == item.duration) {
                listView.setSelection(i);
                return;
            }
        }
    }

    /** Adds the row to the selection, or takes it out when it is in already. */
    public void selectRow(int position, RecordingInfo info) {
        ArrayList<RecordingInfo> selection = RecordingVault.getInstance().getList(folderIndex);
        RecordingInfo selected = findSelected(info.file);
        if (selected != null) {
            selection.remove(selected);
        } else {
            selection.add(info);
        }
        notifyDataSetChanged();
    }

    private RecordingInfo findSelected(File file) {
        for (RecordingInfo info : RecordingVault.getInstance().getList(folderIndex)) {
            if (info.file.equals(file)) return info;
        }
        return null;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Recording rec = rows.get(position);
        return rec.isHeader ? 0 : rec.isSeparator ? 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recording rec = rows.get(position);
        if (rec.isHeader) {
            View header = fragment.spareView != null ? fragment.spareView : new View(context);
            if (header.getParent() instanceof ViewGroup && header.getParent() != parent) {
                ((ViewGroup) header.getParent()).removeViewInLayout(header);
            }
            return header;
        }
        if (rec.isSeparator) {
            TextView label = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.call_separator, parent, false));
            label.setText(rec.title);
            return label;
        }
        View row = convertView;
        RecordingViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.call_row, parent, false);
            holder = new RecordingViewHolder();
            holder.titleText = (TextView) row.findViewById(R.id.user_name);
            holder.labelText = (TextView) row.findViewById(R.id.phone_number);
            holder.dateText = (TextView) row.findViewById(R.id.row_date);
            holder.durationText = (TextView) row.findViewById(R.id.tv_length_player);
            holder.sizeText = (TextView) row.findViewById(R.id.ic_player_call_size);
            holder.thumbnail = (ImageView) row.findViewById(R.id.ic_player_call_type);
            holder.itemContainer = (RelativeLayout) row.findViewWithTag("check_frame");
            row.setTag(holder);
        } else {
            holder = (RecordingViewHolder) row.getTag();
        }
        holder.titleText.setText(rec.title);
        holder.labelText.setText(rec.subtitle);
        holder.dateText.setText(rec.date);
        int seconds = 0;
        try {
            seconds = Integer.parseInt(rec.duration);
        } catch (Exception e) {
        }
        holder.durationText.setText(FormatUtils.formatDuration(seconds));
        holder.sizeText.setText(FormatUtils.formatFileSize(rec.size, true));
        holder.thumbnail.setImageResource("inc".equals(rec.callType) ? R.drawable.ic_incoming_call_big : R.drawable.ic_outgoing_call_big);
        holder.selected = findSelected(rec.file) != null;
        holder.itemContainer.setVisibility(holder.selected ? View.VISIBLE : View.GONE);
        return row;
    }
}
