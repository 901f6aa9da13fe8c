// Stand-in for the file picker library's base fragment (not served by any registry): a plain
// list of the current folder's entries with Cancel and OK buttons, generic over the item type.
package com.filepicker.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePickerFragment<T> extends Fragment {

    private static final String UP_ROW = "..";
    private static final String CHECK_MARK = "\u2713 ";

    private T currentDir;
    private final List<T> items = new ArrayList<>();
    private final List<T> chosen = new ArrayList<>();

    private TextView pathView;
    private EntryAdapter adapter;

    /** Stores the start folder in the arguments; call before the fragment is shown. Files are picked. */
    public void setup(String startPath, int mode, boolean allowCreateDir, boolean allowExistingFile) {
        Bundle args = new Bundle();
        args.putString(BasePickerActivity.EXTRA_START_PATH, startPath);
        setArguments(args);
    }

    protected abstract T getItem(String path);

    protected abstract String getFullPath(T item);

    protected abstract String getName(T item);

    protected abstract boolean isDir(T item);

    /** The folder holding the item, or null at the top. */
    protected abstract T getParent(T item);

    protected abstract List<T> listItems(T dir);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String startPath = args != null ? args.getString(BasePickerActivity.EXTRA_START_PATH) : null;
        currentDir = getItem(startPath != null ? startPath : "/");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(activity);
        root.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(activity);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (hasParent()) {
                if (position == 0) {
                    goUp();
                    return;
                }
                position--;
            }
            onItemClicked(items.get(position));
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onCancel());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button ok = new Button(activity);
        ok.setText("OK");
        ok.setOnClickListener(v -> onOk());
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        showCurrentDir();
        return root;
    }

    /** A folder opens; a file toggles as chosen. */
    public void onItemClicked(T item) {
        if (isDir(item)) {
            currentDir = item;
            refresh();
        } else {
            int index = chosenIndex(item);
            if (index >= 0) {
                chosen.remove(index);
            } else {
                chosen.add(item);
            }
            showCurrentDir();
        }
    }

    public void goUp() {
        T parent = getParent(currentDir);
        if (parent != null) {
            currentDir = parent;
            refresh();
        }
    }

    /** Finishes with the chosen paths. */
    public void onOk() {
        ArrayList<String> paths = new ArrayList<>();
        for (T item : chosen) {
            paths.add(getFullPath(item));
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(BasePickerActivity.EXTRA_PATHS, paths));
            activity.finish();
        }
    }

    public void onCancel() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private boolean hasParent() {
        return currentDir != null && getParent(currentDir) != null;
    }

    private int chosenIndex(T item) {
        String path = getFullPath(item);
        for (int i = 0; i < chosen.size(); i++) {
            if (getFullPath(chosen.get(i)).equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /** Lists the current folder again: folders first, then by name, case-insensitively. */
    private void refresh() {
        items.clear();
        List<T> listed = currentDir == null ? null : listItems(currentDir);
        if (listed != null) {
            items.addAll(listed);
        }
        items.sort((a, b) -> {
            if (isDir(a) != isDir(b)) {
                return isDir(a) ? -1 : 1;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(getName(a), getName(b));
        });
        showCurrentDir();
    }

    private void showCurrentDir() {
        if (pathView != null) {
            pathView.setText(currentDir == null ? "" : getFullPath(currentDir));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Rows: ".." when there is a parent folder, then the entries; chosen files carry a check mark. */
    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size() + (hasParent() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (hasParent()) {
                return position == 0 ? null : items.get(position - 1);
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            @SuppressWarnings("unchecked")
            T item = (T) getItem(position);
            if (item == null) {
                row.setText(UP_ROW);
                row.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (isDir(item)) {
                row.setText(getName(item));
                row.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                row.setText(chosenIndex(item) >= 0 ? CHECK_MARK + getName(item) : getName(item));
                row.setTypeface(Typeface.DEFAULT);
            }
            return row;
        }
    }
}
